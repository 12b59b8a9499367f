/*
 * Loads the stash's file list, first trying to attach a private cloud account while a stored
 * preference flag is unset. load either goes straight to loadFiles or runs a chain:
 * connectPrivateCloud, then, if no provider exists, resolveLastConnectedProvider,
 * connectVelviTraAccount, loadCloudAccount, and finally downloadMap or registerWithServer. Each
 * step reports through a LoadCallback, and load turns each result into a loadFiles call. Work
 * moves between background and main threads through ThreadHelper. loadFiles marks the loader
 * synced and, when a cloud provider exists and backup is enabled, starts the synchronization
 * service before telling the ProviderCallback that loading is complete.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.cloud.CloudSynchronizationService;
import com.velvitra.stash.cloud.managers.VelviTraCloudProvider;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.CloudFileProvider;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.util.ThreadHelper;

import java.util.List;

public final class StashCloudLoader {
   public static final StashCloudLoader.Companion Companion = new StashCloudLoader.Companion((DefaultConstructorMarker)null);

   private final StashFileController fileController;
   private final CloudManager cloudController;
   private final Context context;
   /**
    * Set true once fileController reports all items loaded; read through isSynced and never reset.
    */
   private boolean synced;

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Outside listener for load: onProviderSelected reports a non-VELVITRA provider resolved from a
    * previous connection, and onComplete reports the end of loading and is also called when a
    * connect attempt fails.
    */
   public interface ProviderCallback {
      void onProviderSelected( ProviderType cloudProvider);

      void onComplete();
   }

   public StashCloudLoader( StashFileController fileController,  CloudManager cloudController) {
      Intrinsics.checkParameterIsNotNull(fileController, "fileController");
      Intrinsics.checkParameterIsNotNull(cloudController, "cloudController");
      this.fileController = fileController;
      this.cloudController = cloudController;
      // Uses the application context, not an activity's, for preference access and starting the
      // service.
      this.context = StashApplication.getAppContext();
   }

   public final void load( final ProviderCallback loadListener) {
      Intrinsics.checkParameterIsNotNull(loadListener, "loadListener");
      if (this.shouldPromptConnect()) {
         // Every outcome ends in loadFiles; only onLoaded forces the reload (force true), while a
         // provider hand-off or a failure loads normally.
         this.connectPrivateCloud((StashCloudLoader.LoadCallback)(new StashCloudLoader.LoadCallback() {
            @Override
            public void onLoaded() {
               StashCloudLoader.this.loadFiles(loadListener, true);
            }

            @Override
            public void onProviderSelected(ProviderType cloudProvider) {
               Intrinsics.checkParameterIsNotNull(cloudProvider, "cloudProvider");
               loadListener.onProviderSelected(cloudProvider);
               StashCloudLoader.this.loadFiles(loadListener, false);
            }

            @Override
            public void onFailed() {
               SharedPreferencesHelper.getInstance(StashCloudLoader.this.context).putBoolean("try_connect_stash_private_cloud", false);
               loadListener.onComplete();
               StashCloudLoader.this.loadFiles(loadListener, false);
            }
         }));
      } else {
         // Flag already set, so no connection is attempted and files load normally.
         this.loadFiles(loadListener, false);
      }

   }

   // The private cloud connection is attempted only while this flag is unset; a failed attempt clears it again.
   private final boolean shouldPromptConnect() {
      return !SharedPreferencesHelper.getInstance(this.context).getBoolean("try_connect_stash_private_cloud", false);
   }

   private final void connectPrivateCloud( final LoadCallback listener) {
      // The flag is set before the attempt starts, so a second load while this one runs, or after
      // it succeeds, skips the connection.
      SharedPreferencesHelper.getInstance(this.context).putBoolean("try_connect_stash_private_cloud", true);
      ThreadHelper.runInBackground((Runnable)(new Runnable() {
         @Override
         public final void run() {
            // When a provider already exists the listener is told the load can go ahead.
            if (cloudController.getFirstProvider() == null) {
               // No provider is registered, so the last connected provider type is looked up; both
               // of its callbacks move back to the main thread before acting.
               cloudController.resolveLastConnectedProvider((CloudManager.AccountCallback)(new CloudManager.AccountCallback() {
                  @Override
                  public void onProviderResolved( ProviderType providerType) {
                     Intrinsics.checkParameterIsNotNull(providerType, "providerType");
                     ThreadHelper.runInMain((Runnable)(new Runnable() {
                        @Override
                        public final void run() {
                           // A VELVITRA result goes through the account connect flow; any other
                           // provider type is handed to the listener to handle.
                           if (providerType == ProviderType.VELVITRA) {
                              connectVelviTraAccount(listener);
                           } else {
                              listener.onProviderSelected(providerType);
                           }

                        }
                     }));
                  }

                  @Override
                  public void onNoProvider() {
                     ThreadHelper.runInMain((Runnable)(new Runnable() {
                        @Override
                        public final void run() {
                           connectVelviTraAccount(listener);
                        }
                     }));
                  }
               }));
            } else {
               // This runs on the background thread; onLoaded then calls loadFiles, which posts
               // its work to the background again.
               listener.onLoaded();
            }

         }
      }));
   }

   private final void loadFiles(final ProviderCallback listener, final boolean force) {
      // The whole load runs off the main thread; only the final onComplete is posted back to it.
      ThreadHelper.runInBackground((Runnable)(new Runnable() {
         @Override
         public final void run() {
            // force is passed through to fileController.load and is true only when the connect
            // chain reported onLoaded.
            fileController.load((StashFileController.LoadCallback)(new StashFileController.LoadCallback() {
               @Override
               public void onProviderLoaded( List<StashItemInfo> items,  ProviderType providerType) {

               }

               @Override
               public void onAllLoaded( List<StashItemInfo> items,  List<StashFolder> folders) {

                  // synced is set before the service check and before onComplete is posted.
                  StashCloudLoader.this.synced = true;
                  CloudFileProvider provider = fileController.getCloudProvider();
                  boolean backupEnabled = cloudController.isBackupEnabled();
                  // The synchronization service starts only when a cloud provider is attached and
                  // backup is turned on; otherwise loading completes without it.
                  if (provider != null && backupEnabled) {
                     context.startService(new Intent(context, CloudSynchronizationService.class));
                  }

                  ThreadHelper.runInMain((Runnable)(new Runnable() {
                     @Override
                     public final void run() {
                        listener.onComplete();
                     }
                  }));
               }
            }), force);
         }
      }));
   }

   /**
    * Connects the VELVITRA account on a background thread; a connect error is reported through
    * onFailed.
    */
   private final void connectVelviTraAccount( final LoadCallback listener) {
      ThreadHelper.runInBackground((Runnable)(new Runnable() {
         @Override
         public final void run() {
            VelviTraCloudProvider cloudProvider = new VelviTraCloudProvider();
            // Called without an activity; the outcome arrives only through the callback below.
            cloudProvider.connectAccount( (Activity) null,  "", false, (CloudFileProvider.ConnectAccountCallback)(new CloudFileProvider.ConnectAccountCallback() {
               @Override
               public void onConnected( CloudFileProvider.AccountInfo account) {

                  StashCloudLoader.this.loadCloudAccount(account, listener);
               }

               @Override
               public void onError(int errorCode) {
                  // The error code is dropped; every error becomes onFailed.
                  listener.onFailed();
               }
            }));
         }
      }));
   }

   // Registers the connected account with the cloud controller, then restores the stash map or registers it on the server.
   private final void loadCloudAccount( final CloudFileProvider.AccountInfo account,  final LoadCallback callback) {
      CloudAccountHelper.getInstance(this.context).findAccount(account, (CloudAccountHelper.AccountLookupCallback)(new CloudAccountHelper.AccountLookupCallback() {
         @Override
         public void onFound( AccountInfo found) {

            // Both branches record setup step 2 before adding the provider.
            CloudBackupAnalytics.getInstance().trackSetupStep(2);
            CloudManager controller = cloudController;
            ProviderType providerType = account != null ? account.getProviderType() : null;
            String userEmail = account != null ? account.getUserId() : null;
            String userId = account != null ? account.getUserId() : null;
            String accessToken = found != null ? found.getRootFolderId() : null;
            String accountKey = found != null ? found.getMapId() : null;
            String refreshToken = found != null ? found.getAccountKey() : null;
            long usedSpace = account != null ? account.getUsedSpace() : 0L;
            long totalSpace = account != null ? account.getTotalSpace() : 0L;
            // Values come from both the connected account and the record found for it; with a null
            // account or record the strings are null and both space values are 0.
            controller.addProvider(providerType, userEmail, userId, accessToken, accountKey, refreshToken, usedSpace, totalSpace);
            String mapKey;
            // A missing record or map id falls back to an empty key for downloadMap.
            if (found == null || (mapKey = found.getMapId()) == null) {
               mapKey = "";
            }

            StashCloudLoader.this.downloadMap(mapKey, callback);
         }

         @Override
         public void onNotFound() {

            CloudBackupAnalytics.getInstance().trackSetupStep(2);
            CloudManager controller = cloudController;
            ProviderType providerType = account != null ? account.getProviderType() : null;
            String userEmail = account != null ? account.getUserId() : null;
            String userId = account != null ? account.getUserId() : null;
            String accessToken = account != null ? account.getAccessToken() : null;
            long usedSpace = account != null ? account.getUsedSpace() : 0L;
            long totalSpace = account != null ? account.getTotalSpace() : 0L;
            // No stored record exists yet, so the provider is added with empty key strings and
            // then registered on the server using the info that addProvider returned.
            CloudProviderInfo info = controller.addProvider(providerType, userEmail, userId, accessToken, "", "", usedSpace, totalSpace);
            Intrinsics.checkExpressionValueIsNotNull(info, "info");
            StashCloudLoader.this.registerWithServer(account, info, callback);
         }
      }), true);
   }

   private final void downloadMap( final String key,  final LoadCallback callback) {
      // This path is reached only after connectPrivateCloud found no provider and loadCloudAccount
      // added one, so getFirstProvider is expected to return that provider.
      this.cloudController.getFirstProvider().downloadMap(key, (CloudFileProvider.DownloadCallback)(new CloudFileProvider.DownloadCallback() {
         @Override
         public void onSuccess() {
            // migrateToCloud runs before onLoaded, which triggers the forced loadFiles.
            fileController.migrateToCloud();
            callback.onLoaded();
         }

         @Override
         public void onError( Exception exception) {
            // The exception may be null; either way the result is onFailed.
            if (exception != null) {
               exception.printStackTrace();
            }

            callback.onFailed();
         }
      }));
   }

   private final void registerWithServer(CloudFileProvider.AccountInfo account, CloudProviderInfo info, final LoadCallback callback) {
      // A null account sends null for its three fields; the map reference and the account key come
      // from the newly added provider info.
      CloudBackupApi.registerCloudBackup(account != null ? account.getProviderType() : null, account != null ? account.getUserId() : null,
              account != null ? account.getAccessToken() : null, info.getStashMapReference(), info.getAccountKey(),
              (LoginApi.LoginCallback)(new LoginApi.LoginCallback() {
         @Override
         public void onSuccess( String value) {
            StashCloudLoader.this.fileController.migrateToCloud();
            callback.onLoaded();
         }

         @Override
         public void onError( Throwable exception) {
            // Only a fixed message is logged, under the anonymous callback's class name, not the
            // throwable.
            Logger.logError(getClass().getName(), "error on server register");
            callback.onFailed();
         }
      }));
   }

   public final boolean isSynced() {
      return this.synced;
   }

   /**
    * Internal steps of the connect chain report through this: onLoaded on success,
    * onProviderSelected for a non-VELVITRA earlier provider, and onFailed for a connect, download
    * or register error.
    */
   public interface LoadCallback {
      void onLoaded();

      void onProviderSelected( ProviderType cloudProvider);

      void onFailed();
   }
}
