/*
 * A picker screen for a logged-in user that shows stash items in a gallery and hands the keys of
 * the chosen items back to the activity that launched it. onCreate inflates the layout, wires the
 * close and send buttons and builds a presenter, which is attached both to this activity as its
 * view and to the GalleryFilesViewer widget. The presenter then drives the screen through the
 * FilesViewerView callbacks below. showFiles returns the selected keys and finishes, while back or
 * close finishes with a canceled result.
 */
package com.velvitra.stash.gallery.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.core.LayoutGallery;
import com.velvitra.stash.gallery.dialogs.filter.Filters;
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract;
import com.velvitra.stash.gallery.fragments.newGallery.GalleryFilesViewer;
import com.velvitra.stash.widgets.SafeImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import unnamed.ResourceIds2;
import unnamed.ActivityExtensionsKt;
import unnamed.FilterRepository;
import unnamed.FilterListener;
import unnamed.RestoreAlertDialog;
import unnamed.RemoveAlertDialog;
import unnamed.GalleryPresenter2;
import unnamed.FilesViewerCallbacks;
import unnamed.VaultFilesViewerPresenter;
import unnamed.FakePinController;
import unnamed.SharedPreferencesHelper;

public final class PickerActivity extends RequireLoginActivity implements FilesViewerCallbacks.FilesViewerView {
  private FilesViewerCallbacks.ReloadListener presenter;
  /**
   * Single shared instance; callers open the picker through launcher.start rather than building
   * the intent themselves.
   */
  public static final PickerActivity.Launcher launcher = new Launcher();
  private HashMap viewCache;

