/*
 * Sets the static AdManager.currentAd, starts WebAdActivity, and checks that the ad's texts are
 * shown and its id is added to AdManager.shownAdIds. It also checks which intent each clickable
 * view starts. Without CALL_PHONE the call button opens the dialer, and once the permission is
 * granted a click places the call. With no current ad, the screen still opens and the call button
 * uses a fallback number.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.fendefen.sobertime.helpers.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebAdActivityTest {

    @Test
    public void showsTheCurrentAdRecordsItAndCallsItsNumber() {
        AdManager.WebAd ad = new AdManager.WebAd();
        ad.content = new AdManager.AdContent();
        ad.content.id = "ad-7";
        ad.content.heading = "Talk to someone tonight";
        ad.content.buttonText = "Free helpline";
        ad.sponsoredText = "Sponsored";
        ad.phoneNumber = "5550100";
        // The activity reads the static ad during setup, so it has to be set before the activity
        // is built.
        AdManager.currentAd = ad;

        WebAdActivity activity = Robolectric.buildActivity(WebAdActivity.class).setup().get();
        assertEquals("Talk to someone tonight", ((TextView) activity.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals("Free helpline", ((TextView) activity.findViewById(R.id.tvButtonText)).getText().toString());
        assertEquals("Sponsored", ((TextView) activity.findViewById(R.id.tvSponsored)).getText().toString());
        // Showing the ad records its id among the shown ones.
        assertTrue(AdManager.shownAdIds.contains("ad-7"));

        // Without the call permission the dialer opens with the number; with it, the call is placed.
        activity.findViewById(R.id.btnCall).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is passed as a tel: URI.
        assertEquals("tel:5550100", dial.getData().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the permission is granted, a click on flClick starts ACTION_CALL instead of the
        // dialer.
        activity.findViewById(R.id.flClick).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.flClose).performClick();
        // flClose finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutACurrentAdTheScreenOpensAndDialsTheFallbackNumber() {
        // currentAd is static, so it is cleared here in case an earlier test left one.
        AdManager.currentAd = null;
        WebAdActivity activity = Robolectric.buildActivity(WebAdActivity.class).setup().get();
        activity.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:5555550100", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
