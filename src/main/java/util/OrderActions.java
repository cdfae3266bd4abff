package util;

/** How the current order is being placed. */
public final class OrderActions {

    private static final OrderActions instance = new OrderActions();

    /** An order placed in self-service mode is priced by its new total. */
    public boolean selfService;

    public static OrderActions getInstance() {
        return instance;
    }

    public boolean isSelfService() {
        return selfService;
    }
}
