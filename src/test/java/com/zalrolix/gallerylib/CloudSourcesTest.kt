/*
 * Runs the photo picker for each cloud source on a 400 by 1000 dp screen against a BackendServer.
 * openPicker lists Local and one cloud in AppSession's source names, launches the picker from a
 * plain host activity and builds the activity it started. Each test then signs in the way that
 * source's SDK answers: a result left on a static field, an activity result, or a pause and
 * resume. It browses by clicking visible text, and the helpers read the live view tree while
 * waitFor pumps the main looper. Picked photos reach the listener, whose list the tests check for
 * source, path and size.
 */
package com.zalrolix.gallerylib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.alnoro.jallator.tools.AppPreferences
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dropbox.core.DbxHost
import com.dropbox.core.http.OkHttp3Requestor
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.gallerylib.dropbox.fragment.DropboxSignInPage
import com.zalrolix.gallerylib.instagram.activity.AuthActivity
import be.FacebookClient
import cf.InstagramClient
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.login.LoginClient
import com.microsoft.services.msa.LiveAuthClient
import qf.CloudFileClient
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher.SelectPhotoMode
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher.SelectStatus
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import config.GalleryConfig
import lf.PageStateStore
import lf.SelectedPhotoManager
import model.GalleryBean
import oe.DriveClient
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import session.AppSession
import td.DropboxSource
import ve.GooglePhotosClient
import java.time.Duration

