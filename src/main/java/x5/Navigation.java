package x5;

/** Moves between the address pages; the activity hosting them carries it out. */
public interface Navigation {

    void navigate(Destination destination);

    /** Named from page to step. */
    enum Destination {
        SmartStreetPage_Save,
        SmartStreetVerify_WarningPage,
        SmartStreetVerify_InmateAddress,
        VerifyPage_SaveAddress
    }
}
