/*
 * Exercises the resource request board, the create screen and the detail screen against the posts,
 * users and config kept in StubStore. One check uses a real OkHttp call to fetch an uploaded
 * picture. Tests log in through Accounts or log out with AccountManager.clear, then build
 * activities with Robolectric. Robolectric only records started intents, so each next screen is
 * built by hand from the intent the previous screen started. Results are checked by reading the
 * stored "resourcePosts" array by title, so each created title carries a random suffix to stay
 * unique among tests sharing the store.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.activity.ResourcePostCreateActivity;
import com.gartaria.app.activity.ResourcePostDetailActivity;
import com.gartaria.app.activity.ResourcePostsActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.stub.StubStore;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The resource request board (Tools > common > 资源求助), creating a request (cost from the config, pictures
 * uploaded to the image host, coins charged) and an admin's actions on a post. Native graphics: the create screen
 * encodes the picked picture as WebP before the upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcePostsTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void boardOpensFromToolsWithPublicPostsAndMineNeedsLogin() {
        // Logged out: "mine" must send the user to AccountActivity, and the pending toggle stays
        // hidden.
        AccountManager.clear();
        ResourcePostsActivity board = openBoardFromTools();
        assertTrue(Ui.waitFor(() -> Ui.shows(board, "求《三体》广播剧全集"), 10000));
        assertTrue(Ui.shows(board, "求一款好用的 PDF 阅读器"));
        // The label also shown on a post after it is marked resolved, as the admin test below
        // checks.
        assertTrue(Ui.shows(board, "已处理"));
        // pending and rejected posts stay off the public board
        assertFalse(Ui.shows(board, "求 4K 山水壁纸合集"));
        assertFalse(Ui.shows(board, "求付费游戏免费下载"));
        assertFalse(toolbar(board).getMenu().findItem(R.id.action_toggle_pending).isVisible());

        // performIdentifierAction runs the item's handler as a tap would.
        toolbar(board).getMenu().performIdentifierAction(R.id.action_toggle_mine, 0);
        assertEquals(AccountActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        // The toggle stays unchecked because the user was sent to log in instead.
        assertFalse(toolbar(board).getMenu().findItem(R.id.action_toggle_mine).isChecked());
    }

    @Test
    public void adminSeesThePendingTab() throws Exception {
        // The admin flag must be set before the board is built, since pending-tab visibility is
        // checked right after loading.
        makeAdmin(Accounts.login("board_admin"));
        ResourcePostsActivity board = Robolectric.buildActivity(ResourcePostsActivity.class,
                new Intent(context, ResourcePostsActivity.class)).setup().get();
        assertTrue(Ui.waitFor(() -> Ui.shows(board, "求《三体》广播剧全集"), 10000));
        assertTrue(toolbar(board).getMenu().findItem(R.id.action_toggle_pending).isVisible());

        // The pending tab lists pending posts in place of the public ones.
        toolbar(board).getMenu().performIdentifierAction(R.id.action_toggle_pending, 0);
        assertTrue(Ui.waitFor(() -> Ui.shows(board, "求 4K 山水壁纸合集"), 10000));
        assertFalse(Ui.shows(board, "求《三体》广播剧全集"));
    }

    @Test
    public void createRequestWithAPictureChargesTheCostAndShowsInMine() throws Exception {
        UserProfile me = Accounts.login("requester");
        // Cost check: 10 base plus 5 for the one picture is 15, charged on submit, so 40 − 15
        // leaves 25.
        Accounts.giveCoins(me.username, 40);
        ResourcePostsActivity board = Robolectric.buildActivity(ResourcePostsActivity.class,
                new Intent(context, ResourcePostsActivity.class)).setup().get();
        board.findViewById(R.id.fabCreate).performClick();
        Intent createIntent = shadowOf(board).getNextStartedActivity();
        ResourcePostCreateActivity create = Robolectric.buildActivity(ResourcePostCreateActivity.class, createIntent).setup().get();
        TextView cost = create.findViewById(R.id.costSummaryView);
        // The base cost comes from the config, so the line is awaited rather than read at once.
        assertTrue(Ui.waitFor(() -> cost.getText().toString().equals("估计成本: 10 金币"), 10000));

        create.findViewById(R.id.btnAddImage).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // receiveResult delivers the picker's answer to the activity; the URI serves the PNG that
        // picture() registered.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        assertEquals("估计成本: 15 金币", cost.getText().toString());

        String title = "求纪录片合集 " + UUID.randomUUID().toString().substring(0, 6);
        ((TextView) create.findViewById(R.id.titleEditText)).setText(title);
        ((TextView) create.findViewById(R.id.contentEditText)).setText("BBC 自然纪录片，带中文字幕。");
        create.findViewById(R.id.btnSubmit).performClick();
        // A long timeout, because submitting includes encoding the picture, uploading it and
        // creating the post.
        assertTrue(Ui.waitFor(create::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        assertEquals(25, Accounts.coins(me.username));
        JSONObject post = post(title);
        assertEquals("pending", post.getString("status"));
        assertEquals(15, post.getInt("costCoins"));
        String picture = post.getJSONArray("images").getString(0);
        // Passing the URL as the message prints it if the prefix check fails.
        assertTrue(picture, picture.startsWith("http://image.upload.example/"));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(picture).build()).execute()) {
            byte[] webp = r.body().bytes();
            // A WebP file is a RIFF container whose bytes 8 to 11 hold the ASCII tag "WEBP";
            // ISO-8859-1 maps each byte to one char.
            assertEquals("WEBP", new String(webp, 8, 4, "ISO-8859-1"));
        }

        // it waits for review: not on the public board, but under "mine"
        toolbar(board).getMenu().performIdentifierAction(R.id.action_toggle_mine, 0);
        assertTrue(Ui.waitFor(() -> Ui.shows(board, title), 10000));
        // Labels for a post awaiting review and for its cost.
        assertTrue(Ui.shows(board, "待审核"));
        assertTrue(Ui.shows(board, "消耗 15 金币"));
    }

    @Test
    public void createRefusesAnEmptyTitleAndAPostWithoutCoins() throws Exception {
        // No coins are granted, so the balance is 0.
        UserProfile me = Accounts.login("poor_requester");
        ResourcePostCreateActivity create = Robolectric.buildActivity(ResourcePostCreateActivity.class,
                new Intent(context, ResourcePostCreateActivity.class)).setup().get();
        TextView cost = create.findViewById(R.id.costSummaryView);
        assertTrue(Ui.waitFor(() -> cost.getText().toString().equals("估计成本: 10 金币"), 10000));
        ((TextView) create.findViewById(R.id.contentEditText)).setText("想要一套像素风图标。");
        create.findViewById(R.id.btnSubmit).performClick();
        // The empty title is caught on the screen itself: the error goes on the title's input
        // layout and the screen stays open.
        assertEquals("请输入标题", ((TextInputLayout) create.findViewById(R.id.titleInputLayout)).getError().toString());

        String title = "求像素图标 " + UUID.randomUUID().toString().substring(0, 6);
        ((TextView) create.findViewById(R.id.titleEditText)).setText(title);
        create.findViewById(R.id.btnSubmit).performClick();
        // With a title, the request is refused for coins: 10 needed, 0 held. The screen stays
        // open, no post is stored and no coins are taken.
        assertTrue(Ui.waitFor(() -> Ui.shows(create, "金币不足，需要 10 金币，当前 0"), 10000));
        assertFalse(create.isFinishing());
        assertNull(post(title));
        assertEquals(0, Accounts.coins(me.username));
    }

    @Test
    public void adminPinsResolvesAndDeletesAPostFromItsDetail() throws Exception {
        String title = "求 NAS 搭建教程 " + UUID.randomUUID().toString().substring(0, 6);
        UserProfile author = Accounts.login("nas_author");
        // 10 coins cover the base cost of a post with no pictures.
        Accounts.giveCoins(author.username, 10);
        // Creates the post directly through RestClient as the logged-in author, skipping the
        // create screen.
        JSONObject created = postAsApp(title);
        assertTrue(created.toString(), created.getBoolean("success"));
        // Logging in as the admin afterwards switches accounts; the new post is still pending.
        makeAdmin(Accounts.login("board_admin"));

        // from the admin's pending tab to the post's detail
        ResourcePostsActivity board = Robolectric.buildActivity(ResourcePostsActivity.class,
                new Intent(context, ResourcePostsActivity.class)).setup().get();
        toolbar(board).getMenu().performIdentifierAction(R.id.action_toggle_pending, 0);
        assertTrue(Ui.waitFor(() -> Ui.shows(board, title), 10000));
        // row climbs from the title's text view to the clickable list item.
        row(Ui.find(board.getWindow().getDecorView(), title)).performClick();
        Intent detailIntent = shadowOf(board).getNextStartedActivity();
        assertEquals(ResourcePostDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        ResourcePostDetailActivity detail = Robolectric.buildActivity(ResourcePostDetailActivity.class, detailIntent).setup().get();
        assertTrue(Ui.waitFor(() -> Ui.shows(detail, title), 10000));
        Toolbar bar = detail.findViewById(R.id.detailToolbar);
        assertTrue(bar.getMenu().findItem(R.id.action_manage_detail).isVisible());

        bar.getMenu().performIdentifierAction(R.id.action_manage_detail, 0);
        clickMenuItem(detail, "置顶");
        // optBoolean reads a missing isTop as false, so the wait passes only once the pin is
        // stored.
        assertTrue(Ui.waitFor(() -> post(title).optBoolean("isTop"), 10000));

        bar.getMenu().performIdentifierAction(R.id.action_manage_detail, 0);
        clickMenuItem(detail, "标记为已解决");
        assertTrue(Ui.waitFor(() -> Ui.shows(detail, "已处理"), 10000));
        assertEquals("resolved", post(title).getString("status"));

        // Delete opens a menu whose entry must be chosen. Afterwards the detail screen finishes
        // and the post is gone from the store.
        bar.getMenu().performIdentifierAction(R.id.action_delete_detail, 0);
        clickMenuItem(detail, "删除此帖子");
        assertTrue(Ui.waitFor(detail::isFinishing, 10000));
        assertNull(post(title));
    }

    @Test
    public void plainUserGetsNoManageOrDeleteOnADetail() throws Exception {
        Accounts.login("plain_reader");
        // Post id 1 is the seeded post whose title the next line waits for.
        ResourcePostDetailActivity detail = Robolectric.buildActivity(ResourcePostDetailActivity.class,
                new Intent(context, ResourcePostDetailActivity.class).putExtra(ResourcePostDetailActivity.EXTRA_POST_ID, 1))
                .setup().get();
        assertTrue(Ui.waitFor(() -> Ui.shows(detail, "求《三体》广播剧全集"), 10000));
        Toolbar bar = detail.findViewById(R.id.detailToolbar);
        assertFalse(bar.getMenu().findItem(R.id.action_manage_detail).isVisible());
        assertFalse(bar.getMenu().findItem(R.id.action_delete_detail).isVisible());
    }

    /** Main screen, tools tab, the common tools' 资源求助 row: the board the app starts. */
    private ResourcePostsActivity openBoardFromTools() {
        // Built without a target page; nav_item_1 then switches to the tools tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        main.findViewById(R.id.nav_item_1).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "资源求助"), 5000));
        row(Ui.find(main.getWindow().getDecorView(), "资源求助")).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ResourcePostsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ResourcePostsActivity.class, intent).setup().get();
    }

    private static Toolbar toolbar(ResourcePostsActivity board) {
        return board.findViewById(R.id.resourceToolbar);
    }

    /** The clickable row (list item) that holds the view. */
    private static View row(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** Taps the entry of the shown DialogX menu (its list takes a click only after a touch went down on it). */
    private static void clickMenuItem(Activity activity, String text) {
        assertTrue(Ui.waitFor(() -> Ui.shows(activity, text), 5000));
        Ui.settle(500);
        // The entry is found by its text and then traced up to the AdapterView that holds its row.
        View item = Ui.find(activity.getWindow().getDecorView(), text);
        while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        // The down lands inside the item (x 1, one pixel below its top). The cancel ends the
        // gesture without a tap, so the click comes only from performItemClick below.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, item.getTop() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, item.getTop() + 1, 0));
        // Position and id come from the list and its adapter, so the listener gets the same values
        // a real tap would pass.
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
    }

    /** Test code only: the user becomes an admin in the stand-in's store and in the app's saved profile. */
    private static void makeAdmin(UserProfile profile) throws Exception {
        // The store is changed so server responses carry isAdmin. The saved profile is updated
        // too, so the app's local copy agrees without fetching it again.
        JSONArray users = new JSONArray(StubStore.get("users"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(profile.username)) users.getJSONObject(i).put("isAdmin", true);
        }
        StubStore.put("users", users.toString());
        profile.isAdmin = true;
        AccountManager.updateProfile(profile);
    }

    /** A post as the create screen sends it, for the logged-in user. */
    private static JSONObject postAsApp(String title) throws Exception {
        JSONObject payload = new JSONObject().put("title", title).put("content", "家用 NAS，想要从零开始的教程。").put("images", new JSONArray());
        // The response is re-parsed from its string into an org.json object before it is returned.
        return new JSONObject(com.gartaria.app.network.RestClient.postJson(ApplicationProvider.getApplicationContext(),
                "/resource-posts", payload, true).toString());
    }

    /** The stored post with that title, or null. */
    private static JSONObject post(String title) {
        // JSONException is wrapped in AssertionError so lambdas passed to Ui.waitFor can call post
        // without handling a checked exception.
        try {
            JSONArray posts = new JSONArray(StubStore.get("resourcePosts"));
            for (int i = 0; i < posts.length(); i++) {
                if (posts.getJSONObject(i).getString("title").equals(title)) return posts.getJSONObject(i);
            }
            return null;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A small PNG picture behind a content URI, as a picker hands it over. */
    private Uri picture() {
        // A 64×48 picture in one colour. PNG is lossless, so the quality value of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The URI serves only as a key registered with the shadow content resolver.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A16");
        // The supplier builds a new stream on each open, so the create screen can read the picture
        // more than once.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }
}
