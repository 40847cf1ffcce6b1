/*
 * Splits a list into consecutive fixed-size chunks.
 */
package mellaria.mobi.utils.guava;

import java.util.ArrayList;
import java.util.List;

public class Lists {

    /**
     * Consecutive sublists of the given size (the last may be smaller), as Guava's Lists.partition.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            // Each chunk is a subList view of the input, not a copy. For 5 items and size 2, this
            // gives [0,2), [2,4) and [4,5). The size must be at least 1.
            parts.add(list.subList(i, Math.min(i + size, list.size())));
        }
        return parts;
    }
}
