/*
 * Wraps a Kotlin Sequence as a Java Iterable so it can be used where an Iterable is expected, such
 * as a for-each loop.
 */
package app.collect;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

public final class SequenceIterable implements Iterable<Object>, KMappedMarker {
    public final Sequence sequence;

    public SequenceIterable(Sequence sequence) {
        this.sequence = sequence;
    }


    @Override
    public final Iterator<Object> iterator() {

        // Each call goes straight to the held sequence, so a sequence that allows only one pass
        // allows only one here.
        return this.sequence.iterator();
    }
}
