package unnamed;

/**
 * Public int handles for view ids and styleables.
 */
public final class ModuleResources {

    public static final class ViewIds {

        /**
         * These hold the same values as R.id.animView and R.id.msg, exposed as public fields.
         */
        public static final int animView = R.id.animView;

        public static final int msg = R.id.msg;
    }

    public static final class Styleables {

        public static final int[] VelviTraSettingsCloudInfo = R.styleable.VelviTraSettingsCloudInfo;
    }
}
