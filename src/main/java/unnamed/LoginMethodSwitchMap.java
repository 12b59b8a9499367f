/*
 * Holds two identical lookup tables, indexed by LoginMethods ordinal, that turn NONE, PIN,
 * PASSWORD and PATTERN into case numbers 1 to 4 for switch statements over the enum.
 */
package unnamed;

import com.velvitra.stash.login.LoginController;

public final class LoginMethodSwitchMap {
    /**
     * Sized by values().length so every constant has a slot; constants not set below, such as
     * NOT_CONFIGURED, read 0, which matches no numbered case.
     */
    public static final int[] $SwitchMap$com$velvitra$stash$login$LoginController$LoginMethods = new int[LoginController.LoginMethods.values().length];
    public static final int[] $SwitchMap$com$velvitra$stash$login$LoginController$LoginMethods$;

    static {
        $SwitchMap$com$velvitra$stash$login$LoginController$LoginMethods[LoginController.LoginMethods.NONE.ordinal()] = 1;
        $SwitchMap$com$velvitra$stash$login$LoginController$LoginMethods[LoginController.LoginMethods.PIN.ordinal()] = 2;
        $SwitchMap$com$velvitra$stash$login$LoginController$LoginMethods[LoginController.LoginMethods.PASSWORD.ordinal()] = 3;
        $SwitchMap$com$velvitra$stash$login$LoginController$LoginMethods[LoginController.LoginMethods.PATTERN.ordinal()] = 4;
        // Filled the same way as the first table, so PIN.ordinal() gives 2 in both.
        $SwitchMap$com$velvitra$stash$login$LoginController$LoginMethods$ = new int[LoginController.LoginMethods.values().length];
        $SwitchMap$com$velvitra$stash$login$LoginController$LoginMethods$[LoginController.LoginMethods.NONE.ordinal()] = 1;
        $SwitchMap$com$velvitra$stash$login$LoginController$LoginMethods$[LoginController.LoginMethods.PIN.ordinal()] = 2;
        $SwitchMap$com$velvitra$stash$login$LoginController$LoginMethods$[LoginController.LoginMethods.PASSWORD.ordinal()] = 3;
        $SwitchMap$com$velvitra$stash$login$LoginController$LoginMethods$[LoginController.LoginMethods.PATTERN.ordinal()] = 4;
    }
}
