/*
 * Drives the comic screens under Robolectric. Each test builds an activity from the same intent
 * its launcher would send. A tap is then followed by taking the next started intent from the
 * current activity's shadow and building the target activity from it. The comic browser chain runs
 * browser, detail, reader and back through the history sheet; ManhuaDao runs grid, detail, reader
 * with favourites and history sheets; Kuaikan shows a result's detail in a dialog. What a reading
 * or a tap recorded is checked by reading ComicHistoryStore, ManhuaDaoStore or KuaikanMangaStore
 * through getInstance(context).
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.ComicBrowserActivity;
import com.gartaria.app.activity.ComicDetailActivity;
import com.gartaria.app.activity.ComicReaderActivity;
import com.gartaria.app.activity.KuaikanMangaSearchActivity;
import com.gartaria.app.activity.ManhuaDaoActivity;
import com.gartaria.app.activity.ManhuaDaoDetailActivity;
import com.gartaria.app.activity.ManhuaDaoReaderActivity;
import com.gartaria.app.data.ComicHistoryStore;
import com.gartaria.app.data.KuaikanMangaStore;
import com.gartaria.app.data.ManhuaDaoStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The comic browser from the Tools tab (search, chapters, pages), reading history and its dialog;
 * ManhuaDao and Kuaikan from the tools hub (ToolsModernActivity starts each with a plain intent).
 */
