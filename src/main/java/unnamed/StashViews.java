package unnamed;

/**
 * Public int handles for view ids.
 */
public final class StashViews {

    public static final class ViewIds {

        public static final int docFilename = R.id.docFilename;

        public static final int docImg = R.id.docImg;

        public static final int docImgSmall = R.id.docImgSmall;

        public static final int img = R.id.img;

        public static final int imgSmall = R.id.imgSmall;

        public static final int itemCheckBox = R.id.itemCheckBox;

        public static final int itemCheckBoxSmall = R.id.itemCheckBoxSmall;

        public static final int itemDescriptionSmall = R.id.itemDescriptionSmall;

        public static final int itemNameSmall = R.id.itemNameSmall;

        public static final int itemNotSyncedIcon = R.id.itemNotSyncedIcon;

        public static final int itemSyncedIcon = R.id.itemSyncedIcon;

        public static final int itemToBeSyncedIcon = R.id.itemToBeSyncedIcon;

        public static final int layoutBig = R.id.layoutBig;

        public static final int layoutSmall = R.id.layoutSmall;

        public static final int playIcon = R.id.playIcon;

        public static final int playIconSmall = R.id.playIconSmall;

        public static final int sharedIcon = R.id.sharedIcon;

        public static final int sharedIconSmall = R.id.sharedIconSmall;

        public static final int syncAnimation = R.id.syncAnimation;

        public static final int syncAnimationSmall = R.id.syncAnimationSmall;
    }

}
