/*
 * Tests the background and display-mode editor of DisplayActivity for addiction a1, which setUp
 * writes with TestDb together with a widget row and a widget grant. Choices are made by tapping
 * grid rows and the mode list and saved with the done menu item. Each saved choice is checked both
 * in AppDatabase and in the bitmap a placed widget draws, read through widgetBackground. One test
 * takes an image through the picker flow to upload, choose and delete it; another feeds in a
 * denied storage permission.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.sobertime.dal.AppDatabase;
import com.fendefen.sobertime.data.EntitlementStore;
import com.fendefen.sobertime.models.Addiction;
import com.fendefen.sobertime.models.RequestCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.ZonedDateTime;

@RunWith(RobolectricTestRunner.class)
public class DisplayActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SQLiteDatabase db = TestDb.create(app);
        TestDb.addAddiction(db, "a1", "Smoking", ZonedDateTime.now(), "summary");
        TestDb.addWidget(db, 1, "a1", "summary", 2, false, "light");
        db.close();
        EntitlementStore.initialize(app);
        EntitlementStore.grantWidget();
    }

    // The background that a placed widget (its row names a1) draws.
    private Bitmap widgetBackground() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget row from setUp names a1, so the placed widget should draw a1's background.
        View widget = widgets.getViewFor(widgets.createWidget(WidgetProvider.class, R.layout.widget_layout));
        // The ImageView holds a BitmapDrawable, so its bitmap can be compared pixel by pixel.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.ivBackground)).getDrawable()).getBitmap();
    }

    private ActivityController<DisplayActivity> open() {
        ActivityController<DisplayActivity> controller = Robolectric.buildActivity(DisplayActivity.class,
                new Intent(app, DisplayActivity.class).putExtra("adcID", "a1")).setup();
        // Loading finishes on the main looper, which is drained before the test reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void tap(RecyclerView grid, int position) {
        grid.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBuiltInBackgroundAndADisplayModeAreSaved() throws Exception {
        DisplayActivity activity = open().get();
        // Two tabs are expected, matching the rvBuiltIn and rvCustom grids the tests tap.
        assertEquals(2, ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tabs)).getTabCount());

        // Position 3 of the built-in grid is saved as app:bg_sunrise.
        tap(activity.findViewById(R.id.rvBuiltIn), 3);
        ListView modes = (ListView) activity.moreFragment.getView();
        // Row 7 of the mode list is saved as hours. performItemClick takes the row view, its
        // position and its id.
        modes.performItemClick(modes.getChildAt(7), 7, 7);
        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertEquals(RequestCodes.DISPLAY_UPDATED, shadowOf(activity).getResultCode());
        Addiction saved = new AppDatabase(app).getAddictionById("a1");
        assertEquals("app:bg_sunrise", saved.background);
        assertEquals("hours", saved.displayMode);
        // The widget's bitmap must equal the decoded asset, which shows the widget draws the saved
        // background.
        assertTrue(widgetBackground().sameAs(BitmapFactory.decodeStream(app.getAssets().open("flutter_assets/resources/backgrounds/bg_sunrise.jpg"))));
    }

    @Test
    public void aPickedImageIsUploadedChosenAndDeleted() throws Exception {
        // Storage permissions are granted first, so the upload menu item goes straight to the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<DisplayActivity> controller = open();
        DisplayActivity activity = controller.get();
        tap(activity.findViewById(R.id.rvBuiltIn), 0);

        File picked = new File(app.getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // A 4×4 PNG filled with red is written as the picked image.
        red.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        shadowOf(activity).clickMenuItem(R.id.action_upload_background);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The activity is paused before receiveResult and resumed after it, which mirrors coming
        // back from the picker.
        controller.pause();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The picked file is copied into files/image-uploads under a .png name, and the custom
        // adapter then shows one item.
        File[] uploads = new File(app.getFilesDir(), "image-uploads").listFiles();
        assertEquals(1, uploads.length);
        assertTrue(uploads[0].getName().endsWith(".png"));
        assertEquals(1, activity.backgroundFragment.customBackgroundAdapter.getItemCount());

        tap(activity.findViewById(R.id.rvCustom), 0);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        // A custom choice is saved as upload: plus the copy's file name. The widget draws that
        // copy, so pixel (0, 0) is red.
        assertEquals("upload:" + uploads[0].getName(), new AppDatabase(app).getAddictionById("a1").background);
        assertEquals(Color.RED, widgetBackground().getPixel(0, 0));

        DisplayActivity again = open().get();
        // When the activity is reopened, the addiction resolves the upload: name to the copy's
        // full path.
        assertEquals(uploads[0].getPath(), again.addiction.customBackgroundPath);
        tap(again.findViewById(R.id.rvCustom), 0);
        shadowOf(again).clickMenuItem(R.id.action_delete);
        // Delete removes both the copied file and its grid item.
        assertFalse(uploads[0].exists());
        assertEquals(0, again.backgroundFragment.customBackgroundAdapter.getItemCount());
    }

    @Test
    public void aDeniedStoragePermissionShowsTheSnackbar() {
        DisplayActivity activity = open().get();
        // 176 is the storage request code. A denied result keeps permissionGranted false and shows
        // the permission_request text.
        activity.onRequestPermissionsResult(176, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.permissionGranted);
        assertTrue(TestViews.hasText(activity.getWindow().getDecorView(), app.getString(R.string.permission_request)));
    }
}
