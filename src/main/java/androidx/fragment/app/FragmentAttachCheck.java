package androidx.fragment.app;

public final class FragmentAttachCheck implements FragmentOnAttachListener {
    public final Fragment fragment;

    /**
     * Stores the value unchecked; a null fails only when onAttachFragment runs.
     */
    public FragmentAttachCheck(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Only dereferences the captured value; throws if it is null.
        this.fragment.getClass();
    }
}
