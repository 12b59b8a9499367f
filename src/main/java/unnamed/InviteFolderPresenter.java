/*
 * Drives the invite-code screen. It tracks whether the code field is empty, filled or in error as
 * a State, hands codes to SharedFolderManager, and reports results to a ShareView. A successful
 * invite triggers a folder refresh before onInviteSent reaches the view. attachView sets the view
 * and onDone clears it, and every callback checks for null, so replies arriving after onDone are
 * dropped.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.velvitra.stash.server.actions.ServerRequestShare;
import com.velvitra.stash.share.State;

public final class InviteFolderPresenter implements ServerRequestShare.UseInviteCallback, ShareContract.ShareBaseView {

  private final SharedFolderManager sharedFolderManager;
  private ShareContract.ShareView view;
  /**
   * Starts as INVITE_EMPTY and changes only through setState.
   */
  private State state;

  public InviteFolderPresenter(SharedFolderManager sharedFolderController) {
    Intrinsics.checkParameterIsNotNull(sharedFolderController, "sharedFolderController");

    this.sharedFolderManager = sharedFolderController;
    this.state = State.INVITE_EMPTY;
  }

  /**
   * Only real transitions notify the view, so repeating a state sends nothing. A change made while
   * no view is attached is stored but never pushed later.
   */
  private void setState(State newState) {
    if (state == newState) {
      return;
    }
    state = newState;
    if (view != null) {
      view.onStateChanged(state);
    }
  }

  @Override public void attachView(ShareContract.ShareView viewArg) {
    Intrinsics.checkParameterIsNotNull(viewArg, "view");
    this.view = viewArg;
  }

  @Override public void onDone() {
    view = null;
  }

  public void onTextChanged(String text) {
    Intrinsics.checkParameterIsNotNull(text, "text");

    // Whitespace-only text counts as empty: "   " gives INVITE_EMPTY.
    if (StringsKt.isBlank((CharSequence) text)) {
      setState(State.INVITE_EMPTY);
    } else {
      setState(State.INVITE_FILLED);
    }
  }

  public void submitInviteCode(String inviteCode) {
    Intrinsics.checkParameterIsNotNull(inviteCode, "inviteCode");
    // This presenter receives the outcome through its own onSuccess and onError.
    sharedFolderManager.useInvite(inviteCode, (ServerRequestShare.UseInviteCallback)this);
  }

  public void showError() {
    setState(State.ERROR);
  }

  /**
   * The added-item count reaches the view only after refreshFolders succeeds. A failed refresh is
   * shown as an UNKNOWN invite error.
   */
  @Override public void onSuccess(final int itemsAddedMultiple) {
    sharedFolderManager.refreshFolders(new PermissionListener() {
      @Override
      public void onSuccess() {
        // The view is read when the refresh finishes, so a detach in the meantime suppresses the
        // update.
        ShareContract.ShareView view = InviteFolderPresenter.getView(InviteFolderPresenter.this);
        if (view != null) {
          view.onInviteSent(itemsAddedMultiple);
        }
      }

      @Override
      public void onFailure() {
        ShareContract.ShareView view = InviteFolderPresenter.getView(InviteFolderPresenter.this);
        if (view != null) {
          view.onInviteError(ServerRequestShare.INVITE_ERROR_CODE.UNKNOWN);
        }
      }
    });
  }

  @Override public void onError(ServerRequestShare.INVITE_ERROR_CODE code) {
    if (view != null) {
      // A null code is reported as UNKNOWN, so the view never receives null.
      if (code == null) {
        code = ServerRequestShare.INVITE_ERROR_CODE.UNKNOWN;
      }
      view.onInviteError(code);
    }
  }

  /**
   * Static accessor the anonymous refresh listener uses to read the current view.
   */
  public static final ShareContract.ShareView getView(InviteFolderPresenter $this) {
    return $this.view;
  }
}
