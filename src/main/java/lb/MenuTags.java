package lb;

/** The tags of the page editor's menu entries; the rear cover's logo and profile entries are 9 to 12. */
public final class MenuTags {
    public enum MenuTag {
        MENU_PHOTO, MENU_CROP, MENU_CAPTION, MENU_LAYOUT, MENU_COLOR, MENU_DELETE, MENU_TEXT, MENU_ENLARGE, MENU_REPLACE,
        MENU_REAR_LOGO_SHOW, MENU_REAR_LOGO_HIDE, MENU_REAR_PROFILE_SHOW, MENU_REAR_PROFILE_HIDE
    }
}
