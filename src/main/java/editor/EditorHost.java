package editor;

/** The screen the caption menus edit for: it takes the colour picked for the caption. */
public interface EditorHost {
    void changeCaptionColor(String colorHex);
}
