package events

/** Posted on the EventBus when the user taps Done over the gallery. */
class SelectPhotoEvent
