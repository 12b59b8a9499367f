/*
 * Groups the invite screen's view interfaces. A presenter implements ShareBaseView to receive a
 * ShareView, and ShareView takes state changes and invite results.
 */
package unnamed;

import com.velvitra.stash.server.actions.ServerRequestShare;
import com.velvitra.stash.share.State;

public interface ShareContract {

  public interface ShareBaseView extends Callback<ShareView> { }

  public interface ShareView {

      void onStateChanged(State state);

      void onInviteSent(int itemsAdded);

      void onInviteError(ServerRequestShare.INVITE_ERROR_CODE code);
  }

}
