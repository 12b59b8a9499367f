package unnamed

/**
 * Implemented by the screen hosting [PremiumComparisonFragment], which closes when the offer ends.
 */
interface PremiumComparisonListener {
    /**
     * The host, not the fragment, decides how the paywall goes away.
     */
    fun closePaywall()
}
