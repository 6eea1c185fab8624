package app.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

public class SequenceConversions extends SequenceBase {
    /**
     * Drains the whole sequence. Zero items give Kotlin's shared EmptyList, one item gives a
     * singleton list, and more give the ArrayList itself.
     */
    public static final <T> List<T> toList(Sequence<? extends T> sequence) {
        ArrayList arrayList = new ArrayList();
        Iterator<? extends T> it = sequence.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        int size = arrayList.size();
        List list = arrayList;
        if (size != 0) {
            list = size != 1 ? arrayList : CollectionsKt.listOf(arrayList.get(0));
        } else {
            list = CollectionsKt.emptyList();
        }
        return list;
    }
}
