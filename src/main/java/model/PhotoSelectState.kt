package model

enum class PhotoSelectState { STATE_SELECTED, STATE_ALREADY_SELECTED }

/** A selected bean and how it came to be selected. */
class SelectedState(val bean: GalleryBean, val state: PhotoSelectState)
