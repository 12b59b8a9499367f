/*
 * Shows a rename dialog built in onCreateDialog from the same layout id that
 * NameFolderAlertFragment inflates, binds it with ButterKnife, and reports the entered name to an
 * OnNameEnteredListener found at attach time. The listener is reset on detach, so a host that is
 * no longer attached is never called. OK accepts any non-empty text, including text made only of
 * spaces; empty text leaves the dialog open and shows no feedback.
 */
package com.velvitra.stash.gallery.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvitra.stash.R;

/**
 * Custom fragment for rename folder
 */
public class RenameFolderAlertFragment extends DialogFragment {
    /**
     * Taken from the target fragment, parent fragment or host activity when attached.
     */
    private OnNameEnteredListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked in this order: target fragment, then parent fragment, then the host context; the
        // first that implements the interface wins, and if none does the listener stays null.
        if (getTargetFragment() instanceof OnNameEnteredListener) {
            listener = (OnNameEnteredListener) getTargetFragment();
        } else if (getParentFragment() instanceof OnNameEnteredListener) {
            listener = (OnNameEnteredListener) getParentFragment();
        } else if (context instanceof OnNameEnteredListener) {
            listener = (OnNameEnteredListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Filled by the generated ViewBinding during onCreateDialog and null before that call.
     */
    @BindView(2131296525)
    AppCompatEditText mEditName;
    @BindView(R.id.title)
    AppCompatTextView mTextTitle;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog takes the view through setView.
        View rootView = getActivity().getLayoutInflater().inflate(2131492969, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Binding must come before setText, since mTextTitle is only assigned by the binding.
        ButterKnife.bind(this, rootView);
        // This title id is the one AlertType.RENAME_REGULAR_FOLDER uses as its title.
        mTextTitle.setText(2131755798);
        builder.setView(rootView);
        return builder.create();
    }

    /**
     * Wired by the ViewBinding to the view with this id; the non-empty check uses length, so "   "
     * passes.
     */
    @OnClick(2131296877)
    public void okClick(){
        if(mEditName.getText() != null && mEditName.getText().length() > 0){
            if(listener != null){
                listener.onNameEntered(mEditName.getText().toString());
            }
            dismiss();
        }
    }

    @OnClick(2131296425)
    public void cancel(){
        dismiss();
    }

    public interface OnNameEnteredListener {
        void onNameEntered(String name);
    }
}
