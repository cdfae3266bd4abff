/*
 * Dialog fragment asking about email feedback, built from its public title, message, icon and
 * button label fields, which must be set before it is shown. The positive button reaches the owner
 * through the host's feedback listener and calls onEmailFeedbackConfirmed. The negative button
 * stores a don't-show-again preference, and both buttons dismiss the dialog. The host is cast to
 * FeedbackSettingsHost on every click, so it must be one.
 */
package com.obrilin.ratememaybe;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

import feedback.FeedbackCloseHandler;

public class EmailFeedbackFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public EmailFeedbackHost host;
    public String title;
    public String message;
    public int iconResId;
    public String positiveLabel;
    public String negativeLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // An icon id of zero means no icon is shown.
        if (iconResId != 0) {
            builder.setIcon(iconResId);
        }

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, this)
                .setNegativeButton(negativeLabel, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // A host that is not a FeedbackSettingsHost throws ClassCastException here,
                // outside the try block.
                FeedbackSettingsHost settingsHost = (FeedbackSettingsHost) host;
                FeedbackSettingsHost.FeedbackListener listener = settingsHost.feedbackListener;
                try {
                    // With a null listener the callback is skipped and the dialog still dismisses,
                    // and errors from the callback are only logged.
                    if (listener != null) {
                        ((FeedbackCloseHandler) listener).owner.onEmailFeedbackConfirmed();
                    }
                } catch (Exception e) {
                    Logger.error(e.toString());
                }
                dismiss();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // remember that the user does not want to see this dialog again
                SharedPreferences.Editor editor = ((FeedbackSettingsHost) host).preferences.edit();
                editor.putBoolean("PREF_DONT_SHOW_AGAIN", true);
                // commit writes the preference synchronously before the dialog is dismissed.
                editor.commit();
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // Clearing the dismiss message stops a retained fragment's dialog from being dismissed
            // when its view is destroyed, such as on rotation.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public interface EmailFeedbackHost {
    }
}
