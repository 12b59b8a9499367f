package com.velvitra.stash.share.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.analytics.trackers.SecureShareTracking;
import com.velvitra.stash.server.actions.ServerRequestShare;
import com.velvitra.stash.share.State;

import unnamed.InviteFolderPresenter;
import unnamed.ShareContract;
import unnamed.SharedFolderManager;

/**
 * Joins a shared folder with an invite code, typed in or brought by the invite link ("code"
 * argument). On success the folder opens; a refused invite shows why.
 */
public class JoinSharedFolderActivity extends RequireLoginActivity implements ShareContract.ShareView {

    private InviteFolderPresenter presenter;
    private EditText codeInput;
    private Button joinButton;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_shared_folder);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBarTitleRes(R.string.shared_folder_join_title);

        codeInput = findViewById(R.id.join_shared_folder_code);
        joinButton = findViewById(R.id.join_shared_folder_button);
        errorText = findViewById(R.id.join_shared_folder_error);

        // The presenter drives onStateChanged and the invite callbacks; it is released in
        // onDestroy.
        presenter = new InviteFolderPresenter(SharedFolderManager.getInstance(this));
        presenter.attachView(this);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit goes to the presenter, which decides the state; the button follows in
                // onStateChanged.
                presenter.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        joinButton.setOnClickListener(v -> {
            // The button stays disabled until an answer: onInviteError enables it again, while
            // success closes the screen. Surrounding spaces are trimmed from the code.
            joinButton.setEnabled(false);
            presenter.submitInviteCode(codeInput.getText().toString().trim());
        });
        // Starts as INVITE_EMPTY so the button is off and no refusal shows before anything is
        // typed.
        onStateChanged(State.INVITE_EMPTY);

        SecureShareTracking.JoinSharedFolderOrigin origin =
                (SecureShareTracking.JoinSharedFolderOrigin) getIntent().getSerializableExtra("launchedFrom");
        // The open is tracked only when the origin is given.
        if (origin != null) {
            SecureShareTracking.Companion.sendJoinAlbumShown(origin);
        }

        // Set last, after the watcher is attached, so a code from the link goes through the
        // presenter like a typed one and enables the button.
        String code = getIntent().getStringExtra("code");
        if (code != null) {
            codeInput.setText(code);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity is torn down.
        presenter.onDone();
        super.onDestroy();
    }

    @Override
    public void onStateChanged(State state) {
        // Only an empty code keeps the button off. Any state but ERROR hides the refusal text;
        // ERROR leaves it as it is.
        joinButton.setEnabled(state != State.INVITE_EMPTY);
        if (state != State.ERROR) {
            errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInviteSent(int folderId) {
        // finish() drops this screen, so Back from the folder does not return to the code entry.
        SecureShareTracking.Companion.sendJoinAlbumResult(true, "");
        SharedFolderActivity.open(this, folderId);
        finish();
    }

    /**
     * The server's answer arrives on its network thread; the refusal is shown on the UI thread.
     */
    @Override
    public void onInviteError(ServerRequestShare.INVITE_ERROR_CODE code) {
        runOnUiThread(() -> {
            SecureShareTracking.Companion.sendJoinAlbumResult(false, code.name());
            // The presenter is told first; the text is shown after it, so the refusal stays
            // visible.
            presenter.showError();
            int message;
            switch (code) {
                case INVALID:
                    message = R.string.shared_folder_invite_invalid;
                    break;
                case ALREADY_USED:
                    message = R.string.shared_folder_invite_used;
                    break;
                case EXPIRED:
                    message = R.string.shared_folder_invite_expired;
                    break;
                case FULL_FOLDER:
                    message = R.string.shared_folder_invite_full;
                    break;
                // Any other error code falls back to the generic message.
                default:
                    message = R.string.shared_folder_invite_unknown_error;
                    break;
            }
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
            // Lets the user correct the code and try again.
            joinButton.setEnabled(true);
        });
    }
}
