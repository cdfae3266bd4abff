package tutorial;

import android.app.Activity;
import android.widget.FrameLayout;

/** The dimmed layer holding a page's tutorial hints; a tap closes it. */
public class TutorialOverlayView extends FrameLayout {
    public TutorialOverlayView(TutorialHelper helper, Activity activity) {
        super(activity);
        setOnClickListener(v -> helper.hide());
    }
}
