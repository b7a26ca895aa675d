/*
 * Builds dates in the device's current default zone. Each function makes a fresh Calendar through
 * getCalendar, sets or adds fields there, and returns a new Date, leaving its argument untouched.
 * getDate's midnight truncation feeds both getToday forms.
 */
package tw.com.soldeto.app.helper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateHelper {

    /**
     * The device's zone: the app shows and sends local times.
     */
    val timeZone: TimeZone
        get() = TimeZone.getDefault()

    /**
     * A new Calendar is made on each call, so changing it affects nothing else.
     */
    fun getCalendar(date: Date): Calendar {
        val cal = Calendar.getInstance(timeZone)
        cal.time = date
        return cal
    }

    /**
     * That day at 00:00.
     */
    fun getDate(date: Date): Date {
        val cal = getCalendar(date)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.time
    }

    fun getToday(): Date {
        return getDate(Date())
    }

    /**
     * Today plus days, at 00:00.
     */
    fun getToday(days: Int): Date {
        // Days are added as calendar days, so the time stays 00:00; on 31 January, days = 1 gives
        // 1 February 00:00.
        val cal = getCalendar(getToday())
        cal.add(Calendar.DAY_OF_MONTH, days)
        return cal.time
    }

    fun addHours(date: Date, hours: Int): Date {
        val cal = getCalendar(date)
        cal.add(Calendar.HOUR_OF_DAY, hours)
        return cal.time
    }

    fun addMinute(date: Date, minutes: Int): Date {
        val cal = getCalendar(date)
        cal.add(Calendar.MINUTE, minutes)
        return cal.time
    }

    /**
     * ISO 8601 without a zone, e.g. "2024-03-09T08:05:00".
     */
    fun toISO8601NTZ(date: Date): String {
        // The format is created on each call with Locale.US, so digits stay ASCII whatever the
        // device language.
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        fmt.timeZone = timeZone
        return fmt.format(date)
    }
}
