package backend;

import org.json.JSONObject;

/** The A/B tests the server assigns (app.get_ab_tests): each test of data/ab_tests.json with its model. */
final class ABTestService {

    static void register(BackendServer server) {
        server.handle("app.get_ab_tests", r -> new JSONObject().put("result", true)
                .put("tests", new JSONObject(BackendServer.readData("ab_tests.json"))).toString());
    }
}
