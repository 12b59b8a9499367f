package unnamed;

import com.velvitra.stash.login.LoginController;

/**
 * Host of an {@link UnlockFragment}: told when the user has passed (or set up) an unlock method.
 */
public interface LoginMethodListener {
    /**
     * method says which unlock method was passed or set up.
     */
    void onLoginMethodSelected(LoginController.LoginMethods method);
}
