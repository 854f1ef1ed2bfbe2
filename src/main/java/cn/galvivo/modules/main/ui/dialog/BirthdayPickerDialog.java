/*
 * Builds a bottom-sheet year/month/day picker whose three wheels stay consistent with inclusive
 * min and max dates. Callers set the bounds, initial date and listener before the dialog is first
 * shown. That order matters because onCreate is the only place that clamps the selection, fills
 * the years, months and days lists, and hands them to the wheels. After that, a year change
 * rebuilds months and then days, and a month change rebuilds days. Each rebuild keeps the previous
 * choice if it is still available, or else falls back to the first entry, and confirm reports the
 * strings under the wheels' current indexes.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.ui.views.CustomWheelView;
import cn.galvivo.ui.dialog.BaseDialog;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 底部弹窗日期选择器，基于 {@link CustomWheelView} 实现，支持最小/最大可选边界。
 */
public class BirthdayPickerDialog extends BaseDialog {

    /**
     * Receives the entries as shown on the wheels: the year without padding, month and day as two
     * digits, for example "1970", "01", "09".
     */
    public interface OnDateSelectedListener {
        void onDateSelected(String year, String month, String day);
    }

    public CustomWheelView wheelYear;
    public CustomWheelView wheelMonth;
    public CustomWheelView wheelDay;
    public OnDateSelectedListener listener;

    /**
     * The defaults allow 1900-01-01 through 2050-12-31 and start at 1970-01-01; the setters below
     * replace each of these as a whole date.
     */
    public int minYear = 1900;
    public int minMonth = 1;
    public int minDay = 1;

    public int maxYear = 2050;
    public int maxMonth = 12;
    public int maxDay = 31;

    public int selectedYear = 1970;
    public int selectedMonth = 1;
    public int selectedDay = 1;

    /**
     * Filled in place by the update methods. The select listeners and the confirm button turn
     * wheel indexes back into values through these lists, so a list must be rebuilt before its
     * wheel receives new items.
     */
    public final List<String> years = new ArrayList<>();
    public final List<String> months = new ArrayList<>();
    public final List<String> days = new ArrayList<>();

