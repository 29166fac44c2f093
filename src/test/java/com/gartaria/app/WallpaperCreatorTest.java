/*
 * Builds .mpkg archives in the cache directory from hand-made .tex entries and hands them to
 * WallpaperCreatorActivity as the result of its document picker. The tests then check the entry
 * list, the preview, coin charges and the saved PNG. mpkg turns name/kind pairs into entries, and
 * tex writes the little-endian texture bytes that the rgba, png and dxt kinds wrap. Balances are
 * read through Accounts. The worked charges are 1 coin for each preview conversion and 5 coins for
 * a confirmed save.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.WallpaperCreatorActivity;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.wallpaper.mpkg.MpkgArchive;
import com.gartaria.app.wallpaper.mpkg.MpkgEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The wallpaper creator opens an .mpkg, converts its .tex entries through the charged service and saves a PNG. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperCreatorTest {
    /**
     * The application context, used for the cache directory, the content resolver and intents.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * After setup the looper runs for 500 ms, so work the screen starts on creation can settle
     * before the test acts.
     */
    private WallpaperCreatorActivity start() {
        WallpaperCreatorActivity creator = Robolectric.buildActivity(WallpaperCreatorActivity.class,
                new Intent(context, WallpaperCreatorActivity.class)).setup().get();
        Ui.settle(500);
        return creator;
    }

    /** Picks the file in the document picker the import button opens. */
    private static void importFile(WallpaperCreatorActivity creator, File file) {
        creator.findViewById(R.id.importButton).performClick();
        Intent picker = shadowOf(creator).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(creator).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * entries alternates name and kind. The kinds rgba, png and dxt select a built texture, and
     * any other string is stored as its UTF-8 bytes. An odd number of arguments makes entries[i +
     * 1] throw.
     */
    private File mpkg(String name, String... entries) throws Exception {
        MpkgArchive archive = new MpkgArchive();
        for (int i = 0; i < entries.length; i += 2) {
            archive.addOrReplace(new MpkgEntry(entries[i], entries[i + 1].equals("rgba") ? rgbaTex(4, 2, 0xff0000ff)
                    : entries[i + 1].equals("png") ? pngTex() : entries[i + 1].equals("dxt") ? dxtTex()
                    : entries[i + 1].getBytes(StandardCharsets.UTF_8)));
        }
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            archive.write(out);
        }
        return file;
    }

    /** A .tex (TEXB0003) holding one mipmap of the given format and bytes. */
    private static byte[] tex(int format, int width, int height, byte[] data) {
        // The fixed part is 18 + 28 + 9 + 12 + 20 = 87 bytes. The 100-byte margin covers it, and
        // copyOf trims the array to the bytes actually written.
        ByteBuffer b = ByteBuffer.allocate(100 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("TEXV0005\0TEXI0001\0".getBytes(StandardCharsets.US_ASCII));
        b.putInt(format).putInt(0).putInt(width).putInt(height).putInt(width).putInt(height).putInt(0);
        b.put("TEXB0003\0".getBytes(StandardCharsets.US_ASCII)).putInt(1).putInt(-1).putInt(1);
        b.putInt(width).putInt(height).putInt(0).putInt(data.length).putInt(data.length).put(data);
        return Arrays.copyOf(b.array(), b.position());
    }

    private static byte[] rgbaTex(int width, int height, int rgba) {
        // Four bytes per pixel; 4 × 2 gives 32 bytes. putInt uses the buffer's default big-endian
        // order, so 0xff0000ff is written as ff 00 00 ff.
        ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
        for (int i = 0; i < width * height; i++) pixels.putInt(rgba);
        return tex(0, width, height, pixels.array());
    }

    private static byte[] pngTex() throws Exception {
        // A 3 × 3 all-green PNG stored as a format-0 texture. The save test later checks a width
        // of 3 and the centre pixel 0x00ff00 against it.
        BufferedImage green = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 3; y++) for (int x = 0; x < 3; x++) green.setRGB(x, y, 0x00ff00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(green, "png", png);
        return tex(0, 3, 3, png.toByteArray());
    }

    private static byte[] dxtTex() {
        // Format 4 with 16 zero bytes for 4 × 4 pixels. The preview of this entry is expected to
        // fail, and no coin is taken for it.
        return tex(4, 4, 4, new byte[16]);
    }

    /**
     * Wraps Accounts.coins, which can throw checked exceptions, so the call can be used inside the
     * BooleanSupplier lambdas that Ui.waitFor takes.
     */
    private static int coins(String username) {
        try {
            return Accounts.coins(username);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean shows(Activity activity, int string) {
        return Ui.shows(activity, activity.getString(string));
    }

    @Test
    public void validMpkgListsItsTexturesAndTheConvertedPreviewIsSavedForCoins() throws Exception {
        // Coins go from 10 to 9 for the first preview, then to 4 after the confirmed save. That is
        // 5 for saving, the same number the success message is formatted with.
        UserProfile user = Accounts.login("creator");
        Accounts.giveCoins(user.username, 10);
        WallpaperCreatorActivity creator = start();
        importFile(creator, mpkg("scene.mpkg", "project.json", "{\"title\":\"scene\"}",
                "materials/sky.tex", "rgba", "materials/Cover.tex", "png"));
        RecyclerView entries = creator.findViewById(R.id.entryList);
        assertTrue(Ui.waitFor(() -> entries.getAdapter().getItemCount() == 2, 5000));
        assertTrue(shows(creator, R.string.wallpaper_creator_import));
        assertTrue(Ui.shows(creator, "materials/Cover.tex"));
        assertTrue(Ui.shows(creator, "materials/sky.tex"));
        // the first entry is previewed at once: one conversion, one coin
        ImageView preview = creator.findViewById(R.id.previewImage);
        assertTrue(Ui.waitFor(() -> preview.getDrawable() != null && coins(user.username) == 9, 10000));

        // The positive button of the confirmation dialog starts an activity for a result. Its
        // title is the previewed entry's name, Cover, with .png in place of .tex.
        creator.findViewById(R.id.saveImageButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(() -> shadowOf(creator).peekNextStartedActivityForResult() != null, 5000));
        Intent save = shadowOf(creator).getNextStartedActivityForResult().intent;
        assertEquals("Cover.png", save.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(4, Accounts.coins(user.username));
        // the picked document: a stream the content resolver hands out for its uri
        Uri picked = Uri.parse("content://documents.test/saved/Cover.png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Registers out as the stream the content resolver hands out for picked, so the bytes the
        // screen writes after the result can be read back.
        shadowOf(context.getContentResolver()).registerOutputStream(picked, out);
        shadowOf(creator).receiveResult(save, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(Ui.waitFor(() -> Ui.shows(creator, creator.getString(R.string.wallpaper_creator_save_image_success, 5)), 5000));
        // The saved file is the converted png entry, 3 pixels wide with a green centre.
        BufferedImage saved = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(3, saved.getWidth());
        assertEquals(0x00ff00, saved.getRGB(1, 1) & 0xffffff);
    }

    @Test
    public void aPreviewThatArrivesAfterTheScreenClosedIsDropped() throws Exception {
        // Starts with 10 coins. The first entry's preview takes 1 and the tap on the second entry
        // takes 1 more, so the balance is 8 even though the screen is destroyed before the second
        // preview is shown.
        UserProfile user = Accounts.login("closer");
        Accounts.giveCoins(user.username, 10);
        ActivityController<WallpaperCreatorActivity> controller = Robolectric.buildActivity(WallpaperCreatorActivity.class,
                new Intent(context, WallpaperCreatorActivity.class)).setup();
        WallpaperCreatorActivity creator = controller.get();
        importFile(creator, mpkg("late.mpkg", "a.tex", "rgba", "b.tex", "rgba"));
        ImageView preview = creator.findViewById(R.id.previewImage);
        assertTrue(Ui.waitFor(() -> preview.getDrawable() != null, 10000));
        Ui.settle(1000);
        // the second entry's conversion answers while the looper waits, and the screen closes first
        Ui.row(creator.findViewById(R.id.entryList), 1).performClick();
        // The test sleeps in real time without running the looper, so the second answer waits in
        // the queue until after destroy, and the final settle delivers it to a closed screen.
        Thread.sleep(1500);
        controller.destroy();
        Ui.settle(500);
        assertEquals(8, coins(user.username));
    }

    @Test
    public void aFileThatIsNoMpkgIsRefused() throws Exception {
        WallpaperCreatorActivity creator = start();
        // The file has an .mpkg name but its bytes are a short header followed by plain text.
        // Loading fails and the entry list stays empty.
        File notMpkg = new File(context.getCacheDir(), "photo.mpkg");
        Files.write(notMpkg.toPath(), "PK\3\4 not a wallpaper package".getBytes(StandardCharsets.UTF_8));
        importFile(creator, notMpkg);
        assertTrue(Ui.waitFor(() -> shows(creator, R.string.wallpaper_creator_load_failed), 5000));
        assertEquals(0, ((RecyclerView) creator.findViewById(R.id.entryList)).getAdapter().getItemCount());
    }

    @Test
    public void compressedTexturesAndCallersWithoutCoinsGetNoConversion() throws Exception {
        // With 3 coins, the dxt entry's preview fails and the balance stays at 3.
        UserProfile user = Accounts.login("dxt");
        Accounts.giveCoins(user.username, 3);
        WallpaperCreatorActivity creator = start();
        importFile(creator, mpkg("dxt.mpkg", "a.tex", "dxt"));
        assertTrue(Ui.waitFor(() -> shows(creator, R.string.wallpaper_creator_preview_failed), 10000));
        assertEquals(3, Accounts.coins(user.username));

        // A user with no coins gets a failed preview even for an rgba entry, and the ImageView
        // never receives a drawable.
        Accounts.login("nocoins");
        WallpaperCreatorActivity poor = start();
        importFile(poor, mpkg("plain.mpkg", "a.tex", "rgba"));
        assertTrue(Ui.waitFor(() -> shows(poor, R.string.wallpaper_creator_preview_failed), 10000));
        assertEquals(null, ((ImageView) poor.findViewById(R.id.previewImage)).getDrawable());
    }
}
