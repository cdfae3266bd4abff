package me.grantland.widget;

/**
 * Styleable attribute ids and the indices into them.
 */
public final class WidgetAttrs {

    public static final class WidgetAttributes {
        /**
         * Keep this order, because each index constant below is a position in this array;
         * inserting or reordering ids changes what they select.
         */
        public static final int[] attrIds = new int[] {
                2130969288,
                2130969368,
                2130969449
        };

        /**
         * Index of the first attribute in {@link #attrIds}.
         */
        public static final int firstIndex = 0;
        /**
         * Index of the second attribute in {@link #attrIds}.
         */
        public static final int secondIndex = 1;
        /**
         * Index of the third attribute in {@link #attrIds}.
         */
        public static final int thirdIndex = 2;
    }
}
