/*
 * Redefines standard collection helpers, reaching the library's internal EmptyList and
 * ArrayAsCollection through the suppressed visibility checks.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.collections.EmptyList

fun <T> emptyList(): List<T> = EmptyList

/**
 * A non-empty result is a view backed by the vararg array, not a copy.
 */
fun <T> listOf(vararg elements: T): List<T> = if (elements.size > 0) elements.asList() else emptyList()

fun <T> arrayListOf(vararg elements: T): ArrayList<T> =
        if (elements.size == 0) ArrayList<T>() else ArrayList(ArrayAsCollection(elements, true))

/**
 * On an empty collection this is 0..-1, an empty range.
 */
val Collection<*>.indices: IntRange
    get() = 0..size - 1

val <T> List<T>.lastIndex: Int
    get() = size - 1

fun <T> List<T>.optimizeReadOnlyList(): List<T> =
        when (size) {
            0 -> emptyList()
            1 -> kotlin.collections.listOf(this[0])
            else -> this
        }

fun throwIndexOverflow() {
    throw ArithmeticException("Index overflow has happened.")
}
