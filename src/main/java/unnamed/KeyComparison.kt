package unnamed

/**
 * Compares the key selected from an element with the given key.
 */
internal fun <T, K : Comparable<K>> compareKey(selector: (T) -> K?, key: K?): (T) -> Int =
        { compareValues(selector(it), key) }
