/*
 * Checks how MainActivity hands links, browser requests, messages, mail, shares and the integrity
 * check to other apps or back to the engine. install registers an activity with the package
 * manager so that a given intent resolves, and started reads the next intent the activity
 * launched, or null when it launched none. Each test calls them in order: first the case with no
 * app to take the intent, then the same call after install.
 */
package jp.cytatix.pocolondungeons;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinksTest extends AppTestBase {

    /** Installs an app whose activity takes the action, for the MIME type or the URI scheme given. */
    private void install(String packageName, String action, String typeOrScheme) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A slash marks a MIME type; anything else is taken as a scheme, which browsers also
        // register as BROWSABLE.
        if (typeOrScheme.contains("/")) {
            filter.addDataType(typeOrScheme);
        } else {
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addDataScheme(typeOrScheme);
        }
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private Intent started() {
        // Each call consumes one started intent, so tests read them in launch order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(activity, MainActivity.class);
    }

    @Test
    public void linksOfEachHostReachTheEngineOnce() {
        start("pocolondungeons://multi?h=ab");
        controller.pause().resume();
        // newIntent between pause and resume delivers a link to the running activity, as a second
        // launch would.
        controller.pause().newIntent(link("pocolondungeons://appcoop?appId=3&userId=9")).resume();
        controller.pause().newIntent(link("pocolondungeons://other?id=1")).resume();

        List<String> engine = engine();
        assertEquals(1, Collections.frequency(engine, "MainActivity.customUrlMultiCallback(multi, ab)"));
        assertEquals(1, Collections.frequency(engine, "MainActivity.customUrlAppCoopCallback(appcoop, 3, 9)"));
        // Every link is sent on as a referral, whatever its host.
        assertTrue(engine.contains("MainActivity.sendReferralCampaignUrlCallback(pocolondungeons://appcoop?appId=3&userId=9)"));
        assertTrue(engine.contains("MainActivity.sendReferralCampaignUrlCallback(pocolondungeons://other?id=1)"));
        // The stored referral url is the latest link received.
        assertEquals("pocolondungeons://other?id=1", MainActivity.getReferralCampaignUrl());
        // A host with no callback of its own reaches no host callback: no call's arguments start
        // with "other".
        assertFalse(engine.stream().anyMatch(call -> call.contains("(other")));
    }

    @Test
    public void browserOpensOnlyWhenAnAppCanAndCarriesTheHeaders() throws Exception {
        start("");
        MainActivity.launchUrl("https://h/p");
        // With no app able to view https, the browser is not opened and nothing starts.
        assertNull(started());

        install("com.example.browser", Intent.ACTION_VIEW, "https");
        MainActivity.openBrowser("https://h/p", "a=1");
        // The parameter string is appended after a question mark.
        assertEquals(Uri.parse("https://h/p?a=1"), started().getData());

        MainActivity.openBrowserWithHeaderParam("https://h/q", "a=1&b");
        Intent withHeaders = started();
        assertEquals(Uri.parse("https://h/q"), withHeaders.getData());
        Bundle headers = withHeaders.getBundleExtra(Browser.EXTRA_HEADERS);
        // Only name=value pairs become headers, so "b", with no value, is dropped.
        assertEquals(Collections.singleton("a"), headers.keySet());
        assertEquals("1", headers.getString("a"));
        MainActivity.openBrowserWithHeaderParam("https://h/q", "b");
        // With no usable pair, the intent carries no header extra at all.
        assertFalse(started().hasExtra(Browser.EXTRA_HEADERS));
    }

    @Test
    public void messageGoesToTheCheckedAppElseViewsTheTarget() throws Exception {
        start("");
        // Without an app that can take the text, the target url is opened for viewing instead.
        MainActivity.sendMessage("https://line.example/send", "line", "hi");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://line.example/send"), view.getData());

        install("jp.example.line", Intent.ACTION_SEND, "text/plain");
        // Once such an app exists, the text goes to that package as EXTRA_TEXT.
        MainActivity.sendMessage("https://line.example/send", "line", "hi");
        Intent sent = started();
        assertEquals("jp.example.line", sent.getComponent().getPackageName());
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mailIsDecoded() {
        start("");
        // The argument is url-decoded, so %0A becomes a newline; with one argument it is the body
        // only.
        MainActivity.sendMail("Hi%0Athere");
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("Hi\nthere", mail.getStringExtra(Intent.EXTRA_TEXT));

        // With two arguments the first is the subject and the second the body; + decodes to a
        // space and %26 to &.
        MainActivity.sendMail("A+subject", "b%26c");
        mail = started();
        assertEquals("A subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("b&c", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareTextAndImageThroughTheFileProvider() throws Exception {
        start("");
        File image = new File(activity.getFilesDir(), "shot.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        MainActivity.executeSocialShare("text");
        // A text share with no app able to take text/plain starts nothing.
        assertNull(started());
        MainActivity.executeSocialShare("text", image.getPath());
        // An image share with no app to take it tells the engine instead.
        assertTrue(engine().contains("MainActivity.notFoundTwitterCallback()"));

        install("com.example.share", Intent.ACTION_SEND, "text/plain");
        MainActivity.executeSocialShare("text");
        assertEquals("text", started().getStringExtra(Intent.EXTRA_TEXT));

        install("com.twitter.android", Intent.ACTION_SEND, "image/png");
        MainActivity.executeSocialShare("look", image.getPath());
        Intent tweet = started();
        // The image share is addressed to that one package.
        assertEquals("com.twitter.android", tweet.getPackage());
        Uri uri = tweet.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The image goes out as a content uri through the app's file provider, and reading that
        // uri gives back the file's bytes.
        assertEquals(BuildConfig.APPLICATION_ID + ".fileprovider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }

        File outside = new File(activity.getCacheDir(), "shot.png");
        Files.write(outside.toPath(), new byte[] {1});
        // A file in the cache folder is not shared through the provider, so the engine hears that
        // image sharing is unsupported.
        MainActivity.executeSocialShare("look", outside.getPath());
        assertTrue(engine().contains("MainActivity.notSupportShareImageCallback()"));
    }

    @Test
    public void integrityCheckRefusesWithoutThePlayStore() throws InterruptedException {
        start("");
        MainActivity.standardIntegrityTokenRequest("h");
        // The failure arrives off the main thread, hence the wait, and no success callback follows
        // it.
        awaitEngine("MainActivity.prepareIntegrityFailureCallback(-2)");
        assertFalse(engine().stream().anyMatch(call -> call.contains("TokenRequestSuccess")));
    }
}
