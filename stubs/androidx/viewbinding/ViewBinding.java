// Stand-in for AndroidX ViewBinding's interface (androidx.databinding:viewbinding), which is not
// served here: the image cropper's generated bindings implement it.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
