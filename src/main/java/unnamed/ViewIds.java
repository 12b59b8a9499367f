package unnamed;

/**
 * Public int handles for view ids and styleables.
 */
public final class ViewIds {

    public static final int accessAccountBtn = R.id.accessAccountBtn;

    public static final int emailBtn = R.id.emailBtn;

    public static final int emailButton = R.id.emailButton;

    public static final int emptyFolderImg = R.id.emptyFolderImg;

    public static final int facebookBtn = R.id.facebookBtn;

    public static final int facebookButton = R.id.facebookButton;

    public static final int facebookSdkBtn = R.id.facebookSdkBtn;

    public static final int fileCountBadge = R.id.fileCountBadge;

    public static final int forgotPasswordBtn = R.id.forgotPasswordBtn;

    public static final int googleBtn = R.id.googleBtn;

    public static final int googleButton = R.id.googleButton;

    public static final int loginButton = R.id.loginButton;

    public static final int msg = R.id.msg;

    public static final int passwordField = R.id.passwordField;

    public static final int recyclerView = R.id.recyclerView;

    public static final int toolbar = R.id.toolbar;

    public static final int whyCreateAccount = R.id.whyCreateAccount;

    public static final class id {

        public static final int btnNegative = R.id.btnNegative;

        public static final int btnPositive = R.id.btnPositive;

        public static final int deleteAlbum = R.id.deleteAlbum;

        public static final int emptyPreview = R.id.emptyPreview;

        public static final int filesBar = R.id.filesBar;

        public static final int folderDetailsButton = R.id.folderDetailsButton;

        public static final int folderItems = R.id.folderItems;

        public static final int folderName = R.id.folderName;

        public static final int folderPreview = R.id.folderPreview;

        public static final int inviteFriend = R.id.inviteFriend;

        public static final int leaveAlbum = R.id.leaveAlbum;

        public static final int msg = R.id.msg;

        public static final int nameDetails = R.id.nameDetails;

        public static final int nameEditIcon = R.id.nameEditIcon;

        public static final int photosBar = R.id.photosBar;

        public static final int shareAlbum = R.id.shareAlbum;

        public static final int title = R.id.title;

        public static final int tvDocuments = R.id.tvDocuments;

        public static final int tvPhotos = R.id.tvPhotos;

        public static final int tvVideos = R.id.tvVideos;

        public static final int videosBar = R.id.videosBar;
    }

    public static final class Id {

        public static final int buttonContinue = R.id.buttonContinue;

        public static final int imageFeatureIcon = R.id.imageFeatureIcon;

        public static final int textFeatureDescription = R.id.textFeatureDescription;

        public static final int textFeatureName = R.id.textFeatureName;

        public static final int toolbar = R.id.toolbar;
    }

    public static final class ViewId {

        public static final int pageIndicatorsLayout = R.id.pageIndicatorsLayout;

        public static final int viewPager = R.id.viewPager;
    }

    public static final class Styleable {

        public static final int[] AddFloatingActionButton = R.styleable.AddFloatingActionButton;
    }

}
