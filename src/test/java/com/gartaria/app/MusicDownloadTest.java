/*
 * Covers the download-folder flow in the music screen. downloadInto creates folders from the
 * drawer, searches, takes the download item from the first result's menu, picks the first folder,
 * and waits until MusicDownloadStorage lists one package there. The main test then opens the
 * folder page and exports the package and its audio to a content URI whose output stream is
 * registered on the shadow resolver. It then moves the package to a second folder and deletes it,
 * checking the files on disk after each step. Dialogs are answered through dialog, pick and ok,
 * and popup menus through menuItem with an item id.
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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.MusicSearchActivity;
import com.gartaria.app.music.MusicDownloadStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

/** Downloading a song into a .hmusic package in a folder, moving and deleting it, exporting it and its MP3. */
@RunWith(RobolectricTestRunner.class)
public class MusicDownloadTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    private static AlertDialog dialog() {
        // Each step opens a new AlertDialog, so this waits up to 5 s for a showing one before
        // returning it.
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the dialog's list item with that text. */
    private static void pick(String item) {
        AlertDialog d = dialog();
        // Items are matched by their toString, and the first match is clicked as if tapped.
        ListAdapter items = d.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(item)) {
                d.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menuItem(int id) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item found by id, as a tap on that menu item
        // would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    private File folder(String name) {
        // Each folder is a direct child of the download root, so packages can be checked on disk
        // by folder name.
        return new File(MusicDownloadStorage.getRootDirectory(context), name);
    }

    /** Creates the folders from the drawer, then downloads the search's first result into the first folder. */
    private MusicSearchActivity downloadInto(String query, String... folders) {
        MusicSearchActivity music = Robolectric.buildActivity(MusicSearchActivity.class, new Intent(context, MusicSearchActivity.class)).setup().get();
        for (String name : folders) {
            // Each folder is created through the drawer's create button and named in the dialog
            // that it opens.
            music.findViewById(R.id.musicDrawerFoldersCreate).performClick();
            Ui.editText(dialog().getWindow().getDecorView()).setText(name);
            ok();
        }
        music.findViewById(R.id.musicSearchAction).performClick();
        ((EditText) music.findViewById(R.id.musicSearchInput)).setText(query);
        music.findViewById(R.id.musicSearchButton).performClick();
        RecyclerView results = music.findViewById(R.id.musicResultList);
        // The wait ends only when there is exactly one result and the loading indicator is gone,
        // so the menu acts on the final row.
        assertTrue(Ui.waitFor(() -> results.getAdapter().getItemCount() == 1
                && music.findViewById(R.id.musicSearchLoading).getVisibility() != View.VISIBLE, 15000));
        Ui.row(results, 0).findViewById(R.id.musicTrackMenu).performClick();
        // Item id 2 on a track's menu starts the download and opens the folder chooser.
        menuItem(2);
        pick(folders[0]);
        // Waits up to 10 s for the package file to be written into the chosen folder.
        assertTrue(Ui.waitFor(() -> MusicDownloadStorage.listPackages(folder(folders[0])).size() == 1, 10000));
        return music;
    }

    /** Opens the folder from the drawer: the download page lists its packages. */
    private RecyclerView openFolder(MusicSearchActivity music, String name) {
        RecyclerView drawerFolders = music.findViewById(R.id.musicDrawerFolderList);
        for (int i = 0; i < drawerFolders.getAdapter().getItemCount(); i++) {
            View r = Ui.row(drawerFolders, i);
            if (name.contentEquals(((TextView) r.findViewById(R.id.musicDrawerFolderName)).getText())) {
                r.performClick();
                RecyclerView list = music.findViewById(R.id.musicDownloadEmbeddedList);
                // A short settle lets the embedded download list bind its rows before the caller
                // reads them.
                Ui.settle(300);
                return list;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    @Test
    public void downloadedPackageIsListedExportedWithItsAudioMovedAndDeleted() throws Exception {
        MusicSearchActivity music = downloadInto("青花瓷", "收藏");
        assertTrue(MusicDownloadStorage.listPackages(folder("收藏")).get(0).getName().endsWith(".hmusic"));

        RecyclerView list = openFolder(music, "收藏");
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertTrue(((TextView) Ui.row(list, 0).findViewById(R.id.musicDownloadTitle)).getText().toString().contains("青花瓷"));

        // export: the package (a zip) and its audio, where the system picker says
        assertTrue(exported(music, list, 3).startsWith("PK"));
        assertTrue(exported(music, list, 4).startsWith("RIFF"));

        // A second folder is created as the target of the move.
        music.findViewById(R.id.musicDrawerFoldersCreate).performClick();
        Ui.editText(dialog().getWindow().getDecorView()).setText("备份");
        ok();
        Ui.row(list, 0).findViewById(R.id.musicDownloadMenu).performClick();
        // Id 1 on a download row moves it; the chooser lists folders with a leading slash, and ok
        // confirms the move.
        menuItem(1);
        pick("/备份");
        ok();
        assertTrue(Ui.waitFor(() -> MusicDownloadStorage.listPackages(folder("备份")).size() == 1, 5000));
        // The source folder is empty afterwards, so the package was moved rather than copied.
        assertEquals(0, MusicDownloadStorage.listPackages(folder("收藏")).size());

        RecyclerView moved = openFolder(music, "备份");
        assertTrue(Ui.waitFor(() -> moved.getAdapter().getItemCount() == 1, 5000));
        Ui.row(moved, 0).findViewById(R.id.musicDownloadMenu).performClick();
        // Id 2 on a download row deletes it, and ok confirms; both the file and the listed row
        // must go.
        menuItem(2);
        ok();
        assertTrue(Ui.waitFor(() -> MusicDownloadStorage.listPackages(folder("备份")).isEmpty() && moved.getAdapter().getItemCount() == 0, 5000));
    }

    /** Runs the entry's export menu item with the picker answering a new document; the bytes written to it (as text). */
    private String exported(MusicSearchActivity music, RecyclerView list, int menuId) {
        Ui.row(list, 0).findViewById(R.id.musicDownloadMenu).performClick();
        menuItem(menuId);
        // The export asks the system picker for a new document through startActivityForResult, and
        // this takes that request.
        Intent picker = shadowOf(music).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The menu id is added to the target so the two exports write to separate URIs.
        Uri target = Uri.parse("content://com.android.externalstorage.documents/document/export" + menuId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Registering the stream makes whatever the screen writes to the target land in the byte
        // array.
        shadowOf(context.getContentResolver()).registerOutputStream(target, out);
        // Answering the picker with RESULT_OK and the target URI is what makes the screen write
        // the file.
        shadowOf(music).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(target));
        // The "已导出：" message marks the write as finished, so the bytes are read only after it
        // appears.
        assertTrue(Ui.waitFor(() -> Ui.texts(music).stream().anyMatch(t -> t.startsWith("已导出：")), 10000));
        // ISO-8859-1 maps each byte to one character, so the leading signature bytes compare as
        // text.
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
