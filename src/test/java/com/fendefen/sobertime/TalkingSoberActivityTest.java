/*
 * Drives TalkingSoberActivity's WebView under Robolectric. The shadow WebView only records loads
 * and fires no callbacks, so each test invokes the activity's WebViewClient, WebChromeClient and
 * key listener by hand. It then checks the fields the activity exposes: webView, homeUrl,
 * progressBar and webReady. The tests cover the first load, reopening the open page after
 * recreation, the toolbar's browser and share items, the file picker result and back navigation.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TalkingSoberActivityTest {

    @Test
    public void forumOpensHomeAndShowsProgressWhileAPageLoads() {
        TalkingSoberActivity activity = Robolectric.buildActivity(TalkingSoberActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        // The first load after setup is homeUrl.
        assertEquals(activity.homeUrl, web.getLastLoadedUrl());

        web.getWebViewClient().onPageStarted(activity.webView, activity.homeUrl, null);
        // The progress bar shows from onPageStarted until onPageFinished hides it, and webReady is
        // set by the finished callback.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        web.getWebViewClient().onPageFinished(activity.webView, activity.homeUrl);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertTrue(activity.webReady);
    }

    private static final String PAGE = "https://recovery-forum.example/t/42";

    @Test
    public void aRotationReopensTheOpenPage() {
        ActivityController<TalkingSoberActivity> controller = Robolectric.buildActivity(TalkingSoberActivity.class).setup();
        WebView webView = controller.get().webView;
        webView.loadUrl(PAGE);
        // The finished callback is called by hand, so the activity sees PAGE as the open page
        // before it is recreated.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        // recreate() runs the save and restore cycle into a new instance, whose WebView must load
        // PAGE instead of homeUrl.
        assertEquals(PAGE, shadowOf(controller.recreate().get().webView).getLastLoadedUrl());
    }

    @Test
    public void toolbarMenuOpensTheOpenPageInTheBrowserAndSharesIt() {
        TalkingSoberActivity activity = Robolectric.buildActivity(TalkingSoberActivity.class).setup().get();
        activity.webView.loadUrl(PAGE);
        // Lets posted main-thread work run before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        // performIdentifierAction runs the item's click handling as a tap would.
        menu.performIdentifierAction(R.id.action_browser, 0);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE, browser.getDataString());

        menu.performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the open page, read from the intent wrapped by the chooser.
        assertEquals(PAGE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pickedFileReachesThePageAndACancelledPickAnswersNull() {
        TalkingSoberActivity activity = Robolectric.buildActivity(TalkingSoberActivity.class).setup().get();
        // A one-element array lets the callback lambda store the value, since captured locals must
        // be effectively final.
        Uri[][] received = {null};
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, value -> received[0] = value, null);

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker uses request code 1 and ACTION_GET_CONTENT, and its result comes back under
        // that code.
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri photo = Uri.parse("content://media/photo/1");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The picked URI reaches the page's callback as a one-element array.
        assertArrayEquals(new Uri[]{photo}, received[0]);

        // A cancelled pick answers null, so the page can open its chooser again.
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, value -> received[0] = value, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void backGoesBackInThePageHistory() {
        TalkingSoberActivity activity = Robolectric.buildActivity(TalkingSoberActivity.class).setup().get();
        WebView webView = activity.webView;
        // The key listener the screen set on its WebView (the shadow WebView takes no key events).
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        shadowOf(webView).setCanGoBack(true);
        // With history available, the listener consumes back and goes back once.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // With no history it returns false, leaving back to the activity, and goBack is not called
        // again.
        assertEquals(false, keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }
}
