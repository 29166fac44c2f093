/*
 * Runs an AI chat screen with a side drawer that lists past conversations and links to other
 * screens. Sending a question adds the user message and a placeholder reply to the current
 * conversation. The request then runs on a single background thread, and the placeholder is filled
 * back on the UI thread. Afterwards every conversation is saved as one JSON string in
 * SharedPreferences. Conversations are loaded once in onCreate, and the current one joins the
 * history list only when its first message is sent. showConversation redraws both the message list
 * and the drawer history, so it runs after every change to current or to the list.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.ai.AiModel;
import com.gartaria.app.ai.AiPlaylistService;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.databinding.ActivityLanding84841Binding;
import com.gartaria.app.util.HotkpImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 启动引导页：桌面图标启动时由 MainActivity 打开，盖在主页之上。
 *
 * 作用：
 * 1. AI 对话：输入问题发送给 AiPlaylistService 选出的模型，回复显示在消息列表里；对话保存在本地，侧边栏可新建或切换。
 * 2. 侧边栏入口：工具中心（ToolsModernActivity）、下载管理、个人中心（回到主页并切到个人中心页）。
 * 3. 返回键先关侧边栏，再关闭本页回到主页。
 */
public class LandingPageActivity extends AppCompatActivity {

    // MainActivity 的页面顺序：0 首页，1 工具，2 个人中心
    private static final int MAIN_PAGE_PROFILE = 2;
    private static final String PREFS_NAME = "landing_ai_conversations";
    private static final String KEY_CONVERSATIONS = "conversations";
    /**
     * Upper bound on stored conversations: when a new one is inserted at the front, entries are
     * dropped from the tail until at most 20 remain.
     */
    private static final int MAX_CONVERSATIONS = 20;
    /**
     * A title is at most the first 20 characters of the opening question; a 30-character question
     * keeps characters 0 to 19.
     */
    private static final int TITLE_MAX_LENGTH = 20;
    /**
     * AiPlaylistService 只接受 JSON 回复，所以要求模型把回答放进 reply 字段。
     */
    private static final String CHAT_SYSTEM_PROMPT = "你是乐于助人的中文智能助手。请输出 JSON 对象，只包含字段 reply，"
            + "值为你对用户问题的完整回答。示例：{\"reply\":\"你好！有什么可以帮你？\"}。只能输出 JSON。";

