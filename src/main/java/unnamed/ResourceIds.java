package unnamed;

/**
 * Public int handles for library boolean resources.
 */
public final class ResourceIds {

    public static final class BoolIds {

        public static final int abc_action_bar_embed_tabs = R.bool.abc_action_bar_embed_tabs;

        public static final int abc_allow_stacked_button_bar = R.bool.abc_allow_stacked_button_bar;

        public static final int abc_config_actionMenuItemAllCaps = R.bool.abc_config_actionMenuItemAllCaps;

        public static final int isTablet = R.bool.isTablet;
    }


}
