package unnamed;

/**
 * Parent (fragment or activity) of the fingerprint unlock screen: gives its presenter the
 * {@link UnlockView} to navigate with.
 */
public interface UnlockViewFactory {
    UnlockView createUnlockView(FingerprintPresenter presenter);
}
