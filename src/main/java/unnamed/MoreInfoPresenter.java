package unnamed;

/**
 * Presenter of the rating prompt: the star picked, "later" and "rate".
 */
public interface MoreInfoPresenter {

    /**
     * The view is held from attachView until detachView.
     */
    void attachView(MoreInfoVi view);

    void detachView();

    /** A star was tapped; {@code rating} is 1 to 5. */
    void selectPlan(int rating);

    /** "Later". */
    void loadPlans();

    /** "Rate": five stars, then the store. */
    void onPurchaseClick();
}
