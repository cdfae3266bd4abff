package wj;

/** The user sent a corrected address. */
public class AddressEditedEvent {
    public final String address1;
    public final String address2;

    public AddressEditedEvent(String address1, String address2) {
        this.address1 = address1;
        this.address2 = address2;
    }
}
