/*
 * Loads remote albums and their photos from a paged web API and feeds them to a gallery receiver
 * that is held by weak reference. enumAlbums and enumPhotos first replay cached results. On a
 * cache miss they start an RxJava task that runs loadAlbums or loadPhotos on the io scheduler, and
 * the result is delivered on the main thread. Those loaders page through requestAlbumList or
 * requestAlbumInfo via getAlbums and getPhotos, and photos are also posted to the receiver one by
 * one as they are parsed. The album and photo tasks share one retry flag, so once a retry is used
 * neither task retries again.
 */
package com.zalrolix.fplib.workflow.selectphoto.jallator;

import android.app.Activity;
import android.text.TextUtils;

import api.ApiClientHolder;

import com.alnoro.jallator.AppContext;
import com.alnoro.jallator.info.AppInfo;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver;
import com.zalrolix.fplib.workflow.selectphoto.common.MimeTypeUtil;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Gets the receiver field, isReceiverExist and the isNoPNG and isNoHEIC filters from
 * BaseGalleryProvider.
 */
public class JallaTorGalleryProvider extends BaseGalleryProvider {
    /**
     * Upper bound on albums or photos collected in one load; paging stops once a load reaches it.
     */
    public static final int MAX_COUNT = 100000;
    /**
     * Number of items asked for per request; a page that comes back short ends the paging.
     */
    public static final int PAGE_SIZE = 1000;
    public static final int REQUEST_CODE_FP_LOGIN = 101;
    /**
     * Albums by id in server order. It is set only by a load that found at least one album, and
     * enumAlbums replays it.
     */
    private LinkedHashMap<String, Album> cachedAlbums;
    /**
     * Photos by album id, then by photo id. Each successful photo load replaces the whole map, so
     * it holds only the last album loaded.
     */
    private HashMap<String, LinkedHashMap<String, Photo>> cachedPhotos;
    /**
     * One-shot retry flag shared by both tasks; it is cleared when a retry is scheduled and
     * nothing here sets it back to true.
     */
    boolean retry = true;

    /**
     * The receiver is held weakly, so every callback checks isReceiverExist before calling it.
     */
    public JallaTorGalleryProvider(IGalleryReceiver receiver) {
        this.receiver = new WeakReference<>(receiver);
    }

