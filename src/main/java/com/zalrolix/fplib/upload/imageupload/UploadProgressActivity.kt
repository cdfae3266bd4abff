/*
 * Shows the upload progress of the photos held in DownloadTaskManager.uploadPhotos, and closes
 * once every tracked photo reaches 100. refreshUploadList builds a TaskManager query from the task
 * ids of the non-placeholder photos. tasksObserver watches that LiveData with observeForever,
 * copies each task's progress into the shared UploadPhoto objects, re-sorts them, and refreshes
 * both the menu and the adapter. From onStart to onStop a NetworkMonitor callback cancels waiting
 * and running uploads whenever no network is available. The adapter lists pending photos, then a
 * single head row, then completed photos; failed rows offer delete or retry, and a menu item
 * retries every failed upload.
 */
package com.zalrolix.fplib.upload.imageupload

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.recyclerview.widget.RecyclerView
import com.alnoro.wrenda.commonlibrary.base.BaseActivity
import com.alnoro.wrenda.commonlibrary.tools.network.NetworkUtils
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import bd.NetworkMonitor
import dd.DownloadTaskManager
import dd.UploadPhoto
import com.alnoro.jallator.AppContext
import nj.UploadTask
import oj.TaskManager
import com.alnoro.wrenda.commonlibrary.model.AppName
import com.alnoro.wrenda.commonlibrary.tools.Logger
import uj.RetryAllTask
import uj.RetryManualTask
import files.StorageUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import b0.UploadStatusMapper
import nj.TaskQuery
import java.util.ArrayList

class UploadProgressActivity : BaseActivity(), NetworkMonitor.Listener {
  /**
   * Null when there is nothing to track. It is observed forever rather than per lifecycle, so
   * every path that replaces it or leaves the screen must first remove tasksObserver.
   */
  private var uploadTasksLiveData: LiveData<List<UploadTask>>? = null
  private var adapter: UploadAdapter = UploadAdapter()
  /**
   * This is the snapshot that the adapter, the retry-all action and the cancellation read. Each
   * emission replaces it, and it holds only photos whose task id appeared in that emission.
   */
  private var uploadPhotos: java.util.ArrayList<UploadPhoto> = java.util.ArrayList()
  private val tasksObserver = Observer<List<UploadTask>> { tasks ->
    // The tracked photos take their task's progress and are listed failed, uploading, waiting,
    // completed; the screen closes once all are uploaded.
    val photos = ArrayList<UploadPhoto>()
    for (task in tasks) {
      // A task with no matching photo is skipped. The progress is written into the shared
      // UploadPhoto object itself, so the same object inside DownloadTaskManager.uploadPhotos
      // changes too.
      val photo = DownloadTaskManager.uploadPhotos.firstOrNull { it.taskId == task.taskId } ?: continue
      photo.currentProgress = task.progress
      photos.add(photo)
    }
    // sortBy is stable, so photos in the same state keep the order in which their tasks arrived.
    photos.sortBy { getStateOrder(it.currentProgress) }
    uploadPhotos = photos
    retryAllEnabled = photos.any { it.currentProgress < 0 }
    // This makes onCreateOptionsMenu run again, so the Retry All item follows the new
    // retryAllEnabled value.
    invalidateOptionsMenu()
    adapter.notifyDataSetChanged()
    // The isNotEmpty guard is needed because all() is true on an empty list. Without it, an
    // emission that matched no photo would close the screen.
    if (photos.isNotEmpty() && photos.all { it.currentProgress == 100 }) {
      DownloadTaskManager.imageUploadDoneListener?.allUploaded()
      finish()
    }
  }

  private val finishedPhotos: java.util.ArrayList<UploadPhoto>
  private val displayOptions: DisplayImageOptions
  private var retryAllEnabled = false

  /**
   * finishedPhotos keeps only the placeholder photos present when the activity is constructed.
   * displayOptions, used for non-local sources, caches in memory and on disk, downsamples by
   * powers of two and honours EXIF orientation.
   */
  init {
    val activePhotosList = ArrayList<UploadPhoto>()
    for (photo in DownloadTaskManager.uploadPhotos) {
      if (photo.isPlaceHolder) {
        activePhotosList.add(photo)
      }
    }
    this.finishedPhotos = activePhotosList

    val builder = DisplayImageOptions.Builder()
    builder.resetViewBeforeLoading(true)
    builder.cacheInMemory(true)
    builder.cacheOnDisk(true)
    builder.considerExifParams(true)
    builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
    builder.bitmapConfig(Bitmap.Config.ARGB_8888)
    displayOptions = builder.build()
  }

