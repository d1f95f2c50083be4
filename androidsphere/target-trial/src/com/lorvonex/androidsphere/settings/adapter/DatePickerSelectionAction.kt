package com.lorvonex.androidsphere.settings.adapter

import com.lorvonex.androidsphere.databinding.SettingsListItemPublicTransportDateTimePickerBinding
import java.util.Calendar
import java.util.TimeZone

class DatePickerSelectionAction(
    private val adapter: SettingsAdapter,
    private val vh: SettingsAdapter.DateTimeVH,
    private val binding: SettingsListItemPublicTransportDateTimePickerBinding,
    private val position: Int
) : (Long) -> Unit {
    override fun invoke(selectedDateLong: Long) {
        // Read in UTC so a local offset cannot shift the day. Midnight UTC read at UTC-5 would
        // land on the previous date.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.timeInMillis = selectedDateLong

        // Only year, month and day are copied; the time of day in currentDate is kept.
        adapter.currentDate.set(Calendar.YEAR, calendar.get(Calendar.YEAR))
        adapter.currentDate.set(Calendar.MONTH, calendar.get(Calendar.MONTH))
        adapter.currentDate.set(Calendar.DATE, calendar.get(Calendar.DATE))

        vh.setCurrentTimeAndDate(vh.previousDate, adapter.currentDate)
        binding.dateButton.text = vh.getDateString(adapter.currentDate)
        adapter.notifyItemChanged(position)
    }
}
