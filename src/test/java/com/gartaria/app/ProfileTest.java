/*
 * Drives the main screen on its profile page under Robolectric and checks the results against the
 * user records kept in StubStore. The checks cover the shown user and coin balance, the navigation
 * rows, logout, the appearance mode, daily sign-in, redeem codes and profile editing. Each test
 * logs in through Accounts first, then opens the page with profileTab, which waits for the
 * username tag so later steps act on a loaded page. The helpers read and rewrite the stored
 * "users" JSON array directly. That lets a test set server state before the screen loads, or check
 * what the screen's requests saved.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.AboutAuthorActivity;
import com.gartaria.app.activity.CoinGuideActivity;
import com.gartaria.app.activity.CoinRecordsActivity;
import com.gartaria.app.activity.DownloadManagementActivity;
import com.gartaria.app.activity.FeedbackActivity;
import com.gartaria.app.activity.HelpActivity;
import com.gartaria.app.activity.LeaderboardActivity;
import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.stub.StubStore;
import com.gartaria.app.util.AppearanceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** The profile tab: the user and coins, its screens, appearance, logout, daily sign-in, redeem card, profile edit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void followSystemAgain() {
        // The default night mode is static, process-wide state in AppCompatDelegate, so a test
        // that picked dark mode would otherwise carry it into the next test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private MainActivity profileTab(UserProfile user) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_TARGET_PAGE, 2)).setup().get();
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "@" + user.username), 5000));
        return main;
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The array is parsed from the stored string, so edits change only this copy; writing the
     * whole array back with StubStore.put is what makes the new value visible to later requests.
     * Every matching user gets the field, and with no match the array is stored back unchanged.
     */
    private static void updateStoredUser(String username, String field, Object value) throws Exception {
        JSONArray users = new JSONArray(StubStore.get("users"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(username)) users.getJSONObject(i).put(field, value);
        }
        StubStore.put("users", users.toString());
    }

    /**
     * Returns the first user whose username matches, or null. The object is a snapshot parsed now,
     * so later store writes do not show in it.
     */
    private static JSONObject storedUser(String username) throws Exception {
        JSONArray users = new JSONArray(StubStore.get("users"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(username)) return users.getJSONObject(i);
        }
        return null;
    }

    /** Types into DialogX's input dialog (the last shown EditText) and taps its button. */
    private static void answerInput(Activity activity, String input, String button) {
        Ui.lastEditText(activity).setText(input);
        // The button is found by its label in the activity's decor view.
        Ui.find(activity.getWindow().getDecorView(), button).performClick();
    }

    @Test
    public void profileTabShowsUserAndCoinsOpensItsScreensAndLogsOut() throws Exception {
        UserProfile user = Accounts.login("Mei");
        // Coins are granted on the server side after login, so the page can only show them by
        // fetching the balance.
        Accounts.giveCoins(user.username, 7);
        MainActivity main = profileTab(user);
        // the balance comes from GET /users/me when the tab resumes
        assertTrue(Ui.waitFor(() -> text(main, R.id.coinsView).equals("7"), 5000));
        assertTrue(Ui.shows(main, "Mei"));

        // rows and screens are parallel arrays: the row at index i must start the activity at
        // index i, so reordering one without the other breaks the test.
        int[] rows = {R.id.btnAboutAuthor, R.id.btnCoinGuide, R.id.btnDownloadManager, R.id.btnFeedback, R.id.btnHelp,
                R.id.btnLeaderboard, R.id.coinBalanceContainer};
        Class<?>[] screens = {AboutAuthorActivity.class, CoinGuideActivity.class, DownloadManagementActivity.class,
                FeedbackActivity.class, HelpActivity.class, LeaderboardActivity.class, CoinRecordsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against the one activity that click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Logout first asks for confirmation. Only after the confirm button is tapped does the
        // page switch to its logged-out state with the login button, and AccountManager stops
        // reporting a session.
        main.findViewById(R.id.btnLogout).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "确定要退出当前账号吗？"), 3000));
        Ui.find(main.getWindow().getDecorView(), "退出").performClick();
        assertTrue(Ui.waitFor(() -> main.findViewById(R.id.btnLoginNow).isShown(), 3000));
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void appearanceChoiceIsSavedAndApplied() throws Exception {
        // a night-mode change recreates every live AppCompat activity: forget those earlier tests left behind
        java.lang.reflect.Field live = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static, so it is read by reflection; get(null) works because no
        // instance is needed.
        live.setAccessible(true);
        ((java.util.Collection<?>) live.get(null)).clear();
        UserProfile user = Accounts.login("Dark");
        MainActivity main = profileTab(user);
        main.findViewById(R.id.btnAppearance).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks position 2 (the third entry, id 2) in the appearance dialog's list. The asserts
        // then tie that position to saved mode 2 and to MODE_NIGHT_YES.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(2), 2, 2);
        // Gives the click, and any recreation it triggers, time to run before the saved mode is
        // read.
        Ui.settle(300);
        assertEquals(2, AppearanceManager.getSavedMode(context));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void signInOnceADayContinuesTheStreak() throws Exception {
        UserProfile user = Accounts.login("Qian");
        // signed in yesterday, three days running
        updateStoredUser(user.username, "lastSignInAt", LocalDate.now().minusDays(1) + "T09:00:00");
        updateStoredUser(user.username, "signInStreak", 3);
        MainActivity main = profileTab(user);
        assertTrue(Ui.waitFor(() -> text(main, R.id.signInStreakView).equals("3"), 5000));

        main.findViewById(R.id.btnSignIn).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "签到成功"), 5000));
        assertTrue(Ui.waitFor(() -> text(main, R.id.signInStreakView).equals("4"), 5000));
        assertEquals("今日已签到", text(main, R.id.btnSignIn));
        assertFalse(main.findViewById(R.id.btnSignIn).isEnabled());
        // The account starts with no coins and still has 0 after signing in, so this sign-in
        // grants no coins.
        assertEquals(0, Accounts.coins(user.username));
        // The streak is checked in the store as well as on screen, so a change made only in the UI
        // would fail.
        assertEquals(4, storedUser(user.username).getInt("signInStreak"));
    }

    @Test
    public void redeemCodeCreditsOnceAndUnknownOrUsedCodesAreRefused() throws Exception {
        // Resetting the store first makes the first seeded code unused again. The code is then
        // read from the store, so the test does not depend on its value.
        StubStore.reset();
        String code = new JSONArray(StubStore.get("redeemCodes")).getJSONObject(0).getString("code");
        UserProfile user = Accounts.login("Zhao");
        MainActivity main = profileTab(user);

        main.findViewById(R.id.btnRedeemCard).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "卡密兑换"), 3000));
        answerInput(main, code, "兑换");
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "兑换成功，获得 50 金币"), 5000));
        assertTrue(Ui.waitFor(() -> text(main, R.id.coinsView).equals("50"), 5000));
        // Lets the first attempt's dialog and message settle before the same code is tried again.
        Ui.settle(2500);

        main.findViewById(R.id.btnRedeemCard).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "卡密兑换"), 3000));
        answerInput(main, code, "兑换");
        // Same code a second time: it is now refused as used.
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "卡密已被使用"), 5000));
        Ui.settle(2500);

        main.findViewById(R.id.btnRedeemCard).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "卡密兑换"), 3000));
        answerInput(main, "KR-0000-NONE", "兑换");
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "卡密不存在"), 5000));
        // Neither refused attempt changed the balance; it is still the 50 from the one successful
        // redemption.
        assertEquals(50, Accounts.coins(user.username));
    }

    @Test
    public void editProfileSavesNameAndBio() throws Exception {
        UserProfile user = Accounts.login("Sun");
        MainActivity main = profileTab(user);
        main.findViewById(R.id.btnEditProfile).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editDisplayNameInput)).setText("孙悟空");
        ((EditText) dialog.findViewById(R.id.editBioInput)).setText("齐天大圣");
        // The positive button sends both fields. The page and the stored record are both checked
        // afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "孙悟空") && Ui.shows(main, "齐天大圣"), 5000));
        JSONObject stored = storedUser(user.username);
        assertEquals("孙悟空", stored.getString("displayName"));
        assertEquals("齐天大圣", stored.getString("bio"));
    }
}
