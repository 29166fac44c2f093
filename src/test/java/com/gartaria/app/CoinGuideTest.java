/*
 * Drives CoinGuideActivity under Robolectric through four coin flows: a task password submission,
 * an external-page ad, an SDK rewarded video and a coin purchase. Each test logs in a fresh user
 * with Accounts.login and acts on the screen's views. It then reads the outcome from the texts on
 * screen, from intents caught by the activity's shadow, and from the users, taskSubmissions and
 * coinOrders data in StubStore. Only the correct task password ends with coins, 20 of them; the
 * ad, video and unpaid purchase leave the balance at 0.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.CoinGuideActivity;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.stub.StubStore;
import com.google.android.material.textfield.TextInputLayout;
import com.zenriria.utils.AdUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The coin guide's tasks, the external-page ad, the SDK rewarded video, and buying coins. */
@RunWith(RobolectricTestRunner.class)
public class CoinGuideTest {
    /**
     * Application context used to build every CoinGuideActivity intent.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Creates, starts and resumes a new guide screen; the controller is returned so a test can
     * pause and resume it as when coming back from another app.
     */
    private ActivityController<CoinGuideActivity> coinGuide() {
        return Robolectric.buildActivity(CoinGuideActivity.class, new Intent(context, CoinGuideActivity.class)).setup();
    }

