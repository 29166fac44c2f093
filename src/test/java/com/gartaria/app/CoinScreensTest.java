/*
 * Opens four screens under Robolectric and checks what they show against data written straight
 * into StubStore: the logged-in user's coin records, the leaderboard ordered by totalEarned, the
 * feedback flow behind the login gate, and the about-author page. List contents are read by laying
 * out each RecyclerView at a fixed size and collecting every TextView's text in view order into
 * one flat list. Assertions then compare positions in that list, so a lower index means shown
 * earlier.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.AboutAuthorActivity;
import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.CoinRecordsActivity;
import com.gartaria.app.activity.FeedbackActivity;
import com.gartaria.app.activity.LeaderboardActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.stub.StubStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Coin records, leaderboard, feedback (behind the login gate) and about the author. */
@RunWith(RobolectricTestRunner.class)
public class CoinScreensTest {
    /**
     * Application context used to build the screen intents.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Builds any activity from an explicit intent, runs create, start and resume, and returns the
     * instance.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
    }

    /** The texts of a RecyclerView's rows, after laying it out. */
    private static List<String> rowTexts(RecyclerView list) {
        // Exactly 1080 px wide and at most 4000 px high; rows that would fall below 4000 px get no
        // views and are missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        // Rows are visited in child order, so texts from an earlier row come before those of a
        // later one.
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), out);
        return out;
    }

    /**
     * Depth-first: a view's own text comes before its children's; Buttons and EditTexts are
     * TextViews, so their texts are collected too.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Appends one ledger entry straight to the store; the id is the array length plus one, so ids
     * run 1, 2, 3 as long as none were removed, and every record gets the same fixed createdAt.
     */
    private static void addRecord(UserProfile user, int amount, int balance, String type, String reason) throws Exception {
        JSONArray records = new JSONArray(StubStore.get("coinRecords"));
        records.put(new JSONObject().put("id", records.length() + 1).put("userId", user.id).put("amount", amount)
                .put("balance", balance).put("type", type).put("reason", reason).put("createdAt", "2026-12-18T08:00:00Z"));
        StubStore.put("coinRecords", records.toString());
    }

    @Test
    public void coinRecordsListOnlyTheUsersLedgerNewestFirst() throws Exception {
        UserProfile other = Accounts.login("Other");
        // Written before the ledger user logs in; the screen must leave it out because of its
        // userId.
        addRecord(other, 99, 99, "redeem", "卡密兑换");
        UserProfile user = Accounts.login("Ledger");
        addRecord(user, 20, 20, "task", "完成任务：关注官方账号");
        addRecord(user, -5, 15, "wallpaper", "下载壁纸");
        // Opened while "Ledger", the latest login, holds the saved session.
        CoinRecordsActivity records = open(CoinRecordsActivity.class);
        RecyclerView list = records.findViewById(R.id.recordsList);
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000));
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> texts = rowTexts(list);
        // Both records share createdAt, so -5 before +20 shows the later-added record listed
        // first; the check that -5 is found keeps a missing -5 (index -1) from passing.
        assertTrue(texts.toString(), texts.indexOf("-5") < texts.indexOf("+20") && texts.indexOf("-5") >= 0);
        assertTrue(texts.contains("下载壁纸") && texts.contains("完成任务：关注官方账号") && !texts.contains("+99"));
        // With rows present, the empty view is gone.
        assertEquals(View.GONE, records.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void leaderboardRanksUsersByCoinsEarned() throws Exception {
        // Reset so only the two users logged in below are ranked, matching the expected count of
        // 2.
        StubStore.reset();
        UserProfile low = Accounts.login("Low");
        UserProfile high = Accounts.login("High");
        JSONArray users = new JSONArray(StubStore.get("users"));
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            // High gets 120 and every other user 30, so the board order is decided by totalEarned
            // alone.
            u.put("totalEarned", u.getInt("id") == high.id ? 120 : 30);
        }
        StubStore.put("users", users.toString());
        LeaderboardActivity board = open(LeaderboardActivity.class);
        RecyclerView list = board.findViewById(R.id.leaderboardList);
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000));
        List<String> texts = rowTexts(list);
        // High's name must come before Low's in the flat list, meaning its row is shown above.
        assertTrue(texts.toString(), texts.indexOf(high.username) >= 0 && texts.indexOf(high.username) < texts.indexOf(low.username));
        assertTrue(texts.contains("120") && texts.contains("30"));
    }

    @Test
    public void feedbackAsksForLoginRefusesEmptyTextAndListsTheSubmission() throws Exception {
        UserProfile user = Accounts.login("Fb");
        // The account exists but its session is cleared, so submitting hits the login gate.
        AccountManager.clear();
        ActivityController<FeedbackActivity> feedbackController =
                Robolectric.buildActivity(FeedbackActivity.class, new Intent(context, FeedbackActivity.class)).setup();
        FeedbackActivity feedback = feedbackController.get();
        feedback.findViewById(R.id.btnSubmitFeedback).performClick();
        // the login gate: the account screen, then the feedback dialog once logged in
        Intent gate = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(AccountActivity.class.getName(), gate.getComponent().getClassName());
        // The feedback screen is paused, as when the account screen covers it.
        feedbackController.pause();
        ActivityController<AccountActivity> accountController = Robolectric.buildActivity(AccountActivity.class, gate).setup();
        AccountActivity account = accountController.get();
        ((EditText) account.findViewById(R.id.loginUsernameInput)).setText(user.username);
        ((EditText) account.findViewById(R.id.loginPasswordInput)).setText(Accounts.PASSWORD);
        account.findViewById(R.id.btnLogin).performClick();
        // A successful login finishes the account screen, so the test waits for isFinishing.
        assertTrue(Ui.waitFor(account::isFinishing, 10000));
        accountController.pause().stop().destroy();
        // Passes the account screen's result code back as Android would on return; the resume that
        // follows lets the screen open the feedback dialog.
        shadowOf(feedback).receiveResult(gate, shadowOf(account).getResultCode(), null);
        feedbackController.resume();
        assertTrue(Ui.waitFor(() -> Ui.shows(feedback, "意见反馈") && Ui.find(feedback.getWindow().getDecorView(), "提交") != null, 3000));

        Ui.find(feedback.getWindow().getDecorView(), "提交").performClick();
        // Empty text is refused on the spot, before any request is sent.
        assertTrue(Ui.shows(feedback, "请输入反馈内容"));
        Ui.lastEditText(feedback).setText("希望增加夜间模式的定时切换");
        Ui.find(feedback.getWindow().getDecorView(), "提交").performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(feedback, "提交成功"), 5000));

        feedback.findViewById(R.id.btnViewHistory).performClick();
        Dialog history = ShadowDialog.getLatestDialog();
        TextView info = history.findViewById(R.id.historyInfoView);
        // The history counter reports today's count out of 3; one submission reads as 1/3.
        assertTrue(Ui.waitFor(() -> info.getText().toString().equals("今日已提交 1/3 次反馈"), 5000));
        assertTrue(rowTexts(history.findViewById(R.id.historyRecyclerView)).contains("希望增加夜间模式的定时切换"));
    }

    @Test
    public void aboutAuthorShowsTheProfileAndPosts() {
        AboutAuthorActivity about = open(AboutAuthorActivity.class);
        // The profile loads asynchronously, so the first text gets up to 5 s; the other texts are
        // checked directly after it.
        assertTrue(Ui.waitFor(() -> Ui.shows(about, "酷软工坊作者"), 5000));
        assertTrue(Ui.shows(about, "独立开发者，做一些好用的小工具。"));
        assertTrue(Ui.shows(about, "2.5 版本更新说明") && Ui.shows(about, "关于金币的说明"));
        // Only the prefix of the post date line is checked, not the full date.
        assertTrue(Ui.texts(about).stream().anyMatch(t -> t.startsWith("发布于 2026-1")));
    }
}
