/*
 * Callbacks that show or hide a loading state and report an error by integer code.
 */
package unnamed;

public abstract interface TrialCallbacks
{
  public abstract void hideLoading();
  
  public abstract void showError(int paramInt);
  
  public abstract void showLoading();
}
