package unnamed;

import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.unlock.UnlockReason;

/**
 * Where an unlock screen sends the user next: another method's screen, or on into the vault.
 */
public interface UnlockView {
    void onUnlockRequired(UnlockReason reason, LoginController.LoginMethods method);

    void onUnlockDismissed();
}
