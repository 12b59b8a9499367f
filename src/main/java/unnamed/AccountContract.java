/*
 * Declares the account section's presenter, which receives nickname submissions and edit requests,
 * and its view, which shows email, name, phone, nickname, loading and verification state.
 */
package unnamed;

public interface AccountContract {

    interface AccountPresenter {
        void onNicknameSubmitted(String nickname);

        void onEditName();

        void onEditPhone();
    }

    interface AccountView {
        void setEmailVerified(boolean verified);

        void showLoading();

        void hideLoading();

        void showVerifyEmail();

        void showEmail(String email);

        void showName(String name);

        void showPhone(String userId);

        void showNickname(String nickname);

        void showNicknameError();
    }
}
