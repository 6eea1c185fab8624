package app.collect;

import java.util.Iterator;

public final class SequenceIterable implements Iterable<Object>, x8.a_2 {
    public final c_2 sequence;

    /**
     * The sequence is kept as given, not copied.
     */
    public SequenceIterable(d9.a_2 sequence) {
        this.sequence = sequence;
    }


    @Override
    public final Iterator<Object> iterator() {

        return this.sequence.iterator();
    }
}
