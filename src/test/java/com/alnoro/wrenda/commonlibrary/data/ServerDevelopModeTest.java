/*
 * Tests server selection. By default the app is on the live server. While a BackendServer runs,
 * the server kind is CUSTOM and clients from ApiClientHolder send their calls to it. After the
 * server closes, unchecking the first saved entry and calling setServerInfo restores the live URL.
 */
package com.alnoro.wrenda.commonlibrary.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnoro.jallator.AppContext;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import api.ApiClientHolder;
import backend.BackendServer;
import config.ServerKind;
import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class ServerDevelopModeTest {

    interface PingService {
        /**
         * A minimal Retrofit service used only to prove where requests go.
         */
        @GET("/api/ping")
        Call<JSONObject> ping();
    }

    @Test
    public void customServerRedirectsTheApiClients() throws Exception {
        assertEquals(ServerKind.LIVE, AppContext.getServerKind());
        String live = AppContext.getServerUrl();
        try (BackendServer server = BackendServer.startForApp()) {
            server.handle("ping", request -> "{\"result\":true}");
            assertEquals(ServerKind.CUSTOM, AppContext.getServerKind());
            assertEquals(server.baseUrl(), AppContext.getServerUrl());

            List<Object> answers = new ArrayList<>();
            ApiClientHolder.request(ApiClientHolder.getService(PingService.class).ping(), new ApiCallback() {
                @Override public void onSuccess(Object data) { answers.add(data); }
                @Override public void onFailure(String msg) { answers.add(msg); }
                @Override public void onFinish() { }
            });
            // Polls up to 100 times at 20 ms, about two seconds, idling the main looper each round
            // so the callback can run.
            for (int i = 0; i < 100 && answers.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(true, ((JSONObject) answers.get(0)).getBoolean("result"));
            assertEquals("/api/ping", server.received.get(0).path);
        }
        // an unchecked server list falls back to the live server
        ArrayList<ServerDevelopMode> list = ServerDevelopMode.getServerDevelopModelInfoFromFile();
        // Unchecking the first item of the first saved group and saving the list makes
        // setServerInfo find no custom server checked.
        list.get(0).items.get(0).isChecked = false;
        ServerDevelopMode.saveServerDevelopModelInfoToFile(list);
        ServerDevelopMode.setServerInfo();
        assertEquals(live, AppContext.getServerUrl());
    }
}
