/*
 * Runs the app's start, main menu and help screen under Robolectric through the helpers of
 * AppTest: media() puts a file in before launch, launch() builds the launcher activity, and get(),
 * body() and idle() reach the HTTP server and the main looper. The tests check the tabs and video
 * list after the scan, the server's greeting, which screen stays topmost, the help page, the cast
 * button's selector, the About text, and where Upgrade's YES leads.
 */
package com.jalledex.castontvlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1 (start), job 2 (main menu) and job 9 (help screen). */
public class StartTest extends AppTest {

    @Test
    public void startShowsTabsScansTheLibraryAndServes() throws Exception {
        media("clip.mp4", new byte[] { 1, 2, 3 });
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher is checked first, so a changed launcher fails here rather than
        // in the tab and list asserts below.
        assertEquals(WirelessTransferActivity.class.getName(), launch.getComponent().getClassName());

        WirelessTransferActivity activity = launch();

        ActionBar bar = activity.getActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("Photo", bar.getTabAt(0).getText());
        assertEquals("Video", bar.getTabAt(1).getText());
        ListView videos = (ListView) activity.findViewById(R.id.PhoneVideoList);
        // One file put in must give exactly one row, so the scan found it and added nothing else.
        assertEquals(1, videos.getAdapter().getCount());
        TextView title = (TextView) videos.getAdapter().getView(0, null, videos).findViewById(R.id.txtTitle);
        assertEquals("clip.mp4", title.getText().toString());
        assertEquals(8018, WTApplication.nHttpServerPort);
        // new String(byte[]) decodes with the platform's default charset, which is enough for this
        // ASCII greeting.
        assertEquals("Welcome to CastOnTV.", new String(body(get("/", null))));
    }

    @Test
    public void destroyingAScreenBelowTheTopKeepsTheTopmost() {
        launch();
        // A second screen is set up on top before the first is torn down in Android's order,
        // pause, stop and destroy; the topmost must stay the SendActivity, so destroying a lower
        // screen may not clear or replace it.
        SendActivity top = Robolectric.buildActivity(SendActivity.class).setup().get();
        mainScreen.pause().stop().destroy();
        assertSame(top, WTActivity.getTopmostActivity());
    }

    @Test
    public void helpScreenOpensByItsActionAndLoadsTheHelpPage() throws Exception {
        // Resolving by the action string checks the manifest's intent filter as well as the
        // activity.
        Intent intent = new Intent("com.socusoft.wirelesstransferapp.WebhelpActivity");
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WebhelpActivity.class.getName(), info.activityInfo.name);

        WebhelpActivity activity = Robolectric.buildActivity(WebhelpActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webViewHelp);
        // The shadow records the last URL loaded; it must be the help_url resource, while the next
        // line checks that the help.html asset opens.
        assertEquals(app.getString(R.string.help_url), shadowOf(webView).getLastLoadedUrl());
        assertNotNull(app.getAssets().open("help.html"));
    }

    @Test
    public void menuHasTheCastButtonAboutAndUpgrade() {
        WirelessTransferActivity activity = launch();
        Toolbar toolbar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(
                toolbar.getMenu().findItem(R.id.item_chromecast));
        // Identity, not equality: the provider must hold the very selector object the cast object
        // keeps.
        assertTrue(provider.getRouteSelector() == activity.myCastObject.mMediaRouteSelector);
        assertNotNull(toolbar.getMenu().findItem(R.id.upgrade_full));

        shadowOf(activity).clickMenuItem(R.id.item_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // The message is "Version: 1.0" followed directly by the about_message text, with no
        // separator between them.
        assertEquals("Version: 1.0" + app.getString(R.string.about_message), shadowOf(about).getMessage().toString());
    }

    @Test
    public void upgradeYesOpensTheStorePageOrTheWebPage() {
        WirelessTransferActivity activity = launch();
        // With this set, startActivity throws when nothing resolves the intent, so each page the
        // app may open is registered first.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalledex.castontv"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());

        // no store app: the web page
        assertEquals(web.getData(), upgradeYes(activity).getData());

        // with the store app: the market page
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalledex.castontv"));
        // Once the market intent resolves too, it is the one started, so the app prefers the store
        // app when one exists.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        assertEquals(market.getData(), upgradeYes(activity).getData());
    }

    /** Upgrade in the menu, then YES: the page it asks for. */
    static Intent upgradeYes(WirelessTransferActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.upgrade_full);
        // The dialog is the one the Upgrade item just showed, and YES is its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so the two calls in one test each
        // see their own start.
        return shadowOf(activity).getNextStartedActivity();
    }
}
