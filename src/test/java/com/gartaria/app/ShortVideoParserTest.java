/*
 * Drives the short-video link parser screen under Robolectric. open builds the screen and waits
 * until the per-parse cost of 2 coins is shown; parse only types the text and presses the button,
 * so each caller waits for its own outcome. The tests cover a successful parse that charges 2
 * coins and then plays and downloads, a refusal with no coins that opens the coin guide, refusals
 * of blank or unknown input without any charge, and that the screen finishes with no login or a
 * banned account.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.CoinGuideActivity;
import com.gartaria.app.activity.ShortVideoParserActivity;
import com.gartaria.app.activity.VideoPlayerActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The short-video link parser (login, ban and coin checks), its result, play and download. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoParserTest {
    /**
     * Share text with words around the link. The tests expect the result title to be the bracketed
     * words and the media URL to end with the link's last path segment.
     */
    private static final String SHARE = "7.43 复制打开抖音，看看【城市夜景延时摄影】 https://v.douyin.com/iRNBho6u/ 复制此链接";

    private final Context context = ApplicationProvider.getApplicationContext();

    private ShortVideoParserActivity open() {
        // the tools list's "short_video_parser" entry starts the screen with a plain intent (after its own login check)
        ShortVideoParserActivity activity = Robolectric.buildActivity(ShortVideoParserActivity.class,
                new Intent(context, ShortVideoParserActivity.class)).setup().get();
        TextView cost = activity.findViewById(R.id.shortVideoCost);
        // Waiting for the cost label makes sure the balance label has also been filled before the
        // tests read it.
        assertTrue(Ui.waitFor(() -> "每次解析消耗 2 金币".contentEquals(cost.getText()), 10000));
        return activity;
    }

    /**
     * Returns right after the click, so callers wait for whatever result they expect.
     */
    private static void parse(ShortVideoParserActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.shortVideoUrlInput)).setText(text);
        activity.findViewById(R.id.shortVideoParseButton).performClick();
    }

    private static String text(ShortVideoParserActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void shareLinkGivesTitleAndCoverForCoinsThenPlaysAndDownloads() throws Exception {
        UserProfile user = Accounts.login("clipper");
        // 5 coins at the start: one parse at 2 coins leaves 3, as the asserts below check.
        Accounts.giveCoins(user.username, 5);
        ShortVideoParserActivity activity = open();
        assertEquals("当前余额：5 金币", text(activity, R.id.shortVideoBalance));
        assertEquals("支持平台：抖音、快手、哔哩哔哩", text(activity, R.id.shortVideoPlatforms));

        parse(activity, SHARE);
        assertTrue(Ui.waitFor(() -> activity.findViewById(R.id.shortVideoResultCard).isShown(), 10000));
        assertEquals("城市夜景延时摄影", text(activity, R.id.shortVideoResultTitle));
        assertEquals("类型：视频", text(activity, R.id.shortVideoResultType));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shortVideoResultCover).getVisibility());
        assertEquals("当前余额：3 金币", text(activity, R.id.shortVideoBalance));
        // The charge must show in both places: the account record read by Accounts.coins and the
        // logged-in profile that AccountManager keeps.
        assertEquals(3, Accounts.coins(user.username));
        assertEquals(3, AccountManager.getProfile().coins);

        activity.findViewById(R.id.shortVideoPlayButton).performClick();
        // Play hands the parsed media URL to VideoPlayerActivity as extra_url.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://app-server.example/media/short-video/iRNBho6u.mp4", play.getStringExtra("extra_url"));

        activity.findViewById(R.id.shortVideoDownloadButton).performClick();
        assertTrue(Ui.shows(activity, "已开始下载"));
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request: only the download button put one into DownloadManager, and play did
        // not.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://app-server.example/media/short-video/iRNBho6u.mp4",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void withoutCoinsTheParseIsRefusedAndOpensTheCoinGuide() throws Exception {
        // No coins are given, so the balance starts at 0, below the cost of 2.
        UserProfile user = Accounts.login("clipper");
        ShortVideoParserActivity activity = open();
        assertEquals("当前余额：0 金币", text(activity, R.id.shortVideoBalance));
        parse(activity, SHARE);
        assertTrue(Ui.waitFor(() -> Ui.shows(activity, "金币不足，请先获取金币"), 10000));
        // A refused parse also starts CoinGuideActivity.
        assertEquals(CoinGuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The result card stays GONE, so a refused parse shows nothing.
        assertEquals(View.GONE, activity.findViewById(R.id.shortVideoResultCard).getVisibility());
        assertEquals(0, Accounts.coins(user.username));
    }

    @Test
    public void emptyInputAndUnknownLinkAreRefusedWithoutCharge() throws Exception {
        UserProfile user = Accounts.login("clipper");
        Accounts.giveCoins(user.username, 5);
        ShortVideoParserActivity activity = open();
        // Input of only spaces is treated as empty. The prompt is checked without waiting, so this
        // refusal happens as soon as the button is pressed.
        parse(activity, "   ");
        assertTrue(Ui.shows(activity, "请先粘贴分享链接"));
        // The host looks like a valid share host but the path is unknown. This refusal only
        // appears after a wait, unlike the empty case.
        parse(activity, "https://v.douyin.com/unknown/");
        assertTrue(Ui.waitFor(() -> Ui.shows(activity, "无法识别该分享链接"), 10000));
        // Still 5: neither refused attempt cost any coins.
        assertEquals(5, Accounts.coins(user.username));
    }

    @Test
    public void screenNeedsALoginAndAnAccountThatIsNotBanned() throws Exception {
        // With no one logged in, the screen finishes during setup and starts AccountActivity.
        AccountManager.clear();
        ShortVideoParserActivity anonymous = Robolectric.buildActivity(ShortVideoParserActivity.class,
                new Intent(context, ShortVideoParserActivity.class)).setup().get();
        assertTrue(anonymous.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());

        UserProfile user = Accounts.login("clipper");
        user.isBanned = true;
        // The ban only takes effect once updateProfile has stored the changed profile; the screen
        // then finishes during setup.
        AccountManager.updateProfile(user);
        ShortVideoParserActivity banned = Robolectric.buildActivity(ShortVideoParserActivity.class,
                new Intent(context, ShortVideoParserActivity.class)).setup().get();
        assertTrue(banned.isFinishing());
    }
}
