package ig

/** How a picture is shown: animated, fitted inside the view, a placeholder while it loads. */
class DisplayOptions(builder: Builder) {
    val gif = builder.gif
    val centerInside = builder.centerInside
    val scaleMode = builder.scaleMode
    val placeholder = builder.placeholder

    class Builder {
        var gif = false
        var centerInside = false
        var scaleMode = 0
        var placeholder = 0
    }
}
