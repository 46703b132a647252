/*
 * Checks that R ids resolve in the app's resource table: an id gives the expected string value and
 * maps back to its entry name.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void rJavaIdsNameTheirResourcesInTheTable() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Sober Counter", context.getString(R.string.appName));
        // getResourceEntryName returns only the name part, without package or type.
        assertEquals("appName", context.getResources().getResourceEntryName(R.string.appName));
        assertEquals("widget_layout", context.getResources().getResourceEntryName(R.layout.widget_layout));
        assertEquals("widget_info", context.getResources().getResourceEntryName(R.xml.widget_info));
    }
}
