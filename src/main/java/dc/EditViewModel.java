package dc;

import android.util.Size;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalrolix.calendar.mode.CALPage;

/** What the page editor and its caption editor share: the page edited and the caption editor's events. */
public class EditViewModel extends ViewModel {
    public final MutableLiveData<CALPage> pageLiveData = new MutableLiveData<>();
    /** The page view's size the caption editor lays its fields out on. */
    public final MutableLiveData<Size> layoutLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> keyboardHeight = new MutableLiveData<>();
    public final MutableLiveData<Integer> containerHeight = new MutableLiveData<>();
    public final MutableLiveData<Void> captionRefresh = new MutableLiveData<>();
    public final MutableLiveData<Void> captionShown = new MutableLiveData<>();
    public final MutableLiveData<Void> pageRefresh = new MutableLiveData<>();
    public final MutableLiveData<Void> captionClosed = new MutableLiveData<>();
    public final MutableLiveData<Void> scrollReset = new MutableLiveData<>();
    public final MutableLiveData<String> slotSelected = new MutableLiveData<>();
}
