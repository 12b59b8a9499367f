package unnamed;

/**
 * Public int handles for view ids.
 */
public final class AppR {

    /**
     * Each handle mirrors the R.id entry of the same name.
     */
    public static final class id {

        public static final int deleteAlbum = R.id.deleteAlbum;

        public static final int nameDetails = R.id.nameDetails;

        public static final int nameEditIcon = R.id.nameEditIcon;

        public static final int shareAlbum = R.id.shareAlbum;
    }

}
