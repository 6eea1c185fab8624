package androidx.fragment.app;

public final class z_2$h implements FragmentOnAttachListener {
    public final Fragment fragment;

    /**
     * Stores the value unchecked; a null fails only when onAttachFragment runs.
     */
    public z_2$h(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Only dereferences the captured value; throws if it is null.
        this.fragment.getClass();
    }
}