    /**
     * Runs loadAlbums on the io scheduler, then on the main thread reports each album and calls
     * finishGotAlbum with a fresh root album.
     */
    private void fireGetAlbumTask(){
        Observable.just(true).map(new Function<Boolean, ArrayList<Album>>() {
            @Override
            public ArrayList<Album> apply(Boolean aBoolean) throws Throwable {
                //准备数据
                return loadAlbums();
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Album>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ArrayList<Album> albums) {
                        for (Album album : albums) {
                            notifyGotAlbum (album);
                        }

                        if (isReceiverExist()) {
                            receiver.get().finishGotAlbum (getRootAlbum ());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // While the retry is unused, enumAlbums is scheduled 200 ms later; with no
                        // cached albums it starts this task again.
                        if (retry) {
                            retry = false;
                            AppContext.getApplication().postDelayed(()->{
                                enumAlbums();
                            },200);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // Fetches one page of albums; albums already in the map are not added again
    private void getAlbums(ArrayList<Album> outputAlbums, LinkedHashMap<String, Album> albumsMap, int offset, int limit) {
        // Blocking request; a null body or a false result flag ends this page with nothing added.
        JSONObject object = requestAlbumList (String.valueOf (offset), String.valueOf (limit));
        if (object == null || !object.optBoolean ("result")) {
            return;
        }
        JSONArray array = object.optJSONArray ("albums");
        if (array == null) {
            return;
        }
        // An entry missing its id, name, count or cover size throws, and is logged and skipped
        // without stopping the rest of the page.
        for (int i = 0; i < array.length (); ++i) {
            try {
                JSONObject album = array.optJSONObject (i);
                if (album != null) {
                    String id = album.getString ("album_id");
                    Album found = albumsMap.get (id);
                    if (found == null) {
                        found = new Album ();
                        found.from = Source.JallaTor;
                        found.id = id;
                        found.name = album.getString ("name");
                        found.count = album.getInt ("count");
                        // The cover's small size url serves as both the path and the thumbnail.
                        found.thumbPath = found.path = album.getJSONObject ("cover").getJSONObject ("sizes").getJSONObject ("s").getString ("url");
                        albumsMap.put (id, found);
                        outputAlbums.add (found);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace ();
            }
        }
    }

    /** Returns how many photos the page held, those the format filters skip included. */
    private int getPhotos(Album album, ArrayList<Photo> outputPhotos, String albumId, int offset, int limit) {
        // Asks for the page with type "0". A null body or false result returns 0, which ends
        // paging in loadPhotos.
        JSONObject object = requestAlbumInfo(albumId, "0",String.valueOf(offset),String.valueOf(limit));
        if(object==null || !object.optBoolean ( "result")){
            return 0;
        }
        JSONArray array = null;
        try {
            array = object.getJSONArray ("photos");
        } catch (Exception e) {
            // A response without a photos array reports a null photo to the receiver and counts as
            // an empty page.
            notifyGetPhoto(album,null);
            return 0;
        }
        // A missing key on any photo throws to the outer catch, which drops the rest of this page
        // while the full page length is still returned.
        try {
            for(int i=0;i<array.length ();i++){
                JSONObject photo = array.getJSONObject(i);
                String id = photo.getString("id");
                Photo found = new Photo ();
                found.from = Source.JallaTor;
                found.id = id;

                // mimeType stays unset when photo_fmt is absent, and then neither format filter
                // can skip the photo.
                if (photo.has("photo_fmt"))
                    found.mimeType = MimeTypeUtil.getMimeType(photo.getString ("photo_fmt"));
                found.path = photo.getString ("url");
                // Skipped photos still count in the returned page length, so filtering does not
                // end paging early.
                if (isNoPNG () && found.mimeType != null && found.mimeType.toLowerCase ().contains ("png")) {
                    continue;
                }
                if (isNoHEIC () && found.mimeType != null && (found.mimeType.toLowerCase ().contains ("heic") || found.mimeType.toLowerCase ().contains ("heif"))) {
                    continue;
                }
                // The s size gives the thumbnail and the ms size gives the lower-resolution image.
                found.thumbPath = photo.getJSONObject ("sizes").getJSONObject ("s").getString ("url");
                found.lowResPath = photo.getJSONObject ("sizes").getJSONObject ("ms").getString ("url");
                found.height = photo.getInt ("height");
                found.width = photo.getInt ("width");
                String date = photo.optString ("date");
                if (!TextUtils.isEmpty (date)) {
                    try {
                        // The format is chosen by the date's shape: a dash plus T uses the
                        // T-separated pattern, a dash alone uses the space-separated pattern, and
                        // no dash uses the colon-separated date pattern.
                        SimpleDateFormat formatter = date.contains ("-") ? date.contains ("T") ? new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault ()) : new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault ()) : new SimpleDateFormat ("yyyy:MM:dd HH:mm:ss", Locale.getDefault ());
                        Date takenDate = formatter.parse (date);
                        if (takenDate != null) {
                            // Both taken time and timestamp get the parsed epoch milliseconds. An
                            // unparseable date is logged and leaves them unset.
                            found.takenTime = found.timestamp = takenDate.getTime ();
                        }
                    } catch (Exception e) {
                        e.printStackTrace ();
                    }
                }
                // Each kept photo is collected for the cache and also posted to the receiver at
                // once.
                outputPhotos.add(found);
                notifyGetPhoto(album,found);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the raw array length even when the loop stopped early.
        return array.length();
    }

    /**
     * Loads the album's photos on the io scheduler and finishes the album on the main thread; a
     * null album does nothing.
     */
    final void fireGetPhotosTask(Album album) {
        if (album == null) {
            return;
        }
        Observable.just(album).map(new Function<Album, ArrayList<Photo>>() {
            @Override
            public ArrayList<Photo> apply(Album album) throws Throwable {
                return loadPhotos(album);
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Photo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ArrayList<Photo> photos) {
                        // While retry is unused, an empty result triggers one reload after 200 ms.
                        // Otherwise the album is finished, even when it is empty.
                        if (photos.size () > 0 || !retry) {
                            if (isReceiverExist()) {
                                receiver.get().finishGotAlbum(album);
                            }
                        } else {
                            retry = false;
                            AppContext.getApplication().postDelayed(() -> {
                                fireGetPhotosTask(album);
                            }, 200);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failure gets the same single delayed reload, and after that nothing is
                        // reported.
                        if (retry) {
                            retry = false;
                            AppContext.getApplication().postDelayed(() -> {
                                fireGetPhotosTask(album);
                            }, 200);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public boolean didLogin(){
        return AppInfo.hasLogin();
    }

    @Override
    public boolean enumAlbums(){
        // 一级相册
        if (cachedAlbums != null && cachedAlbums.size()>0){

            for (String k:cachedAlbums.keySet()){
                if (isReceiverExist()){
                    receiver.get().gotAlbum(cachedAlbums.get(k));
                }

            }
            if (isReceiverExist()){
                receiver.get().finishGotAlbum(getRootAlbum());
            }
            return true;
        }else {
            fireGetAlbumTask();
            return false;
        }
        //无 就去获取
    }

    @Override
    public boolean enumPhotos(Album album, boolean isForgeRefresh){
        // The root album holds no photos, so the albums are listed instead.
        if (isRootAlbum(album)) {
            enumAlbums ();
            return false;
        }

        // The cache is used only when isForgeRefresh is false and this album's id is the one
        // cached.
        if (!isForgeRefresh&& cachedPhotos!=null && cachedPhotos.containsKey(album.id) ){
            for (String k:cachedPhotos.get(album.id).keySet()){
                if (isReceiverExist()){
                    receiver.get().gotPhoto(album,cachedPhotos.get(album.id).get(k));
                }
            }
            if (isReceiverExist()){
                receiver.get().finishGotAlbum(album);
            }
            return true;

        }else {
            // The grid is refreshed before loading starts. Photos then arrive asynchronously and
            // false is returned.
            if(isReceiverExist()){
                receiver.get().refreshGrid();
            }

            fireGetPhotosTask(album);
            return false;
        }
    }

    @Override
    public void pageFinished(String loginURL) {

    }

    @Override
    public boolean enumAlbumsWithoutNotification(){
        return false;
    }

    @Override
    public Album getRootAlbum(){
        // Builds a new Album on each call, with id "root" and no other fields set.
        Album root = new Album ();
        root.id =  "root";
        return root;
    }

    @Override
    public String getLoginURL() {
        return null;
    }

    public void login(Activity activity, Source from) {

    }

    /**
     * Blocks on call.execute, so it must run off the main thread, as the io tasks here do. An
     * IOException or an unsuccessful response yields null.
     */
    public JSONObject requestAlbumInfo(String id, String type, String offset, String limit){
        try {
            Call<JSONObject> call = ApiClientHolder.getService (FPApiStores.class).getAlbumInfo (id, type, offset, limit);
            if (call != null) {
                Response<JSONObject> response = call.execute ();
                return response.body ();
            }
        }catch (IOException e) {
            e.printStackTrace ();
        }
        return null;
    }

    /**
     * Same blocking pattern as requestAlbumInfo, for one page of the album list.
     */
    public JSONObject requestAlbumList(String offset, String limit){
        try {
            Call<JSONObject> call = ApiClientHolder.getService (FPApiStores.class).getAlbumList (offset, limit);
            if (call != null) {
                Response<JSONObject> response = call.execute ();
                return response.body ();
            }
        } catch (IOException e) {
            e.printStackTrace ();
        }
        return null;
    }

    /**
     * Calls the receiver on the caller's thread, while the notifyGet variants post the call
     * through the application object.
     */
    private void notifyGotAlbum(Album album){
        if (isReceiverExist()){
            receiver.get().gotAlbum(album);
        }
    }

    private void notifyGotPhoto(Album album, Photo photo) {
        if (isReceiverExist()){
            receiver.get().gotPhoto(album,photo);
        }
    }

    private void notifyGetAlbum(Album album){
        AppContext.getApplication().post(() -> notifyGotAlbum(album));
    }

    private void notifyGetPhoto(Album album, Photo photo){
        AppContext.getApplication().post(() -> notifyGotPhoto(album, photo));
    }

    /**
     * Pages until a page adds fewer new albums than requested. For example, 1000 new albums at
     * offset 0 make the size 1000, which is not below 1000, so it continues. 400 more at offset
     * 1000 make the size 1400, which is below 2000, so it stops.
     */
    private ArrayList<Album> loadAlbums(){
        LinkedHashMap<String, Album> albumsMap = new LinkedHashMap<> ();
        ArrayList<Album> albums = new ArrayList<> ();
        for (int offset = 0; ; offset += JallaTorGalleryProvider.PAGE_SIZE) {
            getAlbums (albums, albumsMap, offset, JallaTorGalleryProvider.PAGE_SIZE);
            if (albumsMap.size () < offset + JallaTorGalleryProvider.PAGE_SIZE || albumsMap.size () >= JallaTorGalleryProvider.MAX_COUNT) {
                break;
            }
        }
        // An empty result sends a null album to the receiver and leaves any earlier cache in
        // place.
        if(albumsMap.size ()<=0){
            notifyGetAlbum(null);
        }else {
            cachedAlbums = albumsMap;
        }
        return albums;
    }

    private ArrayList<Photo> loadPhotos(Album album){
        String albumId = album.id;
        ArrayList<Photo> photos = new ArrayList<> ();
        // An album without an id reports a null photo and returns an empty list, without any
        // request.
        if (albumId == null || albumId.length()==0){
            notifyGetPhoto(album,null);
            return photos;
        }

        // For example, with album.count 2500 and no filtering, the pages at offsets 0 and 1000
        // give 2000 photos, and the page at 2000 returning 500 ends the loop at 2500.
        for (int offset=0;;offset+=PAGE_SIZE){
            int fetched = getPhotos(album,photos,albumId,offset,PAGE_SIZE);
            // Paging stops on a short page (counted before the PNG/HEIC filters), at the album's
            // count, or at MAX_COUNT.
            if (fetched<PAGE_SIZE || photos.size ()>=album.count|| photos.size () >= JallaTorGalleryProvider.MAX_COUNT ) {
                break;
            }
        }

        if (photos.size ()<=0){
            notifyGetPhoto(album, null);
            return photos;
        }else {
            // Replacing the map drops photos cached for any other album.
            cachedPhotos = new HashMap<> ();
            LinkedHashMap<String,Photo> found = new LinkedHashMap<> ();
            for (int i=0; i<photos.size (); i++) {
                // Keys by photo id, so a repeated id keeps only its last photo, in the slot of its
                // first appearance.
                found.put (photos.get (i).id, photos.get (i));
            }
            if(photos.size ()>0){
                // Always true here, since the empty case returned above.
                album._hasPhotos = true;
            }
            cachedPhotos.put(album.id, found);
        }
        return photos;
    }

}
