/*
 * Orders files by last-modified time, oldest first. Each argument is cast to File, so elements of
 * any other type throw ClassCastException.
 */
package unnamed;

import java.io.File;
import kotlin.comparisons.ComparisonsKt;
import java.util.Comparator;

public final class ModifiedTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t1) {
        // Arguments go to ComparisonsKt.compareValues.
        return ComparisonsKt.compareValues(
                Long.valueOf(((File) t).lastModified()),
                Long.valueOf(((File) t1).lastModified())
        );
    }
}
