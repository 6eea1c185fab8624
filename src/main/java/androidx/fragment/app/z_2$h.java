package androidx.fragment.app;

public final class z_2$h implements d0_2 {
    public final n_2 val$k;

    /**
     * Stores the value unchecked; a null fails only when g runs.
     */
    public z_2$h(n_2 n_) {
        this.val$k = n_;
    }

    @Override
    public final void g() {
        // Only dereferences the captured value; throws if it is null.
        this.val$k.getClass();
    }
}
