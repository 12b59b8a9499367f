package unnamed;

/**
 * Public int handles for view ids.
 */
public final class ResourceIds2 {

    /**
     * Each field copies its R.id value when the class initializes, so it matches R only within the
     * same build. Resource ids can change between builds and must not be stored across them.
     */
    public static final class ViewIds {

        public static final int arrow = R.id.arrow;

        public static final int buttonCancel = R.id.buttonCancel;

        public static final int buttonClose = R.id.buttonClose;

        public static final int buttonConfirm = R.id.buttonConfirm;

        public static final int buttonContactSupport = R.id.buttonContactSupport;

        public static final int buttonContinue = R.id.buttonContinue;

        public static final int cancel = R.id.cancel;

        public static final int carouselView = R.id.carouselView;

        public static final int checkBox = R.id.checkBox;

        public static final int description = R.id.description;

        public static final int editName = R.id.editName;

        public static final int emailInfo = R.id.emailInfo;

        public static final int emailLayout = R.id.emailLayout;

        public static final int emailWarning = R.id.emailWarning;

        public static final int errorFeedback = R.id.errorFeedback;

        public static final int featureTag = R.id.featureTag;

        public static final int filenameDoc = R.id.filenameDoc;

        public static final int folderSubTitle = R.id.folderSubTitle;

        public static final int folderTitle = R.id.folderTitle;

        public static final int galleryFilesViewer = R.id.galleryFilesViewer;

        public static final int hitArea = R.id.hitArea;

        public static final int icon = R.id.icon;

        public static final int imageClose = R.id.imageClose;

        public static final int imageDialogDescription = R.id.imageDialogDescription;

        public static final int imageDialogTitle = R.id.imageDialogTitle;

        public static final int imageSend = R.id.imageSend;

        public static final int imageVideoPreview = R.id.imageVideoPreview;

        public static final int img = R.id.img;

        public static final int imgDocLayout = R.id.imgDocLayout;

        public static final int info = R.id.info;

        public static final int inputLayout = R.id.inputLayout;

        public static final int inputText = R.id.inputText;

        public static final int layoutDialogButtons = R.id.layoutDialogButtons;

        public static final int nameInfo = R.id.nameInfo;

        public static final int nameLayout = R.id.nameLayout;

        public static final int ok = R.id.ok;

        public static final int playIcon = R.id.playIcon;

        public static final int progressBar = R.id.progressBar;

        public static final int recyclerPlans = R.id.recyclerPlans;

        public static final int recyclerPremiumComparison = R.id.recyclerPremiumComparison;

        public static final int recyclerView = R.id.recyclerView;

        public static final int sendEmailConfirmation = R.id.sendEmailConfirmation;

        public static final int sharedLayout = R.id.sharedLayout;

        public static final int statusIcon = R.id.statusIcon;

        public static final int syncAnimation = R.id.syncAnimation;

        public static final int textDialogDescription = R.id.textDialogDescription;

        public static final int textDialogTitle = R.id.textDialogTitle;

        public static final int thumb = R.id.thumb;

        public static final int title = R.id.title;

        public static final int toolbar = R.id.toolbar;

        public static final int warning = R.id.warning;

        public static final int webView = R.id.webView;
    }

    /**
     * A styleable array holds attribute ids in the order its index constants expect.
     */
    public static final class Styleables {

        /**
         * This is the same array object as R.styleable.TextViewRoboto, not a copy, so writing into
         * it changes it for every reader. Read attributes with the TextViewRoboto_ index constants
         * from R.styleable.
         */
        public static final int[] TextViewRoboto = R.styleable.TextViewRoboto;
    }
}
