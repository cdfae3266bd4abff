package numbers;

public final class NumberUtils {
    private NumberUtils() {
    }

    /** Rounds to the nearest int (halves up). */
    public static int mathRound2Int(float value) {
        return Math.round(value);
    }
}
