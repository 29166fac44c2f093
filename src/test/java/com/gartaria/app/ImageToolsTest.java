/*
 * Drives the image-tool screens under Robolectric with native graphics and checks what each one
 * shows, starts or saves. Each test starts an activity, clicks its views and polls with Ui.waitFor
 * until the asynchronous load lands. It then inspects the adapter, the started intents, the
 * resolver's recorded inserts or the download manager shadow. The saving tests first log a user in
 * with Accounts and expect a refusal plus a coin-guide start while the balance is zero. They then
 * grant coins, register a buffer for the next gallery row through gallery, click again, and check
 * the saved bytes, the row's path and a balance back at zero.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.AvatarWallpaperActivity;
import com.gartaria.app.activity.AvatarWallpaperSearchActivity;
import com.gartaria.app.activity.CoinGuideActivity;
import com.gartaria.app.activity.HiddenImageActivity;
import com.gartaria.app.activity.ImagePreviewActivity;
import com.gartaria.app.activity.ImageSetParserActivity;
import com.gartaria.app.activity.RandomAnimeImageActivity;
import com.gartaria.app.activity.RandomSimpleAnimeImageActivity;
import com.gartaria.app.activity.TemplateImageGeneratorActivity;
import com.gartaria.app.data.UserProfile;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The image tools against their stand-in hosts and the backend's coin charges. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest {
    /**
     * The application context from the runner, used to build intents, read string resources and
     * reach the cache directory where picture files are written.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * setup() takes the activity through create, start, resume and visible, so its views exist and
     * are attached before a test clicks them.
     */
    private <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(context, cls)).setup().get();
    }

    /**
     * A RecyclerView only creates rows and view holders after a layout pass, so rowTexts and
     * findViewHolderForAdapterPosition need this first. The view is measured at exactly 1080
     * pixels wide and at most 20000 tall, then laid out at its measured height.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /**
     * Reads the adapter's count instead of the laid-out children, so it needs no layout. It
     * returns 0 while no adapter is set, which lets waitFor poll it from the first frame.
     */
    private static int items(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The texts shown in the list's rows (laid out first). */
    private static List<String> rowTexts(RecyclerView list) {
        // Only rows that layout created are read, so index 0 is the first row on screen and rows
        // below 20000 pixels are absent.
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), out);
        return out;
    }

    /**
     * Walks the tree depth first and adds each TextView's text in tree order, subclasses included.
     * Visibility is checked on the TextView itself, and every ViewGroup's children are always
     * walked.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Catches the bytes the next MediaStore image insert of this activity writes (Robolectric's media provider keeps
     * the row; its file stream can't be closed on this JVM, so the test takes the row's stream).
     */
    private static ByteArrayOutputStream gallery(Activity activity) {
        // Takes the highest image id in the media provider, or 0 when it has none, and expects the
        // next insert to get that id plus one: with rows 3 and 7 the buffer is bound to id 8. It
        // must be called just before the saving click, because any insert in between would take
        // that id.
        long last = 0;
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, null, null, null)) {
            while (rows != null && rows.moveToNext()) last = Math.max(last, rows.getLong(0));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With a stream registered for that URI, the shadow resolver's openOutputStream writes
        // into this buffer, so the saved bytes can be sized and decoded afterwards.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, last + 1), out);
        return out;
    }

    /**
     * Returns the values of the most recent insert recorded on this activity's resolver, or null
     * when nothing was inserted; tests read the relative path and MIME type from it.
     */
    private static ContentValues lastInsert(Activity activity) {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        return inserts.isEmpty() ? null : inserts.get(inserts.size() - 1).getContentValues();
    }

    private static int insertCount(Activity activity) {
        return shadowOf(activity.getContentResolver()).getInsertStatements().size();
    }

    /**
     * Clicks the positive button of the latest dialog, which must be an AppCompat AlertDialog. It
     * is called right after a click that asks for confirmation before charging.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Each call pops one intent from the shadow's queue of started activities and returns null
     * once nothing is left.
     */
    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void avatarBrowserShowsCategoriesGridAndPreview() {
        // The screen loads its grid on start; the first category in hot order holds four items.
        AvatarWallpaperActivity activity = start(AvatarWallpaperActivity.class);
        RecyclerView grid = activity.findViewById(R.id.imageRecycler);
        // first avatar category (男头), hot order
        assertTrue(Ui.waitFor(() -> items(grid) == 4, 10000));
        assertEquals("少年男头", rowTexts(grid).get(0));

        RecyclerView categories = activity.findViewById(R.id.categoryList);
        // The category list is laid out first so that its rows exist and Ui.find can click one by
        // its text.
        layout(categories);
        Ui.find(categories, "女头").performClick();
        assertTrue(Ui.waitFor(() -> rowTexts(grid).contains("森系女头"), 10000));
        assertFalse(rowTexts(grid).contains("少年男头"));

        // wallpapers: the first category (动漫), newest first
        ((TabLayout) activity.findViewById(R.id.typeTabs)).getTabAt(1).select();
        assertTrue(Ui.waitFor(() -> items(grid) == 5 && rowTexts(grid).get(0).equals("猫咪动漫壁纸"), 10000));
        // Switching to hot order only has to change the first row, so the wait checks for any
        // other title rather than a fixed one.
        activity.findViewById(R.id.filterOrderHot).performClick();
        assertTrue(Ui.waitFor(() -> !rowTexts(grid).get(0).equals("猫咪动漫壁纸"), 10000));

        layout(grid);
        // Clicking position 1 starts the preview with the whole five-URL list and the clicked
        // index.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(5, preview.getStringArrayListExtra("extra_images").size());
        assertEquals(1, preview.getIntExtra("extra_index", -1));
        // The indicator counts from one, so index 1 of 5 shows as "2 / 5".
        ImagePreviewActivity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        assertEquals("2 / 5", ((TextView) shown.findViewById(R.id.previewIndicator)).getText().toString());
    }

    @Test
    public void avatarSearchFindsTheKeywordAndRefusesAnEmptyOne() {
        AvatarWallpaperSearchActivity activity = start(AvatarWallpaperSearchActivity.class);
        // An empty keyword is refused on the spot, so the message is asserted without waiting.
        activity.findViewById(R.id.searchButton).performClick();
        assertTrue(Ui.shows(activity, "请输入搜索关键词"));

        RecyclerView results = activity.findViewById(R.id.searchRecycler);
        ((EditText) activity.findViewById(R.id.searchInput)).setText("猫咪");
        activity.findViewById(R.id.searchButton).performClick();
        assertTrue(Ui.waitFor(() -> items(results) == 2, 10000));
        ((TabLayout) activity.findViewById(R.id.searchTabs)).getTabAt(1).select();
        // The second tab also returns two results, and the state view is GONE once results are
        // shown.
        assertTrue(Ui.waitFor(() -> items(results) == 2 && activity.findViewById(R.id.searchStateView).getVisibility() == View.GONE, 10000));

        layout(results);
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the result list, and its second entry is a vertical-image URL.
        assertTrue(preview.getStringArrayListExtra("extra_images").get(1).startsWith("http://service.picasso.adesk.com/img/vertical/"));

        ((EditText) activity.findViewById(R.id.searchInput)).setText("没有这种图");
        // A keyword with no matches shows the search-empty string resource.
        activity.findViewById(R.id.searchButton).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(activity, context.getString(R.string.avatar_wallpaper_search_empty)), 10000));
    }

    @Test
    public void randomAnimeSaveIsChargedAndRefusedWithoutCoins() throws Exception {
        UserProfile user = Accounts.login("anime");
        RandomAnimeImageActivity activity = start(RandomAnimeImageActivity.class);
        View save = activity.findViewById(R.id.randomAnimeSave);
        // Save only becomes enabled once the random image has loaded, and the drawable check
        // confirms the image view received it.
        assertTrue(Ui.waitFor(save::isEnabled, 10000));
        assertNotNull(((ImageView) activity.findViewById(R.id.randomAnimeImage)).getDrawable());

        // The freshly logged-in user has no coins, so the confirmed save is refused: the coin
        // guide starts and no gallery row is inserted.
        save.performClick();
        confirm();
        assertTrue(Ui.waitFor(() -> Ui.shows(activity, "金币不足，请先获取金币"), 10000));
        assertEquals(CoinGuideActivity.class.getName(), startedClass(activity));
        assertEquals(0, insertCount(activity));

        // One coin covers one save; gallery is called after granting it and just before the click
        // so the predicted row id still matches.
        Accounts.giveCoins(user.username, 1);
        ByteArrayOutputStream saved = gallery(activity);
        save.performClick();
        confirm();
        assertTrue(Ui.waitFor(() -> saved.size() > 0, 10000));
        assertEquals("Pictures/RandomAnime", lastInsert(activity).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Decoding the captured bytes proves an actual image was written, not just a row inserted.
        assertNotNull(BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()));
        // The balance goes from 1 to 0, so a save costs one coin.
        assertEquals(0, Accounts.coins(user.username));
    }

    @Test
    public void imageSetLinkGivesThumbnailsAndTextWithoutLinkIsRefused() {
        ImageSetParserActivity activity = start(ImageSetParserActivity.class);
        EditText input = activity.findViewById(R.id.imageSetInput);
        // Text without any link is refused immediately, before any request is made.
        input.setText("看看这个图集，复制后打开");
        activity.findViewById(R.id.imageSetParseButton).performClick();
        assertTrue(Ui.shows(activity, "请输入有效的图集链接"));

        RecyclerView list = activity.findViewById(R.id.imageSetRecyclerView);
        // Share text with a short link inside parses to at least three images. The summary repeats
        // the item count, and the first row's text is the cover image URL built from the link.
        input.setText("3.79 复制打开抖音，看看【小林的图文作品】 https://v.douyin.com/iRNBho6u/ 08/12 ");
        activity.findViewById(R.id.imageSetParseButton).performClick();
        assertTrue(Ui.waitFor(() -> items(list) > 0, 10000));
        int n = items(list);
        assertTrue(n >= 3);
        assertEquals("共解析到 " + n + " 张图片", ((TextView) activity.findViewById(R.id.imageSetSummary)).getText().toString());
        assertEquals("https://api.dragonlongzhu.cn/api/sp_jx/img/iRNBho6u_cover.jpg", rowTexts(list).get(0));

        // A host the parser does not handle empties the list, and the summary says the link is not
        // supported.
        input.setText("https://example.com/posts/12345");
        activity.findViewById(R.id.imageSetParseButton).performClick();
        assertTrue(Ui.waitFor(() -> items(list) == 0, 10000));
        assertTrue(((TextView) activity.findViewById(R.id.imageSetSummary)).getText().toString().contains("暂不支持该链接"));
    }

    @Test
    public void previewPagesTheSetAndDownloadsTheShownImage() {
        ImageSetParserActivity parser = start(ImageSetParserActivity.class);
        ((EditText) parser.findViewById(R.id.imageSetInput)).setText("https://www.xiaohongshu.com/explore/64f0c2a1000000001e03b7d5");
        parser.findViewById(R.id.imageSetParseButton).performClick();
        RecyclerView list = parser.findViewById(R.id.imageSetRecyclerView);
        assertTrue(Ui.waitFor(() -> items(list) > 0, 10000));
        layout(list);
        // Opening the second parsed image starts the preview on index 1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(parser).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), open.getComponent().getClassName());

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, open).setup().get();
        TextView indicator = preview.findViewById(R.id.previewIndicator);
        // The indicator reads "2 / n", where n is the parsed count.
        assertEquals("2 / " + items(list), indicator.getText().toString());
        // Download enqueues exactly one request for the shown image. Its URI is entry 1 of the
        // preview's list, and its destination file is named from the post id plus the zero-based
        // index, hence the _1.jpg ending.
        preview.findViewById(R.id.btnDownload).performClick();
        assertTrue(Ui.shows(preview, "已开始下载"));
        DownloadManager dm = (DownloadManager) preview.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0); // the shadow's first download id
        assertEquals(open.getStringArrayListExtra("extra_images").get(1), shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/Pictures/64f0c2a1000000001e03b7d5_1.jpg"));
    }

    /**
     * Writes a 40 by 30 bitmap filled with one color as a PNG in the cache directory and returns
     * its file URI. Pickers can then be answered with a known image, and the width check on the
     * hidden-image output relies on the 40.
     */
    private Uri pictureFile(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Clicks the pick button, takes the intent started for a result, checks that it is a
     * GET_CONTENT picker, and feeds RESULT_OK with the picture URI back as if the user had chosen
     * it.
     */
    private static void pick(Activity activity, int button, Uri picture) {
        activity.findViewById(button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void aGeneratedImageThatArrivesAfterTheScreenClosedIsDropped() throws Exception {
        // The generator is configured entirely by extras: an endpoint, one parameter key and its
        // field label, so the form has a single field.
        Intent intent = new Intent(context, TemplateImageGeneratorActivity.class)
                .putExtra(TemplateImageGeneratorActivity.EXTRA_ENDPOINT, "https://app-server.example/media/card.png")
                .putExtra(TemplateImageGeneratorActivity.EXTRA_PARAM_KEYS, new String[] {"text"})
                .putExtra(TemplateImageGeneratorActivity.EXTRA_FIELD_LABELS, new String[] {"文字"});
        ActivityController<TemplateImageGeneratorActivity> controller = Robolectric.buildActivity(TemplateImageGeneratorActivity.class, intent).setup();
        TemplateImageGeneratorActivity generator = controller.get();
        Ui.editText(generator.findViewById(R.id.imageGeneratorFormContainer)).setText("你好");
        generator.findViewById(R.id.imageGeneratorGenerate).performClick();
        // the image answers while the looper waits, and the screen closes first
        Thread.sleep(1500);
        controller.destroy();
        // Settling after destroy lets the late answer be delivered to the closed screen. The test
        // passes as long as that delivery throws nothing.
        Ui.settle(500);
    }

    @Test
    public void hiddenImageIsChargedThenSavedAsTwoLayerPng() throws Exception {
        UserProfile user = Accounts.login("hidden");
        HiddenImageActivity activity = start(HiddenImageActivity.class);
        pick(activity, R.id.btnPickCover, pictureFile("cover.png", Color.WHITE));
        pick(activity, R.id.btnPickReveal, pictureFile("reveal.png", Color.BLACK));

        // With no coins, the confirmed generation is refused and the coin guide is started.
        activity.findViewById(R.id.btnGenerateHidden).performClick();
        confirm();
        assertTrue(Ui.waitFor(() -> Ui.shows(activity, "金币不足，请先获取金币"), 10000));
        assertEquals(CoinGuideActivity.class.getName(), startedClass(activity));

        // Two coins are granted and the final balance is 0, so generating costs two.
        Accounts.giveCoins(user.username, 2);
        ByteArrayOutputStream saved = gallery(activity);
        activity.findViewById(R.id.btnGenerateHidden).performClick();
        confirm();
        assertTrue(Ui.waitFor(() -> saved.size() > 0 && Ui.shows(activity, "已保存到相册"), 10000));
        ContentValues row = lastInsert(activity);
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures/HiddenImage", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        Bitmap png = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // The output keeps the 40-pixel width of the picked inputs.
        assertEquals(40, png.getWidth());
        // white cover over black reveal: the layer is see-through where the cover shows on white
        assertTrue(Color.alpha(png.getPixel(20, 15)) < 255);
        assertEquals(0, Accounts.coins(user.username));
    }

    @Test
    public void simpleRandomImageSaveIsChargedAndRefusedWithoutCoins() throws Exception {
        UserProfile user = Accounts.login("simple");
        RandomSimpleAnimeImageActivity activity = start(RandomSimpleAnimeImageActivity.class);
        View save = activity.findViewById(R.id.randomAnimeSave);
        assertTrue(Ui.waitFor(save::isEnabled, 10000));
        assertTrue(((ImageView) activity.findViewById(R.id.randomAnimeImage)).getDrawable() != null);

        // Unlike the other random-image screen, save charges straight away with no confirmation
        // dialog to accept.
        save.performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(activity, "金币不足，请先获取金币"), 10000));
        assertEquals(CoinGuideActivity.class.getName(), startedClass(activity));

        Accounts.giveCoins(user.username, 1);
        ByteArrayOutputStream saved = gallery(activity);
        save.performClick();
        assertTrue(Ui.waitFor(() -> saved.size() > 0, 10000));
        assertEquals("Pictures/RandomAnime", lastInsert(activity).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // One coin is granted and none remain, so each save here also costs one coin.
        assertEquals(0, Accounts.coins(user.username));
    }
}
