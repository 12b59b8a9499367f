/*
 * Shows a full-screen tutorial dialog that cannot be cancelled, built through FACTORY, which
 * attaches a listener before returning it. Once the view exists, bindViews picks a locale-specific
 * preview image and video address and wires four clicks. The preview logs an analytics click and
 * opens the video in PlayerActivity; each of the three buttons dismisses the dialog and then calls
 * the matching listener method. Views are found once and kept in a map keyed by id, which is
 * emptied when the view is destroyed so a rebuilt view never reuses old widgets.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.velvitra.stash.gallery.PlayerActivity;

import java.util.HashMap;

public final class CloudTutorialDialog extends ConfigurableDialogFragment {
   /**
    * The only factory instance, since the factory's constructor is private.
    */
   public static final CloudTutorialDialog.CloudTutorialDialogFactory FACTORY = new CloudTutorialDialog.CloudTutorialDialogFactory();
   private CloudTutorialDialog.CloudTutorialListener listener;
   /**
    * Maps a view id to the found View; created lazily by getCachedView.
    */
   private HashMap viewCache;

   /**
    * Static accessors through which the click handlers and the factory reach the private listener.
    */
   public static final CloudTutorialDialog.CloudTutorialListener getListener(CloudTutorialDialog dialog) {
      return dialog.listener;
   }

   public static final void assignListener(CloudTutorialDialog dialog, CloudTutorialDialog.CloudTutorialListener listener) {
      dialog.setListener(listener);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(2131492972, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Binding waits for onViewCreated because getCachedView needs getView() to be non-null.
      this.bindViews();
   }

   private final void bindViews() {
      // The same LocaleUtil check chooses both this video address and the preview drawable below,
      // so the two stay in the same language.
      String videoUrl = LocaleUtil.isPortuguese() ? "https://tutorials.example/videos/android/pt/private_cloud_tutorial.mp4" : "https://tutorials.example/videos/android/en/private_cloud_tutorial.mp4";
      ImageView preview = (ImageView) this.getCachedView(ResourceIds2.ViewIds.imageVideoPreview);
      Context context = this.getContext();
      preview.setImageDrawable(ContextCompat.getDrawable(context, LocaleUtil.isPortuguese() ? 2131231178 : 2131231177));
      final String capturedUrl = videoUrl;
      ((ImageView)this.getCachedView(ResourceIds2.ViewIds.imageVideoPreview)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            CloudBackupAnalytics.getInstance().trackModalClick(2);
            PlayerActivity.launch(CloudTutorialDialog.this.getContext(), Uri.parse(capturedUrl));
         }
      });
      ((Button)this.getCachedView(ResourceIds2.ViewIds.buttonContactSupport)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Every button dismisses the dialog before notifying the listener. A null listener
            // is skipped.
            CloudTutorialDialog.this.dismiss();
            if (CloudTutorialDialog.getListener(CloudTutorialDialog.this) != null)
               CloudTutorialDialog.getListener(CloudTutorialDialog.this).onContactSupport();
         }
      });
      ((Button)this.getCachedView(ResourceIds2.ViewIds.buttonContinue)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            CloudTutorialDialog.this.dismiss();
            if (CloudTutorialDialog.getListener(CloudTutorialDialog.this) != null)
               CloudTutorialDialog.getListener(CloudTutorialDialog.this).onContinue();
         }
      });
      ((ImageButton)this.getCachedView(ResourceIds2.ViewIds.buttonClose)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            CloudTutorialDialog.this.dismiss();
            if (CloudTutorialDialog.getListener(CloudTutorialDialog.this) != null)
               CloudTutorialDialog.getListener(CloudTutorialDialog.this).onClose();
         }
      });
      Button contactSupport = (Button)this.getCachedView(ResourceIds2.ViewIds.buttonContactSupport);
      Button contactSupportFlags = (Button)this.getCachedView(ResourceIds2.ViewIds.buttonContactSupport);
      // underline the contact support text
      contactSupport.setPaintFlags(contactSupportFlags.getPaintFlags() | 8);
   }

   private final void setListener(CloudTutorialDialog.CloudTutorialListener listener) {
      this.listener = listener;
   }

   /**
    * While the fragment has no view, returns null without caching. A null from findViewById is
    * stored, but a stored null reads as a miss, so the lookup runs again on the next call.
    */
   public View getCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing after the view is torn down stops the map from handing back widgets of the
      // destroyed layout when the view is created again.
      this.clearViewCache();
   }

   public static final class CloudTutorialDialogFactory {
      public final CloudTutorialDialog newInstance(CloudTutorialDialog.CloudTutorialListener listener) {
         CloudTutorialDialog dialog = new CloudTutorialDialog();
         // Back presses and outside touches do not close it, so only the close, continue and
         // contact-support buttons, each calling dismiss, end it.
         dialog.setCancelable(false);
         dialog.setFullScreen(true);
         // Set before returning, so the listener is in place before any click can happen.
         CloudTutorialDialog.assignListener(dialog, listener);
         return dialog;
      }

      private CloudTutorialDialogFactory() {
      }
   }

   /**
    * Each method runs after dismiss(), triggered by the button of the same name.
    */
   public interface CloudTutorialListener {
      void onClose();

      void onContactSupport();

      void onContinue();
   }
}
