package t5;

/** A facility the server found at the entered address, as the select-map page lists it. */
public class AddressItem {
    public String name;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String zipCode;
    public boolean isPrison;
}
