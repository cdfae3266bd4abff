package overlay;

/** A background picked while no page editor was open; the next page editor applies it once. */
public final class OverlayHolder {
    public static PageOverlay pendingOverlay;

    private OverlayHolder() {
    }
}
