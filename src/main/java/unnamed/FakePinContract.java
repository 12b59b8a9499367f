/*
 * Contract between the fake PIN settings screen and its presenter.
 */
package unnamed;

public interface FakePinContract {

    interface View2 {

        void setFakePinEnabled(boolean enabled);

        void close();
    }

    interface Presenter extends Callback<View2> {

        void toggleFakePin();
    }
}
