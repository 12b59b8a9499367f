package unnamed;

/**
 * Public int handles for view ids.
 */
public final class AppResources {

    /**
     * Each handle mirrors the R.id entry of the same name; a renamed view id needs the field
     * renamed too.
     */
    public static final class ViewIds {

        public static final int buttonDownload = R.id.buttonDownload;

        public static final int buttonNotNow = R.id.buttonNotNow;

        public static final int layoutLicenseAgreement = R.id.layoutLicenseAgreement;

        public static final int layoutPrivacyPolicy = R.id.layoutPrivacyPolicy;

        public static final int textDescription = R.id.textDescription;

        public static final int textVersion = R.id.textVersion;
    }

}
