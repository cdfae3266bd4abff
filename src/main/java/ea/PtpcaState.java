package ea;

/** Whether the session came from the sister app's product customizer. */
public final class PtpcaState {
    private static boolean fromPTPCA;

    private PtpcaState() {
    }

    public static boolean getFromPTPCA() {
        return fromPTPCA;
    }

    public static void setFromPTPCA(boolean from) {
        fromPTPCA = from;
    }
}
