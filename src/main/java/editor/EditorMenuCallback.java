package editor;

import com.alnoro.jallator.workflow.pages.edit.menuview.MenuStateHolder;

/** What the editor passes its slide-up menus when it shows them. */
public interface EditorMenuCallback extends MenuStateHolder.MenuCallback {
}
