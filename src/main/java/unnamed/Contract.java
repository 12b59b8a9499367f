/*
 * Groups the interfaces a screen and its presenter share. View reports its state and shows text,
 * Callback receives confirm or cancel, Navigator opens follow-up screens, and NavigatorProvider
 * supplies a Navigator.
 */
package unnamed;

import android.content.Intent;

import com.velvitra.stash.gallery.core.GenericFile;

import java.util.ArrayList;
import java.util.Locale;

public interface Contract {

    interface NavigatorProvider {

        Navigator getNavigator();
    }

    interface Navigator {

        void openSetupAccount(int requestCode);

        void openGallery(ArrayList<GenericFile> fileList);
    }

    interface View {

        boolean isActive();

        void setTitle(String title);

        void showMessage(String message);

        void setListener(Callback listener);

        void finish();

        Locale getLocale();

        Intent getIntent();
    }

    /**
     * Presenter is the generic unnamed.Callback typed to this View, not the nested Callback
     * declared below.
     */
    interface Presenter extends unnamed.Callback<View> {}

    interface Callback {

        void onConfirm();

        void onCancel();
    }
}
