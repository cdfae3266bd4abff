package captionmenu;

import com.alnoro.jallator.workflow.pages.edit.menuview.WDCaptionMenuManager;

/** Back to typing: the tab bar returns above the keyboard. */
public class MenuPostRunnable implements Runnable {
    private final WDCaptionMenuManager manager;

    public MenuPostRunnable(WDCaptionMenuManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.secondaryTabView.showMenu(manager.activity, null);
    }
}