  /**
   * Static accessor so the anonymous send-button listener can reach the private presenter field.
   */
  public static final FilesViewerCallbacks.ReloadListener getPresenter(PickerActivity activity) {
    return activity.presenter;
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(2131492909);
    ((SafeImageView) this.findCachedView(ResourceIds2.ViewIds.imageClose)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        PickerActivity.this.onBackPressed();
      }
    });
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = this.getWindow();
      window.clearFlags(67108864);
      window.addFlags(Integer.MIN_VALUE);
      window.setStatusBarColor(ContextCompat.getColor(this, 2131100120));
    }

    // Must run after setContentView, because bindPresenter looks up the gallery widget through
    // findCachedView and needs the inflated layout.
    this.bindPresenter();
    ((SafeImageView) this.findCachedView(ResourceIds2.ViewIds.imageSend)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        FilesViewerCallbacks.ReloadListener listener = PickerActivity.getPresenter(PickerActivity.this);
        // The send button only asks the presenter to reload; any result is delivered later through
        // the view callbacks.
        listener.onReload();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Relies on bindPresenter having set the field in onCreate; the presenter is restarted on
    // every resume.
    this.presenter.onStart();
  }

  @Override
  public void onBackPressed() {
    // Result code 0 is Android's RESULT_CANCELED, so the caller gets no selection on back or
    // close.
    this.setResult(0);
    this.finish();
  }

  @Override
  public void showViewerError(FilesViewerContract.FilesViewerError error) {
    // Errors are shown only while isActivityActive holds; otherwise they are dropped. Both dialogs
    // share the tag "fragment_alert", and other error values are ignored.
    if (ActivityExtensionsKt.isActivityActive(this)) {
      switch(error) {
      case EXTERNAL_MEMORY_OUT:
        (new RestoreAlertDialog()).show(this.getSupportFragmentManager(), "fragment_alert");
        break;
      case WRONG_FILE_EXT:
        (new RemoveAlertDialog()).show(this.getSupportFragmentManager(), "fragment_alert");
        break;
      case ITEM_NOT_SYNCED:
        Toast.makeText(this.getBaseContext(), 2131755064, 0).show();
        break;
      default:
        break;
      }
    }

  }

  @Override
  public void showFilter(FilesViewerContract.FilterView filterView) {
    ((GalleryFilesViewer) this.findCachedView(ResourceIds2.ViewIds.galleryFilesViewer)).setFilterState(filterView);
  }

  @Override
  public void showFilesState(FilterListener listener) {
  }

  @Override
  public void setRefreshing(boolean refreshing) {
  }

  @Override
  public void setResultsVisibility(FilesViewerContract.ResultsVisibility dataVisibility) {
    // Only DATA_VIEW shows the gallery; every other visibility value hides it with GONE, so it
    // takes no space in the layout.
    if (dataVisibility == FilesViewerContract.ResultsVisibility.DATA_VIEW) {
      GalleryFilesViewer viewer = (GalleryFilesViewer) this.findCachedView(ResourceIds2.ViewIds.galleryFilesViewer);
      viewer.setVisibility(View.VISIBLE);
    } else {
      GalleryFilesViewer viewer = (GalleryFilesViewer) this.findCachedView(ResourceIds2.ViewIds.galleryFilesViewer);
      viewer.setVisibility(View.GONE);
    }

  }

  @Override
  public void showGallery(LayoutGallery layoutGallery) {
    ((GalleryFilesViewer) this.findCachedView(ResourceIds2.ViewIds.galleryFilesViewer)).setGalleryLayout(layoutGallery);
  }

  @Override
  public void showLoading(FilesViewerContract.LoadingStyle loadingStyle, boolean autoHide, FilesViewerContract.LoadingText loadingText) {
    // The style, auto-hide flag and text are ignored; every loading request maps to the same
    // base-class indicator.
    this.showLoading();
  }

  @Override
  public void hideLoading() {
    this.dismissLoading();
  }

  @Override
  public void showFiles(ArrayList<String> selectedStashItemsKeys) {
    Intent intent = new Intent();
    // The caller reads the keys from the "selected_files" extra; a null list is passed through as
    // is.
    intent.putStringArrayListExtra("selected_files", selectedStashItemsKeys);
    // When this activity is embedded in a parent activity, the result is set on the parent so it
    // reaches the original caller. -1 is RESULT_OK.
    if (this.getParent() == null) {
      this.setResult(-1, intent);
    } else {
      this.getParent().setResult(-1, intent);
    }

    this.finish();
  }

  @Override
  public void setEmptyState(boolean emptyState) {
    ((GalleryFilesViewer) this.findCachedView(ResourceIds2.ViewIds.galleryFilesViewer)).setFiltersVisible(emptyState);
  }

  @Override
  public void applySortAndFilter(Set<String> keyFilesList, String selectedItemKey, Filters.SortBy orderBy) {
  }

  @Override
  public void setLoading(boolean loading) {
    SafeImageView sendButton = (SafeImageView) this.findCachedView(ResourceIds2.ViewIds.imageSend);
    float alpha = loading ? 1.0F : 0.3F;
    sendButton.setAlpha(alpha);
  }

  @Override
  public void refreshItems() {
    ((GalleryFilesViewer) this.findCachedView(ResourceIds2.ViewIds.galleryFilesViewer)).refreshAdapter();
  }

  @Override
  public void refreshItem(int itemPosition) {
    ((GalleryFilesViewer) this.findCachedView(ResourceIds2.ViewIds.galleryFilesViewer)).refreshItem(itemPosition);
  }

  private final void bindPresenter() {
    this.presenter = this.createPresenter();
    // The same presenter object is also handed to the gallery as a FilesPresenter, so it must
    // implement that interface too, or the cast throws ClassCastException.
    this.presenter.attachView(this);
    ((GalleryFilesViewer) this.findCachedView(ResourceIds2.ViewIds.galleryFilesViewer)).attachPresenter((FilesViewerContract.FilesPresenter) this.presenter);
  }

  private final FilesViewerCallbacks.ReloadListener createPresenter() {
    Context baseContext = this.getBaseContext();

    // The one FakePinController and preferences helper are shared by the filter repository and the
    // presenter, so both work from the same state.
    FakePinController fakePinController = new FakePinController(baseContext);
    StashFileController controller = StashFileController.getInstance(this.getBaseContext());
    SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this.getBaseContext());
    FilterRepository filterRepository = new FilterRepository(fakePinController, sharedPreferencesHelper);
    Context context = this;
    // The data source gets the activity itself as its context, while the other collaborators get
    // the base context.
    FilesViewerContract.FilesDataSource filesDataSource = new GalleryPresenter2(context, controller);
    return new VaultFilesViewerPresenter(controller, sharedPreferencesHelper, filesDataSource, fakePinController, filterRepository);
  }

  // Looks up views by id once and keeps them for later calls.
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap<>();
    }

    // Ids are boxed to Integer keys. A lookup that finds nothing caches null, so that id is
    // searched again on the next call.
    View view = (View) this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  public static final class Launcher {
    private Launcher() {
    }

    public final void start(Activity activity) {
      // Started for a result, so the selection arrives in the caller's onActivityResult with
      // request code 10210.
      activity.startActivityForResult(new Intent(activity, PickerActivity.class), 10210);
    }

  }
}
