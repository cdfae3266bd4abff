package t5;

/** The address fields a check can find wrong. */
public final class AddressOption {

    private AddressOption() {
    }

    public enum Option {
        OPTION_INDEX_ADDRESS1("address1"),
        OPTION_INDEX_ADDRESS2("address2"),
        OPTION_INDEX_CITY("city"),
        OPTION_INDEX_STATE("state"),
        OPTION_INDEX_ZIPCODE("zipcode");

        /** The field's name in the server's validation call. */
        public final String field;

        Option(String field) {
            this.field = field;
        }

        public static Option of(String field) {
            for (Option option : values()) {
                if (option.field.equals(field)) {
                    return option;
                }
            }
            return null;
        }
    }
}
