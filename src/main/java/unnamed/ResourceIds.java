/*
 * Collects selected bool and view resource ids from the generated R class into two nested holders,
 * so code refers to them through ResourceIds instead of R.
 */
package unnamed;

public final class ResourceIds {

    /**
     * Ids to pass to Resources.getBoolean. The value read, for example isTablet, comes from
     * whichever resource variant matches the device configuration.
     */
    public static final class BoolIds {

        public static final int abc_action_bar_embed_tabs = R.bool.abc_action_bar_embed_tabs;

        public static final int abc_allow_stacked_button_bar = R.bool.abc_allow_stacked_button_bar;

        public static final int abc_config_actionMenuItemAllCaps = R.bool.abc_config_actionMenuItemAllCaps;

        public static final int isTablet = R.bool.isTablet;
    }


    /**
     * View ids for findViewById on inflated layouts.
     */
    public static final class ViewIds {

        public static final int bestDeal = R.id.bestDeal;

        public static final int btnAskLater = R.id.btnAskLater;

        public static final int btnChoose = R.id.btnChoose;

        public static final int button = R.id.button;

        public static final int discount = R.id.discount;

        public static final int editName = R.id.editName;

        public static final int msg = R.id.msg;

        public static final int patternView = R.id.patternView;

        public static final int planName = R.id.planName;

        public static final int price = R.id.price;

        public static final int textDialogDescription = R.id.textDialogDescription;

        public static final int toolbar = R.id.toolbar;

        public static final int webView = R.id.webView;
    }

}
