/*
 * Checks what MainActivity does at start and on back: the version check against the server, the
 * runtime permission request and the two-press exit. installedVersion lowers the package's
 * versionName in Robolectric's package manager so that the server's version counts as newer and a
 * MyDialog prompt appears; updateDialog waits for that prompt. started pulls recorded intents off
 * the shadow's queue until one has the wanted action. The forced case restarts the server from a
 * temporary copy of the seed with forceUpdate set to 1, passed in a system property.
 */
package com.gl.phone.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.my.base.dialog.MyDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app shell: update check, startup permissions, exit by back.
 */
public class AppShellTest extends AppTestCase {

    @Test
    public void aNewerVersionOnTheServerOffersTheDownload() {
        // Version 0.9 sits below the one the server offers, so the start ends in the update
        // prompt.
        installedVersion("0.9");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = updateDialog();
        assertEquals("版本检查", ((TextView) dialog.findViewById(R.id.base_title)).getText().toString());
        assertEquals("发现最新版本，是否下载更新？", ((TextView) dialog.findViewById(R.id.base_message)).getText().toString());
        dialog.findViewById(R.id.base_ok).performClick();
        // The ok button opens the download's address with ACTION_VIEW; main itself stays open.
        Intent download = started(main, Intent.ACTION_VIEW);
        assertEquals("http://127.0.0.1:8080/ec_mobile/app/download/shop-1.0.apk", download.getDataString());
        assertEquals("正在先下载升级包", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void declinedUpdateClosesTheAppOnlyWhenForced() throws Exception {
        installedVersion("0.9");
        MainActivity kept = Robolectric.setupActivity(MainActivity.class);
        // Declining an update that is not forced leaves the app running.
        updateDialog().findViewById(R.id.base_no).performClick();
        assertFalse(kept.isFinishing());

        Path seed = Files.createTempFile("seed", ".json");
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        // The replace needs the seed to hold the exact text "\"forceUpdate\": 0"; with other
        // spacing it changes nothing and the forced case fails.
        Files.write(seed, text.replace("\"forceUpdate\": 0", "\"forceUpdate\": 1").getBytes(StandardCharsets.UTF_8));
        // The running server is stopped first so that port 8080 is free for the new one.
        server.stop();
        System.setProperty("shopserver.seed", seed.toString());
        try {
            // Assigning the field lets stopServer stop this server after the test.
            server = ShopServer.start(8080);
        } finally {
            // Cleared in finally, even if start throws, so the property does not stay set for
            // later tests.
            System.clearProperty("shopserver.seed");
        }
        MainActivity forced = Robolectric.setupActivity(MainActivity.class);
        updateDialog().findViewById(R.id.base_no).performClick();
        assertTrue(forced.isFinishing());
    }

    @Test
    public void startAsksForThePermissionsItNeeds() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Robolectric records a runtime permission request as a started activity with this action;
        // containsAll accepts any order and extra permissions.
        Intent ask = started(main, "android.content.pm.action.REQUEST_PERMISSIONS");
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList("android.permission.CAMERA",
                "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE")));
    }

    @Test
    public void backTwiceExits() {
        // Built through setUpScreen so that it is destroyed once the test's requests have
        // answered.
        MainActivity main = setUpScreen(MainActivity.class, null).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed and only shows the toast; the second finishes the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    private static void installedVersion(String versionName) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.gl.phone.app").versionName = versionName;
    }

    private static Dialog updateDialog() {
        // The version check answers asynchronously, so the wait holds until the latest dialog is a
        // MyDialog that is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The next started activity with this action, skipping the others. */
    private static Intent started(MainActivity main, String action) {
        // Each getNextStartedActivity call removes the intent from the queue, so intents skipped
        // here are gone for later checks; an empty queue gives null and ends the loop.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("nothing started with " + action);
    }
}
