package unnamed;

/**
 * Declares the reset flow's roles: a factory makes a navigator from a presenter, the presenter
 * attaches a view through Callback, exposes a masked email and handles reset clicks, and the
 * navigator shows the sent alert.
 */
public interface PasswordResetContracts {
    public interface PasswordResetNavigatorFactory {
        PasswordResetContracts.PasswordResetNavigator createNavigator(
                PasswordResetContracts.PasswordResetPresenter presenter);
    }



    public interface PasswordResetNavigator {
        void showResetSentAlert();
    }

    public interface PasswordResetPresenter extends Callback<PasswordResetContracts.PasswordResetView> {
        String getMaskedEmail();

        void onResetClicked();
    }

    public interface PasswordResetView {
    }
}
