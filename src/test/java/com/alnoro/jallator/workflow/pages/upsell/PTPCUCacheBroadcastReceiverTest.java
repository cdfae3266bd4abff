/*
 * Tests of PTPCUCacheBroadcastReceiver loading the sister app's cart into the current project in
 * three ways. In the first, the files arrive as Uris in the intent's "uris" extra. In the second,
 * this app answers its own cache request broadcast. In the third, no files arrive and the copy
 * uploaded to BackendServer is fetched instead. The receiver finishes asynchronously, so each test
 * waits until the project holds one photo before asserting. cart builds the shared payload: one
 * item, guid g1 with itemID 11, plus a local photo path and an original photo URL.
 */
package com.alnoro.jallator.workflow.pages.upsell;

import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.project.tile.PTProject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.BackendServer;
import cart.CartManager;

/** The sister app's cart arrives: from the files it shares, or from the copy it uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PTPCUCacheBroadcastReceiverTest {

    private PTProject project;

    @Before
    public void newProject() {
        CartManager.getInstance().removeCurrentProject();
        Cart.getInstance().reset();
        project = CartManager.getInstance().getCurrentProject();
    }

    /** FileProvider keeps the files folder of the first test that used it; each test has its own. */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field, so reflection is needed and get takes null; clearing
        // the map forces FileProvider to rebuild its roots for this test's files folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private static JSONObject cart(String photoUrl) throws Exception {
        // photo_urls points at the file under files/ptpcu named by the itemID. org_photo_urls
        // holds the remote URL that is used when no files are available.
        return new JSONObject().put("items", new JSONArray().put(new JSONObject().put("guid", "g1").put("itemID", "11")))
                .put("photo_urls", new JSONObject().put("g1", "file:///data/pt/files/ptpcu/11.jpg"))
                .put("org_photo_urls", new JSONObject().put("g1", photoUrl));
    }

    @Test
    public void theSharedCartsPhotosAreCopiedIntoTheProject() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        File shared = new File(app.getCacheDir(), "shared");
        shared.mkdirs();
        File json = new File(shared, "ptpcuCart.json");
        // The file names match what the receiver looks for: the cart in ptpcuCart.json and the
        // photo named by itemID 11.
        Files.write(json.toPath(), cart("https://photos.example/g1.jpg").toString().getBytes(StandardCharsets.UTF_8));
        File photo = new File(shared, "11.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(json));
        uris.add(Uri.fromFile(photo));

        // The receiver is called directly with both Uris. The photo is expected to be copied to
        // files/ptpcu/11.jpg, and the length of 3 shows all the bytes arrived.
        new PTPCUCacheBroadcastReceiver().onReceive(app, new Intent("android.intent.action.responsePTPCUCache").putParcelableArrayListExtra("uris", uris));
        waitFor(() -> project.getPhotoCount() == 1);
        File copy = new File(app.getFilesDir(), "ptpcu/11.jpg");
        assertEquals(copy.getPath(), project.getItem("g1").cartItem.getSourcePath());
        assertEquals(3, copy.length());
    }

    @Test
    public void thisAppsOwnCacheAnswerComesBackIntoTheProject() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        File dir = new File(app.getFilesDir(), "ptpcu");
        dir.mkdirs();
        Files.write(new File(dir, "ptpcuCart.json").toPath(), cart("https://photos.example/g1.jpg").toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "11.jpg").toPath(), new byte[]{1, 2, 3});
        // FileProvider roots are reset before broadcasting, so the Uris this app hands out resolve
        // to this test's files folder.
        forgetFileProviderRoots();
        // this app answers the cache request with its own files, then takes in the answer (both receivers from the manifest)
        app.sendBroadcast(new Intent("android.intent.action.requestPTPCUCache").setPackage(app.getPackageName()));
        waitFor(() -> project.getPhotoCount() == 1);
        // Answering from its own files must leave the photo intact at 3 bytes.
        assertEquals(3, new File(dir, "11.jpg").length());
    }

    @Test
    public void withoutFilesTheUploadedCartIsFetched() throws Exception {
        try (BackendServer server = BackendServer.startForApp()) {
            // The cart is uploaded with a plain form POST first, so the server holds a copy to
            // return later.
            HttpURLConnection upload = (HttpURLConnection) new URL(server.baseUrl() + "/api/app.upload_cartpca").openConnection();
            upload.setDoOutput(true);
            try (OutputStream out = upload.getOutputStream()) {
                out.write(("to_site_id=pt&package_data=" + URLEncoder.encode(cart("https://photos.example/g1.jpg").toString(), "UTF-8"))
                        .getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, upload.getResponseCode());

            // The intent carries no "uris" extra, which makes the receiver fetch the uploaded
            // cart.
            new PTPCUCacheBroadcastReceiver().onReceive(ApplicationProvider.getApplicationContext(), new Intent("android.intent.action.responsePTPCUCache"));
            waitFor(() -> project.getPhotoCount() == 1);
            assertEquals("https://photos.example/g1.jpg", project.getItem("g1").cartItem.getSourcePath());
            // Without a local file, the item's source is the original remote URL and it is marked
            // as coming from the cloud.
            assertTrue(project.getItem("g1").cartItem.fromCloud);
            // The last request is the fetch, and it must ask for site "pt".
            assertEquals("pt", server.received.get(server.received.size() - 1).param("to_site_id"));
        }
    }
}
