package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Customer support: whether live chat takes the customers of the country sent
 * (app.get_livechat_info), from data/support.json; an accepting answer points at the chat page it
 * serves (data/livechat.html).
 */
final class SupportService {

    static void register(BackendServer server) {
        server.handle("app.get_livechat_info", r -> {
            JSONObject data = new JSONObject(BackendServer.readData("support.json"));
            JSONObject chat = data.getJSONObject("live_chat").optJSONObject(String.valueOf(r.params.get("country")));
            if (chat == null) {
                JSONObject closed = data.getJSONObject("closed");
                return new JSONObject().put("result", true).put("accept", false)
                        .put("title", closed.getString("title")).put("message", closed.getString("message")).toString();
            }
            server.servedFiles.put("livechat.html", BackendServer.readData("livechat.html").getBytes(StandardCharsets.UTF_8));
            return new JSONObject().put("result", true).put("accept", true)
                    .put("redirect_url", server.baseUrl() + chat.getString("redirect_url")).toString();
        });
    }
}
