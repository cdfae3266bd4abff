package lb;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.view.CALPageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the picture of a calendar's page in the cache the sister app's post-checkout offers read
 * (files/ptpcu, handed over by PTPCUCacheBroadcastReceiver), one file a calendar.
 */
public class SelectedPhotoManager implements CALPageView.PageLoadListener {
    private final CALCalendarProject project;
    private final Context context;

    public SelectedPhotoManager(CALCalendarProject project, Context context) {
        this.project = project;
        this.context = context.getApplicationContext();
    }

    @Override
    public void onPageLoaded(CALPageView pageView) {
        File dir = new File(context.getFilesDir(), "ptpcu");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "calendar_" + project.uuid + ".jpg"))) {
            pageView.getCachedBmpOfView().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
