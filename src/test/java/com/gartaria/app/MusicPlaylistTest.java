/*
 * Drives the music screen's playlist drawer through its dialogs and checks both the drawer rows
 * and the JSON saved in shared preferences. Each test starts a fresh screen with start(), then
 * moves through list dialogs with pick() and text dialogs with answer(); importById() chains these
 * as create, import, provider, id. stored() reads the persisted array back, so the tests can check
 * what outlives the screen: names, tracks, provider key and the track limit. It also shows that
 * refused or removed playlists leave nothing saved.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.MusicSearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Local and imported playlists in the music drawer (create, add, import by id, remove), kept in music_playlist_storage. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaylistTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    private MusicSearchActivity start() {
        return Robolectric.buildActivity(MusicSearchActivity.class, new Intent(context, MusicSearchActivity.class)).setup().get();
    }

    private static AlertDialog dialog() {
        // Only a showing AlertDialog passes, so every helper built on this fails the test when the
        // expected dialog never comes up, instead of acting on an earlier, dismissed one.
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(int which) {
        ListView items = dialog().getListView();
        // Passes the index as both position and id with no row view, so the dialog's item listener
        // sees that index; for example, pick(1) selects the second entry.
        items.performItemClick(null, which, which);
    }

    /** Types into the shown dialog's field and presses OK. */
    private static void answer(String text) {
        AlertDialog d = dialog();
        // Ui.editText finds the text field inside the dialog's decor view; the dialog has no id of
        // its own to look it up by.
        Ui.editText(d.getWindow().getDecorView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the OK handler before the caller inspects the
        // drawer or storage.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) Ui.row(list, position).findViewById(id)).getText().toString();
    }

    private JSONArray stored() throws Exception {
        // Local and imported playlists are both read from the imported_playlists key. The "[]"
        // default makes an empty store parse to a zero-length array, which the removal and refusal
        // checks compare against.
        String json = context.getSharedPreferences("music_playlist_storage", Context.MODE_PRIVATE).getString("imported_playlists", "[]");
        return new JSONArray(json);
    }

    private void importById(MusicSearchActivity music, int provider, String id) {
        music.findViewById(R.id.musicDrawerPlaylistCreate).performClick();
        // Entry 1 of the create dialog is import, while entry 0 makes a local playlist. The
        // provider argument is then the row in the provider list (0, 1 or 2 in these tests).
        pick(1);
        pick(provider);
        answer(id);
    }

    @Test
    public void createAddAndRemoveALocalPlaylist() throws Exception {
        MusicSearchActivity music = start();
        music.findViewById(R.id.musicDrawerPlaylistCreate).performClick();
        pick(0);
        answer("跑步歌单");
        RecyclerView drawer = music.findViewById(R.id.musicDrawerPlaylistList);
        assertEquals(1, drawer.getAdapter().getItemCount());
        assertEquals("跑步歌单", text(drawer, 0, R.id.musicDrawerPlaylistName));

        // a search result's menu adds it to the playlist
        music.findViewById(R.id.musicSearchAction).performClick();
        ((EditText) music.findViewById(R.id.musicSearchInput)).setText("孤勇者");
        music.findViewById(R.id.musicSearchButton).performClick();
        RecyclerView results = music.findViewById(R.id.musicResultList);
        // Exactly one result must be shown before row 0's menu button can be clicked.
        assertTrue(Ui.waitFor(() -> results.getAdapter().getItemCount() == 1, 15000));
        Ui.row(results, 0).findViewById(R.id.musicTrackMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item whose id is 1, the add entry, and then
        // takes the second entry of the playlist chooser that follows.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        pick(1);
        assertTrue(Ui.shows(music, "已添加到“跑步歌单”"));
        // Lets pending work finish before the saved JSON is read, so the check sees the added
        // track and not only the toast.
        Ui.settle(200);
        JSONObject saved = stored().getJSONObject(0);
        assertEquals("跑步歌单", saved.getString("name"));
        assertEquals("孤勇者", saved.getJSONArray("tracks").getJSONObject(0).getString("title"));
        assertEquals("陈奕迅", saved.getJSONArray("tracks").getJSONObject(0).getString("artist"));

        // the drawer row's menu removes it
        Ui.row(drawer, 0).findViewById(R.id.musicDrawerPlaylistMenu).performClick();
        PopupMenu rowMenu = ShadowPopupMenu.getLatestPopupMenu();
        // Item id 2 is the remove entry. It asks for confirmation, so the positive button is
        // pressed and the looper idled before the row count is checked.
        shadowOf(rowMenu).getOnMenuItemClickListener().onMenuItemClick(rowMenu.getMenu().findItem(2));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, drawer.getAdapter().getItemCount());
        Ui.settle(200);
        assertEquals(0, stored().length());
    }

    @Test
    public void importsNeteaseQqAndKugouPlaylistsByIdUpTo500Tracks() throws Exception {
        MusicSearchActivity music = start();
        RecyclerView drawer = music.findViewById(R.id.musicDrawerPlaylistList);
        importById(music, 0, "7001");
        // Imports complete asynchronously, so each one waits for the drawer count to grow; across
        // the four imports it goes 1, 2, 3, 4.
        assertTrue(Ui.waitFor(() -> drawer.getAdapter().getItemCount() == 1, 10000));
        assertEquals("周末民谣时光", text(drawer, 0, R.id.musicDrawerPlaylistName));
        RecyclerView tracks = music.findViewById(R.id.musicPlaylistTracks);
        assertEquals(4, tracks.getAdapter().getItemCount());
        assertEquals("平凡之路", text(tracks, 0, R.id.musicPlaylistTrackTitle));

        importById(music, 1, "8001");
        assertTrue(Ui.waitFor(() -> drawer.getAdapter().getItemCount() == 2, 10000));
        // The newest playlist is listed first: after the second import, row 0 holds it rather than
        // the first one.
        assertEquals("QQ音乐歌单 8001", text(drawer, 0, R.id.musicDrawerPlaylistName));

        importById(music, 2, "9001");
        assertTrue(Ui.waitFor(() -> drawer.getAdapter().getItemCount() == 3, 10000));
        Ui.settle(200);
        // Storage is also newest first: index 0 is the third import, and its saved provider key is
        // checked.
        JSONObject kugou = stored().getJSONObject(0);
        assertEquals("kugou", kugou.getString("provider"));
        // "Singer - Title" names are split
        assertEquals("青花瓷", kugou.getJSONArray("tracks").getJSONObject(0).getString("title"));
        assertEquals("周杰伦", kugou.getJSONArray("tracks").getJSONObject(0).getString("artist"));

        // a 600-track playlist keeps its first 500
        importById(music, 0, "7600");
        assertTrue(Ui.waitFor(() -> drawer.getAdapter().getItemCount() == 4, 10000));
        Ui.settle(200);
        // The source playlist has 600 tracks and 500 are stored, so the import keeps only the
        // first 500.
        assertEquals(500, stored().getJSONObject(0).getJSONArray("tracks").length());
    }

    @Test
    public void unknownOrEmptyIdIsRefused() throws Exception {
        MusicSearchActivity music = start();
        importById(music, 0, "  ");
        // A blank id is refused at once with the toast, without waiting.
        assertTrue(Ui.shows(music, "导入失败：请输入歌单ID或链接"));

        importById(music, 0, "123");
        // An id the source does not know ends in a data-format error. The store stays empty, and
        // no playlist name appears on screen.
        assertTrue(Ui.waitFor(() -> Ui.shows(music, "导入失败：歌单数据格式错误"), 10000));
        assertEquals(0, stored().length());
        assertFalse(Ui.shows(music, "周末民谣时光"));
    }
}
