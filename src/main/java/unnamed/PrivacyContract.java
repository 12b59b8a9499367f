/*
 * Defines the privacy feature list. A repository loads the features and answers per-position
 * questions about the model, enabled state, counts and toggling. Item models and views bind one
 * row, a list presenter handles counts, binding and clicks, and the screen view shows the counts
 * and opens each feature. PrivacyItem gives a row's status as none, all or a named feature.
 */
package unnamed;

import com.velvitra.stash.more.features.MoreFeature;

import org.jetbrains.annotations.NotNull;

public interface PrivacyContract {

    /**
     * Adds nothing to FeatureListPresenter; MoreContract.Presenter extends it.
     */
    interface FeatureListScreen extends FeatureListContract.FeatureListPresenter {
    }

    interface FeatureItemContract {

        interface FeatureItemModel {

            @NotNull
            MoreFeature getFeature();

            int getTitleRes();

            int getDescriptionRes();

            @NotNull
            PrivacyManagerRepository.PrivacyItem getStatus();

            boolean hasTag();

            boolean isExpanded();
        }

        interface FeatureItemView {

            void bindTitle(int titleRes);

            void bindDescription(int descriptionRes);

            void bindStatus(@NotNull PrivacyManagerRepository.PrivacyItem item);

            void hideFeatureTag();

            void showFeatureTagPremium();

            void showFeatureTagLocked();

            void expand();

            void collapse();

            /**
             * Receives the position of the clicked row, which MoreAdapter forwards to the
             * presenter.
             */
            interface FeatureClickListener {
                void onFeatureClicked(int position);
            }
        }
    }

    interface FeatureListContract {

        interface FeatureListPresenter {
            void onFeatureClicked(int position);

            void bindFeature(@NotNull FeatureItemContract.FeatureItemView view, int position);

            int getFeatureCount();
        }
    }

    interface PrivacyManagerRepository {

        void load();

        @NotNull
        FeatureItemContract.FeatureItemModel getFeature(int position);

        boolean isEnabled(int position);

        int getFeatureCount();

        int getSelectedCount();

        /**
         * MorePresenter calls this only after an allowed click, never for a locked premium
         * feature.
         */
        void toggleFeature(int position);

        /**
         * PrivacyItemNone and PrivacyItemAll have private constructors and one INSTANCE each, so
         * they can be compared by reference; each PrivacyItemNamed is a separate object carrying a
         * feature name.
         */
        abstract class PrivacyItem {
            public static final class PrivacyItemNone extends PrivacyItem {
                public static final PrivacyItemNone INSTANCE = new PrivacyItemNone();

                private PrivacyItemNone() {
                    super();
                }
            }

            public static final class PrivacyItemAll extends PrivacyItem {
                public static final PrivacyItemAll INSTANCE = new PrivacyItemAll();

                private PrivacyItemAll() {
                    super();
                }
            }

            public static final class PrivacyItemNamed extends PrivacyItem {
                private final String featureName;

                @NotNull
                public final String getFeatureName() {
                    return this.featureName;
                }

                public PrivacyItemNamed(@NotNull String featureName) {
                    super();
                    this.featureName = featureName;
                }
            }
        }
    }

    interface PrivacyView {

        /**
         * The selected count comes first and the total second, which is the order MorePresenter
         * passes them in.
         */
        void showPrivacyCounts(int selectedFeatures, int featureCount);

        void showEncryption();

        void showCloudBackup();

        void showUnlockMethods();

        void showIntruderAlert();

        void showDecoyGallery();

        void showCamouflage();

        void showHideNotifications();
    }
}
