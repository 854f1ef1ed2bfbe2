/*
 * Turns a Date into a Chinese display label. Today and yesterday become 今天 or 昨天 followed by
 * HH:mm. Other dates in the current year show month and day plus the time, and older dates also
 * show the year. A null date returns an empty string.
 */
package app.comment

import cn.galvivo.util.DateUtils
import java.util.Calendar
import java.util.Date

object TimeFormatter{
    fun format(date: Date?): String {
        var timeText = ""
        if (date != null) {
            val calendar = Calendar.getInstance()
            //今天所在的年和年内天数
            val nowDay = calendar.get(Calendar.DAY_OF_YEAR)
            val nowYear = calendar.get(Calendar.YEAR)
            // Stepping back through Calendar handles year rollover. On the first day of a year,
            // yesterdayYear becomes the previous year, so the yesterday check still matches that
            // year's last day.
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            val yesterdayDay = calendar.get(Calendar.DAY_OF_YEAR)
            val yesterdayYear = calendar.get(Calendar.YEAR)
            //日期所在的年和年内天数
            calendar.time = date
            val dateDay = calendar.get(Calendar.DAY_OF_YEAR)
            val dateYear = calendar.get(Calendar.YEAR)

            // Year is compared as well, so the same day-of-year in another year does not count as
            // today.
            if (dateDay == nowDay && nowYear == dateYear) {
               timeText = "今天 " + DateUtils.formatDateWithPattern(date, "HH:mm")
            } else if (dateDay == yesterdayDay && dateYear == yesterdayYear) {
                timeText = "昨天 " + DateUtils.formatDateWithPattern(date, "HH:mm")
            } else if (nowYear == dateYear) {
                val dateStr = DateUtils.formatDateWithPattern(date, "MM-dd")
                // For example, "03-07" splits into "03" and "07", giving "03月07日 14:05". Leading
                // zeros are kept.
                val split = dateStr.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                timeText = split[0] + "月" + split[1] + "日 " + DateUtils.formatDateWithPattern(date, "HH:mm")
            } else {
                val dateStr = DateUtils.formatDateWithPattern(date, "yyyy-MM-dd")
                // The three pieces are year, month and day, each labelled 年, 月 and 日 before the
                // time is appended.
                val split = dateStr.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                timeText = (split[0] + "年" + split[1] + "月" + split[2] + "日 "
                        + DateUtils.formatDateWithPattern(date, "HH:mm"))
            }
        }

        return timeText
    }

}