@RunWith(RobolectricTestRunner.class)
public class ComicTest {
    /**
     * JUnit makes a new instance for each test, so this context is read again per test and backs
     * every intent and store lookup below.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /** The browser as the Tools tab starts it (ToolsFragment: new Intent(context, ComicBrowserActivity.class)). */
    private ComicBrowserActivity openBrowser() {
        // setup() drives create, start, resume and visible, so the views exist and the first load
        // has begun before the list is read.
        ComicBrowserActivity browser = Robolectric.buildActivity(ComicBrowserActivity.class,
                new Intent(context, ComicBrowserActivity.class)).setup().get();
        RecyclerView list = browser.findViewById(R.id.comicRecycler);
        // The condition is a non-empty adapter, so callers can count or tap rows at once. A
        // browser whose list never fills fails here rather than in the test body.
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000));
        return browser;
    }

    @Test
    public void searchOpensChaptersAndPagesAndTheReadingIsRecordedAndReopened() {
        ComicBrowserActivity browser = openBrowser();
        RecyclerView list = browser.findViewById(R.id.comicRecycler);
        // Two rows before any search; the title search below narrows them to one.
        assertEquals(2, list.getAdapter().getItemCount()); // the recommended books

        Ui.search(browser, "星河");
        assertTrue(Ui.waitFor(() -> Ui.shows(browser, "星河剑客"), 10000));
        assertEquals(1, list.getAdapter().getItemCount());

        // A tap only records the intent in Robolectric. The detail is built from that recorded
        // intent, so its extras are what the detail screen really receives.
        Ui.row(list, 0).performClick();
        Intent detailIntent = shadowOf(browser).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        ComicDetailActivity detail = Robolectric.buildActivity(ComicDetailActivity.class, detailIntent).setup().get();
        RecyclerView chapters = detail.findViewById(R.id.chapterRecycler);
        assertTrue(Ui.waitFor(() -> chapters.getAdapter().getItemCount() == 2, 10000)); // header + one chapter
        assertTrue(Ui.waitFor(() -> Ui.shows(detail, "第1话 断剑"), 5000));

        // Position 1 is the first chapter, because position 0 is the header counted above.
        Ui.row(chapters, 1).performClick();
        Intent readerIntent = shadowOf(detail).getNextStartedActivity();
        ComicReaderActivity reader = Robolectric.buildActivity(ComicReaderActivity.class, readerIntent).setup().get();
        RecyclerView pages = reader.findViewById(R.id.readerRecycler);
        assertTrue(Ui.waitFor(() -> pages.getAdapter().getItemCount() == 3, 10000));

        // Index 0 is read as the entry the reader just wrote, so merely opening the reader must
        // already have stored chapter 700301 with its book title.
        ComicHistoryStore.ComicHistoryEntry last = ComicHistoryStore.getInstance(context).loadAll().get(0);
        assertEquals("700301", last.chapterId);
        assertEquals("星河剑客", last.bookTitle);

        // The history sheet belongs to the browser, so the reopen intent is read from the
        // browser's shadow, not the reader's.
        Ui.menu(browser, R.id.action_history);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView history = sheet.findViewById(R.id.historyRecycler);
        Ui.row(history, 0).performClick();
        Intent reopened = shadowOf(browser).getNextStartedActivity();
        assertEquals(ComicReaderActivity.class.getName(), reopened.getComponent().getClassName());
        // The reopened reader gets the same chapter id the history entry holds, under
        // extra_reader_chapter_id.
        assertEquals("700301", reopened.getStringExtra("extra_reader_chapter_id"));
    }

    @Test
    public void emptySearchKeepsTheDialogOpenAndAnUnknownNameShowsNoResults() {
        ComicBrowserActivity browser = openBrowser();
        // A query of only spaces counts as empty: the search dialog stays showing and the
        // comic_search_hint text is visible.
        AlertDialog dialog = Ui.search(browser, "  ");
        assertTrue(dialog.isShowing());
        assertTrue(Ui.shows(browser, browser.getString(R.string.comic_search_hint)));
        // Dismissed before the second search, so the dialog checked next is a new one.
        dialog.dismiss();

        Ui.search(browser, "没有这本");
        // A name with no match must show the comic_empty_search string, not just an empty list.
        assertTrue(Ui.waitFor(() -> Ui.shows(browser, browser.getString(R.string.comic_empty_search)), 10000));
    }

    /** ManhuaDao from the tools hub: a tag's comics, chapters, pages; favourite and history dialogs reopen them. */
    @Test
    public void manhuaDaoTagComicsChaptersPagesFavouritesAndHistory() {
        // ManhuaDao is started with the same plain intent the tools hub uses, with no extras.
        ManhuaDaoActivity dao = Robolectric.buildActivity(ManhuaDaoActivity.class,
                new Intent(context, ManhuaDaoActivity.class)).setup().get();
        RecyclerView grid = dao.findViewById(R.id.manhuaRecycler);
        // the tabs come in reverse order, so the last tag listed (恋爱) is selected first
        assertTrue(Ui.waitFor(() -> grid.getAdapter().getItemCount() == 2, 10000));
        // These two rows are the first-selected tag's comics; the title and its update label come
        // from that tag's data.
        assertTrue(Ui.shows(dao, "晴天便利店"));
        assertTrue(Ui.shows(dao, "更新至第3话"));

        // Following this tap opens the detail for comic 3101, the id the favourite check below
        // uses.
        Ui.row(grid, 0).performClick();
        ManhuaDaoDetailActivity detail = Ui.follow(dao, ManhuaDaoDetailActivity.class);
        RecyclerView chapters = detail.findViewById(R.id.chapterRecycler);
        assertTrue(Ui.waitFor(() -> chapters.getAdapter().getItemCount() == 4, 10000)); // header + 3 chapters
        // One toggle from the menu makes 3101 a favourite in ManhuaDaoStore; the favourites sheet
        // later relies on this.
        Ui.menu(detail, R.id.action_toggle_favorite);
        assertTrue(ManhuaDaoStore.getInstance(context).isFavorite("3101"));

        // Position 2 is the second chapter after the header; its id 310102 is what history must
        // record.
        Ui.row(chapters, 2).performClick();
        ManhuaDaoReaderActivity reader = Ui.follow(detail, ManhuaDaoReaderActivity.class);
        RecyclerView pages = reader.findViewById(R.id.readerRecycler);
        assertTrue(Ui.waitFor(() -> pages.getAdapter().getItemCount() == 2, 10000));
        // History index 0 holds the chapter the reader just opened.
        assertEquals("310102", ManhuaDaoStore.getInstance(context).loadHistory().get(0).chapterId);

        // Both sheets are opened on the grid screen. Each tapped first row must start an intent
        // carrying the stored id under that screen's own extra key.
        Ui.menu(dao, R.id.action_favorites);
        Ui.row(ShadowDialog.getLatestDialog().findViewById(R.id.favoritesRecycler), 0).performClick();
        assertEquals("3101", shadowOf(dao).getNextStartedActivity().getStringExtra("extra_manhua_dao_comic_id"));
        Ui.menu(dao, R.id.action_history);
        Ui.row(ShadowDialog.getLatestDialog().findViewById(R.id.historyRecycler), 0).performClick();
        assertEquals("310102", shadowOf(dao).getNextStartedActivity().getStringExtra("extra_reader_manhua_dao_chapter_id"));
    }

    @Test
    public void manhuaDaoSearchFindsByTitleAndRefusesAnEmptyQuery() {
        // The controller is kept so the screen can be taken through pause, stop and destroy at the
        // end.
        ActivityController<ManhuaDaoActivity> screen = Robolectric.buildActivity(ManhuaDaoActivity.class,
                new Intent(context, ManhuaDaoActivity.class)).setup();
        ManhuaDaoActivity dao = screen.get();
        RecyclerView grid = dao.findViewById(R.id.manhuaRecycler);
        assertTrue(Ui.waitFor(() -> grid.getAdapter().getItemCount() == 2, 10000));
        // An empty query keeps the dialog showing, as in the comic browser.
        AlertDialog dialog = Ui.search(dao, "");
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        Ui.search(dao, "铁拳");
        assertTrue(Ui.waitFor(() -> Ui.shows(dao, "铁拳少年"), 10000));
        // The title search replaces the tag's two rows with the single match.
        assertEquals(1, grid.getAdapter().getItemCount());
        // the window goes with the screen, so a cover that lands late finds no PopTip layout to run in the next test's start
        screen.pause().stop().destroy();
    }

    /** Kuaikan search from the tools hub: results, a result's detail (kept in history), favourite, history. */
    @Test
    public void kuaikanSearchDetailFavouriteAndHistory() {
        // Kuaikan opens with no results until a search is made.
        KuaikanMangaSearchActivity kuaikan = Robolectric.buildActivity(KuaikanMangaSearchActivity.class,
                new Intent(context, KuaikanMangaSearchActivity.class)).setup().get();
        RecyclerView results = kuaikan.findViewById(R.id.kuaikanRecycler);
        // The search for 夏日 must fill the list with exactly two results.
        Ui.search(kuaikan, "夏日");
        assertTrue(Ui.waitFor(() -> results.getAdapter().getItemCount() == 2, 10000));
        assertTrue(Ui.shows(kuaikan, "夏日料理事务所"));

        // Row 1 is the title checked here. Its detail opens as a dialog, not an activity, so it is
        // taken from ShadowDialog.
        Ui.row(results, 1).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // The author and tags are checked after the open button becomes enabled, once the detail
        // has loaded.
        assertTrue(Ui.waitFor(() -> detail.findViewById(R.id.detailOpenButton).isEnabled(), 10000));
        assertTrue(Ui.find(detail.getWindow().getDecorView(), "团子 · 美食,日常") != null);
        // The favourite key is the topic's web URL, and the same URL is the data of the intent the
        // open button starts. The title is already in history from opening the detail.
        detail.findViewById(R.id.detailFavoriteButton).performClick();
        KuaikanMangaStore store = KuaikanMangaStore.getInstance(context);
        assertTrue(store.isFavorite("https://www.kuaikanmanhua.com/web/topic/102/"));
        assertEquals("夏日料理事务所", store.loadHistory().get(0).title);
        detail.findViewById(R.id.detailOpenButton).performClick();
        assertEquals("https://www.kuaikanmanhua.com/web/topic/102/", shadowOf(kuaikan).getNextStartedActivity().getDataString());
        detail.dismiss();

        // Each pair holds a menu item and the recycler in the sheet it opens. Tapping either
        // sheet's first row must bring up a dialog that shows the title.
        for (int[] sheet : new int[][] {{R.id.action_favorites, R.id.favoritesRecycler}, {R.id.action_history, R.id.historyRecycler}}) {
            Ui.menu(kuaikan, sheet[0]);
            Ui.row(ShadowDialog.getLatestDialog().findViewById(sheet[1]), 0).performClick();
            Ui.settle(100);
            assertTrue(Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "夏日料理事务所") != null);
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void kuaikanUnknownNameShowsNoResults() {
        // A fresh screen, so the empty-result check does not depend on the earlier Kuaikan test's
        // data.
        KuaikanMangaSearchActivity kuaikan = Robolectric.buildActivity(KuaikanMangaSearchActivity.class,
                new Intent(context, KuaikanMangaSearchActivity.class)).setup().get();
        Ui.search(kuaikan, "没有这部");
        // An unmatched name must show the kuaikan_manhua_search_empty string.
        assertTrue(Ui.waitFor(() -> Ui.shows(kuaikan, kuaikan.getString(R.string.kuaikan_manhua_search_empty)), 10000));
    }
}
