/*
 * Masks text by keeping its first digitsVisible characters and starring the rest. For a valid
 * email, only the part before @ is masked.
 */
@file:JvmName("StringMasker")

package unnamed

fun String.mask(digitsVisible: Int): String {
    return if (StashUtils.isValidEmail(this)) maskEmail(this, digitsVisible) else maskAll(this, digitsVisible)
}

private fun maskAll(text: String, digitsVisible: Int): String {
    return maskPrefix(text, digitsVisible)
}

private fun maskEmail(text: String, digitsVisible: Int): String {
    val parts = text.split("@")
    // If the text does not split into exactly two parts, it is returned unmasked.
    return if (parts.size == 2) "${maskPrefix(
        parts[0],
        digitsVisible
    )}@${parts[1]}" else text
}

private fun maskPrefix(prefix: String, digitsVisible: Int): String {
    // Example: "12345678" with 3 becomes "123*****".
    if (prefix.length <= digitsVisible) return prefix
    val sb = StringBuilder()
    sb.append(prefix.substring(0, digitsVisible))
    repeat(prefix.substring(digitsVisible).length) { sb.append("*") }
    return sb.toString()
}
