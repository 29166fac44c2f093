package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.ComicBrowserActivity;
import com.gartaria.app.activity.ComicDetailActivity;
import com.gartaria.app.activity.ComicReaderActivity;
import com.gartaria.app.data.ComicHistoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 37-39: the comic browser from the Tools tab (search, chapters, pages), reading history and its dialog. */
@RunWith(RobolectricTestRunner.class)
public class ComicTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /** The browser as the Tools tab starts it (ToolsFragment: new Intent(context, ComicBrowserActivity.class)). */
    private ComicBrowserActivity openBrowser() {
        ComicBrowserActivity browser = Robolectric.buildActivity(ComicBrowserActivity.class,
                new Intent(context, ComicBrowserActivity.class)).setup().get();
        RecyclerView list = browser.findViewById(R.id.comicRecycler);
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000));
        return browser;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static AlertDialog search(Activity activity, String text) {
        ((Toolbar) activity.findViewById(R.id.comicToolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        Ui.settle(100); // the dialog's show listener binds the search button
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void searchOpensChaptersAndPagesAndTheReadingIsRecordedAndReopened() {
        ComicBrowserActivity browser = openBrowser();
        RecyclerView list = browser.findViewById(R.id.comicRecycler);
        assertEquals(2, list.getAdapter().getItemCount()); // the recommended books

        search(browser, "星河");
        assertTrue(Ui.waitFor(() -> Ui.shows(browser, "星河剑客"), 10000));
        assertEquals(1, list.getAdapter().getItemCount());

        row(list, 0).performClick();
        Intent detailIntent = shadowOf(browser).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        ComicDetailActivity detail = Robolectric.buildActivity(ComicDetailActivity.class, detailIntent).setup().get();
        RecyclerView chapters = detail.findViewById(R.id.chapterRecycler);
        assertTrue(Ui.waitFor(() -> chapters.getAdapter().getItemCount() == 2, 10000)); // header + one chapter
        assertTrue(Ui.waitFor(() -> Ui.shows(detail, "第1话 断剑"), 5000));

        row(chapters, 1).performClick();
        Intent readerIntent = shadowOf(detail).getNextStartedActivity();
        ComicReaderActivity reader = Robolectric.buildActivity(ComicReaderActivity.class, readerIntent).setup().get();
        RecyclerView pages = reader.findViewById(R.id.readerRecycler);
        assertTrue(Ui.waitFor(() -> pages.getAdapter().getItemCount() == 3, 10000));

        ComicHistoryStore.ComicHistoryEntry last = ComicHistoryStore.getInstance(context).loadAll().get(0);
        assertEquals("700301", last.chapterId);
        assertEquals("星河剑客", last.bookTitle);

        ((Toolbar) browser.findViewById(R.id.comicToolbar)).getMenu().performIdentifierAction(R.id.action_history, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView history = sheet.findViewById(R.id.historyRecycler);
        row(history, 0).performClick();
        Intent reopened = shadowOf(browser).getNextStartedActivity();
        assertEquals(ComicReaderActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("700301", reopened.getStringExtra("extra_reader_chapter_id"));
    }

    @Test
    public void emptySearchKeepsTheDialogOpenAndAnUnknownNameShowsNoResults() {
        ComicBrowserActivity browser = openBrowser();
        AlertDialog dialog = search(browser, "  ");
        assertTrue(dialog.isShowing());
        assertTrue(Ui.shows(browser, browser.getString(R.string.comic_search_hint)));
        dialog.dismiss();

        search(browser, "没有这本");
        assertTrue(Ui.waitFor(() -> Ui.shows(browser, browser.getString(R.string.comic_empty_search)), 10000));
    }
}