    public BirthdayPickerDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131559003);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if(null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full screen width plus bottom gravity makes the dialog sit as a sheet along the
            // bottom edge.
            lp.width = MyApplication.getScreenRect().width();
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(2131235165);
        }

        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        wheelYear = findViewById(R.id.wheel_year);
        wheelMonth = findViewById(R.id.wheel_birthday);
        wheelDay = findViewById(R.id.wheel_day);

        configureWheel(wheelYear);
        configureWheel(wheelMonth);
        configureWheel(wheelDay);

        // Clamping must come first, because the month and day lists are built from the selected
        // year and month. With the default bounds, a selection of 1850-05-10 is first moved to
        // 1900-01-01, so it can then be found in the lists.
        clampSelectedDate();
        updateYears();
        updateMonths(selectedYear);
        updateDays(selectedYear, selectedMonth);

        wheelYear.setItems(years, indexOfValue(years, selectedYear));
        wheelMonth.setItems(months, indexOfValue(months, selectedMonth));
        wheelDay.setItems(days, indexOfValue(days, selectedDay));

        wheelYear.setOnItemSelectListener(new CustomWheelView.OnItemSelectedListener() {
            @Override
            public void onSelected(int index) {
                // The month list depends on the year only at the bounds, so the old month is kept
                // when present. With min 2000-06-15 and selection 2001-03-01, choosing 2000 gives
                // months 06..12. Month 3 is missing, so the month becomes 06, and the days rebuilt
                // for 2000-06 start at 15, so the day becomes 15.
                selectedYear = parseNumber(years.get(index));
                updateMonths(selectedYear);

                int monthIndex = indexOfValue(months, selectedMonth);
                if (monthIndex < 0) {
                    selectedMonth = parseNumber(months.get(0));
                    monthIndex = 0;
                }
                wheelMonth.setItems(months, monthIndex);

                // Days are rebuilt only after the month is settled, since their range depends on
                // both. Moving from 2024-02-29 to 2023 leaves 01..28, so the day falls back to the
                // first entry, 01, not to 28.
                updateDays(selectedYear, selectedMonth);
                int dayIndex = indexOfValue(days, selectedDay);
                if (dayIndex < 0) {
                    selectedDay = parseNumber(days.get(0));
                    dayIndex = 0;
                }
                wheelDay.setItems(days, dayIndex);
            }
        });

        wheelMonth.setOnItemSelectListener(new CustomWheelView.OnItemSelectedListener() {
            @Override
            public void onSelected(int index) {
                // The same fallback applies to a month change: going from 31 January to April
                // gives a list ending at 30, so the day becomes 01.
                selectedMonth = parseNumber(months.get(index));
                updateDays(selectedYear, selectedMonth);

                int dayIndex = indexOfValue(days, selectedDay);
                if (dayIndex < 0) {
                    selectedDay = parseNumber(days.get(0));
                    dayIndex = 0;
                }
                wheelDay.setItems(days, dayIndex);
            }
        });

        wheelDay.setOnItemSelectListener(new CustomWheelView.OnItemSelectedListener() {
            @Override
            public void onSelected(int index) {
                // A day change affects no other wheel, so only the field is updated.
                selectedDay = parseNumber(days.get(index));
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The result comes from the wheels' indexes, not from the selected fields; without
                // a listener, confirm just closes the dialog.
                if (null != listener) {
                    String year = years.get(wheelYear.getSelectedIndex());
                    String month = months.get(wheelMonth.getSelectedIndex());
                    String day = days.get(wheelDay.getSelectedIndex());
                    listener.onDateSelected(year, month, day);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Shared look for all three wheels; cycling is disabled so scrolling stops at the first and
     * last entries instead of wrapping, for example from December back to January.
     */
    public final void configureWheel(CustomWheelView wheelView) {
        CustomWheelView.DividerConfig dividerConfig = new CustomWheelView.DividerConfig();
        dividerConfig.setColor(Color.parseColor("#f2f2f2"));
        dividerConfig.setAlpha(255);
        dividerConfig.setStrokeWidth(0f);

        wheelView.setDividerConfig(dividerConfig);
        wheelView.setCycleDisable(true);
        wheelView.setUseWeight(true);
        wheelView.setOffset(2);
        wheelView.setLineSpaceMultiplier(3.0f);
        wheelView.setTextColor(Color.parseColor("#333333"));
        wheelView.setTextSize(20f);
    }

    /**
     * 校验并调整当前选中日期，确保在 min/max 区间内。
     */
    public final void clampSelectedDate() {
        // Dates are compared as single numbers from toDateKey. A selection below min takes the
        // whole min date and returns, one above max takes the whole max date, and one in range is
        // left unchanged.
        long minKey = toDateKey(minYear, minMonth, minDay);
        long maxKey = toDateKey(maxYear, maxMonth, maxDay);
        long selectedKey = toDateKey(selectedYear, selectedMonth, selectedDay);

        if (selectedKey < minKey) {
            selectedYear = minYear;
            selectedMonth = minMonth;
            selectedDay = minDay;
            return;
        }

        if (selectedKey > maxKey) {
            selectedYear = maxYear;
            selectedMonth = maxMonth;
            selectedDay = maxDay;
        }
    }

    /**
     * 生成年份列表（包含 min/max 的连续区间）。
     */
    public final void updateYears() {
        years.clear();
        // Taking the smaller and larger year keeps the list ascending even if the bounds were set
        // in reverse: bounds of 2050 and 1900 still give 1900..2050.
        int start = Math.min(minYear, maxYear);
        int end = Math.max(minYear, maxYear);
        for (int year = start; year <= end; year++) {
            years.add(String.valueOf(year));
        }
    }

    /**
     * 根据当前年份生成可选月份，若为边界年份则受 min/max 月限制。
     */
    public final void updateMonths(int year) {
        months.clear();
        int startMonth = 1;
        int endMonth = 12;

        // Both bounds can apply in one year: with min 2020-03 and max 2020-08 the list is 03..08,
        // while a year strictly between the bounds gets all twelve months.
        if (year == minYear) {
            startMonth = minMonth;
        }
        if (year == maxYear) {
            endMonth = maxMonth;
        }

        for (int month = startMonth; month <= endMonth; month++) {
            months.add(formatTwoDigits(month));
        }
    }

    /**
     * 根据当前年月生成可选日期，若为边界年月则受 min/max 日限制。
     */
    public final void updateDays(int year, int month) {
        days.clear();

        int daysInMonth = daysInMonth(year, month);
        int startDay = 1;
        int endDay = daysInMonth;

        if (year == minYear && month == minMonth) {
            startDay = minDay;
        }
        if (year == maxYear && month == maxMonth) {
            // maxDay is capped by the real month length, so a max of the 31st in a 30-day month
            // ends the list at 30; minDay is used as given.
            endDay = Math.min(maxDay, daysInMonth);
        }

        for (int day = startDay; day <= endDay; day++) {
            days.add(formatTwoDigits(day));
        }
    }

    /**
     * 在列表中查找指定值对应的下标，找不到返回 -1。
     */
    public static int indexOfValue(List<String> values, int target) {
        // Values are compared as numbers through parseNumber, so target 8 matches the entry "08";
        // the first match wins.
        for (int i = 0; i < values.size(); i++) {
            if (parseNumber(values.get(i)) == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取指定年月的天数。
     */
    public static int daysInMonth(int year, int month) {
        // clear() drops the current time so only the fields set here count, and Calendar months
        // are zero-based, hence month - 1. getActualMaximum then accounts for leap years: (2024,
        // 2) gives 29 and (2023, 2) gives 28.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 将数字格式化为两位字符串，如 1 -> 01。
     */
    public static String formatTwoDigits(int value) {
        return value < 10 ? ("0" + value) : String.valueOf(value);
    }

    /**
     * 将日期转换为可比较的数值 key，便于区间判断。
     */
    public static long toDateKey(int year, int month, int day) {
        // Year, month and day occupy separate decimal places, so 2000-06-15 gives 20000615.
        // Numeric order matches date order as long as month and day stay below 100, and the long
        // factors keep the arithmetic in long.
        return year * 10000L + month * 100L + day;
    }

    /**
     * 解析字符串中的数字，兼容前导 0（如 "08"）。
     */
    public static int parseNumber(String value) {
        // Null, empty and non-numeric text give 0. One leading zero is removed only when more
        // characters follow, so "08" becomes "8" while "0" is parsed as 0.
        if (null == value || value.isEmpty()) {
            return 0;
        }
        String cleanValue = value;
        if (cleanValue.startsWith("0") && cleanValue.length() > 1) {
            cleanValue = cleanValue.substring(1);
        }
        try {
            return Integer.parseInt(cleanValue);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Only stores the listener; it is read when confirm is tapped, so it can be set at any time
     * before that.
     */
    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置最小可选日期（闭区间）。
     */
    public void setMinDate(int year, int month, int day) {
        // Only stores the bound; the wheels pick it up in onCreate, so this must be called before
        // the dialog is first shown.
        this.minYear = year;
        this.minMonth = month;
        this.minDay = day;
    }

    /**
     * 设置最大可选日期（闭区间）。
     */
    public void setMaxDate(int year, int month, int day) {
        this.maxYear = year;
        this.maxMonth = month;
        this.maxDay = day;
    }

    /**
     * 设置初始选中日期。
     */
    public void setSelectedDate(int year, int month, int day) {
        this.selectedYear = year;
        this.selectedMonth = month;
        this.selectedDay = day;
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

    @Override
    public String getTitle() {
        return "日期选择";
    }
}
