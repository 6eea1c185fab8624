// Stand-in for AndroidX ViewBinding's ViewBindings (androidx.databinding:viewbinding), which is not
// served here: the image cropper's generated bindings look their views up with it.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
    private ViewBindings() {
    }

    /** The view with the id among the children of the view (and theirs), or null. */
    public static View findChildViewById(View rootView, int id) {
        // This returns a plain View, while AndroidX's version is generic in its return type.
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