/** Each photo cloud in the picker: sign in through its stand-in, browse what the backend serves, pick a photo. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class CloudSourcesTest {
    private lateinit var server: BackendServer
    private lateinit var screen: FragmentActivity
    private lateinit var controller: org.robolectric.android.controller.ActivityController<Activity>
    /**
     * Photos passed to onPhotoSelected, in the order they were picked.
     */
    private val selected = mutableListOf<Photo>()

    private val listener = object : SelectPhotoLauncher.SelectPhotoListener {
        // Every photo is reported as selectable, so nothing from the listener stops a pick.
        override fun getSelectStatus(photo: Photo) = SelectStatus.CAN_SELECT
        override fun onPhotoSelected(catalog: String?, photo: Photo, photoAlbum: Album?, faceResult: WDFaceResult?) { selected += photo }
        override fun onPhotoDeselected(photo: Photo) {}
        override fun getDefaultStatus() = SelectStatus.CAN_SELECT
        override fun onClose() {}
        override fun onStartSelect(context: Context) {}
        // An empty list, so no photo counts as already chosen.
        override fun getSelectedPaths() = ArrayList<String>()
        override fun isMultiWorkflow() = false
        override fun onSourceChosen(activity: Activity, source: Source) {}
        override fun onFragmentReady(fragment: Fragment) {}
        override fun onActivityBack(activity: Activity) {}
        override fun getTitle(mode: SelectPhotoMode, count: Int) = "$count selected"
    }

    @Before
    fun start() {
        server = BackendServer.startForApp()
        // These are reached through static calls, so they are cleared before each test to keep one
        // test's picks and pages out of the next.
        SelectPhotoPicker.resetIsShown()
        SelectedPhotoManager.clear()
        PageStateStore.clear()
    }

    @After
    fun stop() {
        // Both are static, so they are cleared for the next test.
        AppSession.getInstance().sourceNames = null
        com.dropbox.core.android.AuthActivity.result = null
        server.close()
    }

    @Test
    fun dropboxFoldersAndPhotos() {
        signInToDropbox("dbx-token-pat")
        // Both folder names must be shown before one is clicked.
        waitFor { texts().containsAll(listOf("Summer 2021", "Family")) }
        clickText("Summer 2021")
        waitFor { photoCells().isNotEmpty() }
        // galleryName of the bean behind each visible cell, in adapter order.
        assertEquals(listOf("beach.jpg", "dunes.jpg"), photoCells().map { it.second.galleryName })
        photoCells()[0].first.performClick()
        waitFor { selected.isNotEmpty() }
        assertEquals(Source.Dropbox, selected[0].from)
        // The picked photo keeps the path string exactly as the Dropbox listing gave it.
        assertEquals("https://db.tt/summer 2021/beach.jpg", selected[0].path)
    }

    @Test
    fun aRefusedTokenSignsTheSourceOut() {
        // The server refuses this token when the folder is listed.
        signInToDropbox("dbx-token-revoked")
        // Waits for a list_folder request and for the source to drop its stored access token after
        // the refusal.
        waitFor { server.received.any { it.path.startsWith("/2/files/list_folder") } && DropboxSource.instance.credentialStore.accessToken == null }
        waitFor { texts().contains("Sign in with Dropbox") }
        assertEquals(null, DropboxSource.instance.credentialStore.getCredential())
        // After the refusal, the only page left in the resumed container is the sign-in page.
        assertEquals(listOf(DropboxSignInPage::class.java), containerPages())
    }

    @Test
    fun selectAllOnAnAlbumPageTakesTheTapWhereItIsDrawn() {
        useGoogle()
        openPicker("Picasa", "Google Photos")
        signInWithGoogle()
        clickText("Summer 2021")
        // The text may continue past "Select all", so only its start is matched.
        waitFor { texts().any { it.startsWith("Select all") } }
        // a finger on "Select all", dispatched by where it is on the screen
        val selectAll = views().first { it is TextView && it.isShown && it.text.startsWith("Select all") }
        // The view's top-left corner in the window; adding half the width and height below gives
        // its centre.
        val at = IntArray(2).also { selectAll.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down then an up at the same point, sent to the decor view, so the window's own hit
            // testing picks the view that takes the tap.
            screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + selectAll.width / 2f, at[1] + selectAll.height / 2f, 0))
        }
        waitFor { selected.size == 2 }
        // Both photos of the album are picked, each with its v1 link and =d, in album order.
        assertEquals(listOf("beach", "dunes").map { server.fileUrl("google-$it-v1.png") + "=d" }, selected.map { it.path })
    }

    /** Dropbox's sign-in answers with the token given. */
    private fun signInToDropbox(token: String) {
        // No request reaches these hosts; the interceptor below rewrites every request's URL.
        DropboxSource.instance.host = DbxHost("api.dropbox.test", "content.dropbox.test", "www.dropbox.test", "notify.dropbox.test")
        // the client speaks https to those hosts (no port allowed); the backend answers plain http
        val backend = okhttp3.HttpUrl.Builder().scheme("http").host("127.0.0.1").port(java.net.URI(server.baseUrl()).port)
        DropboxSource.instance.requestor = OkHttp3Requestor(OkHttpClient.Builder().addInterceptor {
            it.proceed(it.request().newBuilder().url(backend.encodedPath(it.request().url.encodedPath).build()).build())
        }.build())
        // Only Device and the chosen cloud may appear in the strip.
        openPicker("Dropbox")
        assertEquals(listOf("Device", "Dropbox"), sourceStrip())
        clickText("Sign in with Dropbox")
        // The sign-in button must start Dropbox's AuthActivity; the test never runs it and only
        // sets its result below.
        assertEquals("com.dropbox.core.android.AuthActivity", shadowOf(screen).nextStartedActivity.component!!.className)
        com.dropbox.core.android.AuthActivity.result = Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", token)
            .putExtra("UID", "12345").putExtra("CONSUMER_KEY", "easytiles")
        // Pausing and resuming the picker is how the sign-in page picks up AuthActivity.result, as
        // it would on returning from Dropbox's screen.
        controller.pause().resume()
    }

    /** The pages the shown source's container holds. */
    private fun containerPages() = screen.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        .filterIsInstance<com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment>().filter { it.isResumed }
        .flatMap { c -> c.childFragmentManager.fragments.map { it.javaClass } }

    @Test
    fun ownAlbumsOnceSignedIntoTheApp() {
        // With no session kept, the page starts signed out.
        AppPreferences.instance().remove("session_key")
        openPicker("JallaTor", "My Uploads")
        assertEquals(listOf("Device", "My Uploads"), sourceStrip())
        // "Sign in" shows while no session_key is kept.
        waitFor { texts().contains("Sign in") }
        // the app's own sign-in keeps the session; the page finds it when it comes back
        AppPreferences.instance().putString("session_key", "k-pat")
        // Pause and resume make the page read AppPreferences again and find the new key.
        controller.pause().resume()
        clickText("Family")
        waitFor { photoCells().isNotEmpty() }
        // galleryId of the one visible cell in Family.
        assertEquals(listOf("own-party"), photoCells().map { it.second.galleryId })
        photoCells()[0].first.performClick()
        waitFor { selected.isNotEmpty() }
        assertEquals(Source.JallaTor, selected[0].from)
        // Width 2000 is taken from the server's listing.
        assertEquals(2000, selected[0].width)
        assertEquals(server.fileUrl("own-party-v1.png"), selected[0].path)
    }

    @Test
    fun aRefusedOwnSessionShowsItsSignInPage() {
        AppPreferences.instance().putString("session_key", "k-expired")
        openPicker("JallaTor", "My Uploads")
        // With a key the server refuses, the resumed container must hold only JallatorSignInPage,
        // matched by simple name, with its "Sign in" text shown.
        waitFor { containerPages().map { it.simpleName } == listOf("JallatorSignInPage") && texts().contains("Sign in") }
    }

    @Test
    fun googlePhotosAlbumsAndSearch() {
        useGoogle()
        openPicker("Picasa", "Google Photos")
        signInWithGoogle()
        // The main Google Photos page lists fixed entries, years and albums, all as text.
        waitFor { texts().containsAll(listOf("All Photos", "Favorites", "2021", "2020", "Summer 2021", "Family")) }
        clickText("Family")
        waitFor { photoCells().isNotEmpty() }
        assertEquals(listOf("party.png"), photoCells().map { it.second.galleryName })
        photoCells()[0].first.performClick()
        waitFor { selected.isNotEmpty() }
        assertEquals(Source.Picasa, selected[0].from)
        assertEquals(server.fileUrl("google-party-v1.png") + "=d", selected[0].path)

        // Back from the album to the main page, where the search field is.
        screen.onBackPressed()
        // a refused token is refreshed first: the search still lists
        backend.CloudService.expireGoogleToken(server)
        val search = views().first { it.id == R.id.et_search } as TextView
        search.text = "landscapes"
        // Starts the search as the keyboard's search key would, by an editor action on the field.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        // Two cells are the search's answer, which can only arrive after the token refresh.
        waitFor { photoCells().size == 2 }
        assertEquals(listOf("beach.jpg", "dunes.jpg"), photoCells().map { it.second.galleryName })
    }

    @Test
    fun googleDriveFolders() {
        useGoogle()
        openPicker("GoogleDrive", "Google Drive")
        signInWithGoogle()
        clickText("Summer 2021")
        waitFor { photoCells().isNotEmpty() }
        assertEquals(listOf("beach.jpg", "dunes.jpg"), photoCells().map { it.second.galleryName })
        // The second cell, dunes.jpg, is picked; its size must be 1200 by 1600.
        photoCells()[1].first.performClick()
        waitFor { selected.isNotEmpty() }
        assertEquals(Source.GoogleDrive, selected[0].from)
        assertEquals(1200 to 1600, selected[0].width to selected[0].height)
    }

    @Test
    fun instagramMediaAndCarousel() {
        // Both Instagram URLs point at the server; the config's redirect is the URL AuthActivity
        // is opened with below.
        InstagramClient.instance.baseUrl = server.baseUrl() + "/"
        InstagramClient.instance.apiBaseUrl = server.baseUrl() + "/"
        GalleryConfig.instagramConfig = GalleryConfig.InstagramConfig("easytiles-ig", "secret", "https://easytiles.test/ig")
        openPicker("Instagram")
        clickText("Sign in with Instagram")
        // The sign-in starts an activity for a result; that intent is answered below with
        // AuthActivity's result.
        val started = shadowOf(screen).nextStartedActivityForResult
        // Instagram's sign-in in the browser comes back to AuthActivity with the code
        val auth = Robolectric.buildActivity(AuthActivity::class.java,
            Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://easytiles.test/ig?code=ig-code-pat"))).setup().get()
        // Hands AuthActivity's result code and data back to the picker as the answer to the intent
        // it started.
        shadowOf(screen).receiveResult(started.intent, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
        waitFor { photoCells().map { it.second.galleryId } == listOf("ig-summer", "ig-party") }
        photoCells()[0].first.performClick()
        // Clicking ig-summer shows its items, among them ig-beach and ig-dunes.
        waitFor { photoCells().any { it.second.galleryId == "ig-beach" } }
        photoCells().first { it.second.galleryId == "ig-dunes" }.first.performClick()
        waitFor { selected.isNotEmpty() }
        assertEquals(Source.Instagram, selected[0].from)
        assertEquals(server.fileUrl("instagram-dunes-v1.png"), selected[0].path)
    }

    @Test
    fun oneDriveFolders() {
        CloudFileClient.getInstance().baseUrl = server.baseUrl() + "/onedrive/"
        openPicker("OneDrive")
        // the Microsoft account sign-in has no account until one is given: the picker goes back to the device
        clickText("Sign in with OneDrive")
        // "Open settings" shows that the sign-in attempt without an account has given up.
        waitFor { texts().contains("Open settings") }
        // With an account now available, the source is chosen again and sign-in is retried.
        LiveAuthClient.signInWith("od-token-pat")
        selectSource("OneDrive")
        clickText("Sign in with OneDrive")
        clickText("Family")
        waitFor { photoCells().isNotEmpty() }
        photoCells()[0].first.performClick()
        waitFor { selected.isNotEmpty() }
        assertEquals(Source.OneDrive, selected[0].from)
        assertEquals(server.fileUrl("onedrive-party-v1.png"), selected[0].path)
        assertEquals(2000, selected[0].width)
    }

    @Test
    fun facebookAlbums() {
        FacebookClient.instance.baseUrl = server.baseUrl() + "/graph/"
        openPicker("Facebook")
        clickText("Sign in with Facebook")
        // the Facebook login answers with a token granting the photos
        val started = shadowOf(screen).nextStartedActivityForResult
        // The request the Facebook SDK put into the login intent is needed to build a result that
        // matches it.
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<LoginClient.Request>("request")!!
        // A token for the SDK's app id that grants public_profile and user_photos, with the
        // remaining fields left null.
        val token = AccessToken("fb-token-pat", FacebookSdk.getApplicationId(), "10150", listOf("public_profile", "user_photos"),
            null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // Answers the login intent as a successful token result under the key the login fragment
        // reads.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)))
        clickText("Family")
        waitFor { photoCells().isNotEmpty() }
        photoCells()[0].first.performClick()
        waitFor { selected.isNotEmpty() }
        assertEquals(Source.Facebook, selected[0].from)
        assertEquals(server.fileUrl("facebook-party-v1.png"), selected[0].path)
    }

    /**
     * Points Google Photos, the Google token service and Drive at the server and sets the Google
     * config; this runs before openPicker so the pages use them.
     */
    private fun useGoogle() {
        GooglePhotosClient.instance.photosBaseUrl = server.baseUrl() + "/googlephotos/"
        GooglePhotosClient.instance.tokenBaseUrl = server.baseUrl() + "/google/"
        DriveClient.getInstance().rootUrl = server.baseUrl() + "/drive/"
        GalleryConfig.googleConfig = GalleryConfig.GoogleConfig("easytiles-web", "secret")
    }

    /** Google's sign-in screen answers with the account and a server auth code for it. */
    private fun signInWithGoogle() {
        clickText("Sign in with Google")
        // The sign-in button must have started an activity for a result; that intent is answered
        // below.
        val started = shadowOf(screen).nextStartedActivityForResult
        // The account is built from JSON with an expiration 3600 s after now, the Drive read-only
        // scope, and the server auth code the app exchanges.
        val account = GoogleSignInAccount.zab(JSONObject().put("id", "g-pat").put("email", "pat@example.com").put("serverAuthCode", "google-code-pat")
            .put("expirationTime", (System.currentTimeMillis() / 1000 + 3600).toString()).put("obfuscatedIdentifier", "pat")
            .put("grantedScopes", JSONArray(listOf("https://www.googleapis.com/auth/drive.readonly"))).toString())
        // The result carries the account and a success status under the keys the sign-in result is
        // read from.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
    }

    /**
     * cloud is the name put in sourceNames; label is the text shown in the strip, which differs
     * from it for Google Photos, Google Drive and My Uploads.
     */
    private fun openPicker(cloud: String, label: String = cloud) {
        AppSession.getInstance().sourceNames = JSONArray(listOf("Local", cloud))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // show only records an activity start on the host; that intent is then built into the
        // picker screen.
        SelectPhotoLauncher.show(host, SelectPhotoMode.MODE_SELECTPHOTO_POP_NODUPLICATE, null, false, true, true, listener)
        val intent = shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        screen = controller.get() as FragmentActivity
        // The strip must have entries before a source can be chosen from it.
        waitFor { sourceStrip().isNotEmpty() }
        selectSource(label)
    }

    private fun selectSource(label: String) {
        // Clicks the strip child that holds a TextView with the label anywhere inside it.
        views().first { it.id == R.id.rv_gallery_source }.let { strip ->
            (strip as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
                .first { v -> views(v).any { it is TextView && it.text == label } }.performClick()
        }
    }

    /**
     * Names of the sources shown in the strip, in view order.
     */
    private fun sourceStrip() = views().filter { it.id == R.id.tv_source_name }.map { (it as TextView).text.toString() }

    /**
     * Waits for the text first, so a click never runs against a page that is still loading.
     */
    private fun clickText(text: String) {
        waitFor { texts().contains(text) }
        val view = views().first { it is TextView && it.isShown && it.text == text }
        // Climbs from the text to the first ancestor that has a click listener or sits directly in
        // a RecyclerView, whose click the list's adapter handles.
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() || (it.parent as? RecyclerView) != null }.performClick()
    }

    /**
     * Pairs each shown cell that has an iv_preview with the GalleryBean its adapter binds at that
     * position, across every BaseQuickAdapter list on screen.
     */
    private fun photoCells(): List<Pair<View, GalleryBean>> = views().filterIsInstance<RecyclerView>().filter { it.adapter is BaseQuickAdapter<*, *> }.flatMap { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View?>(R.id.iv_preview) != null && it.isShown }
            .map { it to (list.adapter as BaseQuickAdapter<*, *>).data[list.getChildAdapterPosition(it)] as GalleryBean }
    }

    /**
     * Text of every TextView that is shown, hidden ones left out.
     */
    private fun texts() = views().filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /**
     * Depth first from the window's decor view, each view listed before its children.
     */
    private fun views(root: View = screen.window.decorView): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Up to 300 rounds of 50 ms looper time and a 10 ms sleep. On timeout it reports the shown
     * texts, the paths the server received and the fragment tree three levels deep.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: " + texts() + server.received.map { it.path } + screen.supportFragmentManager.fragments.map { f -> f.javaClass.simpleName + f.childFragmentManager.fragments.map { c -> c.javaClass.simpleName + c.childFragmentManager.fragments.map { it.javaClass.simpleName } } })
    }
}
