package media

import lf.TutorialPopup

/** The photo eye makes way while the fast-scroll date popup shows. */
object FastScrollPopupEvents {
    fun onPopupShown() = synchronized(TutorialPopup.listeners) { TutorialPopup.listeners.toList() }.forEach { it.animatedHidePhotoEye() }

    fun onPopupHidden() = synchronized(TutorialPopup.listeners) { TutorialPopup.listeners.toList() }.forEach { it.animatedShowPhotoEye() }
}
