/*
 * Walks both novel sources through their screens. open() starts a list activity and waits until it
 * has rows; tests then tap rows, take the started screen with Ui.follow and check what it loads. A
 * detail screen's menu toggles a favorite and reading a chapter records history, both checked
 * through the source's store singleton. The list screen's favorites and history dialogs must then
 * start the detail or reader screen with matching extras. Search checks cover a refused blank
 * query, a match and no match, and scrollDown() drives each category list's paging until its last
 * page.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.TangsanNovelActivity;
import com.gartaria.app.activity.TangsanNovelDetailActivity;
import com.gartaria.app.activity.TangsanNovelReaderActivity;
import com.gartaria.app.activity.XiangshuNovelActivity;
import com.gartaria.app.activity.XiangshuNovelDetailActivity;
import com.gartaria.app.activity.XiangshuNovelReaderActivity;
import com.gartaria.app.data.TangsanNovelStore;
import com.gartaria.app.data.XiangshuNovelStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Xiangshu and Tangsan novel sources from the tools hub (ToolsModernActivity starts each with a
 * plain intent): category lists, search, chapter lists, chapter text, bookshelf and reading history.
 */
@RunWith(RobolectricTestRunner.class)
public class NovelTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    private <T extends Activity> T open(Class<T> cls, int listId) {
        T activity = Robolectric.buildActivity(cls, new Intent(context, cls)).setup().get();
        RecyclerView list = activity.findViewById(listId);
        // Returns only once the list holds at least one row, so callers can assert exact counts
        // without waiting again.
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000));
        return activity;
    }

    @Test
    public void xiangshuCategoryBookChaptersTextBookshelfAndHistory() {
        XiangshuNovelActivity novels = open(XiangshuNovelActivity.class, R.id.xiangshuRecycler);
        RecyclerView books = novels.findViewById(R.id.xiangshuRecycler);
        assertEquals(2, books.getAdapter().getItemCount()); // first page of the first category (玄幻)
        assertTrue(Ui.shows(novels, "青云剑歌"));

        Ui.row(books, 0).performClick();
        // Ui.follow returns the detail activity that the row tap started.
        XiangshuNovelDetailActivity detail = Ui.follow(novels, XiangshuNovelDetailActivity.class);
        RecyclerView chapters = detail.findViewById(R.id.chapterRecycler);
        assertTrue(Ui.waitFor(() -> chapters.getAdapter().getItemCount() == 2, 10000));
        Ui.menu(detail, R.id.action_toggle_favorite);
        // The favorite is keyed by the book id, the same value the favorites dialog passes on
        // below.
        assertTrue(XiangshuNovelStore.getInstance(context).isFavorite("12345"));

        Ui.row(chapters, 0).performClick();
        XiangshuNovelReaderActivity reader = Ui.follow(detail, XiangshuNovelReaderActivity.class);
        TextView content = reader.findViewById(R.id.readerContent);
        // The chapter body arrives asynchronously, so the check waits for its opening words before
        // looking at the rest.
        assertTrue(Ui.waitFor(() -> content.getText().toString().startsWith("清晨的雾"), 10000));
        assertFalse(content.getText().toString().contains("手机站全新改版")); // the site's footer is cut
        // History is newest first: entry 0 is the chapter just opened.
        assertEquals("http://www.xbiqugu.la/12/12345/5001.html",
                XiangshuNovelStore.getInstance(context).loadHistory().get(0).chapterUrl);

        Ui.menu(novels, R.id.action_favorites);
        Ui.row(ShadowDialog.getLatestDialog().findViewById(R.id.favoritesRecycler), 0).performClick();
        // getNextStartedActivity removes the intent it returns, so the history check that follows
        // sees only the start made by its own row.
        assertEquals("12345", shadowOf(novels).getNextStartedActivity().getStringExtra("extra_xiangshu_book_id"));
        Ui.menu(novels, R.id.action_history);
        Ui.row(ShadowDialog.getLatestDialog().findViewById(R.id.historyRecycler), 0).performClick();
        assertEquals("http://www.xbiqugu.la/12/12345/5001.html",
                shadowOf(novels).getNextStartedActivity().getStringExtra("extra_xiangshu_reader_chapter_url"));
    }

    @Test
    public void xiangshuSearchFindsByTitleRefusesAnEmptyQueryAndReportsNoMatch() {
        XiangshuNovelActivity novels = open(XiangshuNovelActivity.class, R.id.xiangshuRecycler);
        // A blank query is refused by leaving the search dialog showing; it is dismissed before
        // the next search.
        AlertDialog dialog = Ui.search(novels, " ");
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        Ui.search(novels, "城南");
        assertTrue(Ui.waitFor(() -> Ui.shows(novels, "城南旧事录"), 10000));
        Ui.row(novels.findViewById(R.id.xiangshuRecycler), 0).performClick();
        XiangshuNovelDetailActivity detail = Ui.follow(novels, XiangshuNovelDetailActivity.class);
        RecyclerView chapters = detail.findViewById(R.id.chapterRecycler);
        assertTrue(Ui.waitFor(() -> chapters.getAdapter().getItemCount() == 1, 10000));

        Ui.search(novels, "不存在的书");
        // No match is reported with the source's empty-search string resource.
        assertTrue(Ui.waitFor(() -> Ui.shows(novels, novels.getString(R.string.xiangshu_search_empty)), 10000));
    }

    @Test
    public void tangsanCategoryBookChaptersTextBookshelfAndHistory() {
        TangsanNovelActivity novels = open(TangsanNovelActivity.class, R.id.tangsanRecycler);
        RecyclerView books = novels.findViewById(R.id.tangsanRecycler);
        assertEquals(2, books.getAdapter().getItemCount()); // first page of the first category (玄幻小说)
        assertTrue(Ui.shows(novels, "星辰变奏"));

        Ui.row(books, 0).performClick();
        // peekNextStartedActivity reads the started intent without taking it off the queue,
        // leaving it for Ui.follow below.
        Intent detailIntent = shadowOf(novels).peekNextStartedActivity();
        // The row passes the book's path, author and category as extras; the path is also the
        // favorite key checked later.
        assertEquals("/book/801/", detailIntent.getStringExtra(TangsanNovelDetailActivity.EXTRA_BOOK_PATH));
        assertEquals("北斗", detailIntent.getStringExtra(TangsanNovelDetailActivity.EXTRA_BOOK_AUTHOR));
        assertEquals("玄幻小说", detailIntent.getStringExtra(TangsanNovelDetailActivity.EXTRA_BOOK_CATEGORY));
        TangsanNovelDetailActivity detail = Ui.follow(novels, TangsanNovelDetailActivity.class);
        RecyclerView chapters = detail.findViewById(R.id.tangsanChapterRecycler);
        // only the chapters under 正文卷, not the latest-chapter link above it
        assertTrue(Ui.waitFor(() -> chapters.getAdapter().getItemCount() == 2, 10000));
        Ui.menu(detail, R.id.action_toggle_favorite);
        assertTrue(TangsanNovelStore.getInstance(context).isFavorite("/book/801/"));

        Ui.row(chapters, 0).performClick();
        TangsanNovelReaderActivity reader = Ui.follow(detail, TangsanNovelReaderActivity.class);
        TextView content = reader.findViewById(R.id.tangsanReaderContent);
        assertTrue(Ui.waitFor(() -> content.getText().toString().startsWith("那一夜"), 10000));
        // The line naming the first-publish domain is stripped from the chapter text.
        assertFalse(content.getText().toString().contains("首发域名"));
        assertEquals("http://www.xtangsanshu.com/book/801/1.html",
                TangsanNovelStore.getInstance(context).loadHistory().get(0).chapterUrl);

        Ui.menu(novels, R.id.action_favorites);
        Ui.row(ShadowDialog.getLatestDialog().findViewById(R.id.favoritesRecycler), 0).performClick();
        assertEquals("/book/801/", shadowOf(novels).getNextStartedActivity()
                .getStringExtra(TangsanNovelDetailActivity.EXTRA_BOOK_PATH));
        Ui.menu(novels, R.id.action_history);
        Ui.row(ShadowDialog.getLatestDialog().findViewById(R.id.historyRecycler), 0).performClick();
        assertEquals("http://www.xtangsanshu.com/book/801/1.html", shadowOf(novels).getNextStartedActivity()
                .getStringExtra(TangsanNovelReaderActivity.EXTRA_CHAPTER_URL));
    }

    @Test
    public void tangsanSearchFindsByTitleAndRefusesAnEmptyQuery() {
        TangsanNovelActivity novels = open(TangsanNovelActivity.class, R.id.tangsanRecycler);
        // An empty query, like a blank one, keeps the dialog open.
        AlertDialog dialog = Ui.search(novels, "");
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        Ui.search(novels, "星");
        RecyclerView books = novels.findViewById(R.id.tangsanRecycler);
        assertTrue(Ui.waitFor(() -> Ui.shows(novels, "星海归途"), 10000));
        // The one-character query matches exactly 2 books.
        assertEquals(2, books.getAdapter().getItemCount());
    }

    /** Both category lists page forward on scrolling while the page links a next one, and stop after the last. */
    @Test
    public void categoryListsLoadTheNextPageOnScrollUntilTheLastOne() {
        XiangshuNovelActivity xiangshu = open(XiangshuNovelActivity.class, R.id.xiangshuRecycler);
        // Both screens are opened before the loop, so each list already holds its first page of 2
        // books.
        TangsanNovelActivity tangsan = open(TangsanNovelActivity.class, R.id.tangsanRecycler);
        for (RecyclerView books : new RecyclerView[] {xiangshu.findViewById(R.id.xiangshuRecycler),
                tangsan.findViewById(R.id.tangsanRecycler)}) {
            assertEquals(2, books.getAdapter().getItemCount());
            // The first scroll loads page 2, which adds one book, taking the count from 2 to 3.
            scrollDown(books);
            assertTrue(Ui.waitFor(() -> books.getAdapter().getItemCount() == 3, 10000));
            scrollDown(books);
            // Once the last page is loaded no further page is fetched: after settling for 500 ms
            // the count is still 3.
            Ui.settle(500);
            assertEquals(3, books.getAdapter().getItemCount());
        }
    }

    private static void scrollDown(RecyclerView list) {
        // Gives the list an exact 1080 by 60 size and lays it out before scrolling 40 pixels.
        // Without a layout pass the RecyclerView has no child rows, so scrollBy would consume
        // nothing and no scroll listener would fire.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60);
        list.scrollBy(0, 40);
    }
}
