package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The calendar's server side: the holidays between the dates sent (calendar.get_holidays), each
 * list of data/holidays.json (month and day) dated in every year of start_date..end_date and cut to
 * that range, and where a size prints them
 * (calendar.get_holiday_slot), by size_code from the same file.
 */
final class CalendarService {

    static void register(BackendServer server) {
        server.handle("calendar.get_holidays", r -> {
            String start = r.param("start_date"), end = r.param("end_date");
            if (start == null || end == null || start.compareTo(end) > 0) {
                return new JSONObject().put("result", false).put("error", "bad range " + start + ".." + end).toString();
            }
            JSONObject lists = new JSONObject(BackendServer.readData("holidays.json")).getJSONObject("holidays");
            JSONObject holidays = new JSONObject();
            for (Iterator<String> names = lists.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONArray days = lists.getJSONArray(name), within = new JSONArray();
                for (int year = Integer.parseInt(start.substring(0, 4)); year <= Integer.parseInt(end.substring(0, 4)); year++) {
                    for (int i = 0; i < days.length(); i++) {
                        JSONObject day = days.getJSONObject(i);
                        String date = String.format(java.util.Locale.US, "%04d-%02d-%02d", year, day.getInt("month"), day.getInt("day"));
                        if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) within.put(new JSONObject().put("name", day.getString("name")).put("date", date));
                    }
                }
                if (within.length() > 0) holidays.put(name, within);
            }
            JSONObject reply = new JSONObject().put("result", true);
            // a range without holidays is answered without the list
            if (holidays.length() > 0) reply.put("holidays", holidays);
            return reply.toString();
        });
        server.handle("calendar.get_holiday_slot", r -> {
            JSONObject slot = new JSONObject(BackendServer.readData("holidays.json")).getJSONObject("slots").optJSONObject(String.valueOf(r.param("size_code")));
            if (slot == null) return new JSONObject().put("result", false).put("error", "no size " + r.param("size_code")).toString();
            return new JSONObject().put("result", true).put("holiday_slot", slot).toString();
        });
    }
}
