package pl.droidsonroids.gif;

/**
 * Styleable attribute ids and the indices into them.
 */
public final class GifAttrs {

    public static final class GifAttributes {
        /**
         * Reordering these ids changes which attribute startIndex and endIndex select.
         */
        public static final int[] firstAttrIds = new int[] {
                2130969052,
                2130969102
        };

        /**
         * Index of the first attribute in {@link #firstAttrIds}.
         */
        public static final int startIndex = 0;
        /**
         * Index of the second attribute in {@link #firstAttrIds}.
         */
        public static final int endIndex = 1;

        /**
         * Its indices apply only to this array. They equal startIndex and endIndex in value but
         * must not be mixed with them.
         */
        public static final int[] secondAttrIds = new int[] {
                2130969048,
                2130969236
        };

        /**
         * Index of the first attribute in {@link #secondAttrIds}.
         */
        public static final int altStartIndex = 0;
        /**
         * Index of the second attribute in {@link #secondAttrIds}.
         */
        public static final int altEndIndex = 1;
    }
}
