package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shipping address methods of the stand-in server: it keeps the addresses it is sent, lists and
 * deletes them, and checks and completes addresses against its own street list (data/addresses.json).
 */
final class AddressService {

    private final Map<String, JSONObject> addresses = new LinkedHashMap<>();
    private final JSONArray streets;
    private int nextId = 1;

    private AddressService() throws Exception {
        streets = new JSONObject(BackendServer.readData("addresses.json")).getJSONArray("streets");
    }

    static void register(BackendServer server) {
        AddressService s;
        try {
            s = new AddressService();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.handle("customer.update_address", s::update);
        server.handle("customer.get_all_addresses", s::list);
        server.handle("customer.delete_address", s::delete);
        server.handle("customer.smartystreets_addr_validate", s::validate);
        server.handle("customer.smartystreets_address_auto_complete", s::autoComplete);
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("result", "success");
    }

    private static JSONObject failure(String error) throws Exception {
        return new JSONObject().put("result", "failure").put("error", error);
    }

    private static String text(BackendServer.Request r, String name) {
        String value = r.param(name);
        return value == null ? "" : value.trim();
    }

    private synchronized String update(BackendServer.Request r) throws Exception {
        String id = text(r, "id");
        if (id.isEmpty()) {
            id = "A" + nextId++;
        } else if (!addresses.containsKey(id)) {
            return failure("no address " + id).toString();
        }
        JSONObject address = new JSONObject(r.params).put("id", id);
        address.remove("method");
        addresses.put(id, address);
        return success().put("address", address).toString();
    }

    private synchronized String list(BackendServer.Request r) throws Exception {
        String country = text(r, "country");
        JSONArray list = new JSONArray();
        for (JSONObject a : addresses.values()) {
            if (country.isEmpty() || country.equalsIgnoreCase(a.optString("country", country))) {
                list.put(a);
            }
        }
        return success().put("addresses", list).toString();
    }

    private synchronized String delete(BackendServer.Request r) throws Exception {
        String id = text(r, "id");
        return addresses.remove(id) == null ? failure("no address " + id).toString() : success().toString();
    }

    /** The street of the list at this street line. */
    private JSONObject street(String line) {
        for (int i = 0; i < streets.length(); i++) {
            JSONObject s = streets.optJSONObject(i);
            if (s.optString("street").equalsIgnoreCase(line)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Required fields left empty, a street it doesn't know, and a city/state/zip or unit that
     * doesn't match the street are errors; the address comes back completed from the list, with
     * the facilities at it (at most "candidates" of them).
     */
    private String validate(BackendServer.Request r) throws Exception {
        JSONArray errors = new JSONArray();
        JSONObject address = new JSONObject();
        for (String field : new String[]{"address1", "address2", "city", "state", "zipcode"}) {
            address.put(field, text(r, field));
            if (!field.equals("address2") && text(r, field).isEmpty()) {
                errors.put(field);
            }
        }
        JSONArray candidates = new JSONArray();
        JSONObject street = street(text(r, "address1"));
        if (street == null && !text(r, "address1").isEmpty()) {
            errors.put("address1");
        } else if (street != null) {
            address.put("address1", street.getString("street"));
            for (String field : new String[]{"city", "state", "zipcode"}) {
                if (!text(r, field).isEmpty() && !text(r, field).equalsIgnoreCase(street.getString(field))) {
                    errors.put(field);
                }
                address.put(field, street.getString(field));
            }
            JSONArray units = street.optJSONArray("secondary");
            boolean knownUnit = units == null || text(r, "address2").isEmpty();
            for (int i = 0; !knownUnit && i < units.length(); i++) {
                knownUnit = units.getString(i).equalsIgnoreCase(text(r, "address2"));
            }
            if (!knownUnit) {
                errors.put("address2");
            }
            JSONArray facilities = street.optJSONArray("facilities");
            int max = r.param("candidates") == null ? 0 : Integer.parseInt(text(r, "candidates"));
            for (int i = 0; facilities != null && i < facilities.length() && i < max; i++) {
                JSONObject f = facilities.getJSONObject(i);
                candidates.put(new JSONObject().put("name", f.getString("name"))
                        .put("address1", street.getString("street")).put("address2", f.getString("secondary"))
                        .put("city", street.getString("city")).put("state", street.getString("state"))
                        .put("zipcode", street.getString("zipcode")).put("prison", f.getBoolean("prison")));
            }
        }
        return success().put("errors", errors).put("address", address).put("candidates", candidates).toString();
    }

    /** Streets starting with the typed text; with options "entries", the units at one street. */
    private String autoComplete(BackendServer.Request r) throws Exception {
        JSONArray suggestions = new JSONArray();
        String typed = text(r, "address1").toLowerCase();
        for (int i = 0; i < streets.length(); i++) {
            JSONObject s = streets.getJSONObject(i);
            JSONArray units = s.optJSONArray("secondary");
            if ("entries".equals(text(r, "options"))) {
                if (!s.getString("street").equalsIgnoreCase(typed) || units == null) {
                    continue;
                }
                for (int u = 0; u < units.length(); u++) {
                    suggestions.put(suggestion(s, units.getString(u), 1));
                }
            } else if (!typed.isEmpty() && s.getString("street").toLowerCase().startsWith(typed)) {
                suggestions.put(suggestion(s, "", units == null ? 1 : units.length()));
            }
        }
        return success().put("suggestions", suggestions).toString();
    }

    private static JSONObject suggestion(JSONObject street, String secondary, int entries) throws Exception {
        return new JSONObject().put("street_line", street.getString("street")).put("secondary", secondary)
                .put("city", street.getString("city")).put("state", street.getString("state"))
                .put("zipcode", street.getString("zipcode")).put("entries", entries);
    }
}
