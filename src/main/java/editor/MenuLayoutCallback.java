package editor;

import com.alnoro.jallator.workflow.pages.edit.EditorActivity;
import com.alnoro.jallator.workflow.pages.edit.menuview.WDCaptionMenuManager;

/** The editor's side of the caption menu's layout changes. */
public class MenuLayoutCallback implements WDCaptionMenuManager.LayoutChangedListener {
    public final EditorActivity activity;

    public MenuLayoutCallback(EditorActivity activity) {
        this.activity = activity;
    }
}
