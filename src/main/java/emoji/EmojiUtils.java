package emoji;

/** Tells emoji in text. */
public final class EmojiUtils {

    private EmojiUtils() {
    }

    /** True when the text holds an emoji: a character beyond the basic plane or a symbol. */
    public static boolean isEmojiString(String text) {
        return text.codePoints().anyMatch(cp -> Character.isSupplementaryCodePoint(cp)
                || Character.getType(cp) == Character.OTHER_SYMBOL);
    }
}
