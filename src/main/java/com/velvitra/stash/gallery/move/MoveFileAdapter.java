/*
 * Presents move destinations in a RecyclerView as three consecutive bands: the option rows
 * supplied by the caller, then the stash folders visible when the adapter is built, then shared
 * folders whose status is NORMAL or CONTENT_CHANGED. Position ranges decide both the view type and
 * which list each holder indexes, so getItemCount, getItemViewType and every bind offset must
 * agree on the same order. Shared folders arrive asynchronously from the constructor's load and
 * replace the third band when it succeeds. A click on a row goes to the listener, if one is set,
 * with the option or folder that row shows.
 */
package com.velvitra.stash.gallery.move;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.share.data.SharedFolderMetadata;
import com.velvitra.stash.widgets.SafeImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import unnamed.DimenUtils;
import unnamed.FileAddCallbacks;
import unnamed.ImageRequest;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ResourceIds2;
import unnamed.SharedFileItem;
import unnamed.SharedFolder;
import unnamed.SharedFolderManager;
import unnamed.StashFolder;

public final class MoveFileAdapter extends RecyclerView.Adapter {
   /**
    * Assigned once in the constructor from the controller's visible folders; the field is final,
    * so this adapter never swaps in another list.
    */
   private final ArrayList folders;
   /**
    * Starts empty and is replaced, not mutated, by each filter pass, so until shared folders load
    * the list shows only options and stash folders.
    */
   private List sharedFolders;
   /**
    * Shown first, in array order; a position p below options.length binds options[p].
    */
   private final Option[] options;
   private final Context context;
   /**
    * May stay null; every click handler reads it at click time and does nothing when it is null.
    */
   private MoveFileAdapter.MoveTargetListener listener;

