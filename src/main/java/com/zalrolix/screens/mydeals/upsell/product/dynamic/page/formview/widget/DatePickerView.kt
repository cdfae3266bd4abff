/*
 * Collects an optional month, day and year through three tappable text views, each opening a
 * scrolling number-picker dialog whose index 0 means "don't know". A listener object stores the
 * picked index in month, day or yearIndex, runs checkDateValid to drop a day that cannot exist,
 * redraws the texts with updateViewTexts and passes formValue to contentDebounceChangeListener.
 * setViewParams sets the title, an optional info popup, the year span and any default date. The
 * layout variant is chosen once, at construction, from PriceFormatter.isUS().
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalrolix.easytiles.ww.R
import com.alnoro.jallator.workflow.pages.upsell.CustomNumberPicker
import databinding.MdViewMDDatePicker
import databinding.MdViewMdDatePickerIntl
import yj.toVisibility
import ii.FormModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import lib.FPLib
import org.json.JSONObject
import pricing.PriceFormatter

class DatePickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    BaseFormWidget(context, attrs, defStyle) {

    private val monthView: TextView
    private val dayView: TextView
    private val yearView: TextView
    val titleView: TextView
    val subTitleView: TextView

    /**
     * Each holds a picker index, with null for "don't know". Because index 0 is the "don't know"
     * entry, month equals the month number (1-12) and day equals the day number (1-31), while
     * yearIndex points into yearOptions.
     */
    private var month: Int? = null
    private var day: Int? = null
    private var yearIndex: Int? = null

    /**
     * Default span of 120 years; setViewParams replaces it when the params give a non-zero
     * yearRange.
     */
    private var yearOptions = buildYearOptions(120)

    init {
        if (PriceFormatter.isUS()) {
            val binding = MdViewMDDatePicker.inflate(LayoutInflater.from(context), this, true)
            monthView = binding.tvMonth
            dayView = binding.tvDay
            yearView = binding.tvYear
            titleView = binding.pickerTitle
            subTitleView = binding.pickerSubTitle
        } else {
            val binding = MdViewMdDatePickerIntl.inflate(LayoutInflater.from(context), this, true)
            monthView = binding.tvMonth
            dayView = binding.tvDay
            yearView = binding.tvYear
            titleView = binding.pickerTitle
            subTitleView = binding.pickerSubTitle
        }

        monthView.setOnClickListener {
            showPickerDialog(
                context.getString(R.string.shippingaddress_month),
                monthNames,
                month ?: 0,
                MonthListener(this)
            )
        }

        // Every month gets the options "don't know" and 1 to 31; days a month lacks are not hidden
        // here but removed afterwards by checkDateValid.
        dayView.setOnClickListener {
            showPickerDialog(
                context.getString(R.string.shippingaddress_day),
                arrayOf(context.getString(R.string.TXT_DONT_KNOW)) + (1..31).map { it.toString() },
                day ?: 0,
                DayListener(this)
            )
        }

        yearView.setOnClickListener {
            showPickerDialog(
                context.getString(R.string.shippingaddress_year),
                yearOptions,
                yearIndex ?: 0,
                YearListener(this)
            )
        }
    }

    /**
     * Day and year are read back from the displayed texts rather than the fields, so they change
     * only after updateViewTexts; month comes straight from the field.
     */
    private val currentDay: Int?
        get() = dayView.text.toString().toIntOrNull()

    private val currentMonth: Int?
        get() = month

    private val currentYear: Int?
        get() = yearView.text.toString().toIntOrNull()

    // Index 0 of the picker means "don't know" and clears the year
    private class YearListener(private val view: DatePickerView) : (Any) -> Unit {
        override fun invoke(index: Any) {
            val intIndex = (index as Number).toInt()
            // Only a real year triggers checkDateValid, since removing the year can only make a
            // day valid again, never invalid.
            if (view.yearIndex == null || view.yearIndex != intIndex) {
                if (intIndex == 0) {
                    view.yearIndex = null
                } else {
                    view.yearIndex = intIndex
                    view.checkDateValid()
                }

                // This first notification runs before the texts are refreshed, so its formValue
                // still carries the old year and day; the call after updateViewTexts carries the
                // new ones.
                view.contentDebounceChangeListener?.invoke(view.formValue, view)
                view.updateViewTexts()
                view.contentDebounceChangeListener?.invoke(view.formValue, view)
            }
        }
    }

    private class MonthListener(private val view: DatePickerView) : (Any) -> Unit {
        override fun invoke(index: Any) {
            val intIndex = (index as Number).toInt()
            if (view.month == null || view.month != intIndex) {
                // Month is validated and redrawn before the single notification, so formValue
                // already reflects both the new month and any day cleared by checkDateValid.
                view.month = if (intIndex == 0) null else intIndex
                view.checkDateValid()
                view.updateViewTexts()
                view.contentDebounceChangeListener?.invoke(view.formValue, view)
            }
        }
    }

    private class DayListener(private val view: DatePickerView) : (Any) -> Unit {
        override fun invoke(value: Any) {
            val day = (value as Number).toInt()
            if (view.day == null || view.day != day) {
                view.day = if (day == 0) null else day
                // Example: with month 4 set, picking day 31 fails "MM-dd" parsing, so
                // checkDateValid sets the day back to null right after it was stored.
                view.checkDateValid()

                view.contentDebounceChangeListener?.invoke(view.formValue, view)
                view.updateViewTexts()
                view.contentDebounceChangeListener?.invoke(view.formValue, view)
            }
        }
    }

    // Clears the day when it does not exist in the selected month (and year, if known)
    private fun checkDateValid() {
        // Converts the selected year label to an Int; YearListener never stores index 0, so on
        // that path the index names a real year.
        val year = yearIndex?.let { yearOptions[it] }?.toInt()
        val month = month
        val day = day
        var isValid = true

        // Feb 29 with no year is let through unchecked: SimpleDateFormat fills a missing year with
        // 1970, which is not a leap year, so "2-29" would otherwise fail and erase a day that a
        // leap year allows.
        if (month != null && day != null && (month != 2 || day != 29 || year != null)) {

            // Builds strings such as "4-31" with no year, or "<year>-2-29" when a year is known,
            // matching the two formats below.
            val dateStr = "$month-$day".let { if (year != null) "$year-$it" else it }

            try {
                if (year == null) {
                    // Non-lenient parsing throws on an out-of-range day instead of rolling it into
                    // the next month, and that exception is what marks the date invalid.
                    monthDayDateFormat.parse(dateStr)
                } else {
                    dayDateFormat.parse(dateStr)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                isValid = false
            }
        }

        // Only the day is dropped; month and year are kept as picked.
        if (!isValid) {
            this.day = null
        }
    }

    /**
     * onDone receives the picker's index only when Done is pressed; closing the dialog any other
     * way leaves all state unchanged.
     */
    private fun showPickerDialog(title: String, options: Array<String>, selectedIndex: Int, onDone: (Int) -> Unit) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.md_layout_scroll_select_dialog, null, false)
        val numberPicker: NumberPicker = dialogView.findViewById<CustomNumberPicker>(R.id.number_picker)
        numberPicker.displayedValues = options
        numberPicker.maxValue = options.size - 1
        numberPicker.minValue = 0
        // A stored index past the end, such as a yearIndex kept from a longer year list, is
        // clamped to the last option.
        numberPicker.value = selectedIndex.coerceAtMost(options.size - 1)

        AlertDialog.Builder(context)
            .setView(dialogView)
            .setTitle(title)
            .setPositiveButton(resources.getString(R.string.TXT_DONE)) { _, _ ->
                onDone(numberPicker.value)
            }
            .create()
            .show()
    }

    private fun updateViewTexts() {
        // Null fields show as blank text, which also makes currentDay and currentYear read as
        // null.
        yearView.text = yearIndex?.let { yearOptions[it] } ?: ""
        monthView.text = month?.let { monthNames[it] } ?: ""
        dayView.text = day?.toString() ?: ""
    }

    /**
     * Each part is its number as a string, or "" when unknown; year is the calendar year, not its
     * index.
     */
    override val formValue: Map<String, String>
        get() = mapOf(
                "year" to (currentYear?.toString() ?: ""),
                "month" to (currentMonth?.toString() ?: ""),
                "day" to (currentDay?.toString() ?: ""),
        )

    override fun setEnable(enable: Boolean) {

    }

    override fun setViewParams(params: FormModel.FormParams) {
        super.setViewParams(params)

        formKey = params.formKey

        if (params.info.isNullOrEmpty()) {
            titleView.text = params.title
        } else {
            // Appends " ⓘ " to the title; its last three characters (space, icon, space) become a
            // span that shows params.info in a dialog.
            val ss = SpannableString(params.title + " ⓘ ")
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AlertDialog.Builder(context).setMessage(params.info).setPositiveButton(context.getString(R.string.TXT_OK), null).create().show()
                }

                // Draws the icon in the title's own color and without the usual link underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = titleView.textColors.defaultColor
                    ds.isUnderlineText = false
                }
            }, ss.length - 3, ss.length, SPAN_EXCLUSIVE_EXCLUSIVE)

            titleView.text = ss
            // Needed so that taps on the ClickableSpan reach it inside the TextView.
            titleView.movementMethod = LinkMovementMethod.getInstance()
        }

        subTitleView.text = params.subTitle
        subTitleView.visibility = (params.subTitle?.isNotEmpty() == true).toVisibility()

        val yearRange = params.yearRange
        // A yearRange of 0 keeps the current options; this runs before the default year lookup, so
        // the stored index matches the new list.
        if (yearRange != 0) {
            yearOptions = buildYearOptions(yearRange)
        }

        // defaultValue must be a JSONObject. A missing or negative day or month, or a year string
        // absent from yearOptions, leaves that part unknown. The default is shown as given,
        // without checkDateValid.
        params.defaultValue?.let {
            val defaultValue = it as JSONObject

            val day = defaultValue.optInt("day", -1)
            this.day = if (day < 0) null else day

            val yearIndex = yearOptions.indexOf(defaultValue.optString("year"))
            this.yearIndex = if (yearIndex < 0) null else yearIndex

            val month = defaultValue.optInt("month", -1)
            this.month = if (month < 0) null else month

            updateViewTexts()
        }
    }

    /**
     * Any combination is accepted, including every part left unknown.
     */
    override fun isValid(): Boolean = true

    companion object {

        private fun buildYearOptions(yearRange: Int): Array<String> {
            // Lists the years from current minus yearRange up to current, appends "don't know",
            // then reverses. That gives ["don't know", Y, Y-1, ..., Y-yearRange] with yearRange+2
            // entries; for range 120, Y is at index 1 and Y-120 at index 121.
            return (Calendar.getInstance().get(Calendar.YEAR) - yearRange..Calendar.getInstance().get(Calendar.YEAR)).map { it.toString() }.toMutableList()
                .apply { add(FPLib.getInstance().context.getString(R.string.TXT_DONT_KNOW)) }
                .reversed().toTypedArray()
        }

        /**
         * Index 0 is "don't know" and index m holds month_display_name[m-1], so a 1-based month
         * number indexes this array directly and matches the "MM" parse format.
         */
        private val monthNames: Array<String> =
            (0..11).map {
                        val cal = Calendar.getInstance()
                        cal[Calendar.MONTH] = it
                        FPLib.getInstance().context.resources.getStringArray(R.array.month_display_name)[it.coerceAtLeast(0).coerceAtMost(11)]
                    }.toMutableList().apply {
                add(0, FPLib.getInstance().context.getString(R.string.TXT_DONT_KNOW))
            }.toTypedArray()

        /**
         * Non-lenient formats shared by all instances and used only by checkDateValid.
         */
        private val monthDayDateFormat =
            SimpleDateFormat("MM-dd", Locale.US).apply { isLenient = false }

        private val dayDateFormat: SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }

    }
}
