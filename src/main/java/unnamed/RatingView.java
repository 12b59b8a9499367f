package unnamed;

/**
 * View of the rating prompt.
 */
public interface RatingView {

    /** Thanks the user for a low rating. */
    void showLowRatingThanks();

    /** Lights the first {@code rating} stars. */
    void showStars(int rating);

    /** Opens the app's page in the store. */
    void openStorePage();

    /** Closes the prompt. */
    void close();

    /** Closed from home without a rating: starts the prompt's cooldown. */
    void startCooldown();
}
