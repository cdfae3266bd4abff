package smspo

/** Where the SMS opt-in overlay was opened from: its tracking category and analytics name. */
enum class SmsPoFrom(val category: String, val amplitudeName: String) {
    SMS_PO_FROM_DRAWER("Drawer", "drawer")
}
