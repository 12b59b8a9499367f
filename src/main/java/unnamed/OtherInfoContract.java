/*
 * Pairs five other-info actions (help, FAQ, share, rate and about) with the view calls that open
 * each one.
 */
package unnamed;

public interface OtherInfoContract {

    interface OtherInfoPresenter {
        void onHelp();

        void onFaq();

        void onShare();

        void onRate();

        void onAbout();
    }

    interface OtherInfoView {
        void showHelp();

        void showFaq();

        void showShare();

        void showRate();

        void showAbout();
    }
}
