/*
 * Holds two lookup tables with identical entries, indexed by Provider ordinal, that map EMAIL to
 * 1, FACEBOOK to 2 and GOOGLE to 3.
 */
package unnamed;

import com.velvitra.stash.account.auth.Provider;

public final class ProviderSwitchMap {
    /**
     * Sized from Provider.values(), so every constant has a slot; any constant other than the
     * three keeps Java's default 0, which matches none of them.
     */
    public static final int[] $SwitchMap$com$velvitra$stash$account$auth$Provider = new int[Provider.values().length];
    public static final int[] $SwitchMap$com$velvitra$stash$account$auth$Provider$;

    static {
        $SwitchMap$com$velvitra$stash$account$auth$Provider[Provider.EMAIL.ordinal()] = 1;
        $SwitchMap$com$velvitra$stash$account$auth$Provider[Provider.FACEBOOK.ordinal()] = 2;
        $SwitchMap$com$velvitra$stash$account$auth$Provider[Provider.GOOGLE.ordinal()] = 3;
        // The second table is built in the same static block with the same three entries as the
        // first.
        $SwitchMap$com$velvitra$stash$account$auth$Provider$ = new int[Provider.values().length];
        $SwitchMap$com$velvitra$stash$account$auth$Provider$[Provider.EMAIL.ordinal()] = 1;
        $SwitchMap$com$velvitra$stash$account$auth$Provider$[Provider.FACEBOOK.ordinal()] = 2;
        $SwitchMap$com$velvitra$stash$account$auth$Provider$[Provider.GOOGLE.ordinal()] = 3;
    }
}
