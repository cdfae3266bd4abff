package e2

/** Whether the floating selected-photos button (the photo eye) is shown. */
object PhotoEyeFlags {
    var photoEyeEnabled = true
}