  /**
   * Same settings as displayOptions except the disk cache is off and the downloader gets the
   * category. A null category becomes 0.
   */
  private fun getOptionsLocal(categoryId: Long?): DisplayImageOptions {
    val builder = DisplayImageOptions.Builder()
    builder.resetViewBeforeLoading(true)
    builder.cacheInMemory(true)
    builder.cacheOnDisk(false)
    builder.considerExifParams(true)
    builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
    builder.extraForDownloader(categoryId ?: 0L)
    builder.bitmapConfig(Bitmap.Config.ARGB_8888)
    return builder.build()
  }

  // Sort order by progress: failed, uploading, waiting, completed
  fun getStateOrder(progress: Int): Int {
    if (progress >= 0) {
      if (progress == 0) {
        return 2
      }
      if (progress in 1..99) {
        return 1
      }
      if (progress >= 100) {
        return 3
      }
    }
    return 0
  }

  internal val networkMonitor = NetworkMonitor()

  /**
   * If the device is offline at start, pending uploads are cancelled before the network callback
   * is registered and the listener is attached.
   */
  override fun onStart() {
    super.onStart()
    if (!NetworkUtils.isNetworkAvailable(this)) {
      cancelUnfinishedUploads()
    }
    (getSystemService("connectivity") as ConnectivityManager)
      .registerNetworkCallback(networkMonitor.networkRequest, networkMonitor)
    networkMonitor.listener = this
  }

  /**
   * This pairs with the registration in onStart. Clearing the listener stops callbacks from
   * reaching an activity that is no longer visible.
   */
  override fun onStop() {
    super.onStop()
    (getSystemService("connectivity") as ConnectivityManager)
      .unregisterNetworkCallback(networkMonitor)
    networkMonitor.listener = null
  }

  /**
   * Losing one network does not mean none is left, so availability is checked again before
   * anything is cancelled.
   */
  override fun onConnectivityLost() {
    if (!NetworkUtils.isNetworkAvailable(this)) {
      cancelUnfinishedUploads()
    }
  }

  override fun onUploadsChanged() { }

  /**
   * The range 0..99 covers waiting and uploading photos. Failed (negative) and completed (100)
   * photos are left alone. For example, progresses -1, 0, 40 and 100 cancel only the tasks at 0
   * and 40.
   */
  private fun cancelUnfinishedUploads() {
    if (uploadPhotos.isNotEmpty()) {
      val cancelList = uploadPhotos.filter { (it.currentProgress in 0..99) }
      val cancelIds = ArrayList<String>(cancelList.size).apply {
        cancelList.forEach { add(it.taskId) }
      }
      Logger.d("UploadProgressActivity", " cancel ids size = " .plus(cancelIds.size))
      if (cancelIds.isNotEmpty()) {
        TaskManager.getInstance(this).cancelManuallyAllKeepUnderlyingFile(cancelIds, false)
      }
    }
  }

  /**
   * Two cases end the screen at once: no photos at all, or only placeholders. Both report
   * allUploaded. Otherwise, repeated equal task lists are dropped before UploadStatusMapper is
   * applied.
   */
  private fun refreshUploadList() {
    if (uploadTasksLiveData != null) {
      uploadTasksLiveData!!.removeObserver(tasksObserver)
    }
    val photos = DownloadTaskManager.uploadPhotos
    // have to have some photos
    uploadTasksLiveData = if (photos.isEmpty()) null else {
      val waitingPhotos = photos.filterNot { it.isPlaceHolder }
      val taskIds = ArrayList<String>(waitingPhotos.size).apply {
        waitingPhotos.forEach { add(it.taskId) }
      }
      if (taskIds.isEmpty()) null else {
        val query = TaskQuery.Builder().apply { this.taskIds.addAll(taskIds) }.build()

        val origData = TaskManager.getInstance(this).getTasks(query)
        origData.distinctUntilChanged().map(UploadStatusMapper())
      }
    }
    if (uploadTasksLiveData == null) {
      DownloadTaskManager.imageUploadDoneListener?.allUploaded()
      finish()
    } else {
      // The observer is not bound to the lifecycle, so it is removed in onBackPressed, in
      // onDestroy and before each rebuild.
      uploadTasksLiveData!!.observeForever(tasksObserver)
    }
  }

  private fun refreshListAfterDelete() {
    if (uploadTasksLiveData != null) {
      uploadTasksLiveData!!.removeObserver(tasksObserver)
    }
    refreshUploadList()
  }

  /**
   * After removing the observer, the listener is told to keep the in-flight uploads running rather
   * than treat the screen as done.
   */
  override fun onBackPressed() {
    super.onBackPressed()
    if (uploadTasksLiveData != null) {
      uploadTasksLiveData!!.removeObserver(tasksObserver)
    }
    DownloadTaskManager.imageUploadDoneListener?.stayInflightUploads()
  }

