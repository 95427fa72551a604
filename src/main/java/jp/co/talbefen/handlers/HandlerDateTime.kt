/*
 * Converts and inspects dates using SimpleDateFormat and Calendar in the default locale and time
 * zone. The string-parsing methods throw ParseException when their input does not match the
 * expected pattern. The other methods work on Date or Calendar values directly.
 */
package jp.co.talbefen.handlers

import java.time.DayOfWeek
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.text.ParseException
import java.text.SimpleDateFormat

class HandlerDateTime {
    @Throws(ParseException::class)
    fun convertDateFormat(
        dateString: String,
        currentFormat: String,
        resultFormat: String
    ): String {
        // Parses dateString with currentFormat and re-renders it with resultFormat. Both patterns
        // use the default locale, so month and AM/PM words follow that locale.
        val sdf = SimpleDateFormat(currentFormat, Locale.getDefault())
        val sdf2 = SimpleDateFormat(resultFormat, Locale.getDefault())
        val date = sdf.parse(dateString)
        return sdf2.format(date!!)
    }

    @Throws(ParseException::class)
    fun extractDateTime(dateTime: String): Pair<String, String> {
        // The input must match yyyy-MM-dd HH:mm:ss. Its time part is rendered in 12-hour form with
        // no space, so 13:45:00 becomes 01:45PM in an English locale.
        val mySQLSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val dateSdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val timeSdf = SimpleDateFormat("hh:mmaa", Locale.getDefault())

        val date = mySQLSdf.parse(dateTime)
        val dateString = dateSdf.format(date!!)
        val timeString = timeSdf.format(date)
        return Pair(dateString, timeString)
    }

    fun extractDate(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
    }

    /**
     * Clears hour, minute, second and millisecond in the default time zone, which gives local
     * midnight of the same day.
     */
    fun truncateHour(date: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.time
    }

    /**
     * Maps Calendar's Sunday-first constants to DayOfWeek and returns the English name with only
     * its first letter capitalised. For example, Calendar.WEDNESDAY gives "Wednesday". An
     * out-of-range value falls back to Monday.
     */
    fun getDayOfWeek(calendar: Calendar): String {
        val dayOfWeek: DayOfWeek = when (calendar[Calendar.DAY_OF_WEEK]) {
            Calendar.SUNDAY -> DayOfWeek.SUNDAY
            Calendar.MONDAY -> DayOfWeek.MONDAY
            Calendar.TUESDAY -> DayOfWeek.TUESDAY
            Calendar.WEDNESDAY -> DayOfWeek.WEDNESDAY
            Calendar.THURSDAY -> DayOfWeek.THURSDAY
            Calendar.FRIDAY -> DayOfWeek.FRIDAY
            Calendar.SATURDAY -> DayOfWeek.SATURDAY
            else -> DayOfWeek.MONDAY
        }
        var day = dayOfWeek.name.lowercase(Locale.ROOT)
        if (day.isNotEmpty()) {
            day = day[0].toString().uppercase(Locale.ROOT) + day.substring(1)
        }
        return day
    }
}
