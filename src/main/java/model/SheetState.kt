package model

/** How far the gallery sheet is open. */
enum class SheetState { STATE_HALF, STATE_FULL }
