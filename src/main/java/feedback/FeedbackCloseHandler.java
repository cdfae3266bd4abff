package feedback;

import com.obrilin.ratememaybe.FeedbackSettingsHost;

/** Hands the user's yes to email feedback on to the screen that asked for it. */
public class FeedbackCloseHandler implements FeedbackSettingsHost.FeedbackListener {

    public final Owner owner;

    public FeedbackCloseHandler(Owner owner) {
        this.owner = owner;
    }

    public interface Owner {
        void onEmailFeedbackConfirmed();
    }
}
