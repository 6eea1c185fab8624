package androidx.fragment.app;

public final class z_2$h implements FragmentOnAttachListener {
    public final Fragment val$k;

    /**
     * Stores the value unchecked; a null fails only when g runs.
     */
    public z_2$h(Fragment n_) {
        this.val$k = n_;
    }

    @Override
    public final void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Only dereferences the captured value; throws if it is null.
        this.val$k.getClass();
    }
}
