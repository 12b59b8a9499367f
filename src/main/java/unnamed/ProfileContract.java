/*
 * Profile view switches between privacy and language sections; its presenter declares nothing.
 */
package unnamed;

public interface ProfileContract {

    interface ProfilePresenter {
    }

    interface ProfileView {
        void showPrivacy();

        void showLanguage();
    }
}
