package captionmenu;

import com.alnoro.jallator.workflow.pages.edit.menuview.WDCaptionMenuManager;

/** Once the keyboard is down: the picker menu takes the place of the tab bar. */
public class DelayedShowRunnable implements Runnable {
    private final WDCaptionMenuManager manager;

    public DelayedShowRunnable(WDCaptionMenuManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.secondaryTabView.dismissMenu(false);
        manager.primaryTabView.showMenu(manager.activity, null);
    }
}
