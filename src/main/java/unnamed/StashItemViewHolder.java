/*
 * Binds one gallery entry to a recycled item view that contains two layouts, a grid card and a
 * list row, and makes at most one of them visible. bind casts the adapter item, stores its info
 * and layout mode, hides both layouts, and builds the chosen one. It then sets both check boxes
 * and redraws the sync status views. Thumbnails load through an asynchronous request whose
 * callback first checks that the holder still shows the same info object. A status code of 0, 1 or
 * 2 selects static icons or Lottie animations for the current layout mode. In highlighted mode,
 * alpha is the only status cue.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.RawRes;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.core.LayoutGallery;
import com.velvitra.stash.gallery.fragments.newGallery.adapter.FilesViewerAdapter;
import com.velvitra.stash.widgets.SafeImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

public final class StashItemViewHolder extends GalleryViewHolder {

    /**
     * Receives the adapter position on click and long click. The constructor rejects null, so it
     * is always present.
     */
    private final FilesViewerAdapter.ItemListener itemListener;
    /**
     * Full opacity, applied whenever an item is drawn outside highlighted mode.
     */
    private final float normalAlpha;
    /**
     * Half opacity, used only in highlighted mode and only for items that the controller reports
     * as needing download.
     */
    private final float dimmedAlpha;

    /**
     * Info currently bound to this holder, or null before the first setItemInfo. The thumbnail
     * callbacks compare against it by reference, and both show methods do nothing while it is
     * null.
     */
    private StashItemInfo itemInfo;
    /**
     * Starts as GRID and changes only in setItemInfo. The status methods read it to choose between
     * grid icons and list animations.
     */
    private LayoutGallery layoutMode;

    /**
     * Runs once per holder, not once per bind. The grid sync animation resource and the click
     * listeners are installed here and are never replaced by later binds.
     */
    public StashItemViewHolder(FilesViewerAdapter.ItemListener itemListener, View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemListener, "itemListener");
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        this.itemListener = itemListener;
        this.layoutMode = LayoutGallery.GRID;
        this.normalAlpha = 1.0F;
        this.dimmedAlpha = 0.5F;
        ((LottieAnimationView) itemView.findViewById(StashViews.ViewIds.syncAnimation)).setAnimation(2131689478);
        this.setupClickListeners();
    }

    /**
     * Returns false when peekInstance yields null, so the shared icons stay hidden when no manager
     * exists.
     */
    private final boolean isShared() {
        SharedFolderManager mg = SharedFolderManager.peekInstance();
        return mg != null && mg.isShared(this.itemInfo);
    }

    private final void setupClickListeners() {
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // -1 is RecyclerView.NO_POSITION, which a holder reports while unbound or while
                // its position is pending. Such clicks are dropped.
                if (StashItemViewHolder.this.getAdapterPosition() != -1) {
                    StashItemViewHolder.this.itemListener.onItemClicked(StashItemViewHolder.this.getAdapterPosition());
                }

            }
        });
        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
                boolean handled;
                // With no valid position the press is reported as not consumed, and the listener
                // is not called.
                if (StashItemViewHolder.this.getAdapterPosition() != -1) {
                    StashItemViewHolder.this.itemListener.onItemLongClicked(StashItemViewHolder.this.getAdapterPosition());
                    handled = true;
                } else {
                    handled = false;
                }

                return handled;
            }
        });
    }

    /**
     * Order matters here. setItemInfo must run first because the show methods read itemInfo and
     * the status methods read layoutMode. Casting to StashItem throws for any other kind of list
     * item. The value of getPosition() is passed on unchanged as the sync status code.
     */
    public void bind(StashListItem adapterItem, LayoutGallery layout) {
        Intrinsics.checkParameterIsNotNull(adapterItem, "adapterItem");
        Intrinsics.checkParameterIsNotNull(layout, "layout");
        StashItem stashItem = (StashItem) adapterItem;
        this.setItemInfo(stashItem.getInfo(), layout);
        // The show methods return early when the info is null, so this call is what hides a layout
        // left from a previous bind in that case.
        this.hideLayouts();
        boolean highlighted = adapterItem.highlighted;
        if (layout == LayoutGallery.GRID) {
            this.showGridLayout(highlighted);
        } else {
            this.showListLayout(highlighted);
        }

        this.setCheckedState(stashItem.isChecked());
        this.updateSyncStatus(stashItem.getPosition(), highlighted);
    }

    /**
     * Hides both containers; callers then make exactly one visible again.
     */
    private final void hideLayouts() {
        CardView layoutBig = (CardView) this.itemView.findViewById(StashViews.ViewIds.layoutBig);
        Intrinsics.checkExpressionValueIsNotNull(layoutBig, "itemView.layoutBig");
        layoutBig.setVisibility(View.GONE);
        RelativeLayout layoutSmall = (RelativeLayout) this.itemView.findViewById(StashViews.ViewIds.layoutSmall);
        Intrinsics.checkExpressionValueIsNotNull(layoutSmall, "itemView.layoutSmall");
        layoutSmall.setVisibility(View.GONE);
    }

    /**
     * Public, so it can also be called outside bind. info may be null, but viewSize must not be.
     */
    public final void setItemInfo(StashItemInfo info, LayoutGallery viewSize) {
        Intrinsics.checkParameterIsNotNull(viewSize, "viewSize");
        this.itemInfo = info;
        this.layoutMode = viewSize;
    }

    /**
     * Every type-specific child is reset to GONE first because the holder is recycled. Without the
     * reset, a play icon from an earlier video would stay visible on a document. For example,
     * VIDEO ends with the image and the play icon visible, and DOCUMENT ends with the document
     * icon and its file name visible.
     */
    private final void showGridLayout(boolean highlighted) {
        StashItemInfo info = this.itemInfo;
        if (info != null) {
            this.hideLayouts();
            CardView layoutBig = (CardView) this.itemView.findViewById(StashViews.ViewIds.layoutBig);
            Intrinsics.checkExpressionValueIsNotNull(layoutBig, "itemView.layoutBig");
            layoutBig.setVisibility(View.VISIBLE);
            SafeImageView playIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.playIcon);
            Intrinsics.checkExpressionValueIsNotNull(playIcon, "itemView.playIcon");
            playIcon.setVisibility(View.GONE);
            SafeImageView docImg = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.docImg);
            Intrinsics.checkExpressionValueIsNotNull(docImg, "itemView.docImg");
            docImg.setVisibility(View.GONE);
            TextView docFilename = (TextView) this.itemView.findViewById(StashViews.ViewIds.docFilename);
            Intrinsics.checkExpressionValueIsNotNull(docFilename, "itemView.docFilename");
            docFilename.setVisibility(View.GONE);
            SafeImageView gridImg = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.img);
            Intrinsics.checkExpressionValueIsNotNull(gridImg, "itemView.img");
            gridImg.setVisibility(View.GONE);
            FileEncryptor.FILE_TYPE fileType = info.getFileType();
            // Types other than PHOTO, VIDEO and DOCUMENT show only the empty card. The image view
            // is hidden above and shown again only for photos and videos.
            if (fileType == FileEncryptor.FILE_TYPE.PHOTO || fileType == FileEncryptor.FILE_TYPE.VIDEO) {
                SafeImageView img = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.img);
                Intrinsics.checkExpressionValueIsNotNull(img, "itemView.img");
                img.setVisibility(View.VISIBLE);
                if (fileType == FileEncryptor.FILE_TYPE.VIDEO) {
                    SafeImageView videoPlayIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.playIcon);
                    Intrinsics.checkExpressionValueIsNotNull(videoPlayIcon, "itemView.playIcon");
                    videoPlayIcon.setVisibility(View.VISIBLE);
                }

                // The callback only sets the bitmap if this holder still shows the requested item.
                final StashItemInfo requestedInfo = this.itemInfo;
                // Because the guard compares by reference, a different info object for the same
                // file also discards the bitmap.
                ImageRequest.create().setThumbnailInfo(requestedInfo).setCallback((ImageRequest.OnFinishListener) (new ImageRequest.OnFinishListener() {
                    @Override
                    public final void onFinish(Bitmap bitmap) {
                        // If the holder was rebound while the thumbnail loaded, itemInfo no longer
                        // matches and the late bitmap is ignored.
                        if (StashItemViewHolder.this.itemInfo == requestedInfo)
                        ((SafeImageView) StashItemViewHolder.this.itemView.findViewById(StashViews.ViewIds.img)).setImageBitmap(bitmap);
                    }
                }));
            } else if (fileType == FileEncryptor.FILE_TYPE.DOCUMENT) {
                SafeImageView documentImg = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.docImg);
                Intrinsics.checkExpressionValueIsNotNull(documentImg, "itemView.docImg");
                documentImg.setVisibility(View.VISIBLE);
                TextView documentName = (TextView) this.itemView.findViewById(StashViews.ViewIds.docFilename);
                Intrinsics.checkExpressionValueIsNotNull(documentName, "itemView.docFilename");
                documentName.setVisibility(View.VISIBLE);
                TextView documentNameText = (TextView) this.itemView.findViewById(StashViews.ViewIds.docFilename);
                Intrinsics.checkExpressionValueIsNotNull(documentNameText, "itemView.docFilename");
                documentNameText.setText((CharSequence) info.getOriginalFileName());
            }

            AppCompatCheckBox checkBox = (AppCompatCheckBox) this.itemView.findViewById(StashViews.ViewIds.itemCheckBox);
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "itemView.itemCheckBox");
            // The check box appears only in highlighted mode.
            checkBox.setVisibility(highlighted ? View.VISIBLE : View.GONE);
            // highlighted is passed as isHidden, so shared icons disappear in highlighted mode.
            this.updateSharedIcons(highlighted);
        }

    }

    /**
     * Follows the same reset-then-show pattern as the grid. Documents get only an icon here, while
     * the name and description rows are filled for every file type.
     */
    private final void showListLayout(boolean highlighted) {
        StashItemInfo info = this.itemInfo;
        if (info != null) {
            this.hideLayouts();
            RelativeLayout layoutSmall = (RelativeLayout) this.itemView.findViewById(StashViews.ViewIds.layoutSmall);
            Intrinsics.checkExpressionValueIsNotNull(layoutSmall, "itemView.layoutSmall");
            layoutSmall.setVisibility(View.VISIBLE);
            SafeImageView playIconSmall = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.playIconSmall);
            Intrinsics.checkExpressionValueIsNotNull(playIconSmall, "itemView.playIconSmall");
            playIconSmall.setVisibility(View.GONE);
            SafeImageView docImgSmall = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.docImgSmall);
            Intrinsics.checkExpressionValueIsNotNull(docImgSmall, "itemView.docImgSmall");
            docImgSmall.setVisibility(View.GONE);
            SafeImageView listImg = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.imgSmall);
            Intrinsics.checkExpressionValueIsNotNull(listImg, "itemView.imgSmall");
            listImg.setVisibility(View.GONE);
            FileEncryptor.FILE_TYPE fileType = info.getFileType();
            if (fileType == FileEncryptor.FILE_TYPE.PHOTO || fileType == FileEncryptor.FILE_TYPE.VIDEO) {
                SafeImageView imgSmall = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.imgSmall);
                Intrinsics.checkExpressionValueIsNotNull(imgSmall, "itemView.imgSmall");
                imgSmall.setVisibility(View.VISIBLE);
                if (fileType == FileEncryptor.FILE_TYPE.VIDEO) {
                    SafeImageView videoPlayIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.playIconSmall);
                    Intrinsics.checkExpressionValueIsNotNull(videoPlayIcon, "itemView.playIconSmall");
                    videoPlayIcon.setVisibility(View.VISIBLE);
                }

                // Same identity guard as the grid thumbnail, targeting the list image view.
                final StashItemInfo requestedInfo = this.itemInfo;
                ImageRequest.create().setThumbnailInfo(requestedInfo).setCallback((ImageRequest.OnFinishListener) (new ImageRequest.OnFinishListener() {
                    @Override
                    public final void onFinish(Bitmap bitmap) {
                        if (StashItemViewHolder.this.itemInfo == requestedInfo)
                        ((SafeImageView) StashItemViewHolder.this.itemView.findViewById(StashViews.ViewIds.imgSmall)).setImageBitmap(bitmap);
                    }
                }));
            } else if (fileType == FileEncryptor.FILE_TYPE.DOCUMENT) {
                SafeImageView documentImg = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.docImgSmall);
                Intrinsics.checkExpressionValueIsNotNull(documentImg, "itemView.docImgSmall");
                documentImg.setVisibility(View.VISIBLE);
            }

            AppCompatTextView itemName = (AppCompatTextView) this.itemView.findViewById(StashViews.ViewIds.itemNameSmall);
            Intrinsics.checkExpressionValueIsNotNull(itemName, "itemView.itemNameSmall");
            itemName.setText((CharSequence) info.getOriginalFileName());
            AppCompatTextView itemDescription = (AppCompatTextView) this.itemView.findViewById(StashViews.ViewIds.itemDescriptionSmall);
            Intrinsics.checkExpressionValueIsNotNull(itemDescription, "itemView.itemDescriptionSmall");
            // The text is built as "<formatted size> • <formatted date>" from the item's size and
            // timestamp.
            Object[] args = new Object[]{StashUtils.formatSize(info.getSize()), this.formatTimestamp(info.getTimestamp())};
            String description = String.format("%1$s • %2$s", Arrays.copyOf(args, args.length));
            Intrinsics.checkExpressionValueIsNotNull(description, "java.lang.String.format(format, *args)");
            itemDescription.setText((CharSequence) description);
            AppCompatCheckBox checkBox = (AppCompatCheckBox) this.itemView.findViewById(StashViews.ViewIds.itemCheckBoxSmall);
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "itemView.itemCheckBoxSmall");
            checkBox.setVisibility(highlighted ? View.VISIBLE : View.GONE);
            this.updateSharedIcons(highlighted);
        }

    }

    /**
     * Handles status code 0. In highlighted mode only the alpha changes. Otherwise the grid shows
     * the synced icon when the item needs neither download nor sync, and the not-synced icon if
     * either is needed. The list shows the last frame of one of two animations, chosen by the same
     * test.
     */
    private final void applySyncStatus(boolean highlighted) {
        if (highlighted) {
            this.updateAlpha();
        } else {
            // Alpha is reset because updateAlpha may have dimmed this recycled view during an
            // earlier bind.
            this.itemView.setAlpha(this.normalAlpha);
            StashFileController controller = StashFileController.getInstance(StashApplication.getAppContext());
            if (this.layoutMode == LayoutGallery.GRID) {
                if (!controller.needsDownload(this.itemInfo) && !controller.needsSync(this.itemInfo)) {
                    SafeImageView notSyncedIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.itemNotSyncedIcon);
                    Intrinsics.checkExpressionValueIsNotNull(notSyncedIcon, "itemView.itemNotSyncedIcon");
                    notSyncedIcon.setVisibility(View.GONE);
                    SafeImageView syncedIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.itemSyncedIcon);
                    Intrinsics.checkExpressionValueIsNotNull(syncedIcon, "itemView.itemSyncedIcon");
                    syncedIcon.setVisibility(View.VISIBLE);
                } else {
                    SafeImageView notSyncedIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.itemNotSyncedIcon);
                    Intrinsics.checkExpressionValueIsNotNull(notSyncedIcon, "itemView.itemNotSyncedIcon");
                    notSyncedIcon.setVisibility(View.VISIBLE);
                    SafeImageView syncedIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.itemSyncedIcon);
                    Intrinsics.checkExpressionValueIsNotNull(syncedIcon, "itemView.itemSyncedIcon");
                    syncedIcon.setVisibility(View.GONE);
                }
            } else if (!controller.needsDownload(this.itemInfo) && !controller.needsSync(this.itemInfo)) {
                this.showSyncIconSmall(2131689472);
            } else {
                this.showSyncIconSmall(2131689473);
            }
        }

    }

    /**
     * Handles status code 1. Outside highlighted mode, the grid shows its to-be-synced icon and
     * the list shows the last frame of the given animation.
     */
    private final void applyToBeSyncedStatus(boolean highlighted) {
        if (highlighted) {
            this.updateAlpha();
        } else {
            this.itemView.setAlpha(this.normalAlpha);
            if (this.layoutMode == LayoutGallery.GRID) {
                SafeImageView toBeSyncedIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.itemToBeSyncedIcon);
                Intrinsics.checkExpressionValueIsNotNull(toBeSyncedIcon, "itemView.itemToBeSyncedIcon");
                toBeSyncedIcon.setVisibility(View.VISIBLE);
            } else {
                this.showSyncIconSmall(2131689475);
            }
        }

    }

    /**
     * Handles status code 2. The grid plays the animation loaded in the constructor, and the list
     * loads the given resource and loops it.
     */
    private final void applySyncingStatus(boolean highlighted) {
        if (highlighted) {
            this.updateAlpha();
        } else {
            this.itemView.setAlpha(this.normalAlpha);
            if (this.layoutMode == LayoutGallery.GRID) {
                LottieAnimationView syncAnimation = (LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimation);
                Intrinsics.checkExpressionValueIsNotNull(syncAnimation, "itemView.syncAnimation");
                syncAnimation.setVisibility(View.VISIBLE);
                ((LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimation)).playAnimation();
            } else {
                this.playSyncLoopSmall(2131689475);
            }
        }

    }

    /**
     * needsSync is not consulted here. For example, an item that needs only sync stays at 1.0, and
     * one that needs download drops to 0.5.
     */
    private final void updateAlpha() {
        StashFileController controller = StashFileController.getInstance(StashApplication.getAppContext());
        this.itemView.setAlpha(controller.needsDownload(this.itemInfo) ? this.dimmedAlpha : this.normalAlpha);
    }

    /**
     * Uses the pattern from a string resource in the default locale. The long is passed to
     * DateFormat.format(Object), which treats a Number as milliseconds since the epoch.
     */
    private final String formatTimestamp(long timestamp) {
        Context context = StashApplication.getAppContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        String pattern = context.getResources().getString(2131755566);
        Locale locale = Locale.getDefault();
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
        // Fixing the zone to GMT makes the same timestamp render the same text whatever the
        // device's time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formatted = dateFormat.format(timestamp);
        Intrinsics.checkExpressionValueIsNotNull(formatted, "dateFormat.format(timestamp)");
        return formatted;
    }

    /**
     * Sets the grid and the list check box alike, so the checked state is the same whichever
     * layout is visible.
     */
    private final void setCheckedState(boolean checked) {
        AppCompatCheckBox checkBox = (AppCompatCheckBox) this.itemView.findViewById(StashViews.ViewIds.itemCheckBox);
        Intrinsics.checkExpressionValueIsNotNull(checkBox, "itemView.itemCheckBox");
        checkBox.setChecked(checked);
        checkBox = (AppCompatCheckBox) this.itemView.findViewById(StashViews.ViewIds.itemCheckBoxSmall);
        Intrinsics.checkExpressionValueIsNotNull(checkBox, "itemView.itemCheckBoxSmall");
        checkBox.setChecked(checked);
    }

    /**
     * Both the grid and the list icons are set whatever the layout; the hidden container keeps the
     * unused one off screen. isShared is evaluated once for each icon.
     */
    private final void updateSharedIcons(boolean isHidden) {
        SafeImageView sharedIcon;
        if (isHidden) {
            sharedIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.sharedIcon);
            Intrinsics.checkExpressionValueIsNotNull(sharedIcon, "itemView.sharedIcon");
            sharedIcon.setVisibility(View.GONE);
            sharedIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.sharedIconSmall);
            Intrinsics.checkExpressionValueIsNotNull(sharedIcon, "itemView.sharedIconSmall");
            sharedIcon.setVisibility(View.GONE);
        } else {
            sharedIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.sharedIcon);
            Intrinsics.checkExpressionValueIsNotNull(sharedIcon, "itemView.sharedIcon");
            sharedIcon.setVisibility(this.isShared() ? 0 : 8);
            sharedIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.sharedIconSmall);
            Intrinsics.checkExpressionValueIsNotNull(sharedIcon, "itemView.sharedIconSmall");
            sharedIcon.setVisibility(this.isShared() ? 0 : 8);
        }

    }

    /**
     * Loads the animation and jumps its progress to the end. The list row therefore shows the
     * final frame as a still icon, and the animation is never played.
     */
    private final void showSyncIconSmall(@RawRes int animRes) {
        ((LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimationSmall)).setAnimation(animRes);
        LottieAnimationView animationView = (LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimationSmall);
        Intrinsics.checkExpressionValueIsNotNull(animationView, "itemView.syncAnimationSmall");
        animationView.setProgress(0.0F);
        animationView = (LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimationSmall);
        Intrinsics.checkExpressionValueIsNotNull(animationView, "itemView.syncAnimationSmall");
        animationView.setProgress(1.0F);
        animationView = (LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimationSmall);
        Intrinsics.checkExpressionValueIsNotNull(animationView, "itemView.syncAnimationSmall");
        animationView.setVisibility(View.VISIBLE);
    }

    /**
     * A repeat count of -1 is Lottie's infinite setting and mode 1 is restart. The animation
     * therefore loops from its start until hideAllStatusIcons cancels it.
     */
    private final void playSyncLoopSmall(@RawRes int animRes) {
        ((LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimationSmall)).setAnimation(animRes);
        LottieAnimationView animationView = (LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimationSmall);
        Intrinsics.checkExpressionValueIsNotNull(animationView, "itemView.syncAnimationSmall");
        animationView.setRepeatCount(-1);
        animationView = (LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimationSmall);
        Intrinsics.checkExpressionValueIsNotNull(animationView, "itemView.syncAnimationSmall");
        animationView.setRepeatMode(1);
        ((LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimationSmall)).playAnimation();
        animationView = (LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimationSmall);
        Intrinsics.checkExpressionValueIsNotNull(animationView, "itemView.syncAnimationSmall");
        animationView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every status view of both layouts and cancels both animations, so a recycled holder
     * never keeps a running loop or a stale icon from its previous item.
     */
    private final void hideAllStatusIcons() {
        SafeImageView statusIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.itemNotSyncedIcon);
        Intrinsics.checkExpressionValueIsNotNull(statusIcon, "itemView.itemNotSyncedIcon");
        statusIcon.setVisibility(View.GONE);
        statusIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.itemToBeSyncedIcon);
        Intrinsics.checkExpressionValueIsNotNull(statusIcon, "itemView.itemToBeSyncedIcon");
        statusIcon.setVisibility(View.GONE);
        statusIcon = (SafeImageView) this.itemView.findViewById(StashViews.ViewIds.itemSyncedIcon);
        Intrinsics.checkExpressionValueIsNotNull(statusIcon, "itemView.itemSyncedIcon");
        statusIcon.setVisibility(View.GONE);
        LottieAnimationView syncAnimation = (LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimation);
        Intrinsics.checkExpressionValueIsNotNull(syncAnimation, "itemView.syncAnimation");
        syncAnimation.setVisibility(View.GONE);
        ((LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimation)).cancelAnimation();
        LottieAnimationView syncAnimationSmall = (LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimationSmall);
        Intrinsics.checkExpressionValueIsNotNull(syncAnimationSmall, "itemView.syncAnimationSmall");
        syncAnimationSmall.setVisibility(View.GONE);
        ((LottieAnimationView) this.itemView.findViewById(StashViews.ViewIds.syncAnimationSmall)).cancelAnimation();
    }

    /**
     * Status 0 goes to applySyncStatus, 1 to applyToBeSyncedStatus and 2 to applySyncingStatus.
     * Any other value leaves every status view hidden by the call above.
     */
    private final void updateSyncStatus(int syncStatus, boolean highlighted) {
        this.hideAllStatusIcons();
        switch (syncStatus) {
            case 0:
                this.applySyncStatus(highlighted);
                return;
        }

        switch (syncStatus) {
            case 1:
                this.applyToBeSyncedStatus(highlighted);
                return;
        }

        switch (syncStatus) {
            case 2:
                this.applySyncingStatus(highlighted);
        }

    }
}
