package model

/** What the select-all action of a page does next. */
enum class LoadStatus { STATUS_SELECT_ALL, STATUS_CLEAR_SELECT, STAUS_NONE }
