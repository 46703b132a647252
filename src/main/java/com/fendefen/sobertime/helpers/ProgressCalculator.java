package com.fendefen.sobertime.helpers;

import com.fendefen.sobertime.R;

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
}
