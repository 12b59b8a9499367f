/*
 * Declares the rating prompt's presenter: a view is attached and detached around the star, later
 * and rate taps it handles.
 */
package unnamed;

/**
 * Presenter of the rating prompt: the star picked, "later" and "rate".
 */
public interface RatingPresenter {

    void attachView(RatingView view);

    void detachView();

    /** A star was tapped; {@code rating} is 1 to 5. */
    void onStarClicked(int rating);

    /** "Later". */
    void onLaterClicked();

    /** "Rate": five stars, then the store. */
    void onRateClicked();
}