   public MoveFileAdapter(Context context, Option[] options) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(options, "options");
      this.context = context;
      this.options = options;
      StashFileController controller = StashFileController.getInstance(this.context.getApplicationContext());
      Intrinsics.checkExpressionValueIsNotNull(controller, "StashFileController.getI…ntext.applicationContext)");
      this.folders = controller.getVisibleFolders();
      // Starts as an empty list so getItemCount and getItemViewType work before the asynchronous
      // load reports back.
      this.sharedFolders = (List) (new ArrayList());
      SharedFolderManager manager = SharedFolderManager.getInstance(this.context.getApplicationContext());
      // On error nothing changes, so the shared band stays empty.
      manager.loadFolders((FileAddCallbacks.ListCallback) (new FileAddCallbacks.ListCallback() {
         @Override
         public void onError() {
         }

         @Override
         public void onSuccess(List<SharedFolder> list) {
            // A null list is treated as empty, which clears the shared band.
            MoveFileAdapter.this.filterSharedFolders((List<? extends SharedFolder>) (list != null ? list : new ArrayList()));
            MoveFileAdapter.this.notifyDataSetChanged();
         }
      }));
   }

   /**
    * These static accessors expose an adapter's private fields to outside callers; they return the
    * live fields, so changes made through a returned list change what the adapter shows.
    */
   public static final Context getContext(MoveFileAdapter adapter) {
      return adapter.context;
   }

   /**
    * Lets code holding the adapter push a fresh shared-folder list through the same status filter;
    * the result replaces the band and refreshes the view.
    */
   public static final void updateSharedFolders(MoveFileAdapter adapter, List list) {
      adapter.filterSharedFolders(list);
   }

   public static final Option[] getOptions(MoveFileAdapter adapter) {
      return adapter.options;
   }

   public static final MoveFileAdapter.MoveTargetListener getListener(MoveFileAdapter adapter) {
      return adapter.listener;
   }

   public static final ArrayList getFolders(MoveFileAdapter adapter) {
      return adapter.folders;
   }

   public static final List getSharedFolders(MoveFileAdapter adapter) {
      return adapter.sharedFolders;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because createItemViewHolder only builds ItemViewHolder subclasses.
      this.bindViewHolder((MoveFileAdapter.ItemViewHolder) holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return (RecyclerView.ViewHolder) this.createItemViewHolder(parent, viewType);
   }

   // Keeps only shared folders whose status is NORMAL or CONTENT_CHANGED.
   private final void filterSharedFolders(List folders) {
      Iterable source = (Iterable) folders;
      Collection filtered = (Collection) (new ArrayList());
      Iterator iterator = source.iterator();

      Object e;
      while (iterator.hasNext()) {
         e = iterator.next();
         SharedFolder folder = (SharedFolder) e;
         // Any other status drops the folder; for statuses NORMAL, some other status,
         // CONTENT_CHANGED in that order, the result keeps the first and third in their original
         // order.
         boolean included = folder.getStatus() == SharedFolderMetadata.STATUS.NORMAL || folder.getStatus() == SharedFolderMetadata.STATUS.CONTENT_CHANGED;

         if (included) {
            filtered.add(e);
         }
      }

      // A new list replaces the field, so after the refresh below, holders index by position into
      // the new list.
      this.sharedFolders = CollectionsKt.toMutableList((Collection) ((List) filtered));
      // A whole-list refresh is used because the size of the shared band can change.
      this.notifyDataSetChanged();
   }

   public MoveFileAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      ItemViewHolder viewHolder;
      // View types are matched by enum ordinal, the same encoding getItemViewType returns.
      if (viewType == ViewType.OPTION.ordinal()) {
         viewHolder = (MoveFileAdapter.ItemViewHolder) (new OptionViewHolder
            (LayoutInflater.from(this.context).inflate(2131493054, parent, false)));
      }else if (viewType == ViewType.FOLDER.ordinal()) {
         // Folder and shared-folder rows inflate the same layout; they differ only in what bind
         // sets, such as the sharedLayout visibility.
         viewHolder = (MoveFileAdapter.ItemViewHolder) (new FolderViewHolder
            (LayoutInflater.from(this.context).inflate(2131493053, parent, false)));
      }else if (viewType == ViewType.SHARED_FOLDER.ordinal()) {
         viewHolder = (MoveFileAdapter.ItemViewHolder) (new SharedFolderViewHolder
            (LayoutInflater.from(this.context).inflate(2131493053, parent, false)));
      }else{
         // Any other view type falls back to an option row.
         viewHolder = (MoveFileAdapter.ItemViewHolder) (new OptionViewHolder
            (LayoutInflater.from(this.context).inflate(2131493054, parent, false)));
      }
      return viewHolder;
   }

   @Override
   public int getItemCount() {
      // Total rows; for example 3 options, 2 folders and 4 shared folders give 9.
      return options.length + folders.size() + sharedFolders.size();
   }

   @Override
   public int getItemViewType(int position) {
      // With 3 options and 2 folders, positions 0 to 2 are options, 3 and 4 are folders, and 5
      // onward are shared folders.
      if (position < options.length) {
         return ViewType.OPTION.ordinal();
      }else if (position < options.length + folders.size()) {
         return ViewType.FOLDER.ordinal();
      }else {
         return ViewType.SHARED_FOLDER.ordinal();
      }
   }

   public void bindViewHolder(ItemViewHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      // Each holder subclass converts the adapter position to an index in its own band.
      holder.bind(position);
   }

   public final void setListener(MoveTargetListener listener) {
      this.listener = listener;
   }

   /**
    * An inner class, so holders reach the adapter's context, options, folders and listener
    * directly.
    */
   public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
      private final ViewType viewType;

      public ItemViewHolder(View view, ViewType type) {
         super(view);
         Intrinsics.checkParameterIsNotNull(view, "view");
         Intrinsics.checkParameterIsNotNull(type, "type");
         this.viewType = type;
      }

      public abstract void bind(int position);

      /**
       * Forces the thumbnail to a fixed 24dp square, used for the placeholder icon in
       * shared-folder rows.
       */
      protected final void applyThumbSize() {

         View itemViewParent = this.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
         SafeImageView thumbView = (SafeImageView) itemViewParent.findViewById(ResourceIds2.ViewIds.thumb);
         Intrinsics.checkExpressionValueIsNotNull(thumbView, "itemView.thumb");
         ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
         // The dp value is converted to pixels with the adapter's context so the size follows
         // screen density.
         lp.height = DimenUtils.Companion.dpToPx(MoveFileAdapter.this.context, 24.0F);
         lp.width = DimenUtils.Companion.dpToPx(MoveFileAdapter.this.context, 24.0F);
         itemViewParent = this.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
         thumbView = (SafeImageView) itemViewParent.findViewById(ResourceIds2.ViewIds.thumb);
         Intrinsics.checkExpressionValueIsNotNull(thumbView, "itemView.thumb");
         // Setting the params again is what makes the view apply the new size.
         thumbView.setLayoutParams(lp);
      }

      /**
       * Sets both dimensions to -1, which is MATCH_PARENT, so a loaded bitmap or document icon
       * fills the thumbnail's parent; shared rows call this or applyThumbSize on each bind because
       * a recycled holder keeps whichever size was set last.
       */
      protected final void fillThumb() {

         View itemViewParent = this.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
         SafeImageView thumbView = (SafeImageView)itemViewParent.findViewById(ResourceIds2.ViewIds.thumb);
         Intrinsics.checkExpressionValueIsNotNull(thumbView, "itemView.thumb");
         ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
         lp.height = -1;
         lp.width = -1;
         itemViewParent = this.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
         thumbView = (SafeImageView) itemViewParent.findViewById(ResourceIds2.ViewIds.thumb);
         Intrinsics.checkExpressionValueIsNotNull(thumbView, "itemView.thumb");
         thumbView.setLayoutParams(lp);
      }
   }

   public final class OptionViewHolder extends MoveFileAdapter.ItemViewHolder {
      public OptionViewHolder(View view) {
         super(view, ViewType.OPTION);
         Intrinsics.checkParameterIsNotNull(view, "view");
      }

      @Override
      public void bind(int position) {
         // Options occupy the first positions, so the adapter position is already the array index.
         final Option option = MoveFileAdapter.this.options[position];
         View itemViewParent = this.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
         ((SafeImageView) itemViewParent.findViewById(ResourceIds2.ViewIds.icon))
            .setImageDrawable(AppCompatResources.getDrawable(MoveFileAdapter.this.context, option.getIconId()));
         itemViewParent = this.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
         ((AppCompatTextView)itemViewParent.findViewById(ResourceIds2.ViewIds.title)).setText(option.getTextId());
         // The listener is read at click time, so a listener set after binding still receives
         // clicks.
         this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               MoveFileAdapter.MoveTargetListener listener = MoveFileAdapter.this.listener;
               if (listener != null) {
                  listener.onOptionSelected(option);
               }
            }
         });
      }
   }

   public final class FolderViewHolder extends MoveFileAdapter.ItemViewHolder {
      public FolderViewHolder(View view) {
         super(view, ViewType.FOLDER);
         Intrinsics.checkParameterIsNotNull(view, "view");
      }

      @Override
      public void bind(int position) {
         // Shifts past the option band; with 3 options, position 4 binds folders[1].
         int folderPosition = position - MoveFileAdapter.this.options.length;
         final StashFolder folder = (StashFolder) MoveFileAdapter.this.folders.get(folderPosition);
         // The tag records which folder this holder currently shows; the image callback compares
         // against it to drop bitmaps that arrive after the holder was rebound to another folder.
         this.itemView.setTag(folder);

         List items = folder.getItems();
         Intrinsics.checkExpressionValueIsNotNull(items, "items");
         if (!((Collection) items).isEmpty()) {
            // Without an explicit thumbnail item, the last entry in the item list is used.
            StashItemInfo folderThumb = folder.getThumbItem();
            if (folderThumb == null) {
               folderThumb = (StashItemInfo) items.get(items.size() - 1);
            }

            Intrinsics.checkExpressionValueIsNotNull(folderThumb, "folderThumb");
            // Documents show a fixed drawable and skip bitmap loading.
            if (folderThumb.getFileType() == FileEncryptor.FILE_TYPE.DOCUMENT) {
               View itemViewParent = this.itemView;
               Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
               ((SafeImageView) itemViewParent.findViewById(ResourceIds2.ViewIds.thumb)).setImageResource(2131230908);
            } else {
               // The bitmap is set when the request finishes, only if the holder still shows
               // this folder.
               ImageRequest.create().setThumbnailInfo(folderThumb).setCallback(new ImageRequest.OnFinishListener() {
                  @Override
                  public final void onFinish(Bitmap bitmap) {
                     if (FolderViewHolder.this.itemView.getTag() != folder) return;
                     View itemViewParent = FolderViewHolder.this.itemView;
                     Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
                     ((SafeImageView) itemViewParent.findViewById(ResourceIds2.ViewIds.thumb)).setImageBitmap(bitmap);
                  }
               });
            }
         } else {
            // An empty folder shows a fixed drawable instead of a thumbnail.
            View thumbViewParent = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(thumbViewParent, "itemView");
            ((SafeImageView)thumbViewParent.findViewById(ResourceIds2.ViewIds.thumb)).setImageResource(2131230909);
         }

         View itemViewParent = this.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
         AppCompatTextView textView = (AppCompatTextView)itemViewParent.findViewById(ResourceIds2.ViewIds.folderTitle);
         Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.folderTitle");
         textView.setText((CharSequence) folder.getName());

         itemViewParent = this.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
         textView = (AppCompatTextView)itemViewParent.findViewById(ResourceIds2.ViewIds.folderSubTitle);
         Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.folderSubTitle");
         // The subtitle is a formatted string whose only argument is the folder's item count.
         textView.setText((CharSequence) MoveFileAdapter.this.context.getResources().getString(2131755476, new Object[]{items.size()}));

         itemViewParent = this.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
         LinearLayout sharedLayout = (LinearLayout) itemViewParent.findViewById(ResourceIds2.ViewIds.sharedLayout);
         Intrinsics.checkExpressionValueIsNotNull(sharedLayout, "itemView.sharedLayout");
         // The layout is shared with shared-folder rows, which show this section, so plain folder
         // rows hide it explicitly.
         sharedLayout.setVisibility(View.GONE);
         this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               MoveFileAdapter.MoveTargetListener listener = MoveFileAdapter.this.listener;
               if (listener != null) {
                  // Sends the folder captured at bind time rather than looking it up by position
                  // at click time.
                  StashFolder selectedFolder = folder;
                  Intrinsics.checkExpressionValueIsNotNull(selectedFolder, "folder");
                  listener.onFolderSelected(selectedFolder);
               }

            }
         });
      }
   }

   public final class SharedFolderViewHolder extends MoveFileAdapter.ItemViewHolder {
      public SharedFolderViewHolder(View view) {
         super(view, ViewType.SHARED_FOLDER);
         Intrinsics.checkParameterIsNotNull(view, "view");
      }

      @Override
      public void bind(int position) {
         // Skips both earlier bands; with 3 options and 2 folders, position 6 binds
         // sharedFolders[1].
         int sharedFolderPosition = position - MoveFileAdapter.this.options.length - MoveFileAdapter.this.folders.size();

         final SharedFolder sharedFolder = (SharedFolder) MoveFileAdapter.this.sharedFolders.get(sharedFolderPosition);

         View itemViewParent;
         List items = sharedFolder.getItems();
         Intrinsics.checkExpressionValueIsNotNull(items, "items");
         if (!((Collection) items).isEmpty()) {
            // Falls back to the last item when no latest file is reported.
            SharedFileItem folderThumb = sharedFolder.getLatestFile();
            if (folderThumb == null) {
               folderThumb = (SharedFileItem) items.get(items.size() - 1);
            }

            Intrinsics.checkExpressionValueIsNotNull(folderThumb, "folderThumb");
            if (folderThumb.getFileType() == FileEncryptor.FILE_TYPE.DOCUMENT) {
               // Document thumbnails fill the slot, undoing any 24dp size left from an earlier
               // bind of this holder.
               this.fillThumb();
               itemViewParent = this.itemView;
               Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");

               ((SafeImageView)itemViewParent.findViewById(ResourceIds2.ViewIds.thumb)).setImageResource(2131230908);

            } else {
               // The thumbnail is loaded through the manager with the folder id and the chosen
               // file; both callbacks resize the slot before setting the image.
               SharedFolderManager manager = SharedFolderManager.getInstance(MoveFileAdapter.this.context.getApplicationContext());
               final int folderId = sharedFolder.getId();
               manager.loadThumbnail(folderId, folderThumb, (FileAddCallbacks.BitmapCallback) (new FileAddCallbacks.BitmapCallback() {
                  @Override
                  public void onSuccess(Bitmap bitmap, String path) {
                     // A loaded bitmap fills the slot.
                     SharedFolderViewHolder.this.fillThumb();

                     View itemViewParent = SharedFolderViewHolder.this.itemView;
                     Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
                     ((SafeImageView)itemViewParent.findViewById(ResourceIds2.ViewIds.thumb)).setImageBitmap(bitmap);

                  }

                  @Override
                  public void onError() {
                     // On failure the slot shrinks to 24dp and shows a fixed placeholder icon, the
                     // same as for an empty folder.
                     SharedFolderViewHolder.this.applyThumbSize();

                     View thumbViewParent = SharedFolderViewHolder.this.itemView;
                     Intrinsics.checkExpressionValueIsNotNull(thumbViewParent, "itemView");
                     ((SafeImageView)thumbViewParent.findViewById(ResourceIds2.ViewIds.thumb))
                        .setImageDrawable(AppCompatResources.getDrawable(MoveFileAdapter.this.context, 2131231074));

                  }
               }));
            }
         } else {
            // An empty shared folder gets the same 24dp placeholder as a failed load.
            this.applyThumbSize();

            View thumbViewParent = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(thumbViewParent, "itemView");
            ((SafeImageView)thumbViewParent.findViewById(ResourceIds2.ViewIds.thumb))
               .setImageDrawable(AppCompatResources.getDrawable(MoveFileAdapter.this.context, 2131231074));

         }

         itemViewParent = this.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
         AppCompatTextView textView = (AppCompatTextView)itemViewParent.findViewById(ResourceIds2.ViewIds.folderTitle);
         Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.folderTitle");
         textView.setText((CharSequence) sharedFolder.getName());

         itemViewParent = this.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
         textView = (AppCompatTextView) itemViewParent.findViewById(ResourceIds2.ViewIds.folderSubTitle);
         Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.folderSubTitle");
         textView.setText((CharSequence) MoveFileAdapter.this.context.getResources().getString(2131755476, new Object[]{items.size()}));

         itemViewParent = this.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemViewParent, "itemView");
         LinearLayout sharedLayout = (LinearLayout) itemViewParent.findViewById(ResourceIds2.ViewIds.sharedLayout);
         Intrinsics.checkExpressionValueIsNotNull(sharedLayout, "itemView.sharedLayout");
         // Shared rows show this section; folder rows hide it in the same layout.
         sharedLayout.setVisibility(View.VISIBLE);
         this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               MoveFileAdapter.MoveTargetListener listener = MoveFileAdapter.this.listener;
               if (listener != null) {
                  listener.onSharedFolderSelected(sharedFolder);
               }

            }
         });
      }
   }

   /**
    * Has one callback per row kind; a click calls exactly the one matching its row, and none when
    * no listener is set.
    */
   public interface MoveTargetListener {
      void onOptionSelected(Option option);

      void onFolderSelected(StashFolder stashFolder);

      void onSharedFolderSelected(SharedFolder sharedFolder);
   }

   /**
    * Ordinals serve as the RecyclerView view-type ints in both getItemViewType and
    * createItemViewHolder.
    */
   public static enum ViewType {
      OPTION,
      FOLDER,
      SHARED_FOLDER
   }
}