    private ActivityLanding84841Binding binding;
    private final AiPlaylistService aiService = new AiPlaylistService();
    /**
     * A single thread runs model lookups and chat requests in order, so a model query made while a
     * reply is pending runs only after that reply finishes.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    // 最近的对话在前；当前对话在发出第一条消息后才加入列表
    private final List<Conversation> conversations = new ArrayList<>();
    /**
     * Starts as an empty conversation that is not yet in conversations; replaced by the new-chat
     * item or by a click on a history entry.
     */
    private Conversation current = new Conversation();
    private final MessageAdapter adapter = new MessageAdapter();
    /**
     * Blocks a second send while a reply is outstanding; it is changed only through setWaiting, on
     * the UI thread.
     */
    private boolean waitingReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityLanding84841Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // With edge-to-edge enabled nothing else reserves this space, so the content is padded by
        // the system bars and the keyboard to keep the input above the IME.
        ViewCompat.setOnApplyWindowInsetsListener(binding.landingContentContainer, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        binding.aiMessageList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the list scrolls as part of contentScroll, which
        // showConversation scrolls to the bottom.
        binding.aiMessageList.setNestedScrollingEnabled(false);
        binding.aiMessageList.setAdapter(adapter);

        binding.menuButton.setOnClickListener(v -> binding.rootContainer.openDrawer(binding.navDrawer));
        binding.sendButton.setOnClickListener(v -> sendMessage());
        binding.aiModelButton.setOnClickListener(v -> showCurrentModel());
        // 快捷工具区在精简与展开之间切换
        binding.viewToggleButton.setOnClickListener(v -> binding.quickToolsMoreContainer.setVisibility(
                binding.quickToolsMoreContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        // Only current is replaced; the fresh conversation stays out of the history until its
        // first message, so an abandoned new chat leaves no empty entry.
        binding.navAiCreate.setOnClickListener(v -> {
            current = new Conversation();
            showConversation();
            binding.rootContainer.closeDrawer(binding.navDrawer);
        });
        binding.navToolCenter.setOnClickListener(v -> startActivity(new Intent(this, ToolsModernActivity.class)));
        binding.navDownloadManagement.setOnClickListener(v -> startActivity(new Intent(this, DownloadManagementActivity.class)));
        binding.navProfile.setOnClickListener(v -> {
            // 主页就在本页之下，CLEAR_TOP + SINGLE_TOP 让它在 onNewIntent 里切到个人中心页
            Intent intent = new Intent(this, MainActivity.class)
                    .putExtra(MainActivity.EXTRA_TARGET_PAGE, MAIN_PAGE_PROFILE)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back closes an open drawer first; only a press with the drawer closed finishes
                // the page.
                if (binding.rootContainer.isDrawerOpen(binding.navDrawer)) {
                    binding.rootContainer.closeDrawer(binding.navDrawer);
                } else {
                    finish();
                }
            }
        });

        // History is loaded before the first render so the drawer shows saved conversations right
        // away.
        loadConversations();
        showConversation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so a login or profile change made on another screen shows on
        // return.
        renderAccount();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts the running task and drops any queued ones.
        executor.shutdownNow();
        super.onDestroy();
    }

    private void renderAccount() {
        // A null profile covers both logged-out and logged-in-without-profile; both show the
        // placeholder avatar and login hint.
        UserProfile profile = AccountManager.isLoggedIn() ? AccountManager.getProfile() : null;
        if (profile == null) {
            binding.navAvatar.setImageResource(R.drawable.ic_profile_placeholder);
            binding.navUsername.setText("未登录");
            binding.navProfileHint.setText("点击进入个人中心登录");
            return;
        }
        // The name falls back from displayName to username, then to a string resource if both are
        // empty.
        String name = !TextUtils.isEmpty(profile.displayName) ? profile.displayName : profile.username;
        binding.navUsername.setText(TextUtils.isEmpty(name) ? getString(R.string.profile_placeholder_display_name) : name);
        binding.navProfileHint.setText("金币：" + profile.coins);
        if (TextUtils.isEmpty(profile.avatarUrl)) {
            binding.navAvatar.setImageResource(R.drawable.ic_profile_placeholder);
        } else {
            HotkpImageLoader.load(binding.navAvatar, profile.avatarUrl,
                    builder -> builder.placeholder(R.drawable.ic_profile_placeholder));
        }
    }

    private void showCurrentModel() {
        // pickModel 可能先向服务端拉取模型列表，放在后台线程
        executor.execute(() -> {
            AiModel model = aiService.pickModel();
            // A null model and a model with an empty name both show the ai_model_empty tip.
            runOnUiThread(() -> PopTip.show(model == null || TextUtils.isEmpty(model.name)
                    ? getString(R.string.ai_model_empty)
                    : "当前模型：" + model.name));
        });
    }

    private void sendMessage() {
        // Input is trimmed, so whitespace-only text counts as empty and shows the required-message
        // tip.
        String question = binding.messageInput.getText() == null ? "" : binding.messageInput.getText().toString().trim();
        if (question.isEmpty()) {
            PopTip.show(getString(R.string.ai_message_required));
            return;
        }
        // A send while waiting is ignored silently, and the typed text stays in the input box
        // because it is cleared only further down.
        if (waitingReply) {
            return;
        }
        // The conversation is captured in a local so the reply goes to the one the question
        // belonged to, even if current changes meanwhile.
        Conversation conversation = current;
        // Only the first message sets the title and inserts at the front; with 20 already stored,
        // the oldest at the tail is removed to make room.
        if (conversation.messages.isEmpty()) {
            conversation.title = question.length() > TITLE_MAX_LENGTH ? question.substring(0, TITLE_MAX_LENGTH) : question;
            conversations.add(0, conversation);
            while (conversations.size() > MAX_CONVERSATIONS) {
                conversations.remove(conversations.size() - 1);
            }
        }
        conversation.messages.add(new Message(true, question));
        // The placeholder is kept by reference; the background task later overwrites its text in
        // place, so its position in the list stays fixed.
        Message reply = new Message(false, getString(R.string.ai_thinking));
        conversation.messages.add(reply);
        binding.messageInput.setText("");
        setWaiting(true);
        showConversation();

        executor.execute(() -> {
            String text;
            try {
                // Any exception from the request or from readReply becomes a fixed failure text,
                // so the placeholder is replaced either way.
                text = readReply(aiService.requestPlaylist(CHAT_SYSTEM_PROMPT, question));
            } catch (Exception e) {
                text = "回复失败，请稍后重试";
            }
            String finalText = text;
            runOnUiThread(() -> {
                // 回复写回发出问题的那个对话，即使用户已切换到别的对话
                reply.text = finalText;
                setWaiting(false);
                // Saving happens only here, after a reply or failure text is in place, so a
                // conversation is first written to disk once its first reply completes.
                saveConversations();
                // Redraws only when the user is still viewing the conversation that got the reply
                // and the page is not finishing.
                if (conversation == current && !isFinishing()) {
                    showConversation();
                }
            });
        });
    }

    /**
     * 取 reply 字段；模型没按格式回答时依次尝试常见字段，都没有就显示整个 JSON。
     */
    private static String readReply(JSONObject json) {
        if (json == null) {
            return "";
        }
        // Keys are tried in order and the first non-empty value wins; {"reply":"","answer":"hi"}
        // returns "hi".
        for (String key : new String[]{"reply", "content", "answer", "text", "message"}) {
            String value = json.optString(key, "");
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        // With none of the keys present, the raw JSON is shown so the reply is never blank.
        return json.toString();
    }

    private void setWaiting(boolean waiting) {
        waitingReply = waiting;
        binding.sendButton.setEnabled(!waiting);
        // Half opacity gives a visual cue in addition to the disabled state.
        binding.sendButton.setAlpha(waiting ? 0.5f : 1f);
    }

    private void showConversation() {
        // The adapter holds the same list instance as current, so messages added later appear on
        // the next notify.
        adapter.setMessages(current.messages);
        boolean empty = current.messages.isEmpty();
        binding.aiEmptyHint.setVisibility(empty ? View.VISIBLE : View.GONE);
        binding.aiMessageList.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Posted so the scroll runs after the new rows are laid out; an immediate call would miss
        // them.
        binding.contentScroll.post(() -> binding.contentScroll.fullScroll(View.FOCUS_DOWN));
        renderHistory();
    }

    /**
     * 侧边栏的历史对话列表，点击切换到该对话。
     */
    private void renderHistory() {
        // The list is rebuilt from scratch on each call, which stays small because it holds at
        // most MAX_CONVERSATIONS entries.
        binding.navAiHistory.removeAllViews();
        int padding = dp(12);
        for (Conversation conversation : conversations) {
            TextView item = new TextView(this);
            item.setText(TextUtils.isEmpty(conversation.title)
                    ? getString(R.string.ai_conversation_default_title) : conversation.title);
            item.setSingleLine(true);
            item.setEllipsize(TextUtils.TruncateAt.END);
            item.setPadding(padding, padding, padding, padding);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // The conversation being viewed is drawn at full opacity and the others are dimmed.
            item.setAlpha(conversation == current ? 1f : 0.7f);
            item.setOnClickListener(v -> {
                current = conversation;
                showConversation();
                binding.rootContainer.closeDrawer(binding.navDrawer);
            });
            binding.navAiHistory.addView(item, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void loadConversations() {
        // A missing key defaults to an empty array, so a first launch loads nothing without error.
        String raw = prefs().getString(KEY_CONVERSATIONS, "[]");
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Conversation conversation = new Conversation();
                conversation.title = item.optString("title", "");
                JSONArray messages = item.optJSONArray("messages");
                // A missing messages array gives a conversation with only its title.
                for (int j = 0; messages != null && j < messages.length(); j++) {
                    JSONObject message = messages.getJSONObject(j);
                    conversation.messages.add(new Message(message.optBoolean("user"), message.optString("text", "")));
                }
                conversations.add(conversation);
            }
        } catch (JSONException ignored) {
            // 损坏的记录整体丢弃，从空列表开始
            conversations.clear();
        }
    }

    private void saveConversations() {
        JSONArray array = new JSONArray();
        try {
            for (Conversation conversation : conversations) {
                JSONArray messages = new JSONArray();
                for (Message message : conversation.messages) {
                    messages.put(new JSONObject().put("user", message.fromUser).put("text", message.text));
                }
                array.put(new JSONObject().put("title", conversation.title).put("messages", messages));
            }
        } catch (JSONException ignored) {
            return;
        }
        // apply writes in the background without blocking the UI thread.
        prefs().edit().putString(KEY_CONVERSATIONS, array.toString()).apply();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    private int dp(int value) {
        // At density 2.0, 12dp becomes 24px; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The title is mutable and the messages list is final and handed to the adapter by reference,
     * so additions show up in the list.
     */
    private static final class Conversation {
        String title = "";
        final List<Message> messages = new ArrayList<>();
    }

    private static final class Message {
        final boolean fromUser;
        /**
         * Not final so the placeholder reply can be filled in place once the answer arrives.
         */
        String text;

        Message(boolean fromUser, String text) {
            this.fromUser = fromUser;
            this.text = text;
        }
    }

    /**
     * 消息列表：用户消息靠右，AI 回复靠左，文字可长按选择复制。
     */
    private static final class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
        private List<Message> messages = new ArrayList<>();

        /**
         * Keeps the given list reference rather than a copy; notifyDataSetChanged rebinds every
         * row.
         */
        void setMessages(List<Message> messages) {
            this.messages = messages;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // There is one view type: each row is a plain TextView built in code.
            TextView view = new TextView(parent.getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    parent.getResources().getDisplayMetrics());
            view.setPadding(padding, padding, padding, padding);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setTextIsSelectable(true);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Message message = messages.get(position);
            holder.textView.setText(message.text);
            // Rows are full width, so gravity alone places user text on the right and replies on
            // the left.
            holder.textView.setGravity(message.fromUser ? Gravity.END : Gravity.START);
            holder.textView.setAlpha(message.fromUser ? 0.85f : 1f);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final TextView textView;

            Holder(@NonNull TextView itemView) {
                super(itemView);
                textView = itemView;
            }
        }
    }
}
