/*
 * Lets the user pick a year, month and day inside a window that starts at startDate and spans
 * calendarSize months. The constructor fills all three NumberPickers, which show two-digit
 * strings, and can preselect a parsed default date. Changing the year rebuilds the month list and
 * then the day list, and changing the month rebuilds only the days, so the lists stay valid for
 * each other. getCurrentDate reads the displayed strings back and formats them with
 * DateFormats.formatter.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.NumberPicker
import com.alnoro.jallator.AppContext
import com.zalrolix.calendar.mode.CALStartDate
import com.zalrolix.easytiles.ww.R
import databinding.CalEventsDatePickerBinding
import dates.DateFormats
import locale.CountryCode
import java.util.Calendar

class CALEventsDatePicker(context: Context, startDate: CALStartDate, calendarSize: Int, defaultDate: String?) :
    FrameLayout(context) {

    /**
     * Read again each time updateMonthPicker runs; the lists built in init used the constructor
     * value.
     */
    var startDate: CALStartDate = startDate
    /**
     * startDate plus calendarSize - 1 months, on the same day of month; month lists stop at it,
     * and calendarSize 1 makes it equal to the start.
     */
    private var endDate:Calendar
    private var binding: CalEventsDatePickerBinding

    init {
        binding = CalEventsDatePickerBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
        if (AppContext.getCountry() != CountryCode.COUNTRY_US) {
            // Day goes before month, so swap in the view
            val monthView: android.view.View = binding.layoutPickers.getChildAt(1)
            binding.layoutPickers.removeView(monthView)
            binding.layoutPickers.addView(monthView, 0)
            // Labels follow the new child order: first is day, second is month.
            binding.tvFirstLabel.text = getContext().getString(R.string.cal_TXT_DAY)
            binding.tvSecondLabel.text = getContext().getString(R.string.cal_TXT_MONTH_LOWER)
        }
        // FrameLayout skips its own onDraw by default; this turns drawing back on.
        setWillNotDraw(false)

        val sDate: Calendar = startDate.toCalendar()
        val endDate: Calendar = startDate.toCalendar()
        endDate.add(Calendar.MONTH, calendarSize - 1)
        this.endDate = endDate

        // Setup year picker
        val eventYears: MutableList<String> = mutableListOf()
        // Inclusive range, so a window from 2024 to 2025 gives ["2024", "2025"], and picker index
        // 0 is the start year.
        for (year in sDate.get(Calendar.YEAR)..endDate.get(Calendar.YEAR)) {
            eventYears.add("$year")
        }
        binding.npYear.apply {
            displayedValues = eventYears.toTypedArray()
            minValue = 0
            maxValue = eventYears.size - 1
            // Months are rebuilt before days because the day count depends on the selected month.
            setOnValueChangedListener { _, _, _ ->
                updateMonthPicker(binding.npYear.displayedValues[binding.npYear.value].toInt())
                updateDayPicker()
            }
        }
        // Setup month picker
        val months: MutableList<String> = mutableListOf()
        // Initial months for the start year, capped at 12: a startDate.month of 9 and calendarSize
        // 6 give 10 to min(15, 12), so "10", "11", "12".
        for (month in startDate.month + 1..(startDate.month + calendarSize).coerceAtMost(12)) {
            months.add(String.format("%02d", month))
        }
        binding.npMonth.apply {
            displayedValues = months.toTypedArray()
            minValue = 0
            maxValue = months.size - 1
            wrapSelectorWheel = false
            setOnValueChangedListener { _, _, newVal ->
                updateDayPicker()
            }
        }

        // Setup day picker
        val days: Array<String> = getDisplayValues(sDate, Calendar.DAY_OF_MONTH)
        binding.npDay.apply {
            displayedValues = days
            minValue = 0
            maxValue = displayedValues.size - 1
            wrapSelectorWheel = false
        }

        // Setup default date if needed
        if (defaultDate != null) {
            // If parse returns null, selectedDate keeps the current date and time.
            val date = DateFormats.formatter.parse(defaultDate)
            val selectedDate = Calendar.getInstance()
            if (date != null) {
                selectedDate.time = date
            }

            // npYear must hold the year first, because updateMonthPicker reads the year from that
            // picker, not from its argument.
            binding.npYear.value = eventYears.indexOf("${selectedDate.get(Calendar.YEAR)}")

            // Rebuilds the month list for that year and returns it, so the month's index is looked
            // up in the new list.
            val defaultMonths = updateMonthPicker(selectedDate.get(Calendar.YEAR))
            binding.npMonth.value = defaultMonths.indexOf(
                "${
                    String.format(
                        "%02d",
                        selectedDate.get(Calendar.MONTH) + 1
                    )
                }"
            )
            val defaultDays = updateDayPicker()
            // Calendar.DATE is the same field as DAY_OF_MONTH.
            binding.npDay.value = defaultDays.indexOf(String.format("%02d", selectedDate.get(Calendar.DATE)))
        }
    }


    private fun getDisplayValues(calendar: Calendar, calendarField: Int): Array<String> =
        when (calendarField) {
            Calendar.MONTH -> {
                val maxCalendar: Calendar = Calendar.getInstance()
                maxCalendar.clear()
                maxCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR))
                maxCalendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH))
                maxCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))

                // An alias, not a copy: the loop moves the caller's calendar, so callers pass a
                // calendar they don't need again.
                val tempCalendar: Calendar = calendar
                val months: MutableList<String> = mutableListOf()
                // A do-while, so the starting month is always listed. With a start of 1 January
                // and an endDate of 15 March, it adds 01, 02 and 03, then 1 April exceeds endDate
                // and the loop stops.
                do {
                    months.add(String.format("%02d", tempCalendar.get(Calendar.MONTH) + 1))
                    tempCalendar.add(Calendar.MONTH, 1)
                } while (tempCalendar <= maxCalendar && tempCalendar <= endDate)
                months.toTypedArray()
            }
            Calendar.DAY_OF_MONTH -> {
                // Actual length of the month, so February 2024 gives "01" to "29".
                val maximum: Int = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                (1..maximum).map { String.format("%02d", it) }.toTypedArray()
            }
            else -> {
                emptyArray()
            }
        }

    private fun updateDayPicker(): Array<String> {
        val selectedDate = Calendar.getInstance()
        selectedDate.set(
            Calendar.YEAR,
            binding.npYear.displayedValues[binding.npYear.value].toInt()
        )
        selectedDate.set(
            Calendar.MONTH,
            binding.npMonth.displayedValues[binding.npMonth.value].toInt() - 1
        )
        // Keep today's day of month from rolling the selected month over
        selectedDate.set(Calendar.DAY_OF_MONTH, 1)

        val days = getDisplayValues(selectedDate, Calendar.DAY_OF_MONTH)
        // Pulls the selection into the new month; index 30 (day 31) moving to a 30-day month
        // becomes index 29.
        if (binding.npDay.value > days.size - 1) {
            binding.npDay.value = days.size - 1
        }

        // Clearing the labels first means the old array never has to match a range of a different
        // size; the new array then fits exactly.
        binding.npDay.displayedValues = null
        binding.npDay.maxValue = days.size - 1
        binding.npDay.displayedValues = days
        return days
    }

    private fun updateMonthPicker(selectedYear: Int): Array<String> {
        val minCalendar = startDate.toCalendar()
        val selectedDate = Calendar.getInstance().apply { clear() }
        selectedDate.set(
            Calendar.YEAR, binding.npYear.displayedValues[binding.npYear.value].toInt()
        )
        // Only the start year begins at startDate's month; later years begin in January, and the
        // end of the window cuts them short. A start in October 2024 with calendarSize 6 gives 10,
        // 11, 12 for 2024 and 01, 02, 03 for 2025.
        if (selectedYear == minCalendar.get(Calendar.YEAR)) {
            selectedDate.set(Calendar.MONTH, minCalendar.get(Calendar.MONTH))
        } else {
            selectedDate.set(Calendar.MONTH, 0)
        }
        selectedDate.set(Calendar.DAY_OF_MONTH, 1)

        val months: Array<String> = getDisplayValues(selectedDate, Calendar.MONTH)
        // Same clamping and label swap as updateDayPicker, for the month list.
        if (binding.npMonth.value > months.size - 1) {
            binding.npMonth.value = months.size - 1
        }

        binding.npMonth.displayedValues = null
        binding.npMonth.maxValue = months.size - 1
        binding.npMonth.displayedValues = months
        return months
    }

    fun getCurrentDate(): String =
        Calendar.getInstance().apply {
            clear()
            // Turns each picker's selected label into a number; the month label is 1-based, so it
            // is lowered by 1 below.
            fun NumberPicker.readValue() = displayedValues[value].toInt()
            set(Calendar.YEAR, binding.npYear.readValue())
            set(Calendar.MONTH, binding.npMonth.readValue() - 1)
            set(Calendar.DAY_OF_MONTH, binding.npDay.readValue())
        }.let {
            DateFormats.formatter.format(it.time)
        }
}
