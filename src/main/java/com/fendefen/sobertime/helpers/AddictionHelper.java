package com.fendefen.sobertime.helpers;

import android.content.Context;

import com.fendefen.sobertime.R;
import com.fendefen.sobertime.models.Addiction;
import com.fendefen.sobertime.models.Goal;
import com.fendefen.sobertime.models.Summary;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Date arithmetic on addictions: goal dates and the spans that the counters show.
 */
public class AddictionHelper {

    private Context context;

    /**
     * The unit letters of a "custom:" display, biggest first, and the units they stand for.
     */
    private static final List<String> customTypes = Arrays.asList("Y", "M", "D", "h", "m", "s");
    private static final ChronoUnit[] units = {ChronoUnit.YEARS, ChronoUnit.MONTHS, ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES, ChronoUnit.SECONDS};
    private static final int[] customLabels = {R.string.counterSummaryYears, R.string.counterSummaryMonths, R.string.counterSummaryDays,
            R.string.counterSummaryHours, R.string.counterSummaryMinutes, R.string.counterSummarySeconds};

    /**
     * The last getCustomSummary: the units it chose, biggest first, and the value of each unit.
     */
    private List<String> customSelected = new ArrayList<>();
    private long[] customValues = new long[6];

    public AddictionHelper(Context context) {
        this.context = context;
    }

    /**
     * A goal is due its duration in seconds after the addiction's clean date.
     */
    public ZonedDateTime getGoalDueDate(Addiction addiction, Goal goal) {
        return addiction.date.plusSeconds(goal.duration);
    }

    /**
     * Whole seconds from start to end; negative when end is earlier.
     */
    public long getSecondsBetween(ZonedDateTime start, ZonedDateTime end) {
        return Duration.between(start, end).getSeconds();
    }

    /**
     * The span from start to end in calendar years and months, then days, hours, minutes and
     * seconds.
     */
    public Summary getSummary(ZonedDateTime start, ZonedDateTime end) {
        long[] values = breakDown(start, end, customTypes);
        Summary summary = new Summary();
        summary.years = values[0];
        summary.months = values[1];
        summary.days = values[2];
        summary.hours = values[3];
        summary.minutes = values[4];
        summary.seconds = values[5];
        return summary;
    }

    /**
     * Breaks the span down into the units that a display such as "custom:D;h;m" names, the
     * biggest first, so each unit holds what the bigger ones leave over. For example, 2 days and
     * 3 hours shown as "custom:h;m" is 51 hours and 0 minutes.
     */
    public void getCustomSummary(ZonedDateTime start, ZonedDateTime end, String display) {
        List<String> named = Arrays.asList(display.substring(display.indexOf(':') + 1).split(";"));
        customSelected = new ArrayList<>();
        for (String type : customTypes) {
            if (named.contains(type)) {
                customSelected.add(type);
            }
        }
        customValues = breakDown(start, end, customSelected);
    }

    public int getCustomTypeCount() {
        return customSelected.size();
    }

    /**
     * The widget fills its six slots in order, so with count units the first count slots are
     * used.
     */
    public boolean isPositionEnabled(int position, int count) {
        return position <= count;
    }

    /**
     * The n-th (from 1) biggest unit of the last custom summary.
     */
    public String getNthBiggestCustomType(int n) {
        return customSelected.get(n - 1);
    }

    public String getLabelForCustomType(String type) {
        return context.getString(customLabels[customTypes.indexOf(type)]);
    }

    public String getValueForCustomType(String type) {
        return "" + customValues[customTypes.indexOf(type)];
    }

    /**
     * Seconds from start to end that fall on Monday to Friday, in start's zone.
     */
    public long calculateWeekdaysBetween(ZonedDateTime start, ZonedDateTime end) {
        long seconds = 0;
        ZonedDateTime cursor = start;
        while (cursor.isBefore(end)) {
            ZonedDateTime nextDay = cursor.toLocalDate().plusDays(1).atStartOfDay(cursor.getZone());
            if (nextDay.isAfter(end)) {
                nextDay = end;
            }
            if (cursor.getDayOfWeek() != DayOfWeek.SATURDAY && cursor.getDayOfWeek() != DayOfWeek.SUNDAY) {
                seconds += getSecondsBetween(cursor, nextDay);
            }
            cursor = nextDay;
        }
        return seconds;
    }

    // Takes as many of each chosen unit as fit, biggest first; the other units stay 0.
    private long[] breakDown(ZonedDateTime start, ZonedDateTime end, List<String> chosen) {
        long[] values = new long[6];
        ZonedDateTime cursor = start;
        for (int i = 0; i < customTypes.size(); i++) {
            if (chosen.contains(customTypes.get(i))) {
                values[i] = units[i].between(cursor, end);
                cursor = cursor.plus(values[i], units[i]);
            }
        }
        return values;
    }
}
