/*
 * Backs a RecyclerView list of one shared folder's files. It keeps a list of SelectableItem
 * wrappers that pair each file with a selection flag. reloadItems rebuilds that list from the
 * folder manager and filters it by mode. In selection mode it keeps only shared files whose owner
 * id matches the signed-in user's server public id; otherwise it keeps every file whose status is
 * not 1. Each ItemViewHolder first resets its views, then turns on the parts its item needs. Taps
 * either toggle selection, download and open a document, or launch the shared viewer.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.velvitra.stash.analytics.trackers.SecureShareTracking;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.share.SharedViewerActivity;
import com.velvitra.stash.widgets.SafeImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SharedFolderAdapter extends RecyclerView.Adapter {
  /**
   * Positions handed to bindItem and toggleItem index this list; reloadItems clears and refills
   * it, then calls notifyDataSetChanged so the bound positions match again.
   */
  private List<SelectableItem> items;
  /**
   * Decides which files reloadItems keeps and whether a tap toggles selection; it only changes
   * through setSelectionMode, which always reloads.
   */
  private boolean selectionMode;
  private final Context context;
  private final int folderId;
  private final SharedFolderAdapter.ItemListener itemListener;
    /**
     * Obtained with the application context in the constructor and used for folder lookup and
     * thumbnails; the document-open path calls getInstance with the adapter's context instead.
     */
    private final SharedFolderManager sharedFolderController;

  public final class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Unique key of the item this holder last bound; preview callbacks compare against it and drop
     * results for an item the holder no longer shows.
     */
    private String boundKey;
    /**
     * Holders are recycled, and each show method only turns views on, never off. Without
     * resetViews first, a holder reused for a photo would keep a previous video's play icon or
     * sync animation.
     */
    public final void bindItem(final int position) {

        final SelectableItem item = items.get(position);
        ItemViewHolder.this.resetViews();
        ItemViewHolder.this.showSyncAnimation(item.getSharedItem());
        ItemViewHolder.this.showPlayIcon(item.getSharedItem());
        ItemViewHolder.this.showCheckBox(item.isSelected());
        ItemViewHolder.this.loadPreview(item.getSharedItem());
        // The listener captures position and item at bind time. Taps on files that are not shared
        // do nothing. In selection mode a tap flips the flag and tells the listener; otherwise a
        // document is downloaded and opened, and any other type opens in SharedViewerActivity by
        // folder id and key.
        this.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            if (item.getSharedItem().isShared()) {
              if (SharedFolderAdapter.this.selectionMode) {
                SharedFolderAdapter.this.toggleItem(position);
                SharedFolderAdapter.this.itemListener.onSelectionChanged();
              } else if (item.getSharedItem().getFileType() == FileEncryptor.FILE_TYPE.DOCUMENT) {
                  // On success a successful view is tracked and the decrypted file is opened; on
                  // error a failure is tracked with the reason "doc_open_error" and a short toast
                  // is shown.
                  SharedFolderManager.getInstance(SharedFolderAdapter.this.context).downloadFile(SharedFolderAdapter.this.folderId, item.getSharedItem(), new FileAddCallbacks.FileCallback() {
                      @Override
                      public void onSuccess(File file) {
                            trackSecureShare(true, "");
                            GalleryContentOpener.openFile(SharedFolderAdapter.this.context, file);
                      }

                      @Override
                      public void onError() {
                          trackSecureShare(false,"doc_open_error");
                          Toast.makeText(SharedFolderAdapter.this.context, R.string.doc_open_error, Toast.LENGTH_SHORT)
                                  .show();
                      }

                  });
              } else {
                  trackSecureShare(true, "");
                  SharedViewerActivity.Companion.launch(SharedFolderAdapter.this.context, folderId, item.getSharedItem().getUniqueKey());
              }
            }

          }
        });
        // For files that are not shared, returning false leaves the long press unconsumed; for
        // shared files the listener's return value decides that.
        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public final boolean onLongClick(View view) {
            return item.getSharedItem().isShared() ? SharedFolderAdapter.this.itemListener.onItemLongClick(item.getSharedItem()) : false;
          }
        });

    }

    /**
     * Puts every optional view back to hidden, and the checkbox back to unchecked, so each bind
     * starts from the same state.
     */
    private void resetViews() {
        SafeImageView img = (SafeImageView)this.itemView.findViewById(ResourceIds2.ViewIds.img);
        Intrinsics.checkExpressionValueIsNotNull(img, "img");
        img.setVisibility(View.GONE);
        RelativeLayout imgDocLayout = (RelativeLayout)this.itemView.findViewById(ResourceIds2.ViewIds.imgDocLayout);
        Intrinsics.checkExpressionValueIsNotNull(imgDocLayout, "imgDocLayout");
        imgDocLayout.setVisibility(View.GONE);
        // The animation is also cancelled so a playback started by showSyncAnimation for an
        // earlier item stops.
        LottieAnimationView syncAnimation = (LottieAnimationView)this.itemView.findViewById(ResourceIds2.ViewIds.syncAnimation);
        Intrinsics.checkExpressionValueIsNotNull(syncAnimation, "syncAnimation");
        syncAnimation.setVisibility(View.GONE);
        ((LottieAnimationView)this.itemView.findViewById(ResourceIds2.ViewIds.syncAnimation)).cancelAnimation();
        SafeImageView playIcon = (SafeImageView)this.itemView.findViewById(ResourceIds2.ViewIds.playIcon);
        Intrinsics.checkExpressionValueIsNotNull(playIcon, "playIcon");
        playIcon.setVisibility(View.GONE);
        AppCompatCheckBox checkBox = (AppCompatCheckBox)this.itemView.findViewById(ResourceIds2.ViewIds.checkBox);
        Intrinsics.checkExpressionValueIsNotNull(checkBox, "checkBox");
        checkBox.setChecked(false);
        AppCompatCheckBox checkBoxAgain = (AppCompatCheckBox)this.itemView.findViewById(ResourceIds2.ViewIds.checkBox);
        Intrinsics.checkExpressionValueIsNotNull(checkBoxAgain, "checkBox");
        checkBoxAgain.setVisibility(View.GONE);
    }

    /**
     * Only status 0 makes the animation visible and plays it; for any other status it stays hidden
     * and stopped from resetViews.
     */
    private void showSyncAnimation(SharedFileItem item) {
        // status 0: pending upload
        if(item.getStatus() == 0) {
            LottieAnimationView syncAnimation = (LottieAnimationView) this.itemView.findViewById(ResourceIds2.ViewIds.syncAnimation);
            Intrinsics.checkExpressionValueIsNotNull(syncAnimation, "itemView.syncAnimation");
            syncAnimation.setVisibility(View.VISIBLE);
            ((LottieAnimationView) this.itemView.findViewById(ResourceIds2.ViewIds.syncAnimation)).playAnimation();
        }
    }

      /**
       * Only VIDEO items get the play overlay; photos share the same image view but no icon.
       */
      private void showPlayIcon(SharedFileItem item) {
          if(item.getFileType() == FileEncryptor.FILE_TYPE.VIDEO) {
              SafeImageView playIcon = (SafeImageView) this.itemView.findViewById(ResourceIds2.ViewIds.playIcon);
              Intrinsics.checkExpressionValueIsNotNull(playIcon, "itemView.playIcon");
              playIcon.setVisibility(View.VISIBLE);
          }
      }
    /**
     * Outside selection mode the checkbox stays hidden and unchecked from resetViews; inside it
     * shows the item's current flag.
     */
    private void showCheckBox(boolean selected) {
        if (SharedFolderAdapter.this.selectionMode) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) this.itemView.findViewById(ResourceIds2.ViewIds.checkBox);
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "itemView.checkBox");
            checkBox.setChecked(selected);
            AppCompatCheckBox checkBoxAgain = (AppCompatCheckBox) this.itemView.findViewById(ResourceIds2.ViewIds.checkBox);
            Intrinsics.checkExpressionValueIsNotNull(checkBoxAgain, "itemView.checkBox");
            checkBoxAgain.setVisibility(View.VISIBLE);
        }
    }

      private void loadPreview(final SharedFileItem item) {
          FileEncryptor.FILE_TYPE fileType = item.getFileType();
          // The key is recorded before the type check, so binding a document or an untyped item
          // also replaces the key and makes a late thumbnail callback for an earlier photo return
          // early.
          ItemViewHolder.this.boundKey = item.getUniqueKey();
          if (fileType != null) {
              switch (fileType) {
                  case PHOTO:
                  case VIDEO:
                      SafeImageView img = (SafeImageView) this.itemView.findViewById(ResourceIds2.ViewIds.img);
                      Intrinsics.checkExpressionValueIsNotNull(img, "itemView.img");
                      img.setVisibility(View.VISIBLE);
                      // The callback may arrive after this holder has been rebound to another
                      // item, so it only writes when the holder still shows this item.
                      sharedFolderController.loadPreview(SharedFolderAdapter.this.folderId, item, new FileAddCallbacks.BitmapCallback() {
                          @Override
                          public void onSuccess(Bitmap thumb, String mimetype) {
                              if (!TextUtils.equals(ItemViewHolder.this.boundKey, item.getUniqueKey())) {
                                  return;
                              }
                              // Holders keep the scale type set by their last bind, so each path
                              // sets its own: FIT_XY stretches the thumbnail to fill the cell,
                              // while the error path uses CENTER so the placeholder icon keeps its
                              // size.
                              ItemViewHolder.this.fitImage();
                              ((SafeImageView) itemView.findViewById(ResourceIds2.ViewIds.img)).setImageBitmap(thumb);
                          }

                          @Override
                          public void onError() {
                              if (!TextUtils.equals(ItemViewHolder.this.boundKey, item.getUniqueKey())) {
                                  return;
                              }
                              ItemViewHolder.this.centerImage();
                              ((SafeImageView) itemView.findViewById(ResourceIds2.ViewIds.img)).setImageResource(R.drawable.ic_healthcare_image);
                          }
                      });
                      // Returning here skips the log line below, which is reached only for a null
                      // type or a type other than PHOTO, VIDEO and DOCUMENT.
                      return;
                  case DOCUMENT:
                      RelativeLayout imgDocLayout = (RelativeLayout) this.itemView.findViewById(ResourceIds2.ViewIds.imgDocLayout);
                      Intrinsics.checkExpressionValueIsNotNull(imgDocLayout, "itemView.imgDocLayout");
                      imgDocLayout.setVisibility(View.VISIBLE);
                      TextView filenameDoc = (TextView) this.itemView.findViewById(ResourceIds2.ViewIds.filenameDoc);
                      Intrinsics.checkExpressionValueIsNotNull(filenameDoc, "itemView.filenameDoc");
                      filenameDoc.setText((CharSequence) item.getOriginalName());
                      return;
                  default:
                      break;
              }
          }
          Logger.logInfo("Vault", "Do Nothing!!!");
      }

    private void centerImage() {
        SafeImageView img = (SafeImageView)this.itemView.findViewById(ResourceIds2.ViewIds.img);
        Intrinsics.checkExpressionValueIsNotNull(img, "itemView.img");
        img.setScaleType(ImageView.ScaleType.CENTER);
    }

    private void fitImage() {
        SafeImageView img = (SafeImageView)this.itemView.findViewById(ResourceIds2.ViewIds.img);
        Intrinsics.checkExpressionValueIsNotNull(img, "itemView.img");
        img.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * The animation resource is set once per holder here, so bindItem only has to play or cancel
     * it.
     */
    public ItemViewHolder(View view) {
      super(view);
      Intrinsics.checkParameterIsNotNull(view, "view");
      ((LottieAnimationView)this.itemView.findViewById(ResourceIds2.ViewIds.syncAnimation)).setAnimation(2131689478);
    }
  }

  /**
   * Selection flags start false on every reload, so any reload, including a mode switch, drops the
   * current selection.
   */
  public final class SelectableItem {
    private final SharedFileItem sharedItem;
    private boolean selected;

    public SelectableItem(SharedFileItem sharedItem, boolean selected) {
      Intrinsics.checkParameterIsNotNull(sharedItem, "sharedItem");
      this.sharedItem = sharedItem;
      this.selected = selected;
    }

    public final SharedFileItem getSharedItem() {
      return this.sharedItem;
    }

    public final void setSelected(boolean selected) {
      this.selected = selected;
    }

    public final boolean isSelected() {
      return this.selected;
    }
  }

  /**
   * onItemLongClick is called only for shared files, and its result becomes the long-click return
   * value; onSelectionChanged follows each toggle made in selection mode.
   */
  public interface ItemListener {
    boolean onItemLongClick(SharedFileItem item);
    void onSelectionChanged();
  }

  /**
   * Throws NullPointerException if the manager has no folder for folderId. Example in selection
   * mode: one file unshared, one shared but owned by someone else, one shared and owned by the
   * current user; only the last one is kept.
   */
  public final void reloadItems() {
    this.items.clear();
    SharedFolder folder = this.sharedFolderController.getFolder(this.folderId);
    if (folder == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(folder, "sharedFolderController.getFolder(folderId)!!");
    List<SharedFileItem> items = folder.listAllFiles();
    Intrinsics.checkExpressionValueIsNotNull(items, "items");

    // Outside selection mode, ownership and sharing are ignored, and only status 1 is filtered
    // out.
    for (SharedFileItem item : items) {
      if (this.selectionMode) {
        Intrinsics.checkExpressionValueIsNotNull(item, "item");
        if (item.isShared() && Intrinsics.areEqual((Object)item.getOwnerId(), (Object)AuthenticationController.Companion.getInstance().getServerPublicId(this.context))) {
          this.items.add(new SelectableItem(item, false));
        }
      } else {
        Intrinsics.checkExpressionValueIsNotNull(item, "item");
        // status 1: marked for removal
        if (item.getStatus() != 1) {
          this.items.add(new SelectableItem(item, false));
        }
      }
    }

    // The whole list may differ, so every row is invalidated; stable ids let RecyclerView match
    // old and new rows by key hash.
    this.notifyDataSetChanged();
  }

  /**
   * Only this row is rebound, which redraws its checkbox through showCheckBox.
   */
  private void toggleItem(int position) {
    SharedFolderAdapter.SelectableItem item = this.items.get(position);
    item.setSelected(!item.isSelected());
    this.notifyItemChanged(position);
  }

  /**
   * Filters flagged wrappers and then unwraps them, keeping list order; the result is a new list,
   * empty when nothing is flagged.
   */
  public final List<SharedFileItem> getSelectedItems() {
    Collection<SelectableItem> selected = new ArrayList<>();
    for (SelectableItem it : this.items) {
      if (it.isSelected()) {
        selected.add(it);
      }
    }

    Collection<SharedFileItem> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selected, 10));
    for (SelectableItem it : selected) {
      result.add(it.getSharedItem());
    }

    return (List<SharedFileItem>) result;
  }

  /**
   * Counts flagged wrappers by building a filtered copy and taking its size.
   */
  public final int getSelectedCount() {
    Collection<SelectableItem> selected = new ArrayList<>();
    for (SelectableItem it : this.items) {
      if (it.isSelected()) {
        selected.add(it);
      }
    }

    return ((List<SelectableItem>) selected).size();
  }

  public final void disableSelection() {
    this.setSelectionMode(false);
  }

  public final void enableSelection() {
    this.setSelectionMode(true);
  }

  /**
   * Returning when the mode is unchanged keeps a repeated enable from reloading and wiping the
   * selection.
   */
  private void setSelectionMode(boolean enabled) {
    if (this.selectionMode == enabled) {
      return;
    }
    this.selectionMode = enabled;
    this.reloadItems();
  }

  /**
   * Searches linearly and refreshes only the first row whose key matches; if no key matches,
   * nothing is notified.
   */
  public final void notifyItemByKey(String uniqueKey){
        int size = items.size();
        for(int i = 0; i < size; i++){
            SelectableItem selectableItem = items.get(i);
            if(TextUtils.equals(selectableItem.getSharedItem().getUniqueKey(), uniqueKey)){
                notifyItemChanged(i);
                break;
            }
        }
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  @Override
  public long getItemId(int position) {
    // The file's key hash serves as the stable id that setHasStableIds in the constructor turns
    // on.
    return this.items.get(position).getSharedItem().getKeyHash();
  }

  /**
   * The view is inflated with the parent for layout params but not attached, as RecyclerView
   * attaches it itself.
   */
  public SharedFolderAdapter.ItemViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
    Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
    View view = LayoutInflater.from(this.context).inflate(R.layout.item_file_holder, viewGroup, false);
    Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont…em_holder, parent, false)");
    return new ItemViewHolder(view);
  }

  public void bindItemHolder(SharedFolderAdapter.ItemViewHolder holder, int position) {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    holder.bindItem(position);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    this.bindItemHolder((ItemViewHolder)holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return (RecyclerView.ViewHolder)this.createItemHolder(parent, viewType);
  }

  public SharedFolderAdapter(Context context, int folderId, SharedFolderAdapter.ItemListener itemListener) {
    super();
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(itemListener, "itemListener");
    this.context = context;
    this.folderId = folderId;
    this.itemListener = itemListener;
    this.sharedFolderController = SharedFolderManager.getInstance(this.context.getApplicationContext());
    this.items = new ArrayList<>();
    // Set in the constructor, before any observer can register, which RecyclerView requires for
    // setHasStableIds.
    this.setHasStableIds(true);
  }

  /**
   * Reports whether opening a shared file worked, with a reason string on failure.
   */
  private void trackSecureShare(boolean success, String reason){
    SecureShareTracking.Companion.sendFileViewed(success, reason);
  }
}
