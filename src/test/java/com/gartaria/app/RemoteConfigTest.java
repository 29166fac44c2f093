/*
 * Checks how MainActivity reacts to the "config" object served from StubStore: the announcement
 * dialog and the app update prompt. Each test resets the store, replaces one block of the config
 * with setConfig, and launches the screen through start. start waits for the config callback by
 * watching the coin instruction that callback stores. Several launches in one test show what the
 * app remembers between launches. An announcement or an optional update is not shown again until
 * its updatedAt or its version changes.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.stub.StubStore;
import com.gartaria.app.util.RemoteConfigStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The backend's config; its announcement is shown once per updatedAt; the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void resetServer() {
        // Each test starts from the default config, so blocks changed by an earlier test do not
        // leak into this one.
        StubStore.reset();
    }

    /**
     * Replaces one top-level block of the stored config and leaves the other blocks as they were;
     * the next config request sees the new value.
     */
    private static void setConfig(String block, JSONObject value) throws Exception {
        JSONObject config = new JSONObject(StubStore.get("config"));
        config.put(block, value);
        StubStore.put("config", config.toString());
    }

    /** Starts the main screen (not from the launcher, so no landing page) and waits until the config has been handled. */
    private ActivityController<MainActivity> start() {
        // stored by the same callback that then decides on the prompts
        RemoteConfigStore.saveCoinInstruction("");
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        assertTrue(Ui.waitFor(() -> !RemoteConfigStore.getCoinInstruction().isEmpty(), 10000));
        // A short extra pause for dialogs the same callback shows after storing the instruction.
        Ui.settle(300);
        return controller;
    }

    @Test
    public void announcementShowsOncePerUpdatedAt() throws Exception {
        setConfig("announcement", new JSONObject().put("enabled", true).put("title", "维护通知")
                .put("content", "今晚 23 点维护一小时").put("updatedAt", "2026-12-10"));
        ActivityController<MainActivity> first = start();
        assertTrue(Ui.waitFor(() -> Ui.shows(first.get(), "今晚 23 点维护一小时"), 5000));
        // The first activity is fully torn down before the next launch, so its dialog cannot be
        // the one seen later.
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = start();
        // The updatedAt is unchanged, so this launch shows nothing. The check is immediate because
        // start has already waited for the config to be handled.
        assertFalse(Ui.shows(second.get(), "今晚 23 点维护一小时"));
        second.pause().stop().destroy();

        // Only updatedAt differs from before; the same text now counts as a new announcement and
        // is shown again.
        setConfig("announcement", new JSONObject().put("enabled", true).put("title", "维护通知")
                .put("content", "今晚 23 点维护一小时").put("updatedAt", "2026-12-11"));
        ActivityController<MainActivity> third = start();
        assertTrue(Ui.waitFor(() -> Ui.shows(third.get(), "今晚 23 点维护一小时"), 5000));
    }

    @Test
    public void disabledAnnouncementIsNotShown() throws Exception {
        // Disabled, so the content stays hidden even though this updatedAt has never been seen.
        setConfig("announcement", new JSONObject().put("enabled", false).put("content", "不该出现").put("updatedAt", "x"));
        ActivityController<MainActivity> main = start();
        assertFalse(Ui.shows(main.get(), "不该出现"));
    }

    @Test
    public void optionalUpdateCanBePostponedUntilTheNextVersion() throws Exception {
        setConfig("appUpdate", new JSONObject().put("latestVersion", "2.6").put("forceUpdate", false)
                .put("downloadUrl", "https://pan.example/s/toolbox-2.6"));
        // The expected title is the string resource formatted with the version, so it matches
        // exactly what the dialog shows for 2.6.
        String title = context.getString(R.string.dialog_update_title, "2.6");
        ActivityController<MainActivity> first = start();
        assertTrue(Ui.waitFor(() -> Ui.shows(first.get(), title), 5000));
        TextView later = Ui.find(first.get().getWindow().getDecorView(), context.getString(R.string.dialog_button_later));
        // Choosing later postpones 2.6: the next launch shows no prompt, while 2.7 further down is
        // prompted again.
        later.performClick();
        Ui.settle(800);
        assertFalse(Ui.shows(first.get(), title));
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = start();
        assertFalse(Ui.shows(second.get(), title));
        second.pause().stop().destroy();

        setConfig("appUpdate", new JSONObject().put("latestVersion", "2.7").put("forceUpdate", false)
                .put("downloadUrl", "https://pan.example/s/toolbox-2.7"));
        ActivityController<MainActivity> third = start();
        String title27 = context.getString(R.string.dialog_update_title, "2.7");
        assertTrue(Ui.waitFor(() -> Ui.shows(third.get(), title27), 5000));
    }

    @Test
    public void forcedUpdateHasNoCancelAndSameOrOlderVersionNoPrompt() throws Exception {
        setConfig("appUpdate", new JSONObject().put("latestVersion", "3.0").put("forceUpdate", true)
                .put("downloadUrl", "https://pan.example/s/toolbox-3.0"));
        String title = context.getString(R.string.dialog_update_title, "3.0");
        ActivityController<MainActivity> main = start();
        assertTrue(Ui.waitFor(() -> Ui.shows(main.get(), title), 5000));
        assertTrue(Ui.shows(main.get(), context.getString(R.string.dialog_update_message_force)));
        // Ui.find yields null here, so a forced update dialog offers no later button.
        assertNull(Ui.find(main.get().getWindow().getDecorView(), context.getString(R.string.dialog_button_later)));
        main.pause().stop().destroy();

        // Even with forceUpdate true, latestVersion 2.5 must produce no dialog; as the test name
        // states, this covers a version that is the same as or older than the installed one.
        setConfig("appUpdate", new JSONObject().put("latestVersion", "2.5").put("forceUpdate", true)
                .put("downloadUrl", "https://pan.example/s/toolbox-2.5"));
        ActivityController<MainActivity> again = start();
        Ui.settle(500);
        assertEquals(false, Ui.shows(again.get(), context.getString(R.string.dialog_update_title, "2.5")));
    }
}
