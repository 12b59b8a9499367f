/*
 * Navigator bound to one activity: openGallery starts the gallery activity with a fixed set of
 * Intent flags, and closeActivityDelayed finishes the activity one second later through
 * ThreadHelper.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.util.ThreadHelper;

public final class TrialDiscoveryRouter
  implements TrialDiscoveryContract.TrialDiscoveryNavigator
{
  private final AppCompatActivity activity;
  
  public TrialDiscoveryRouter(AppCompatActivity paramAppCompatActivity)
  {
    activity = paramAppCompatActivity;
  }
  
  @Override
  public void openGallery()
  {
    Intent localIntent = new Intent((Context)activity, GalleryActivity.class);
    localIntent.setFlags(268468224);
    activity.startActivity(localIntent);
  }
  
  @Override
  public void closeActivityDelayed()
  {
    // The runnable keeps a reference to the activity until it runs, 1000 ms after this call, and
    // then calls finish.
    ThreadHelper.runInMainDelayed((Runnable)new Runnable()
    {
      @Override
      public final void run()
      {
        activity.finish();
      }
    }, 1000L);
  }
}
