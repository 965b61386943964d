/*
 * Each method returns its argument unchanged when it is not null, so callers can use the result
 * without a null check.
 */
package eu.ralvara.common.helper;

import java.util.Collection;
import java.util.Collections;

/**
 * Null-safe views of collections, so callers can loop over or count a list that may be null.
 */
public class Common {

    /**
     * The iterable itself, or an empty one for null.
     */
    public static <T> Iterable<T> nonNullIterable(Iterable<T> iterable) {
        // The replacement is the shared immutable empty list, so callers must not add to the
        // result.
        return iterable != null ? iterable : Collections.<T>emptyList();
    }

    /**
     * The collection itself, or an empty one for null.
     */
    public static <T> Collection<T> nonNullCollection(Collection<T> collection) {
        return collection != null ? collection : Collections.<T>emptyList();
    }
}
