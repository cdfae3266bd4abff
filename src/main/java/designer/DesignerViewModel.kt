package designer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The designer's state its pages share: the template picked, the step, editing, a save pending. */
class DesignerViewModel : ViewModel() {
    val selectedTemplateId = MutableLiveData<String>()
    val currentStep = MutableLiveData(0)
    val isEditing = MutableLiveData(false)
    var pendingSave = false
    /** Whether the user confirmed the design as it is now. */
    val confirmed = MutableLiveData(false)
}
