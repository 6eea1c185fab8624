package app.collect;

import v8.l_2;

import w8.i_2;

public final class ValueMapper extends i_2 implements l_2<Object, Object> {
    public final v8.a_2<Object> delegate;

    /**
     * The delegate is read once here and kept for every later call.
     */
    public ValueMapper() {
        super(1);
        this.delegate = (v8.a_2<Object>) (v8.a_2) c.e.l;
    }

    @Override // v8.l_2
    public final Object b(Object it) {
        w8.h_2.e(it, "it");
        return this.delegate.a();
    }
}
