/*
 * Lets a user send text feedback and view their own feedback history, both only after login. The
 * submit and history buttons and the toolbar history item all go through ensureLoggedIn, which
 * either runs the action now or stores it in pendingAction until the login screen reports success.
 * Submissions are posted as JSON to "/feedbacks". History is fetched from "/feedbacks/mine" into a
 * bottom sheet that is built once and reused. A successful submit reloads the history only while
 * that sheet is visible.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.adapter.FeedbackHistoryAdapter;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.FeedbackRecord;
import com.gartaria.app.network.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackActivity extends AppCompatActivity {

    /**
     * Daily limit shown in the history header only when the response has no "meta" object.
     */
    private static final int DEFAULT_DAILY_LIMIT = 3;

    private FeedbackHistoryAdapter feedbackHistoryAdapter;
    /**
     * Built lazily on the first history request and then reused, so this and the history views
     * below stay null until then; the null checks in loadFeedbackHistory rely on that.
     */
    private BottomSheetDialog feedbackHistoryDialog;
    private SwipeRefreshLayout historyRefreshLayout;
    private android.widget.TextView historyInfoView;
    private View historyEmptyView;
    private ActivityResultLauncher<Intent> loginLauncher;
    /**
     * Holds at most one deferred action. The launcher callback reads it and then clears it.
     */
    private Runnable pendingAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_feedback);

        View root = findViewById(R.id.feedbackRoot);
        // Pads the root by the system bar insets, because edge-to-edge drawing would otherwise put
        // content under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The pending action is cleared before checking the result so that a cancelled or failed
        // login never leaves a stale callback that a later login would run. Only
        // AccountActivity.RESULT_SUCCESS counts as a successful login here.
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Copied to a local first so the field can be cleared before the action runs.
            Runnable runnable = pendingAction;
            pendingAction = null;
            if (result.getResultCode() == AccountActivity.RESULT_SUCCESS && runnable != null) {
                runnable.run();
            }
        });

        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_history) {
                // Returning true marks the menu item as handled; any other item falls through with
                // false.
                ensureLoggedIn(this::showFeedbackHistory);
                return true;
            }
            return false;
        });

        MaterialButton submitButton = findViewById(R.id.btnSubmitFeedback);
        submitButton.setOnClickListener(v -> ensureLoggedIn(this::showFeedbackInput));

        MaterialButton historyButton = findViewById(R.id.btnViewHistory);
        historyButton.setOnClickListener(v -> ensureLoggedIn(this::showFeedbackHistory));
    }

    /**
     * Runs the callback at once when logged in; otherwise stores it and opens the login screen, so
     * the callback runs only after that screen returns AccountActivity.RESULT_SUCCESS. A second
     * call before the result replaces the first stored callback.
     */
    private void ensureLoggedIn(Runnable callback) {
        if (AccountManager.isLoggedIn()) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        pendingAction = callback;
        Intent intent = new Intent(this, AccountActivity.class);
        loginLauncher.launch(intent);
    }

    private void showFeedbackInput() {
        // The four strings are the title, the hint, the confirm label and the cancel label.
        InputDialog dialog = new InputDialog(
            "意见反馈",
            "请输入反馈内容",
            "提交",
            "取消"
        );
        dialog.setOkButton((baseDialog, v, inputStr) -> {
            // Null input becomes "" and whitespace is trimmed, so input of "   " counts as empty
            // and is refused.
            String content = inputStr == null ? "" : inputStr.trim();
            if (content.isEmpty()) {
                PopTip.show("请输入反馈内容");
                // Returning true keeps the dialog open so the user can still type; false lets it
                // close once the submit has started.
                return true;
            }
            submitFeedback(content);
            return false;
        });
        dialog.show();
    }

    private void submitFeedback(String content) {
        // The wait dialog is dismissed first thing in the response callback, whatever the outcome.
        WaitDialog.show("正在提交");
        JsonMap params = new JsonMap();
        params.put("content", content);

        ApiClient.post(this, "/feedbacks", true)
            .setRequestBodyType(BaseHttpRequest.REQUEST_BODY_TYPE.JSON)
            .setParameter(params)
            .go(new JsonResponseListener() {
                @Override
                public void onResponse(BaseHttpRequest request, JsonMap response, Exception error) {
                    WaitDialog.dismiss();
                    if (error != null) {
                        TipDialog.show("提交失败", WaitDialog.TYPE.ERROR);
                        return;
                    }
                    // Success needs both a non-null response and a true "success" flag; anything
                    // else shows the server's "message", or a generic failure text when there is
                    // no response.
                    if (response != null && response.getBoolean("success")) {
                        TipDialog.show("提交成功", WaitDialog.TYPE.SUCCESS);
                        // The history is reloaded only if the sheet is open, so the new entry and
                        // the updated daily count appear without another tap.
                        if (feedbackHistoryDialog != null && feedbackHistoryDialog.isShowing()) {
                            loadFeedbackHistory();
                        }
                    } else {
                        TipDialog.show(response != null ? response.getString("message") : "提交失败", WaitDialog.TYPE.ERROR);
                    }
                }
            });
    }

    private void showFeedbackHistory() {
        // First call inflates the sheet, wires the list and pull-to-refresh, and keeps every view
        // in fields; later calls skip this block.
        if (feedbackHistoryDialog == null) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_feedback_history, null, false);
            historyInfoView = dialogView.findViewById(R.id.historyInfoView);
            historyEmptyView = dialogView.findViewById(R.id.historyEmptyView);
            historyRefreshLayout = dialogView.findViewById(R.id.historyRefresh);
            RecyclerView recyclerView = dialogView.findViewById(R.id.historyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            feedbackHistoryAdapter = new FeedbackHistoryAdapter();
            recyclerView.setAdapter(feedbackHistoryAdapter);

            historyRefreshLayout.setOnRefreshListener(this::loadFeedbackHistory);

            feedbackHistoryDialog = new BottomSheetDialog(this);
            feedbackHistoryDialog.setContentView(dialogView);
        }
        if (!feedbackHistoryDialog.isShowing()) {
            feedbackHistoryDialog.show();
        }
        // Calling setRefreshing(true) from code does not fire the refresh listener, so the spinner
        // is turned on here and the load is started explicitly below.
        if (historyRefreshLayout != null && !historyRefreshLayout.isRefreshing()) {
            historyRefreshLayout.setRefreshing(true);
        }
        loadFeedbackHistory();
    }

    private void loadFeedbackHistory() {
        ApiClient.get(this, "/feedbacks/mine", true)
            .go(new JsonResponseListener() {
                @Override
                public void onResponse(BaseHttpRequest request, JsonMap response, Exception error) {
                    // The spinner is stopped before any branch, so it ends on error, on a server
                    // refusal and on success alike.
                    if (historyRefreshLayout != null) {
                        historyRefreshLayout.setRefreshing(false);
                    }
                    if (error != null) {
                        TipDialog.show("加载失败", WaitDialog.TYPE.ERROR);
                        return;
                    }
                    if (response != null && response.getBoolean("success")) {
                        List<FeedbackRecord> records = new ArrayList<>();
                        // A missing "data" list gives an empty record list, which shows the empty
                        // view rather than an error.
                        JsonList data = response.getList("data");
                        if (data != null) {
                            for (int i = 0; i < data.size(); i++) {
                                // Entries that fromJson returns null for are dropped, so the list
                                // may be shorter than "data".
                                FeedbackRecord record = FeedbackRecord.fromJson(data.getJsonMap(i));
                                if (record != null) {
                                    records.add(record);
                                }
                            }
                        }
                        if (feedbackHistoryAdapter != null) {
                            feedbackHistoryAdapter.setRecords(records);
                        }
                        if (historyEmptyView != null) {
                            historyEmptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                        if (historyInfoView != null) {
                            JsonMap meta = response.getJsonMap("meta");
                            // Without "meta" the header falls back to 0 used out of
                            // DEFAULT_DAILY_LIMIT, e.g. "0/3"; with meta {limitPerDay: 5,
                            // submittedToday: 2} it reads "2/5".
                            int limit = meta != null ? meta.getInt("limitPerDay") : DEFAULT_DAILY_LIMIT;
                            int used = meta != null ? meta.getInt("submittedToday") : 0;
                            historyInfoView.setText(
                                String.format(Locale.getDefault(), "今日已提交 %d/%d 次反馈", used, limit)
                            );
                        }
                    } else {
                        // A refused load leaves the previous records and header in place and only
                        // shows the message.
                        TipDialog.show(response != null ? response.getString("message") : "加载失败", WaitDialog.TYPE.ERROR);
                    }
                }
            });
    }
}
