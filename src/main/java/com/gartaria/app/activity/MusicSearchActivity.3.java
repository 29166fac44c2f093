/*
 * Hosts a music screen with a left navigation drawer. It lets a mostly horizontal rightward swipe
 * that starts anywhere open that drawer, and it keeps the drawer content shifted in step with the
 * drawer's slide. It wires the drawer's playlist, folder, ranking ("bang") and tag sections. Bang
 * entries are fetched on a shared single-thread executor, and the results are posted back to the
 * UI thread and cached in a synchronized list. An atomic flag and a loaded flag decide whether a
 * later call fetches again or reuses the cache. A persisted flag switches between the extra
 * sections and the bang/tag sections, and each update method reapplies that flag after it changes
 * visibility.
 */
package com.gartaria.app.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.music.MusicDownloadManagerController;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicSearchActivity extends AppCompatActivity {

    /**
     * Static, so every instance of the activity shares this one worker thread and bang fetches run
     * one after another. A submitted task can outlive the activity, which is why its UI callback
     * checks isFinishing and isDestroyed.
     */
    private static final ExecutorService bangExecutor = Executors.newSingleThreadExecutor();

    /**
     * One row of the bang grid: a header row (entry is null) or an entry row whose title is copied
     * from entry.name. The header flag is what lets the adapter return view type 0, which spans
     * the whole grid row.
     */
    private static final class BangDrawerItem {
        final boolean header;
        final String title;
        final KuwoBangEntry entry;

        private BangDrawerItem(boolean header, String title, KuwoBangEntry entry) {
            this.header = header;
            this.title = title;
            this.entry = entry;
        }

        static BangDrawerItem header(String title) {
            return new BangDrawerItem(true, title, null);
        }

        /**
         * The entry must not be null, because its name is read here.
         */
        static BangDrawerItem entry(KuwoBangEntry entry) {
            return new BangDrawerItem(false, entry.name, entry);
        }
    }

    private ActivityMusicSearchBinding binding;

    private DrawerLayout drawerLayout;
    private LinearLayout drawerNavigation;
    
    private DrawerPlaylistAdapter drawerPlaylistAdapter;
    private DrawerFolderAdapter drawerFolderAdapter;
    private MusicDownloadManagerController embeddedDownloadController;

    private SharedPreferences statePrefs;
    /**
     * Cache of the last non-empty bang fetch. It is read and written only while synchronized on
     * the list itself.
     */
    private final List<BangDrawerItem> bangDrawerItems = new ArrayList<>();
    /**
     * True while a bang fetch is in flight. compareAndSet in loadBangDrawer lets only one fetch
     * start, and the UI callback always resets it.
     */
    private final AtomicBoolean bangDrawerLoading = new AtomicBoolean(false);
    /**
     * Set only after a successful non-empty fetch, so failures and empty results leave it false
     * and the next plain load fetches again.
     */
    private boolean bangDrawerLoaded = false;
    private BangDrawerAdapter bangDrawerAdapter;
    private TagDrawerAdapter tagDrawerAdapter;
    private DrawerTagMode drawerTagMode = DrawerTagMode.TAGS;
    /**
     * When true, the extra sections are shown and the bang and tag headers are hidden. It is
     * persisted under "drawer_extra_visible".
     */
    private boolean drawerExtraSectionsVisible = false;
 
    /**
     * True once a swipe has been handed to the drawer. From then on every event of that gesture
     * goes only to the drawer until up or cancel.
     */
    private boolean drawerGestureActive;
    private float drawerGestureDownX;
    private float drawerGestureDownY;
    /**
     * A private copy of the last ACTION_DOWN, owned by this activity. It is recycled on up,
     * cancel, a new down, or the end of a handed-over gesture.
     */
    private MotionEvent drawerGestureDownEvent;
    /**
     * Zero means not read yet. It is filled lazily on the first dispatch that has a drawer.
     */
    private int drawerGestureTouchSlop;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DrawerLayout drawer = drawerLayout;
        if (drawer != null) {
            if (drawerGestureTouchSlop == 0) {
                drawerGestureTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
            }
            // The content already got a cancel, so it must not see any more of this gesture.
            // Returning true also stops normal dispatch.
            if (drawerGestureActive) {
                drawer.onTouchEvent(ev);
                int action = ev.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    drawerGestureActive = false;
                    if (drawerGestureDownEvent != null) {
                        drawerGestureDownEvent.recycle();
                        drawerGestureDownEvent = null;
                    }
                }
                return true;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    drawerGestureDownX = ev.getX();
                    drawerGestureDownY = ev.getY();
                    drawerGestureActive = false;
                    if (drawerGestureDownEvent != null) {
                        drawerGestureDownEvent.recycle();
                        drawerGestureDownEvent = null;
                    }
                    // The copy is needed because the framework may reuse the event object after
                    // dispatch returns.
                    drawerGestureDownEvent = MotionEvent.obtain(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only a closed drawer is taken over, so swipes inside an open drawer stay
                    // with normal dispatch.
                    if (!drawer.isDrawerOpen(GravityCompat.START)) {
                        float dx = ev.getX() - drawerGestureDownX;
                        float dy = Math.abs(ev.getY() - drawerGestureDownY);
                        // The swipe must be rightward, past the slop, and more horizontal than 1.2
                        // times the vertical drift. For example, with slop 24 and a down at
                        // (300,500), a move to (340,520) gives dx 40 and dy 20, and 40 > 24 and 40
                        // > 24 passes. A move to (330,530) gives dx 30 and dy 30, and 30 > 36
                        // fails.
                        if (dx > drawerGestureTouchSlop && dx > dy * 1.2f) {
                            // Cancel the gesture for the content and hand it over to the drawer
                            MotionEvent cancelEvent = MotionEvent.obtain(ev);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            // The content receives ACTION_CANCEL so that scrolling views and
                            // pressed items drop their half-handled gesture before the drawer
                            // takes over.
                            super.dispatchTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                            drawerGestureActive = true;
                            drawer.requestDisallowInterceptTouchEvent(false);
                            // Pulls the replayed down near the left edge, where DrawerLayout's
                            // edge drag begins. With slop 24 the x becomes at most 12, and a down
                            // already at x 5 stays at 5. The y of the original down is kept.
                            float replayX = Math.min(drawerGestureDownX, drawerGestureTouchSlop * 0.5f);
                            MotionEvent replay = MotionEvent.obtain(drawerGestureDownEvent != null
                                    ? drawerGestureDownEvent
                                    : ev);
                            replay.setAction(MotionEvent.ACTION_DOWN);
                            replay.setLocation(replayX, drawerGestureDownY);
                            // The drawer needs a fresh down through both intercept and touch
                            // before the current move, or it has no drag to continue.
                            drawer.onInterceptTouchEvent(replay);
                            drawer.onTouchEvent(replay);
                            replay.recycle();
                            // The current move is then fed in the same order, so the drawer starts
                            // tracking from this point.
                            drawer.onInterceptTouchEvent(ev);
                            drawer.onTouchEvent(ev);
                            return true;
                        }
                        if (Math.abs(dx) > drawerGestureTouchSlop && dy > dx * 1.2f) {
                            drawerGestureActive = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The stored down copy is released when a gesture ends without being handed
                    // over.
                    if (drawerGestureDownEvent != null) {
                        drawerGestureDownEvent.recycle();
                        drawerGestureDownEvent = null;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wires every drawer control. It expects binding and drawerLayout to be set already, and it
     * stops early if drawerNavigation is null, which leaves the sections and lists unconfigured.
     */
    private void setupDrawerNavigation() {
        View drawerContent = binding.musicDrawerContent;
        View drawerButton = findViewById(com.gartaria.app.R.id.musicDrawerButton);
        if (drawerButton != null) {
            drawerButton.setOnClickListener(v -> {
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
        if (drawerLayout != null && drawerContent != null) {
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                    // Shifts the content by the drawer's visible width. For example, a 300 px
                    // drawer at offset 0.5 moves it 150 px.
                    drawerContent.setTranslationX(drawerView.getWidth() * slideOffset);
                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                    drawerContent.setTranslationX(drawerView.getWidth());
                }

                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    drawerContent.setTranslationX(0f);
                }
            });
            // Posted so that it runs after layout, when widths are known. This restores the shift
            // if the drawer is already open, since no slide callback fires for that state.
            drawerLayout.post(() -> {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerContent.setTranslationX(drawerNavigation != null ? drawerNavigation.getWidth() : 0f);
                } else {
                    drawerContent.setTranslationX(0f);
                }
            });
        }
        if (drawerNavigation == null) {
            return;
        }
        if (binding.musicDrawerScroll != null) {
            // Passes each vertical scroll position on so that more tag playlists can be loaded as
            // the list nears its end.
            binding.musicDrawerScroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                maybeLoadMoreDrawerTagPlaylists(v, scrollY);
            });
        }

        if (binding.musicDrawerModeToggle != null) {
            binding.musicDrawerModeToggle.setOnClickListener(v -> {
                // Flips, then persists and leaves tag-playlists mode before the views update, so
                // they reflect the new state. When collapsing back, bang and tag are reloaded, and
                // a plain load reuses the bang cache if it is present.
                drawerExtraSectionsVisible = !drawerExtraSectionsVisible;
                persistDrawerExtraSectionsVisible();
                exitDrawerTagPlaylistsMode();
                updateDrawerExtraSectionsVisibility();
                if (!drawerExtraSectionsVisible) {
                    loadBangDrawer(false);
                    loadTagDrawer(false);
                }
            });
        }
        // Applies the restored flag once, before any section loads.
        updateDrawerExtraSectionsVisibility();
        if (binding.musicDrawerPlaylistCreate != null) {
            binding.musicDrawerPlaylistCreate.setOnClickListener(v -> {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                showPlaylistCreateDialog(null);
            });
        }
        if (binding.musicDrawerSearch != null) {
            binding.musicDrawerSearch.setOnClickListener(v -> {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                openSearchFromDrawer();
            });
        }
        setupBangDrawerSection();
        setupTagDrawerSection();

        if (binding.musicDrawerPlaylistList != null) {
            binding.musicDrawerPlaylistList.setLayoutManager(new LinearLayoutManager(this));
            drawerPlaylistAdapter = new DrawerPlaylistAdapter(new DrawerPlaylistAdapter.Listener() {
                @Override
                public void onOpen(@NonNull ImportedPlaylist playlist) {
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    // The playlist page is shown first, then the tracks page for the chosen
                    // playlist is opened over it.
                    showPlaylistPage();
                    showPlaylistTracksPage(playlist);
                }

                @Override
                public void onMenu(@NonNull View anchor, @NonNull ImportedPlaylist playlist) {
                    showPlaylistItemMenu(anchor, playlist);
                }
            });
            binding.musicDrawerPlaylistList.setAdapter(drawerPlaylistAdapter);
        }
        if (binding.musicDrawerFolderList != null) {
            binding.musicDrawerFolderList.setLayoutManager(new LinearLayoutManager(this));
            drawerFolderAdapter = new DrawerFolderAdapter(new DrawerFolderAdapter.Listener() {
                @Override
                public void onOpen(@NonNull File folder) {
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    showDownloadPage();
                    // The download page is still shown when no controller exists, but the folder
                    // is then not selected.
                    if (embeddedDownloadController != null) {
                        embeddedDownloadController.setCurrentDirectory(folder);
                    }
                }

                @Override
                public void onMenu(@NonNull View anchor, @NonNull File folder) {
                    showFolderItemMenu(anchor, folder);
                }
            });
            binding.musicDrawerFolderList.setAdapter(drawerFolderAdapter);
        }
        if (binding.musicDrawerFoldersCreate != null) {
            binding.musicDrawerFoldersCreate.setOnClickListener(v -> promptCreateFolder());
        }
        setupAiDrawerSection();
    }

    /**
     * Does nothing without prefs, so the toggle then lasts only for this activity instance.
     */
    private void persistDrawerExtraSectionsVisible() {
        if (statePrefs == null) {
            return;
        }
        statePrefs.edit().putBoolean("drawer_extra_visible", drawerExtraSectionsVisible).apply();
    }

    /**
     * Makes the extra sections and the bang/tag headers mutually exclusive. The bang and tag lists
     * and empty texts are only ever hidden here, never shown. Showing them again is left to the
     * loaders, which call this afterwards so that an expanded state still wins.
     */
    private void updateDrawerExtraSectionsVisibility() {
        if (binding.musicDrawerExtraSections != null) {
            binding.musicDrawerExtraSections.setVisibility(drawerExtraSectionsVisible ? View.VISIBLE : View.GONE);
            if (drawerExtraSectionsVisible) {
                // The section was GONE before, so insets are requested again for it to be laid out
                // with the current window insets.
                androidx.core.view.ViewCompat.requestApplyInsets(binding.musicDrawerExtraSections);
            }
        }
        if (binding.musicDrawerExtraTopDivider != null) {
            binding.musicDrawerExtraTopDivider.setVisibility(drawerExtraSectionsVisible ? View.GONE : View.VISIBLE);
        }
        if (binding.musicDrawerBangTagDivider != null) {
            binding.musicDrawerBangTagDivider.setVisibility(drawerExtraSectionsVisible ? View.GONE : View.VISIBLE);
        }
        if (binding.musicDrawerBangHeader != null) {
            binding.musicDrawerBangHeader.setVisibility(drawerExtraSectionsVisible ? View.GONE : View.VISIBLE);
        }
        if (binding.musicDrawerBangEmpty != null
                && drawerExtraSectionsVisible) {
            binding.musicDrawerBangEmpty.setVisibility(View.GONE);
        }
        if (binding.musicDrawerBangList != null
                && drawerExtraSectionsVisible) {
            binding.musicDrawerBangList.setVisibility(View.GONE);
        }
        if (binding.musicDrawerTagHeader != null) {
            binding.musicDrawerTagHeader.setVisibility(drawerExtraSectionsVisible ? View.GONE : View.VISIBLE);
        }
        if (binding.musicDrawerTagEmpty != null
                && drawerExtraSectionsVisible) {
            binding.musicDrawerTagEmpty.setVisibility(View.GONE);
        }
        if (binding.musicDrawerTagList != null
                && drawerExtraSectionsVisible) {
            binding.musicDrawerTagList.setVisibility(View.GONE);
        }
        if (binding.musicDrawerModeToggle != null) {
            binding.musicDrawerModeToggle.setText(
                    drawerExtraSectionsVisible
                            ? com.gartaria.app.R.string.music_drawer_toggle_collapse
                            : com.gartaria.app.R.string.music_drawer_toggle_more);
        }
    }

    /**
     * Builds the bang adapter and grid only once. Repeated calls just rewire the refresh handlers
     * and run a non-forced load.
     */
    private void setupBangDrawerSection() {
        TextView empty = binding.musicDrawerBangEmpty;
        RecyclerView list = binding.musicDrawerBangList;
        if (empty == null || list == null) {
            return;
        }
        if (bangDrawerAdapter == null) {
            bangDrawerAdapter = new BangDrawerAdapter(entry -> {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                openBangEntry(entry);
            });
            // A three-column grid. View type 0 (a header) spans all three columns, and the others
            // take one. For example, a header followed by five entries fills rows of 1, 3 and 2
            // cells.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (bangDrawerAdapter == null) {
                        return 1;
                    }
                    return bangDrawerAdapter.getItemViewType(position) == 0 ? 3 : 1;
                }
            });
            list.setLayoutManager(layoutManager);
            list.setAdapter(bangDrawerAdapter);
            // With no item animator, whole-list submits redraw without animating each item.
            list.setItemAnimator(null);
            list.setHasFixedSize(false);
        }
        View refresh = binding.musicDrawerBangRefresh;
        // Both the refresh button and a tap on the empty or retry text force a new fetch and
        // bypass the cache.
        View.OnClickListener retryListener = view -> loadBangDrawer(true);
        if (refresh != null) {
            refresh.setOnClickListener(retryListener);
        }
        empty.setOnClickListener(retryListener);
        loadBangDrawer(false);
    }

    /**
     * Shows cached items when it may, and otherwise starts at most one background fetch. While the
     * fetch runs it shows a loading text, and afterwards it shows either the list or a retry text.
     */
    private void loadBangDrawer(boolean forceRefresh) {
        TextView empty = binding.musicDrawerBangEmpty;
        RecyclerView list = binding.musicDrawerBangList;
        if (empty == null || list == null) {
            return;
        }
        // Cache path: the list is resubmitted only if the adapter is empty, and no fetch starts.
        // If the cache is empty, the code falls through to a fetch.
        if (!forceRefresh && bangDrawerLoaded) {
            final BangDrawerAdapter currentAdapter = bangDrawerAdapter;
            synchronized (bangDrawerItems) {
                if (!bangDrawerItems.isEmpty() && currentAdapter != null) {
                    if (currentAdapter.getItemCount() == 0) {
                        currentAdapter.submitList(bangDrawerItems);
                    }
                    empty.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                    updateDrawerExtraSectionsVisibility();
                    return;
                }
            }
        }
        // When a fetch is already running, the call returns without touching the views, and that
        // running fetch will update them.
        if (!bangDrawerLoading.compareAndSet(false, true)) {
            return;
        }
        empty.setText(com.gartaria.app.R.string.music_bang_loading);
        empty.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);

        bangExecutor.submit(() -> {
            // Starts as an empty list, so a thrown error and an empty result both reach the retry
            // branch.
            List<BangDrawerItem> result = Collections.emptyList();
            Exception error = null;
            try {
                result = fetchBangDrawerItems();
            } catch (Exception e) {
                error = e;
            }
            final List<BangDrawerItem> finalResult = result;
            final Exception finalError = error;
            runOnUiThread(() -> {
                // Reset before the lifecycle check, so the flag never stays true after a fetch
                // ends.
                bangDrawerLoading.set(false);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Views are read again here rather than captured, so the callback uses whatever
                // the binding holds when it runs.
                TextView emptyView = binding.musicDrawerBangEmpty;
                RecyclerView listView = binding.musicDrawerBangList;
                BangDrawerAdapter currentAdapter = bangDrawerAdapter;
                if (emptyView == null || listView == null) {
                    return;
                }
                // On failure bangDrawerLoaded is left unchanged, and any old cache in
                // bangDrawerItems is kept but hidden behind the retry text.
                if (finalError != null || finalResult == null || finalResult.isEmpty()) {
                    emptyView.setText(com.gartaria.app.R.string.music_bang_retry);
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    updateDrawerExtraSectionsVisibility();
                    return;
                }
                // Replaced under the same lock that the cache path reads with.
                synchronized (bangDrawerItems) {
                    bangDrawerItems.clear();
                    bangDrawerItems.addAll(finalResult);
                }
                bangDrawerLoaded = true;
                if (currentAdapter != null) {
                    // The fetched list itself is submitted, not the cache, so later changes to the
                    // cache do not reach the adapter's list.
                    currentAdapter.submitList(finalResult);
                }
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                updateDrawerExtraSectionsVisibility();
            });
        });
    }

    /**
     * Mirrors the bang setup for tags. The adapter and grid are created once, the handlers are
     * rewired, and a non-forced tag load runs.
     */
    private void setupTagDrawerSection() {
        TextView empty = binding.musicDrawerTagEmpty;
        RecyclerView list = binding.musicDrawerTagList;
        if (empty == null || list == null) {
            return;
        }
        if (tagDrawerAdapter == null) {
            tagDrawerAdapter = new TagDrawerAdapter(tag -> openTagEntry(tag));
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the adapter attached to the list at lookup time, so a different
                    // adapter type makes every item one column wide.
                    RecyclerView.Adapter<?> adapter = list.getAdapter();
                    if (adapter instanceof TagDrawerAdapter
                            && ((TagDrawerAdapter) adapter).getItemViewType(position) == 0) {
                        return 3;
                    }
                    return 1;
                }
            });
            list.setLayoutManager(layoutManager);
            list.setAdapter(tagDrawerAdapter);
            list.setItemAnimator(null);
            list.setHasFixedSize(false);
        }
        View refresh = binding.musicDrawerTagRefresh;
        View tagBack = binding.musicDrawerTagBack;
        TextView tagTitle = binding.musicDrawerTagTitle;
        if (tagBack != null) {
            // The back button and the title act only in PLAYLISTS mode. In TAGS mode a tap does
            // nothing.
            tagBack.setOnClickListener(v -> {
                if (drawerTagMode == DrawerTagMode.PLAYLISTS) {
                    exitDrawerTagPlaylistsMode();
                }
            });
            // Set only at setup, from the mode at that moment.
            tagBack.setVisibility(drawerTagMode == DrawerTagMode.PLAYLISTS ? View.VISIBLE : View.GONE);
        }
        if (tagTitle != null) {
            tagTitle.setOnClickListener(v -> {
                if (drawerTagMode == DrawerTagMode.PLAYLISTS) {
                    exitDrawerTagPlaylistsMode();
                }
            });
        }
        // Checks the mode at click time: playlists mode reloads the tag playlists, and tags mode
        // forces a fresh tag load.
        View.OnClickListener retryListener = view -> {
            if (drawerTagMode == DrawerTagMode.PLAYLISTS) {
                reloadDrawerTagPlaylists();
            } else {
                loadTagDrawer(true);
            }
        };
        if (refresh != null) {
            refresh.setOnClickListener(retryListener);
        }
        empty.setOnClickListener(retryListener);
        loadTagDrawer(false);
    }

    /**
     * Chooses what the tag section shows: the tag grid, or the playlists under one tag.
     */
    private enum DrawerTagMode {
        TAGS,
        PLAYLISTS
    }

    /**
     * An imported playlist. When the name is null or empty it falls back to playlistId. The tracks
     * list is stored exactly as passed in.
     */
    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider, String playlistId, String name, List<PlaylistSong> tracks, long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            this.name = TextUtils.isEmpty(name) ? playlistId : name;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }
}
