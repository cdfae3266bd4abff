package editmessage;

import android.view.View;
import android.widget.PopupWindow;

/** A tutorial hint shown in a popup over a view of the page (its overlay view). */
public class TutorialPopup extends PopupWindow {
    public View overlayView;
}
