package com.fendefen.sobertime.helpers;

import android.content.Context;
import android.graphics.Color;

import com.fendefen.sobertime.R;
import com.fendefen.sobertime.models.Addiction;
import com.fendefen.sobertime.models.Goal;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Random;

/**
 * Clean-time progress and the built-in backgrounds.
 */
public class ProgressCalculator {

    /**
     * The built-in backgrounds; the first two go to the first addiction.
     */
    public static final int[] backgroundIds = {R.drawable.bg_mountain_road, R.drawable.bg_grass, R.drawable.bg_lake, R.drawable.bg_sunrise};

    private Random random = new Random();

    public int getFirstBackgroundId() {
        return backgroundIds[0];
    }

    public int getFirstSecondaryBackgroundId() {
        return backgroundIds[1];
    }

    /**
     * Later addictions get a background at random.
     */
    public int getBackgroundId() {
        return backgroundIds[random.nextInt(backgroundIds.length)];
    }

    public int getSecondaryBackgroundId() {
        return backgroundIds[random.nextInt(backgroundIds.length)];
    }

    /**
     * Seconds from the addiction's clean date until now.
     */
    public long getSoberSeconds(Addiction addiction) {
        return Duration.between(addiction.date, ZonedDateTime.now()).getSeconds();
    }

    /**
     * Rounds to two decimal places.
     */
    public double round(double value) {
        return Math.round(value * 100) / 100d;
    }

    public double toDays(long seconds) {
        return seconds / (24d * 60 * 60);
    }

    public boolean isGoalReached(Goal goal, long soberSeconds) {
        return soberSeconds >= goal.duration;
    }

    /**
     * How far towards the goal, in percent, at most 100.
     */
    public double getGoalProgress(Goal goal, long soberSeconds) {
        if (goal.duration <= 0) {
            return 100;
        }
        return Math.min(100, soberSeconds * 100d / goal.duration);
    }

    /**
     * What the addiction's background is loaded from: its uploaded file's path, or the
     * android.resource address of its built-in background (the first one when its name is not
     * one of this app's drawables).
     */
    public String getBackground(Context context, Addiction addiction) {
        if (addiction.customBackground) {
            return addiction.customBackgroundPath;
        }
        int drawableId = context.getResources().getIdentifier(addiction.backgroundName, "drawable", context.getPackageName());
        if (drawableId == 0) {
            drawableId = backgroundIds[0];
        }
        return "android.resource://" + context.getPackageName() + "/" + drawableId;
    }

    /**
     * Black, as opaque as the progress (0 to 100) says.
     */
    public int getFilterColor(double progress) {
        return Color.argb((int) Math.round(progress * 2.55), 0, 0, 0);
    }
}
