package q5;

import java.util.ArrayList;
import java.util.HashSet;

import t5.AddressItem;
import t5.AddressOption;

/** What the address check found, shared by the address pages. */
public final class AddressState {

    /** The facilities at the checked address. */
    public static ArrayList<AddressItem> addressList;
    /** The facility the user picked. */
    public static AddressItem currentAddress;
    private static boolean isStreetAutoComplete;
    private static final HashSet<AddressOption.Option> errorOptionEnums = new HashSet<>();

    private AddressState() {
    }

    public static boolean isIsStreetAutoComplete() {
        return isStreetAutoComplete;
    }

    public static void setIsStreetAutoComplete(boolean streetAutoComplete) {
        isStreetAutoComplete = streetAutoComplete;
    }

    /** The fields found wrong or missing. */
    public static HashSet<AddressOption.Option> getErrorOptionEnums() {
        return errorOptionEnums;
    }

    /** Forgets the last check, for a new address. */
    public static void clear() {
        addressList = null;
        currentAddress = null;
        errorOptionEnums.clear();
    }
}
