package dc;

import android.util.Size;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.zalrolix.calendar.mode.CALPage;

/** What the page editor and its caption editor share: the page edited and the caption editor's events. */
public class EditViewModel extends ViewModel {
    /**
     * A value the editor and its caption editor hand each other. A new editor attaches it to the
     * designer: the designer's old observers go, and a value set before is not handed to the new ones.
     */
    public static class EditLiveData<T> extends MutableLiveData<T> {
        private int version;
        private int attachedVersion;

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        public void attach(LifecycleOwner owner) {
            removeObservers(owner);
            attachedVersion = version;
        }

        @Override
        public void observe(LifecycleOwner owner, Observer<? super T> observer) {
            super.observe(owner, value -> {
                if (version > attachedVersion) observer.onChanged(value);
            });
        }
    }

    public final EditLiveData<CALPage> pageLiveData = new EditLiveData<>();
    /** The page view's size the caption editor lays its fields out on. */
    public final EditLiveData<Size> layoutLiveData = new EditLiveData<>();
    public final EditLiveData<Integer> keyboardHeight = new EditLiveData<>();
    public final EditLiveData<Integer> containerHeight = new EditLiveData<>();
    public final EditLiveData<Void> captionRefresh = new EditLiveData<>();
    public final EditLiveData<Void> captionShown = new EditLiveData<>();
    public final EditLiveData<Void> pageRefresh = new EditLiveData<>();
    public final EditLiveData<Void> captionClosed = new EditLiveData<>();
    public final EditLiveData<Void> scrollReset = new EditLiveData<>();
    public final EditLiveData<String> slotSelected = new EditLiveData<>();
}
