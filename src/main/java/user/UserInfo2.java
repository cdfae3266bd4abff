package user;

import com.alnoro.jallator.AppContext;

/** What the app tells the server about itself: its install id and the API methods it calls. */
public final class UserInfo2 {
    private UserInfo2() {
    }

    public static String getInstallID() {
        return AppContext.getInstallId();
    }

    /** The method answering a calendar's holidays between two dates. */
    public static String getCalendarHolidays() {
        return "calendar.get_holidays";
    }
}
