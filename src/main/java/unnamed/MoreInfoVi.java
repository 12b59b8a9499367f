package unnamed;

/**
 * View of the rating prompt.
 */
public interface MoreInfoVi {

    /** Thanks the user for a low rating. */
    void showContent();

    /** Lights the first {@code rating} stars. */
    void showError(int rating);

    /** Opens the app's page in the store. */
    void showLoading();

    /** Closes the prompt. */
    void onBuyClicked();

    /** Closed from home without a rating: starts the prompt's cooldown. */
    void onRetry();
}
