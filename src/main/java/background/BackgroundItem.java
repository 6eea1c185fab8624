package background;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * One panel background: a built-in drawable (type 100, resourceId set) or a custom image file in
 * the custom background folder (type 101, customFileName set). bitmap holds the decoded image, or
 * null for an empty custom slot. Two items are equal when type, resourceId and customFileName
 * match; the bitmap is not compared.
 */
public final class BackgroundItem {
    public int type;
    public int resourceId;
    public String customFileName;
    public Bitmap bitmap;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackgroundItem)) {
            return false;
        }
        BackgroundItem other = (BackgroundItem) obj;
        return type == other.type
                && resourceId == other.resourceId
                && Objects.equals(customFileName, other.customFileName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, resourceId, customFileName);
    }
}
