package com.obrilin.ratememaybe;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

/** The email feedback prompt's settings: it is shown until the user declines it for good. */
public class FeedbackSettingsHost implements EmailFeedbackFragment.EmailFeedbackHost {

    public final SharedPreferences preferences;
    public FeedbackListener feedbackListener;

    public FeedbackSettingsHost(Context context, FeedbackListener feedbackListener) {
        preferences = context.getSharedPreferences("rate_me_maybe", Context.MODE_PRIVATE);
        this.feedbackListener = feedbackListener;
    }

    /** Shows the dialog unless the user chose not to see it again. */
    public void show(FragmentActivity activity, String title, String message, String positiveLabel, String negativeLabel) {
        if (preferences.getBoolean("PREF_DONT_SHOW_AGAIN", false)) {
            return;
        }
        EmailFeedbackFragment fragment = new EmailFeedbackFragment();
        fragment.host = this;
        fragment.title = title;
        fragment.message = message;
        fragment.positiveLabel = positiveLabel;
        fragment.negativeLabel = negativeLabel;
        fragment.show(activity.getSupportFragmentManager(), "email_feedback");
    }

    public interface FeedbackListener {
    }
}