    /**
     * Clicks an AlertDialog list item by position; getChildAt returns null for a row that has no
     * view yet, so position must be among the rows already laid out.
     */
    private static void pick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void taskPasswordIsCheckedAndTheRightOneCreditsTheTaskOnce() throws Exception {
        UserProfile user = Accounts.login("Task");
        CoinGuideActivity guide = coinGuide().get();
        LinearLayout rows = guide.findViewById(R.id.taskListContainer);
        // Waits up to 10 s for exactly two task rows to be built; the first one is the task used
        // below.
        assertTrue(Ui.waitFor(() -> rows.getChildCount() == 2, 10000));
        View row = rows.getChildAt(0);
        assertTrue(Ui.shows(guide, "关注官方账号"));

        // With the password empty, submitting sets an error on the input layout, and the coin
        // check below shows nothing was credited.
        row.findViewById(R.id.submitButton).performClick();
        assertEquals("请输入任务口令", ((TextInputLayout) row.findViewById(R.id.passwordInputLayout)).getError().toString());

        ((EditText) row.findViewById(R.id.passwordInput)).setText("WRONG");
        row.findViewById(R.id.submitButton).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(guide, "任务口令错误"), 5000));
        assertEquals(0, Accounts.coins(user.username));
        Ui.settle(2500);

        ((EditText) row.findViewById(R.id.passwordInput)).setText("KUAIRUAN2026");
        ((EditText) row.findViewById(R.id.remarkInput)).setText("已关注");
        // The remark is filled in with the correct password; this submission earns the 20 coins
        // checked next.
        row.findViewById(R.id.submitButton).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(guide, "任务完成，获得 20 金币"), 5000));
        assertEquals(20, Accounts.coins(user.username));
        // After success the button is disabled and relabelled, so the task cannot be submitted
        // again from this screen.
        assertFalse(row.findViewById(R.id.submitButton).isEnabled());
        assertEquals("已达上限", ((TextView) row.findViewById(R.id.submitButton)).getText().toString());

        // a second visit: the task is done for this user, the server keeps the one submission
        CoinGuideActivity again = coinGuide().get();
        LinearLayout rows2 = again.findViewById(R.id.taskListContainer);
        assertTrue(Ui.waitFor(() -> rows2.getChildCount() == 2, 10000));
        assertFalse(rows2.getChildAt(0).findViewById(R.id.submitButton).isEnabled());
        // Counts submissions by user id across every user in the store; exactly one may belong to
        // this user.
        JSONArray submissions = new JSONArray(StubStore.get("taskSubmissions"));
        int mine = 0;
        for (int i = 0; i < submissions.length(); i++) {
            if (submissions.getJSONObject(i).getInt("userId") == user.id) mine++;
        }
        assertEquals(1, mine);
    }

    @Test
    public void externalPageAdOpensItsLinkAndTheUnwatchedAdGivesNoReward() throws Exception {
        UserProfile user = Accounts.login("AdPage");
        // The controller is kept so the test can pause and resume the screen as if returning from
        // the ad page.
        ActivityController<CoinGuideActivity> controller = coinGuide();
        CoinGuideActivity guide = controller.get();
        guide.findViewById(R.id.adButton).performClick();
        // Waits up to 10 s for the button to switch to the claim label, which happens after the ad
        // page is opened.
        assertTrue(Ui.waitFor(() -> "领取奖励".contentEquals(((TextView) guide.findViewById(R.id.adButton)).getText()), 10000));
        Intent page = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The URL is passed as the failure message, so a wrong link shows up in the test report.
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://ads.example/view/"));

        // back from the browser: the status check, then the claim
        controller.pause().resume();
        Ui.settle(1000);
        guide.findViewById(R.id.adButton).performClick();
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertTrue(Ui.shows(guide, "领取奖励"));
        // NOT_WATCHED: the dialog offers to watch again or give up the reward
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("广告尚未看完，现在退出将无法获得奖励。", message.getText().toString());
        // the refused claim no longer spins: the claim can be tried again
        assertTrue(guide.findViewById(R.id.adButton).isEnabled());
        assertEquals(0, Accounts.coins(user.username));
    }

    @Test
    public void sdkRewardedVideoGetsNoFillAndGivesNoReward() throws Exception {
        UserProfile user = Accounts.login("AdSdk");
        CoinGuideActivity guide = coinGuide().get();
        // The ad SDK initialises asynchronously; the button is clicked only once AdUtils reports
        // init done.
        assertTrue(Ui.waitFor(AdUtils::isIsInit, 10000));
        guide.findViewById(R.id.yywdAdButton).performClick();
        // Only the prefix of the failure text is checked; any text on screen starting with it
        // passes.
        assertTrue(Ui.waitFor(() -> Ui.texts(guide).stream().anyMatch(t -> t.startsWith("广告加载失败")), 10000));
        // the ad space was found and the GDT stand-in asked: its no-fill, not a missing ad space
        assertTrue(ShadowLog.getLogsForTag("YYWD").stream().anyMatch(l -> l.msg.startsWith("Reward ad error: code=204,")));
        Ui.settle(500);
        // After the failure the video button is usable again.
        assertTrue(guide.findViewById(R.id.yywdAdButton).isEnabled());
        assertEquals(0, Accounts.coins(user.username));
    }

    @Test
    public void buyingCoinsOpensTheCheckoutAndTheOrderStaysUnpaid() throws Exception {
        UserProfile user = Accounts.login("Buyer");
        ActivityController<CoinGuideActivity> controller = coinGuide();
        CoinGuideActivity guide = controller.get();
        guide.findViewById(R.id.coinPurchaseButton).performClick();
        // Either the package title on screen or any dialog ends the wait; the latest dialog is
        // then taken as the package list.
        assertTrue(Ui.waitFor(() -> Ui.shows(guide, "选择充值套餐") || ShadowDialog.getLatestDialog() != null, 5000));
        AlertDialog packages = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first package and then the first pay type; per the order checks below these are
        // coins_100 and alipay.
        pick(packages, 0);
        Ui.settle(300);
        AlertDialog payTypes = (AlertDialog) ShadowDialog.getLatestDialog();
        pick(payTypes, 0);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it next.
        assertTrue(Ui.waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null, 5000));
        Intent checkout = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, checkout.getAction());
        assertTrue(checkout.getDataString(), checkout.getDataString().startsWith("https://app-server.example/api/pay/coins/checkout/"));

        // back from the checkout: the profile is reloaded, the balance is unchanged
        controller.pause().resume();
        // Gives the profile reload after resume time to finish; the balance stays 0 because the
        // order was never paid.
        Ui.settle(1500);
        assertEquals(0, Accounts.coins(user.username));
        JSONArray orders = new JSONArray(StubStore.get("coinOrders"));
        // Reads the last order in the array, the newest one, and checks it belongs to this user.
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals(user.id, order.getInt("userId"));
        assertEquals("coins_100", order.getString("packageId"));
        assertEquals("alipay", order.getString("payType"));
        assertEquals("unpaid", order.getString("status"));
    }
}