  override fun release() {}

  override fun onDestroy() {
    super.onDestroy()
    if (uploadTasksLiveData != null) {
      uploadTasksLiveData!!.removeObserver(tasksObserver)
    }
    // scan up to the first photo that is not a placeholder
    for (p in uploadPhotos) {
      if (!p.isPlaceHolder) {
        break
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Logger.d("UploadProgressActivity", "onCreate")
    setContentView(R.layout.fplib_activity_upload)

    val lv = findViewById<RecyclerView>(R.id.listView_upload)
    lv?.adapter = adapter

    // The up arrow shown here leads through onSupportNavigateUp to onBackPressed, so both exits
    // remove the observer.
    val toolbar = findViewById<Toolbar>(R.id.home_subtitle)
    setSupportActionBar(toolbar)
    if (supportActionBar != null) {
      supportActionBar!!.setDisplayHomeAsUpEnabled(true)
      val title = AppContext.getString(R.string.activity_uploading)
      supportActionBar!!.title = title
    }

    val mFreeSpaceInfo = findViewById<TextView>(R.id.text_sd_unmounted)
    // This can finish the activity immediately when no task ids exist.
    refreshUploadList()
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_right_text_retryall, menu)
    // The item is shown only while the latest emission contained a failed photo.
    retryAllMenuItem = menu?.findItem(R.id.action_next)
    retryAllMenuItem?.isVisible = retryAllEnabled
    return true
  }

  private var retryAllMenuItem: MenuItem? = null

  override fun onSupportNavigateUp(): Boolean {
    onBackPressed()
    return true
  }

  /**
   * Every negative progress counts as failed, both -1 and lower. The ids are handed to the
   * TaskManager's task executor, and the item still falls through to super.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val id = item.itemId
    if (id == R.id.action_next) {
      val failedTaskIds = ArrayList<String>()
      for (photo in uploadPhotos) {
        if (photo.currentProgress < 0) {
          failedTaskIds.add(photo.taskId)
        }
      }
      val app = AppContext.getApplication()
      val taskManager = TaskManager.getInstance(app)
      taskManager.executors.taskExecutor().execute(RetryAllTask(taskManager, failedTaskIds))
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Rows come from uploadPhotos plus one head row that separates pending photos from completed
   * ones. The layout of each row depends on the sort done in tasksObserver.
   */
  private inner class UploadAdapter : RecyclerView.Adapter<UploadAdapter.ViewHolder>(),
    View.OnClickListener {
    val ITEM_TYPE = 1
    val HEAD_TYPE = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      val holder: ViewHolder
      if (viewType == ITEM_TYPE) {
        val uploadItem = LayoutInflater.from(parent.context)
          .inflate(R.layout.fplib_upload_item, parent, false)
        holder = ViewHolder(uploadItem)
      }
      else {
        val uploadItem = LayoutInflater.from(parent.context)
          .inflate(R.layout.fplib_upload_item_head, parent, false)
        holder = ViewHolder(uploadItem)
      }
      return holder
    }

    override fun getItemCount(): Int {
      // The extra row is the head. It exists even when nothing has completed, and in that case it
      // is the last row.
      return uploadPhotos.size + 1
    }

    override fun getItemViewType(position: Int): Int {
      // Completed photos sort last, so the head sits just before them. For example, 5 photos with
      // 2 completed put the head at position 3.
      if (position == (uploadPhotos.size - countCompleted())) {
        return HEAD_TYPE
      } else {
        return ITEM_TYPE
      }
    }

    override fun onBindViewHolder(vh: ViewHolder, position: Int) {
      if (getItemViewType(position) != ITEM_TYPE) {
        return
      }

      // Completed photos are listed below the head row, so their index is shifted by one
      val countCompleted = countCompleted()
      val t: UploadPhoto
      // Continuing the example, itemCount is 6, so positions 4 and 5 show photos 3 and 4, while
      // positions 0 to 2 map directly.
      val isFromBelow = (countCompleted != 0 && position >= this.itemCount - countCompleted)
      t = if (isFromBelow) {
        uploadPhotos[position - 1]
      } else {
        uploadPhotos[position]
      }

      // Bind the items
      if (t.currentProgress in 1..99) {
        vh.p_Bar?.visibility = View.VISIBLE
        vh.p_Bar?.setProgress(t.currentProgress)
        vh.statusText?.visibility = View.GONE
        vh.retryOrDeleteButton?.visibility = View.GONE
      } else {
        vh.p_Bar?.visibility = View.GONE
        vh.statusText?.visibility = View.VISIBLE
        if (t.currentProgress == 100) {
          vh.statusText?.text = AppContext.getString(R.string.str_upload_completed)
          vh.retryOrDeleteButton?.visibility = View.GONE
        } else if (t.currentProgress == 0) {
          vh.statusText?.text = AppContext.getString(R.string.str_waiting_to_upload)
          vh.retryOrDeleteButton?.visibility = View.GONE
        } else if (t.currentProgress < 0) {
          vh.statusText?.text = AppContext.getString(R.string.TXT_UPLOADING_STATUS_FAILED)
          if (t.currentProgress < -1) {
            vh.retryOrDeleteButton?.text = AppContext.getString(R.string.strDelete)
            vh.retryOrDeleteButton?.visibility = View.VISIBLE
            vh.retryOrDeleteButton?.tag = t
            vh.retryOrDeleteButton?.setOnClickListener(this)
          } else {
            vh.retryOrDeleteButton?.setText(R.string.strRetry)
            vh.retryOrDeleteButton?.visibility = View.GONE
          }
        }
      }
      vh.thumbImg?.scaleType = ImageView.ScaleType.CENTER_CROP

      // The cache path is rebuilt on every bind from the app cache directory and the photoID.
      if (t.photoSource == Source.GoogleDrive) {
        t.cachePath =
          StorageUtils.getCachePath(AppContext.getApplication()) + "/source-gd-" + t.photoID
      }

      // A non-empty displayName is preferred over filePath as the image URI.
      val path = if (TextUtils.isEmpty(t.displayName)) t.filePath else t.displayName

      // Local photos use getOptionsLocal, which skips the disk cache and passes the category to
      // the downloader.
      ImageLoader.getInstance().displayImage(
        path, vh.thumbImg,
        if (t.photoSource == Source.Local) getOptionsLocal(
          t.categoryId
        ) else displayOptions
      )
    }

    /**
     * The first shared photo with the same photoID is removed before the listener runs. The
     * listener is chosen by whether category is "normal". A null result, which happens when no
     * listener is set, is handled like false: the list is rebuilt from the shared list, which no
     * longer holds the photo.
     */
    override fun onClick(view: View?) {
      // Delete the failed photo, or retry it when its progress is -1
      val photo = view?.tag as UploadPhoto
      if (photo.currentProgress != -1) {
        for (p in DownloadTaskManager.uploadPhotos) {
          if (p.photoID == photo.photoID) {
            DownloadTaskManager.uploadPhotos.remove(p)
            break
          }
        }
        Logger.d("ImageUploadManager", "delete failed photo ".plus(photo.taskId))
        val success: Boolean? = if (photo.category == "normal") {
          DownloadTaskManager.imageUploadNoramlListener?.imageUploadDeleteFailed(
            photo,
            this@UploadProgressActivity
          )
        } else {
          DownloadTaskManager.imageUploadMydealsListener?.imageUploadDeleteFailed(
            photo,
            this@UploadProgressActivity
          )
        }
        if (success == true) {
          // In this case the dialog cannot be cancelled, so the screen closes only through OK.
          if (AppContext.getAppName() == AppName.PhotoBooks && photo.category == "normal") {
            val builder = AlertDialog.Builder(this@UploadProgressActivity)

            builder.setTitle(R.string.DLG_TITLE_UPLOADDELETE)
            builder.setMessage(R.string.DLG_TXT_UPLOADDELETE)
            builder.setCancelable(false)
            builder.setPositiveButton(
              R.string.ok,
              { _, _ -> this@UploadProgressActivity.finish() }
            )
            val dialog = builder.create()
            dialog.show()
          } else {
            this@UploadProgressActivity.finish()
          }
        } else {
          refreshListAfterDelete()
        }
      } else {
        // A progress of -1 retries this single task instead of deleting it.
        val taskId = photo.taskId
        val app = AppContext.getApplication()
        val taskManager = TaskManager.getInstance(app)
        taskManager.executors.taskExecutor().execute(RetryManualTask(taskManager, taskId))
      }
    }

    /**
     * Each view is nullable because findViewById returns null when the inflated layout lacks that
     * id. Head rows are never bound, since onBindViewHolder returns early for them.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      val thumbImg: ImageView? = itemView.findViewById(R.id.upload_list_item_thumbnail)
      val p_Bar: ProgressBar? = itemView.findViewById(R.id.upload_list_item_progressbar)
      val statusText: TextView? = itemView.findViewById(R.id.status_txt)
      val retryOrDeleteButton: Button? = itemView.findViewById(R.id.btn_retry_delete)
    }

    /**
     * Only progress exactly 100 is counted. getItemViewType and onBindViewHolder call this for
     * every row, so the whole list is filtered again each time.
     */
    fun countCompleted(): Int {
      return uploadPhotos.filter { (it.currentProgress == 100) }.size
    }
  }
}
