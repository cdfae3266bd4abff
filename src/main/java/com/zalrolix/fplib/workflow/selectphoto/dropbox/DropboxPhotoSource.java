/*
 * Lists a Dropbox account's folders and image files as albums and photos for the photo picker,
 * caches them per album and reports them to a weakly held listener. getPhotos first replays cached
 * sub-albums and photos. On a cache miss or a refetch it marks the album id as loading and runs an
 * AlbumLoadTask on a shared thread pool. The task lists the folder, recursively when listAll is
 * set, and follows the cursor page by page. It converts each page with parseEntries, publishes
 * entries one at a time to the UI thread, queues thumbnails in ThumbnailPreloader and rewrites the
 * album's cache after every page. Sign-in state is the ACCESS_SECRET entry in the "prefs"
 * preferences plus the static loggedIn flag and ClientHolder client, so it is shared by all
 * instances.
 */
package com.zalrolix.fplib.workflow.selectphoto.dropbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserListFolderBuilder;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.alnoro.jallator.AppContext;
import com.alnoro.jallator.info.AppInfo;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.zalrolix.fplib.FPLibApp;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.PhotoSource;
import com.zalrolix.fplib.workflow.selectphoto.common.PhotoSourceListener;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import td.DropboxSource;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DropboxPhotoSource extends PhotoSource {

    public static int sLastMode = -1;
    public Context context;


    /**
     * Chooses the mode: true lists the whole folder tree into listAllPhotoCache and tags items
     * DropboxListAll, false lists a single folder into photoCache and also records sub-albums.
     * getPhotos passes this value as the task's recursive flag.
     */
    public boolean listAll = true;

    /**
     * The instance's default toString, so log lines from different sources can be told apart.
     */
    private final String logTag = this.toString();

    /**
     * One pool for all instances. executeTask creates it lazily and release shuts it down and
     * nulls it, so the next load builds a fresh pool.
     */
    private static ExecutorService executor;

    /**
     * Static, so each new instance overwrites it from the app config; toggleLogin passes it to the
     * OAuth flow.
     */
    private static String appKey;

    /**
     * Separate from the stored token: isSignedIn reads the token, while toggleLogin uses this flag
     * to choose between logging out and starting authentication.
     */
    private static boolean loggedIn = false;

    /**
     * Loads one album off the UI thread. The recursive flag picks the listing call and the cache
     * written, and listener callbacks run on the UI thread through onProgressUpdate and
     * onPostExecute.
     */
    private class AlbumLoadTask extends AsyncTask<Album, Photo, ArrayList<Photo>> {

        private boolean recursive = false;
        private Album album;
        public AlbumLoadTask(Album album, boolean recursive) {
            this.album = album;
            this.recursive = recursive;
        }

        @Override
        protected void onProgressUpdate(Photo... values) {
            notifyPhotoLoaded(values);
        }

        /**
         * publishProgress is always called with a single item, so only the first element is used.
         * Sub-albums come through here too, as Album values stored in Photo variables. The last
         * argument is 0 for a recursive load and 1 for a single folder.
         */
        protected void notifyPhotoLoaded(Photo... as) {
            if (hasListener()) {
                if (recursive)
                    listenerRef.get().onPhotoLoaded(album, as[0], 0);
                else {
                    listenerRef.get().onPhotoLoaded(album, as[0], 1);
                }
            }
        }

        /**
         * A null result means loadPhotos caught an exception, so the listener gets onLoadFailed.
         * An empty list still counts as a finished album. Exceptions thrown by the listener are
         * printed and swallowed.
         */
        protected void notifyLoadFinished(ArrayList<Photo> result) {
            if (!hasListener()) return;
            try {
                if (result == null)
                    listenerRef.get().onLoadFailed();
                else
                   listenerRef.get().onAlbumLoaded(album);
                super.onPostExecute(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Photo> doInBackground(Album... albums) {
            return loadPhotos(albums);
        }

        @Override
        protected void onPostExecute(ArrayList<Photo> result) {
            notifyLoadFinished(result);
        }

        /**
         * Returns the photos found, an empty list when nothing was found, a list holding one blank
         * Photo when a single-folder page held only sub-albums, or null on any exception. The
         * listing path and _hasPhotos use the task's album field, while ids, caches and count use
         * albums[0]; getPhotos passes the same album as both.
         */
        protected ArrayList<Photo> loadPhotos(Album... albums) {
            ArrayList<Photo> photoList = new ArrayList<Photo>();
            Boolean hasError = false;
            Album targetAlbum = albums[0];

            try {

                if (!recursive) {
                    // getPhotos marks the album as loading before starting the task; a single-folder
                    // load also marks it here if not yet marked. getPhotos uses this list to
                    // avoid a second task for the same album and to serve the partial cache
                    // meanwhile. Every exit path below removes the id again.
                    synchronized (DropboxPhotoSource.this) {
                        if (!loadingAlbumIds.contains(targetAlbum.id))
                            loadingAlbumIds.add(targetAlbum.id);
                    }
                }
                DbxClientV2 client = null;
                ListFolderResult result = null;
                List<JSONObject> allEntriesToParse = new ArrayList<JSONObject>();
                List<Album> albums_fetched = new ArrayList<>();
                final LinkedHashMap<String, Photo> mapFetched = new LinkedHashMap<String,Photo>();

                // Without a stored token nothing is listed, result stays null, the paging loop is
                // skipped and an empty list is returned.
                if (!TextUtils.isEmpty(getAccessSecret())) {
                    // Initialize and fetch list entry
                    client = getDropboxClient();
                    try {

                        if (recursive) {
                            // Media info is requested so parseEntries can prefer the capture time,
                            // and deleted entries are left out.
                            DbxUserListFolderBuilder listFolderBuilder = client.files().listFolderBuilder(album.path);
                            listFolderBuilder.withRecursive(true).withIncludeMediaInfo(true).withIncludeDeleted(false).withIncludeHasExplicitSharedMembers(false);
                            result = listFolderBuilder.start();
                        } else {
                            result = client.files().listFolder(album.path);
                        }

                        List<Metadata> list = result.getEntries();
                        for (int i = 0; i < list.size(); i++) {
                            Metadata m = list.get(i);
                            // Each SDK Metadata is turned into JSON text and parsed again, so
                            // parseEntries reads every field by name with optString.
                            JSONObject json = new JSONObject(m.toStringMultiline());
                            allEntriesToParse.add(json);
                        }
                        // update album list and photo list
                        parseEntries(allEntriesToParse, targetAlbum, recursive, client, photoList, albums_fetched);
                        // In single-folder mode the page's sub-albums are published before its
                        // photos.
                        if (!recursive)
                            for (int j = 0; j < albums_fetched.size(); j++) {
                                if (!recursive) {
                                    Photo p = albums_fetched.get(j);
                                    publishProgress(p);
                                }
                            }
                        // show first batch of photo and cache them
                        for (int i = 0; i < photoList.size(); i++) {
                            try {
                                mapFetched.put(photoList.get(i).id, photoList.get(i));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // The preloader is started once, after the first page's thumbnails are
                        // queued. Later pages only enqueue, and still-running workers pick those
                        // up.
                        for (int i = 0; i < photoList.size(); i++) {
                            ThumbnailPreloader.sharedController().enqueue(photoList.get(i).thumbPath);
                            publishProgress(photoList.get(i));
                        }
                        ThumbnailPreloader.sharedController().start();
                        if (photoList.size() > 0)
                            album._hasPhotos = true;

                        synchronized (DropboxPhotoSource.this) {
                            if (!recursive) {
                                // A copy is cached because mapFetched keeps changing while
                                // getPhotos reads the cache on the UI thread. count is the number
                                // of distinct ids so far: 3 photos on page one and 2 new ones on
                                // page two give 3, then 5.
                                photoCache.put(targetAlbum.id, new LinkedHashMap<String, Photo>(mapFetched));
                                targetAlbum.count = mapFetched.size();
                            } else {
                                listAllPhotoCache.put(targetAlbum.id, new LinkedHashMap<String, Photo>(mapFetched));
                                targetAlbum.count = mapFetched.size();
                            }
                        }

                    } catch (DbxException | JSONException e) {
                        e.printStackTrace();
                        throw e;
                    }
                } else
                    client = null;

                // process rest of pages if any
                while (result != null && result.getHasMore() && !Thread.currentThread().isInterrupted()) {
                    allEntriesToParse.clear();
                    albums_fetched.clear();

                    // Only the entries added by this page, from startIndex on, are queued and
                    // published again, while the map is refilled from the full list.
                    int startIndex = photoList.size();

                    // client is non-null here because result is only set in the branch that has a
                    // token.
                    result = client.files().listFolderContinue(result.getCursor());
                    List<Metadata> list = result.getEntries();
                    for (int i = 0; i < list.size(); i++) {
                        Metadata m = list.get(i);
                        JSONObject json = new JSONObject(m.toStringMultiline());
                        allEntriesToParse.add(json);
                    }

                    // update album list and photo list
                    parseEntries(allEntriesToParse, targetAlbum, recursive, client, photoList, albums_fetched);
                    // send to ui
                    if (!recursive) {
                        for (int j = 0; j < albums_fetched.size(); j++) {
                            if (!recursive) {
                                Photo p = albums_fetched.get(j);
                                publishProgress(p);
                            }
                        }
                    }
                    // show next batch of photo and cache them
                    for (int i = 0; i < photoList.size(); i++) {
                        try {
                            mapFetched.put(photoList.get(i).id, photoList.get(i));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    for (int i = startIndex; i < photoList.size(); i++) {
                        ThumbnailPreloader.sharedController().enqueue(photoList.get(i).thumbPath);
                        publishProgress(photoList.get(i));
                    }

                    if (photoList.size() > 0)
                        album._hasPhotos = true;
                    synchronized (DropboxPhotoSource.this) {
                        if (!recursive) {
                            photoCache.put(targetAlbum.id, new LinkedHashMap<String, Photo>(mapFetched));
                            targetAlbum.count = mapFetched.size();
                        } else {
                            listAllPhotoCache.put(targetAlbum.id, new LinkedHashMap<String, Photo>(mapFetched));
                            targetAlbum.count = mapFetched.size();
                        }
                    }
                }

                // albums_fetched is cleared at the start of every page, so this checks only the
                // last page's folders. With no photos it returns an empty list, which still ends
                // in onAlbumLoaded.
                if (photoList.size() == 0 && albums_fetched.size() == 0) {
                    synchronized (DropboxPhotoSource.this) { loadingAlbumIds.remove(targetAlbum.id); }
                    return new ArrayList<Photo>(); // we haven't got anything
                }

                // The loading mark is removed before returning, so getPhotos can start a new task
                // for this album later.
                synchronized (DropboxPhotoSource.this) { loadingAlbumIds.remove(targetAlbum.id); }
                if (photoList.size() == 0) {
                    if (photoList.size() == 0 && albums_fetched.size() > 0) {
                        if (!recursive) {
                            if (!recursive) {
                                // placeholder photo when only sub-albums were found
                                photoList.add(new Photo());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                synchronized (DropboxPhotoSource.this) { loadingAlbumIds.remove(targetAlbum.id); }
                return null;
            }
            return photoList;
        }
    }

    /**
     * The app key is stored statically, so every instance uses the one read last. The listener is
     * held through a WeakReference, so this source does not keep it alive.
     */
    public DropboxPhotoSource(PhotoSourceListener photoSourceListener) {
        appKey = FPLibApp.getInstance().getConfig().getDropboxAppKey();

        if (photoCache != null) {
            this.photoCache.clear();
        }

        if (loadingAlbumIds != null) {
            this.loadingAlbumIds.clear();
        }

        listenerRef = new WeakReference<>
                (photoSourceListener);

    }

    /**
     * Signed in means a non-empty token is stored; the loggedIn flag is not consulted.
     */
    @Override
    public boolean isSignedIn() {
        if (getSignStatus()) return true;
        return false;
    }

    // map id --> photos
    private HashMap<String, LinkedHashMap<String, Photo>> photoCache = new HashMap<String, LinkedHashMap<String, Photo>>();

    /**
     * Keyed by path_lower. Holds folders seen in single-folder listings and each listed parent
     * under its own path (the root under ""). getPhotos replays children from it and
     * getParentAlbum looks parents up in it.
     */
    private LinkedHashMap<String, Album> albumsByPath = new LinkedHashMap<String, Album>();

    /**
     * Recursive-mode results per album id, filled the same way as photoCache.
     */
    private HashMap<String, LinkedHashMap<String, Photo>> listAllPhotoCache = new HashMap<String, LinkedHashMap<String, Photo>>();

    /**
     * Ids of albums with a task in progress. getPhotos reads it under the instance monitor (the
     * method is synchronized), and the task locks DropboxPhotoSource.this before changing it.
     */
    private ArrayList<String> loadingAlbumIds = new ArrayList<String>();

    /**
     * Holds one client for the whole process; every instance and task shares it.
     */
    public static class ClientHolder {
        // For now, does not support for multiple account
        private static DbxClientV2 client;

        /**
         * Does nothing when a client exists, so a new token takes effect only after uninit.
         * Auto-retry allows up to three retries, and host and requestor come from DropboxSource.
         */
        public static void init(String accessToken) {
            if (client == null) {
                // The user agent carries the app version. Failed requests are retried
                // automatically up to three times.
                // The app's Dropbox API setting (host and requestor) is the Dropbox source's.
                DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(String.format("FPPB Android/%s", AppInfo.getVersionName())).withHttpRequestor(DropboxSource.getInstance().getRequestor()).withAutoRetryEnabled(3).build();

                client = new DbxClientV2(requestConfig, accessToken, DropboxSource.getInstance().getHost());
            }
        }

        /**
         * Builds the client lazily from the token stored in prefs when none exists yet.
         */
        public static DbxClientV2 getClient() {
            if (client == null) {
                Logger.e("DropBox", "Client not initialized.");
                init(FPLibApp.getInstance().getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("ACCESS_SECRET", null));
            }
            return client;
        }

        public static void uninit() {
            client = null;
        }
    }

    /**
     * When logged in, this logs out. Otherwise it starts the SDK OAuth flow, unless authInProgress
     * is already set, so a second call cannot open another flow. Errors are logged, and the return
     * value is always null.
     */
    @Override
    public String toggleLogin() {
        try {
            if (loggedIn) {
                logout();
            } else {
                if (!authInProgress) {
                    authInProgress = true;
                    Auth.startOAuth2Authentication(AppContext.getApplication(), appKey);
                }
            }
        } catch (Exception ex) {
            Logger.e(logTag, ex.toString());
        }
        return null;
    }

    public static boolean authInProgress = false;

    /**
     * true makes sure a client exists (init will not replace one). false drops the client, so the
     * next getClient rebuilds it from whatever token is stored then.
     */
    public static void setLoggedIn(boolean value) {
        loggedIn = value;

        if (loggedIn) {
            if (ClientHolder.getClient() != null) {
                SharedPreferences prefs = FPLibApp.getInstance().getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
                String dropboxAccessToken = prefs.getString("ACCESS_SECRET", null);
                ClientHolder.init(dropboxAccessToken);
            }
        } else {
            ClientHolder.uninit();
        }
    }

    /**
     * Clears every key in "prefs", not only the token. It then drops the client and the SDK's
     * stored auth result, so a later saveAccessToken cannot save the old token again.
     */
    private static void logout() {
        clearPrefs();
        setLoggedIn(false);
        authInProgress = false;
        AuthActivity.result = null;
    }

    public static boolean GetLoggedIn() {
        return loggedIn;
    }

    /**
     * Builds a new root on each call, with id "/" and an empty path; the empty path matches the
     * key the root is stored under in albumsByPath.
     */
    @Override
    public Album getRootAlbum() {
        Album root = new Album();
        root.name = "/";
        root.id = "/";
        if (listAll) {
            root.from = Source.DropboxListAll;
        } else {
            root.from = Source.Dropbox;
        }
        root.path = "";
        return root;
    }

    /**
     * Copies the token the SDK holds after the OAuth activity returns into prefs. An empty token
     * is ignored, and apply writes asynchronously. This does not set loggedIn.
     */
    public void saveAccessToken() {
        try {
            String token = Auth.getOAuth2Token();

            if (!TextUtils.isEmpty(token)) {
                SharedPreferences.Editor edit = FPLibApp.getInstance().getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
                edit.putString("ACCESS_SECRET", token);
                edit.apply();
            }
        } catch (Exception ex) {
            Logger.e(logTag, ex.toString());
        }
    }

    private static void clearPrefs() {
        SharedPreferences.Editor edit = FPLibApp.getInstance().getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.apply();
    }


    /**
     * Returns true when results were replayed from cache during this call. It returns false when
     * signed out, when there is no listener or album, or when a task was started or is already
     * running, in which case results arrive through the listener. For example, a first call for
     * "/" finds nothing cached, marks "/" as loading, starts a task and returns false; a later
     * call replays the cache and returns true.
     */
    @Override
    public synchronized boolean getPhotos(Album album, boolean refetch) {

        if (!isSignedIn())
            return false;

        if (!hasListener() || album == null)
            return false;

        boolean needStartTask = false;
        boolean empty = false;


        if (!refetch) {// try to get from cache

            // The album is still loading in single-folder mode: known children and whatever the
            // last finished page cached are replayed. If no page has finished yet, it returns
            // false without starting a second task.
            if (loadingAlbumIds.contains(album.id) && !listAll) {
                Logger.d(logTag, "searching ==" + album.path + "--" + listAll);

                if (albumsByPath != null) {

                    Iterator it = albumsByPath.keySet().iterator();

                    while (it.hasNext()) {

                        Album child = albumsByPath.get(it.next());

                        // Children match by parentID, ignoring case. A child with no parentID
                        // counts as a child of the root only when the requested album is "/".
                        if (child != null && child.parentID != null && child.parentID.compareToIgnoreCase(album.id) == 0) {

                            if (!listAll && hasListener())
                                listenerRef.get().onAlbumAdded(album, child);

                            if (!empty) {
                                empty = true;
                            }
                        } else if (child != null && child.parentID == null && child.id.compareToIgnoreCase("/") != 0 && album.id.compareToIgnoreCase("/") == 0) {
                            if (!listAll && hasListener())
                                listenerRef.get().onAlbumAdded(album, child);
                            if (!empty) {
                                empty = true;
                            }
                        }
                    }
                }

                if (photoCache != null && photoCache.containsKey(album.id)) {
                    ArrayList<Photo> photos = new ArrayList<Photo>();
                    Iterator it = photoCache.get(album.id).keySet().iterator();
                    while (it.hasNext()) {
                        if (hasListener())
                            listenerRef.get().onPhotoAdded(album, photoCache.get(album.id).get(it.next()));
                        if (!empty) {
                            empty = true;
                        }

                    }
                    // Set true when any sub-album or photo was replayed above.
                    album._hasPhotos = empty;
                    if (hasListener())
                        listenerRef.get().onAlbumLoaded(album);
                    return true;
                }
                return false;
            } else {
                // Children are replayed only when the album's own path is in albumsByPath, which
                // holds only once a single-folder listing of it has run. In listAll mode children
                // are not replayed, though the empty flag can still be set.
                if (albumsByPath != null) {
                    Iterator it = albumsByPath.keySet().iterator();
                    while (it.hasNext()) {
                        Album child = albumsByPath.get(it.next());
                        if (child != null && child.parentID != null && child.parentID.compareToIgnoreCase(album.id) == 0 && albumsByPath.containsKey(album.path)) {

                            if (listenerRef != null && !listAll) {

                                if (hasListener())
                                    listenerRef.get().onAlbumAdded(album, child);

                                if (!empty) {
                                    empty = true;

                                }
                            }

                        } else if (child != null && child.parentID == null && child.id.compareToIgnoreCase("/") != 0 && album.id.compareToIgnoreCase("/") == 0) {

                            if (listenerRef != null && !listAll)
                                if (hasListener())
                                    listenerRef.get().onAlbumAdded(album, child);
                            if (!empty) {
                                empty = true;
                            }
                        }
                    }
                }

                // A single-folder photo cache is replayed first. In listAll mode the recursive
                // cache is checked instead.
                if (photoCache != null && photoCache.containsKey(album.id) && !listAll) {
                    ArrayList<Photo> photos = new ArrayList<Photo>();
                    Iterator it = photoCache.get(album.id).keySet().iterator();
                    while (it.hasNext()) {
                        if (hasListener())
                            listenerRef.get().onPhotoAdded(album, photoCache.get(album.id).get(it.next()));

                        if (!empty) {
                            empty = true;
                        }
                    }
                    if (hasListener())
                        listenerRef.get().onAlbumLoaded(album);
                    Logger.d(logTag, "cache ==" + album.path + "--" + listAll);
                    return true;
                } else {
                    if (listAllPhotoCache != null && listAll && listAllPhotoCache.containsKey(album.id)) {
                        Logger.d(logTag, "list all from cache");
                        ArrayList<Photo> photos = new ArrayList<Photo>();
                        Iterator it = listAllPhotoCache.get(album.id).keySet().iterator();
                        while (it.hasNext()) {
                            if (hasListener())
                                listenerRef.get().onPhotoAdded(album, listAllPhotoCache.get(album.id).get(it.next()));

                            if (!empty) {
                                empty = true;
                            }
                        }
                        if (hasListener())
                            listenerRef.get().onAlbumLoaded(album);
                        return true;
                    }
                }
            }

            // No task starts when anything was replayed, even without a photo cache entry; a task
            // starts only when nothing was found.
            if (!empty) {
                needStartTask = true;
            }
        } else {
            needStartTask = true;
        }

        // The id is added before the task runs, so a repeated call sees it loading and does not
        // start a duplicate.
        if (needStartTask) {
            if (!loadingAlbumIds.contains(album.id)) {
                loadingAlbumIds.add(album.id);
                AlbumLoadTask task = new AlbumLoadTask(album, listAll);

                Logger.d(logTag, "start task of " + album.path + "mode=" + listAll);
                executeTask(task, album);
            }
            return false;
        }
        return true;
    }

    /**
     * Turns one page of entries into sub-albums and photos and appends them to the given lists,
     * skipping ones already present. In single-folder mode, folders and the parent are recorded in
     * albumsByPath under their path. A recursive listing records nothing there.
     */
    private synchronized void parseEntries(List<JSONObject> entries, Album parent, boolean recursively, DbxClientV2 client, ArrayList<Photo> photos, List<Album> albums) {

        for (int i = 0; i < entries.size(); i++) {
            JSONObject entry = entries.get(i);
            // ".tag" tells folders from files. The entry's name, held in type, is used for the
            // extension test.
            String tag = entry.optString(".tag");
            String type = entry.optString("name");

            if ("folder".equals(tag)) {
                Album album = new Album();

                if (recursively) {
                    album.from = Source.DropboxListAll;
                } else {
                    album.from = Source.Dropbox;
                }
                album.id = entry.optString("id");
                album.path = entry.optString("path_lower");
                album.thumbPath = album.path;
                album.name = entry.optString("name");
                if (albumsByPath == null) {
                    albumsByPath = new LinkedHashMap<String, Album>();
                }
                album.parentID = parent.id;
                // A folder already in albumsByPath is still added to this page's list, so it is
                // published again.
                if (!albumsByPath.containsKey(album.path)) {
                    if (!albums.contains(album))
                        albums.add(album);
                    if (!recursively)
                        albumsByPath.put(album.path, album);
                } else {
                    if (!albums.contains(album))
                        albums.add(album);
                }
            } else if ("file".equals(tag)) {
                // A case-insensitive suffix test without the dot: "IMG.JPG" lowers to "img.jpg"
                // and matches "jpg". Other file types are skipped.
                if (type.toLowerCase().endsWith("jpg") || type.toLowerCase().endsWith("jpeg") || type.toLowerCase().endsWith("png") || type.toLowerCase().endsWith("heic") || type.toLowerCase().endsWith("heif")) {
                    // photo
                    Photo photo = new Photo();
                    if (recursively) {
                        photo.from = Source.DropboxListAll;
                    } else {
                        photo.from = Source.Dropbox;
                    }
                    photo.id = entry.optString("id");
                    photo.name = entry.optString("name");
                    photo.size = entry.optString("size");

                    // Entry names contain no slash, so lastIndexOf gives -1 and the whole name is
                    // kept: "a.jpg" stays "a.jpg".
                    String fileName = photo.name.substring(photo.name.lastIndexOf("/") + 1);
                    // The revision is part of the key, so it changes when the file changes. For
                    // path_lower "/trip/a.jpg" and rev "r1" it yields
                    // dropboxthumbnail:\/trip/a.jpg/thumb-r1a.jpg (one backslash after the colon).
                    photo.thumbPath = "dropboxthumbnail:\\" + entry.optString("path_lower") + "/" + "thumb-" + entry.optString("rev") + fileName;

                    try {
                        if (client == null) {
                            client = getDropboxClient();
                        }
                        photo.path = "https://db.tt" + entry.optString("path_lower");
                        photo.lowResPath = photo.thumbPath;

                        // time_taken from media info, which only the recursive listing requests,
                        // wins over client_modified. It is parsed as UTC, and the pattern reads
                        // only the leading part, so a trailing zone letter is ignored. A missing
                        // field gives "", which throws ParseException and leaves timestamp unset;
                        // other exceptions reach the outer catch and the photo is skipped.
                        try {
                            String timeStampString = entry.optString("client_modified");
                            JSONObject mediaInfo = (JSONObject) entry.opt("media_info");
                            if (mediaInfo != null) {
                                if (mediaInfo.opt("metadata") != null) {
                                    JSONObject metaData = (JSONObject) mediaInfo.opt("metadata");
                                    if (metaData != null) {
                                        if (metaData.opt("time_taken") != null) {
                                            timeStampString = metaData.optString("time_taken");
                                        }
                                    }
                                }
                            }
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date = null;
                            date = formatter.parse(timeStampString);
                            photo.timestamp = date.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        photo.checkSum = entry.optString("content_hash");

                        if (!photos.contains(photo))
                            photos.add(photo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // Recording the listed parent under its path lets getPhotos' containsKey(album.path) check
        // pass later and lets getParentAlbum find it.
        if (albumsByPath == null) {
            albumsByPath = new LinkedHashMap<String, Album>();
        }
        if (!recursively)
            albumsByPath.put(parent.path, parent);
    }

    private DbxClientV2 getDropboxClient() {
        return ClientHolder.getClient();
    }

    @Override
    public void cancelLoad(String id) {
    }

    /**
     * Both the task pool and the preloader are shared, so this stops loads and thumbnail
     * preloading for every instance. shutdownNow interrupts running tasks, which end their paging
     * loops.
     */
    @Override
    public void release() {
        super.release();
        this.context = null;
        try {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            ThumbnailPreloader.sharedController().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cached pool grows as needed, so several album loads run in parallel. Exceptions from
     * executeOnExecutor, such as starting the same task twice, are printed and the task does not
     * run.
     */
    @SuppressLint("NewApi")
    private <T> void executeTask(AsyncTask<T, ?, ?> task, T... params) {
        try {
            if (DropboxPhotoSource.executor == null) {
                DropboxPhotoSource.executor = Executors.newCachedThreadPool();
            }
            task.executeOnExecutor(DropboxPhotoSource.executor, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when a non-empty token is stored in prefs.
     */
    public static boolean getSignStatus() {
        if (!TextUtils.isEmpty(FPLibApp.getInstance().getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("ACCESS_SECRET", null)))
            return true;
        return false;
    }

    private String getAccessSecret() {
        return FPLibApp.getInstance().getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("ACCESS_SECRET", null);
    }

    /**
     * Calls logout only when a token is stored, so signing out while signed out changes nothing.
     */
    public static void signout() {
        if (getSignStatus()) {
            logout();
        }
    }


    /**
     * The parent path is the text before the last slash: "/trip/day1" gives index 5 and "/trip".
     * "/trip" gives index 0, so the root is returned, either the stored one or a new one. An
     * unknown parent is rebuilt from the child's parentID and tagged Dropbox.
     */
    @Override
    public Album getParentAlbum(Album album) {
        int index = album.path.lastIndexOf("/");
        // if the parent is root
        if (index == 0) {
            if (albumsByPath != null) {
                Album parent = albumsByPath.get("");
                if (parent == null) {
                    parent = getRootAlbum();
                }
                return parent;
            }
        }
        String parentPath = album.path.substring(0, index);
        Album parent = null;
        parent = albumsByPath.get(parentPath);
        if (parent == null) {
            parent = new Album();
            parent.id = album.parentID;
            parent.name = parentPath;
            parent.path = parentPath;
            parent.from = Source.Dropbox;
        }
        return parent;
    }

    @Override
    public boolean isLocalSource() {
        return false;
    }
}
