/*
 * Turns the activity_music_search layout into typed view references. inflate builds the view tree
 * from the layout resource. bind walks that tree and looks up each required view by its id, and
 * the private constructor stores the results in public final fields. Lookups run in a fixed order
 * inside one labeled block, and the first id that yields null jumps past the constructor call to a
 * NullPointerException naming that id. The root must be a DrawerLayout, which is held privately
 * for getRoot and publicly as musicDrawerLayout. The view with id musicPlayerBar is wrapped in its
 * own LayoutMusicPlayerBarBinding instead of being kept as a bare view.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.gartaria.app.R;

/**
 * An instance exists only after every required view was found, so a holder can read any public
 * field without a null check. The class is final and its constructor private, so bind is the only
 * way to create one. Every field is a strong reference into the tree rooted at getRoot, so a
 * binding kept after that tree is discarded keeps all of those views reachable.
 */
public final class ActivityMusicSearchBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. bind passes this constructor the same object for
   * rootView and for musicDrawerLayout, so the two fields always refer to one DrawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * The first of seven groups that share one shape: a MaterialCardView, an ImageView cover, a
   * LinearProgressIndicator, a MaterialButton, and two TextViews for a song title and subtitle.
   * The duck, joke, nature, piano, rain and story groups repeat this shape field for field, so
   * code can treat them alike by using the parallel names. Each group is still a separate set of
   * views, and nothing in this class links one group to another.
   */
  @NonNull
  public final MaterialCardView brainCard;

  @NonNull
  public final ImageView brainCover;

  @NonNull
  public final LinearProgressIndicator brainLoading;

  @NonNull
  public final MaterialButton brainRefresh;

  @NonNull
  public final TextView brainSongSubtitle;

  @NonNull
  public final TextView brainSongTitle;

  @NonNull
  public final MaterialCardView duckCard;

  @NonNull
  public final ImageView duckCover;

  @NonNull
  public final LinearProgressIndicator duckLoading;

  @NonNull
  public final MaterialButton duckRefresh;

  @NonNull
  public final TextView duckSongSubtitle;

  @NonNull
  public final TextView duckSongTitle;

  /**
   * Follows the same card, cover, loading and refresh pattern but has four TextViews instead of
   * two: singer, title and two label views. Code written for the six-field groups therefore cannot
   * handle this group in exactly the same way.
   */
  @NonNull
  public final MaterialCardView hotSongCard;

  @NonNull
  public final ImageView hotSongCover;

  @NonNull
  public final LinearProgressIndicator hotSongLoading;

  @NonNull
  public final MaterialButton hotSongRefresh;

  @NonNull
  public final TextView hotSongSinger;

  @NonNull
  public final TextView hotSongTitle;

  @NonNull
  public final TextView hotSongTitleLabel;

  @NonNull
  public final TextView hotSongTrackLabel;

  @NonNull
  public final MaterialCardView jokeCard;

  @NonNull
  public final ImageView jokeCover;

  @NonNull
  public final LinearProgressIndicator jokeLoading;

  @NonNull
  public final MaterialButton jokeRefresh;

  @NonNull
  public final TextView jokeSongSubtitle;

  @NonNull
  public final TextView jokeSongTitle;

  /**
   * The chart scroll view, its swipe-to-refresh container and this content layout are each looked
   * up separately by id. How they nest is set only by the layout resource; this class never checks
   * it.
   */
  @NonNull
  public final LinearLayout musicChartContent;

  /**
   * A SwipeRefreshLayout keeps showing its spinner until setRefreshing(false) is called, and this
   * class never calls it. The owner of the binding must reset each of the three SwipeRefreshLayout
   * fields held here.
   */
  @NonNull
  public final SwipeRefreshLayout musicChartRefresh;

  /**
   * A NestedScrollView accepts only one direct child, so views added at runtime cannot be placed
   * straight into it beside its existing child.
   */
  @NonNull
  public final NestedScrollView musicChartScroll;

  @NonNull
  public final TextView musicDownloadEmbeddedEmpty;

  /**
   * Like every RecyclerView held here, this list shows no rows until its owner sets an adapter and
   * a layout manager. bind only finds the view and does no list setup.
   */
  @NonNull
  public final RecyclerView musicDownloadEmbeddedList;

  @NonNull
  public final LinearLayout musicDownloadLanding;

  @NonNull
  public final SwipeRefreshLayout musicDownloadRefreshEmbedded;

  /**
   * Each drawer section is made of a header LinearLayout, a title, a list and an empty-state
   * TextView, and some sections add create or refresh TextViews. bind requires every one of these
   * views, so a layout that drops a whole section fails to bind at all; the section's fields are
   * never left null.
   */
  @NonNull
  public final TextView musicDrawerAiCreate;

  @NonNull
  public final TextView musicDrawerAiEmpty;

  @NonNull
  public final LinearLayout musicDrawerAiHeader;

  @NonNull
  public final RecyclerView musicDrawerAiList;

  @NonNull
  public final TextView musicDrawerAiTitle;

  @NonNull
  public final TextView musicDrawerBangEmpty;

  @NonNull
  public final LinearLayout musicDrawerBangHeader;

  @NonNull
  public final RecyclerView musicDrawerBangList;

  @NonNull
  public final TextView musicDrawerBangRefresh;

  /**
   * Typed as plain View, so a view of any class carrying this id passes the lookup. Only View
   * methods are available through this field without a cast; musicDrawerExtraTopDivider below is
   * declared the same way.
   */
  @NonNull
  public final View musicDrawerBangTagDivider;

  @NonNull
  public final TextView musicDrawerBangTitle;

  /**
   * Stored as an ImageView rather than a button type. bind attaches no listeners to any view, so
   * click handling is wired by whoever owns the binding.
   */
  @NonNull
  public final ImageView musicDrawerButton;

  @NonNull
  public final CoordinatorLayout musicDrawerContent;

  @NonNull
  public final LinearLayout musicDrawerExtraSections;

  @NonNull
  public final View musicDrawerExtraTopDivider;

  @NonNull
  public final RecyclerView musicDrawerFolderList;

  @NonNull
  public final TextView musicDrawerFoldersCreate;

  @NonNull
  public final TextView musicDrawerFoldersEmpty;

  @NonNull
  public final LinearLayout musicDrawerFoldersHeader;

  @NonNull
  public final TextView musicDrawerFoldersTitle;

  /**
   * Not found by id: bind casts the root itself into this field. It is therefore the same object
   * that getRoot returns, and opening or closing the drawer through either reference acts on one
   * view.
   */
  @NonNull
  public final DrawerLayout musicDrawerLayout;

  @NonNull
  public final TextView musicDrawerModeToggle;

  @NonNull
  public final LinearLayout musicDrawerNav;

  @NonNull
  public final TextView musicDrawerPlaylistCreate;

  @NonNull
  public final TextView musicDrawerPlaylistEmpty;

  @NonNull
  public final LinearLayout musicDrawerPlaylistHeader;

  @NonNull
  public final RecyclerView musicDrawerPlaylistList;

  @NonNull
  public final TextView musicDrawerPlaylistTitle;

  @NonNull
  public final TextView musicDrawerQualityNote;

  @NonNull
  public final NestedScrollView musicDrawerScroll;

  @NonNull
  public final LinearLayout musicDrawerSearch;

  @NonNull
  public final TextView musicDrawerTagBack;

  @NonNull
  public final TextView musicDrawerTagEmpty;

  @NonNull
  public final LinearLayout musicDrawerTagHeader;

  @NonNull
  public final RecyclerView musicDrawerTagList;

  @NonNull
  public final TextView musicDrawerTagRefresh;

  @NonNull
  public final TextView musicDrawerTagTitle;

  /**
   * Holds the nested binding, not a view. bind finds the view with id musicPlayerBar and passes it
   * to LayoutMusicPlayerBarBinding.bind, so the player bar's own children are reached through that
   * binding.
   */
  @NonNull
  public final LayoutMusicPlayerBarBinding musicPlayerBar;

  @NonNull
  public final FloatingActionButton musicPlaylistAddButton;

  @NonNull
  public final CoordinatorLayout musicPlaylistContainer;

  @NonNull
  public final TextView musicPlaylistEmpty;

  /**
   * musicPlaylistList and musicPlaylistTracks are two separate RecyclerViews. Each needs its own
   * adapter, and setting one has no effect on the other.
   */
  @NonNull
  public final RecyclerView musicPlaylistList;

  @NonNull
  public final SwipeRefreshLayout musicPlaylistRefresh;

  @NonNull
  public final RecyclerView musicPlaylistTracks;

  @NonNull
  public final LinearLayout musicPlaylistTracksContainer;

  @NonNull
  public final TextView musicPlaylistTracksEmpty;

  @NonNull
  public final RecyclerView musicResultList;

  @NonNull
  public final ImageView musicSearchAction;

  @NonNull
  public final AppBarLayout musicSearchAppBar;

  @NonNull
  public final ImageView musicSearchBack;

  @NonNull
  public final LinearLayout musicSearchBar;

  @NonNull
  public final ImageView musicSearchButton;

  @NonNull
  public final ConstraintLayout musicSearchContent;

  @NonNull
  public final TextView musicSearchEmpty;

  @NonNull
  public final LinearLayout musicSearchHeader;

  /**
   * Declared as EditText, so an AppCompat or Material text field that subclasses EditText also
   * satisfies the cast in bind. This class neither reads nor watches the text; input handling
   * belongs to the binding's owner.
   */
  @NonNull
  public final EditText musicSearchInput;

  @NonNull
  public final LinearLayout musicSearchLists;

  @NonNull
  public final LinearProgressIndicator musicSearchLoading;

  @NonNull
  public final FrameLayout musicSearchPages;

  @NonNull
  public final MaterialToolbar musicSearchToolbar;

  @NonNull
  public final RecyclerView musicSourceList;

  @NonNull
  public final MaterialCardView natureCard;

  @NonNull
  public final ImageView natureCover;

  @NonNull
  public final LinearProgressIndicator natureLoading;

  @NonNull
  public final MaterialButton natureRefresh;

  @NonNull
  public final TextView natureSongSubtitle;

  @NonNull
  public final TextView natureSongTitle;

  @NonNull
  public final MaterialCardView pianoCard;

  @NonNull
  public final ImageView pianoCover;

  @NonNull
  public final LinearProgressIndicator pianoLoading;

  @NonNull
  public final MaterialButton pianoRefresh;

  @NonNull
  public final TextView pianoSongSubtitle;

  @NonNull
  public final TextView pianoSongTitle;

  @NonNull
  public final MaterialCardView rainCard;

  @NonNull
  public final ImageView rainCover;

  @NonNull
  public final LinearProgressIndicator rainLoading;

  @NonNull
  public final MaterialButton rainRefresh;

  @NonNull
  public final TextView rainSongSubtitle;

  @NonNull
  public final TextView rainSongTitle;

  /**
   * The last group that bind looks up, so a missing story view is reported only when every view
   * checked before it is present.
   */
  @NonNull
  public final MaterialCardView storyCard;

  @NonNull
  public final ImageView storyCover;

  @NonNull
  public final LinearProgressIndicator storyLoading;

  @NonNull
  public final MaterialButton storyRefresh;

  @NonNull
  public final TextView storySongSubtitle;

  @NonNull
  public final TextView storySongTitle;

  /**
   * Takes the root plus one argument per public field, in the same name-sorted order as the call
   * at the end of bind. Many neighbouring parameters share a type; for example, brainSongSubtitle
   * and brainSongTitle are both TextView. Swapping two arguments of the same type would therefore
   * still compile, and each view would silently land in the other's field.
   */
  private ActivityMusicSearchBinding(@NonNull DrawerLayout rootView,
      @NonNull MaterialCardView brainCard, @NonNull ImageView brainCover,
      @NonNull LinearProgressIndicator brainLoading, @NonNull MaterialButton brainRefresh,
      @NonNull TextView brainSongSubtitle, @NonNull TextView brainSongTitle,
      @NonNull MaterialCardView duckCard, @NonNull ImageView duckCover,
      @NonNull LinearProgressIndicator duckLoading, @NonNull MaterialButton duckRefresh,
      @NonNull TextView duckSongSubtitle, @NonNull TextView duckSongTitle,
      @NonNull MaterialCardView hotSongCard, @NonNull ImageView hotSongCover,
      @NonNull LinearProgressIndicator hotSongLoading, @NonNull MaterialButton hotSongRefresh,
      @NonNull TextView hotSongSinger, @NonNull TextView hotSongTitle,
      @NonNull TextView hotSongTitleLabel, @NonNull TextView hotSongTrackLabel,
      @NonNull MaterialCardView jokeCard, @NonNull ImageView jokeCover,
      @NonNull LinearProgressIndicator jokeLoading, @NonNull MaterialButton jokeRefresh,
      @NonNull TextView jokeSongSubtitle, @NonNull TextView jokeSongTitle,
      @NonNull LinearLayout musicChartContent, @NonNull SwipeRefreshLayout musicChartRefresh,
      @NonNull NestedScrollView musicChartScroll, @NonNull TextView musicDownloadEmbeddedEmpty,
      @NonNull RecyclerView musicDownloadEmbeddedList, @NonNull LinearLayout musicDownloadLanding,
      @NonNull SwipeRefreshLayout musicDownloadRefreshEmbedded,
      @NonNull TextView musicDrawerAiCreate, @NonNull TextView musicDrawerAiEmpty,
      @NonNull LinearLayout musicDrawerAiHeader, @NonNull RecyclerView musicDrawerAiList,
      @NonNull TextView musicDrawerAiTitle, @NonNull TextView musicDrawerBangEmpty,
      @NonNull LinearLayout musicDrawerBangHeader, @NonNull RecyclerView musicDrawerBangList,
      @NonNull TextView musicDrawerBangRefresh, @NonNull View musicDrawerBangTagDivider,
      @NonNull TextView musicDrawerBangTitle, @NonNull ImageView musicDrawerButton,
      @NonNull CoordinatorLayout musicDrawerContent,
      @NonNull LinearLayout musicDrawerExtraSections, @NonNull View musicDrawerExtraTopDivider,
      @NonNull RecyclerView musicDrawerFolderList, @NonNull TextView musicDrawerFoldersCreate,
      @NonNull TextView musicDrawerFoldersEmpty, @NonNull LinearLayout musicDrawerFoldersHeader,
      @NonNull TextView musicDrawerFoldersTitle, @NonNull DrawerLayout musicDrawerLayout,
      @NonNull TextView musicDrawerModeToggle, @NonNull LinearLayout musicDrawerNav,
      @NonNull TextView musicDrawerPlaylistCreate, @NonNull TextView musicDrawerPlaylistEmpty,
      @NonNull LinearLayout musicDrawerPlaylistHeader, @NonNull RecyclerView musicDrawerPlaylistList,
      @NonNull TextView musicDrawerPlaylistTitle, @NonNull TextView musicDrawerQualityNote,
      @NonNull NestedScrollView musicDrawerScroll, @NonNull LinearLayout musicDrawerSearch,
      @NonNull TextView musicDrawerTagBack, @NonNull TextView musicDrawerTagEmpty,
      @NonNull LinearLayout musicDrawerTagHeader, @NonNull RecyclerView musicDrawerTagList,
      @NonNull TextView musicDrawerTagRefresh, @NonNull TextView musicDrawerTagTitle,
      @NonNull LayoutMusicPlayerBarBinding musicPlayerBar,
      @NonNull FloatingActionButton musicPlaylistAddButton,
      @NonNull CoordinatorLayout musicPlaylistContainer, @NonNull TextView musicPlaylistEmpty,
      @NonNull RecyclerView musicPlaylistList, @NonNull SwipeRefreshLayout musicPlaylistRefresh,
      @NonNull RecyclerView musicPlaylistTracks,
      @NonNull LinearLayout musicPlaylistTracksContainer,
      @NonNull TextView musicPlaylistTracksEmpty, @NonNull RecyclerView musicResultList,
      @NonNull ImageView musicSearchAction, @NonNull AppBarLayout musicSearchAppBar,
      @NonNull ImageView musicSearchBack, @NonNull LinearLayout musicSearchBar,
      @NonNull ImageView musicSearchButton, @NonNull ConstraintLayout musicSearchContent,
      @NonNull TextView musicSearchEmpty, @NonNull LinearLayout musicSearchHeader,
      @NonNull EditText musicSearchInput, @NonNull LinearLayout musicSearchLists,
      @NonNull LinearProgressIndicator musicSearchLoading, @NonNull FrameLayout musicSearchPages,
      @NonNull MaterialToolbar musicSearchToolbar, @NonNull RecyclerView musicSourceList,
      @NonNull MaterialCardView natureCard, @NonNull ImageView natureCover,
      @NonNull LinearProgressIndicator natureLoading, @NonNull MaterialButton natureRefresh,
      @NonNull TextView natureSongSubtitle, @NonNull TextView natureSongTitle,
      @NonNull MaterialCardView pianoCard, @NonNull ImageView pianoCover,
      @NonNull LinearProgressIndicator pianoLoading, @NonNull MaterialButton pianoRefresh,
      @NonNull TextView pianoSongSubtitle, @NonNull TextView pianoSongTitle,
      @NonNull MaterialCardView rainCard, @NonNull ImageView rainCover,
      @NonNull LinearProgressIndicator rainLoading, @NonNull MaterialButton rainRefresh,
      @NonNull TextView rainSongSubtitle, @NonNull TextView rainSongTitle,
      @NonNull MaterialCardView storyCard, @NonNull ImageView storyCover,
      @NonNull LinearProgressIndicator storyLoading, @NonNull MaterialButton storyRefresh,
      @NonNull TextView storySongSubtitle, @NonNull TextView storySongTitle) {
    // Plain reference assignments with no checks of their own. The @NonNull promise on each field
    // rests entirely on bind having tested every value before calling here.
    this.rootView = rootView;
    this.brainCard = brainCard;
    this.brainCover = brainCover;
    this.brainLoading = brainLoading;
    this.brainRefresh = brainRefresh;
    this.brainSongSubtitle = brainSongSubtitle;
    this.brainSongTitle = brainSongTitle;
    this.duckCard = duckCard;
    this.duckCover = duckCover;
    this.duckLoading = duckLoading;
    this.duckRefresh = duckRefresh;
    this.duckSongSubtitle = duckSongSubtitle;
    this.duckSongTitle = duckSongTitle;
    this.hotSongCard = hotSongCard;
    this.hotSongCover = hotSongCover;
    this.hotSongLoading = hotSongLoading;
    this.hotSongRefresh = hotSongRefresh;
    this.hotSongSinger = hotSongSinger;
    this.hotSongTitle = hotSongTitle;
    this.hotSongTitleLabel = hotSongTitleLabel;
    this.hotSongTrackLabel = hotSongTrackLabel;
    this.jokeCard = jokeCard;
    this.jokeCover = jokeCover;
    this.jokeLoading = jokeLoading;
    this.jokeRefresh = jokeRefresh;
    this.jokeSongSubtitle = jokeSongSubtitle;
    this.jokeSongTitle = jokeSongTitle;
    this.musicChartContent = musicChartContent;
    this.musicChartRefresh = musicChartRefresh;
    this.musicChartScroll = musicChartScroll;
    this.musicDownloadEmbeddedEmpty = musicDownloadEmbeddedEmpty;
    this.musicDownloadEmbeddedList = musicDownloadEmbeddedList;
    this.musicDownloadLanding = musicDownloadLanding;
    this.musicDownloadRefreshEmbedded = musicDownloadRefreshEmbedded;
    this.musicDrawerAiCreate = musicDrawerAiCreate;
    this.musicDrawerAiEmpty = musicDrawerAiEmpty;
    this.musicDrawerAiHeader = musicDrawerAiHeader;
    this.musicDrawerAiList = musicDrawerAiList;
    this.musicDrawerAiTitle = musicDrawerAiTitle;
    this.musicDrawerBangEmpty = musicDrawerBangEmpty;
    this.musicDrawerBangHeader = musicDrawerBangHeader;
    this.musicDrawerBangList = musicDrawerBangList;
    this.musicDrawerBangRefresh = musicDrawerBangRefresh;
    this.musicDrawerBangTagDivider = musicDrawerBangTagDivider;
    this.musicDrawerBangTitle = musicDrawerBangTitle;
    this.musicDrawerButton = musicDrawerButton;
    this.musicDrawerContent = musicDrawerContent;
    this.musicDrawerExtraSections = musicDrawerExtraSections;
    this.musicDrawerExtraTopDivider = musicDrawerExtraTopDivider;
    this.musicDrawerFolderList = musicDrawerFolderList;
    this.musicDrawerFoldersCreate = musicDrawerFoldersCreate;
    this.musicDrawerFoldersEmpty = musicDrawerFoldersEmpty;
    this.musicDrawerFoldersHeader = musicDrawerFoldersHeader;
    this.musicDrawerFoldersTitle = musicDrawerFoldersTitle;
    // Receives the same reference that was stored in rootView above, because bind passes the cast
    // root for both parameters.
    this.musicDrawerLayout = musicDrawerLayout;
    this.musicDrawerModeToggle = musicDrawerModeToggle;
    this.musicDrawerNav = musicDrawerNav;
    this.musicDrawerPlaylistCreate = musicDrawerPlaylistCreate;
    this.musicDrawerPlaylistEmpty = musicDrawerPlaylistEmpty;
    this.musicDrawerPlaylistHeader = musicDrawerPlaylistHeader;
    this.musicDrawerPlaylistList = musicDrawerPlaylistList;
    this.musicDrawerPlaylistTitle = musicDrawerPlaylistTitle;
    this.musicDrawerQualityNote = musicDrawerQualityNote;
    this.musicDrawerScroll = musicDrawerScroll;
    this.musicDrawerSearch = musicDrawerSearch;
    this.musicDrawerTagBack = musicDrawerTagBack;
    this.musicDrawerTagEmpty = musicDrawerTagEmpty;
    this.musicDrawerTagHeader = musicDrawerTagHeader;
    this.musicDrawerTagList = musicDrawerTagList;
    this.musicDrawerTagRefresh = musicDrawerTagRefresh;
    this.musicDrawerTagTitle = musicDrawerTagTitle;
    // Stores the nested binding object; the bare view found under this id is not kept anywhere in
    // this class.
    this.musicPlayerBar = musicPlayerBar;
    this.musicPlaylistAddButton = musicPlaylistAddButton;
    this.musicPlaylistContainer = musicPlaylistContainer;
    this.musicPlaylistEmpty = musicPlaylistEmpty;
    this.musicPlaylistList = musicPlaylistList;
    this.musicPlaylistRefresh = musicPlaylistRefresh;
    this.musicPlaylistTracks = musicPlaylistTracks;
    this.musicPlaylistTracksContainer = musicPlaylistTracksContainer;
    this.musicPlaylistTracksEmpty = musicPlaylistTracksEmpty;
    this.musicResultList = musicResultList;
    this.musicSearchAction = musicSearchAction;
    this.musicSearchAppBar = musicSearchAppBar;
    this.musicSearchBack = musicSearchBack;
    this.musicSearchBar = musicSearchBar;
    this.musicSearchButton = musicSearchButton;
    this.musicSearchContent = musicSearchContent;
    this.musicSearchEmpty = musicSearchEmpty;
    this.musicSearchHeader = musicSearchHeader;
    this.musicSearchInput = musicSearchInput;
    this.musicSearchLists = musicSearchLists;
    this.musicSearchLoading = musicSearchLoading;
    this.musicSearchPages = musicSearchPages;
    this.musicSearchToolbar = musicSearchToolbar;
    this.musicSourceList = musicSourceList;
    this.natureCard = natureCard;
    this.natureCover = natureCover;
    this.natureLoading = natureLoading;
    this.natureRefresh = natureRefresh;
    this.natureSongSubtitle = natureSongSubtitle;
    this.natureSongTitle = natureSongTitle;
    this.pianoCard = pianoCard;
    this.pianoCover = pianoCover;
    this.pianoLoading = pianoLoading;
    this.pianoRefresh = pianoRefresh;
    this.pianoSongSubtitle = pianoSongSubtitle;
    this.pianoSongTitle = pianoSongTitle;
    this.rainCard = rainCard;
    this.rainCover = rainCover;
    this.rainLoading = rainLoading;
    this.rainRefresh = rainRefresh;
    this.rainSongSubtitle = rainSongSubtitle;
    this.rainSongTitle = rainSongTitle;
    this.storyCard = storyCard;
    this.storyCover = storyCover;
    this.storyLoading = storyLoading;
    this.storyRefresh = storyRefresh;
    this.storySongSubtitle = storySongSubtitle;
    this.storySongTitle = storySongTitle;
  }

  /**
   * Narrows the View return type declared by ViewBinding to DrawerLayout, so callers can use
   * drawer methods on the root without casting.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * The form with no parent. With a null parent, LayoutInflater ignores the layout_ attributes on
   * the layout's root element, and the tree stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static ActivityMusicSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false for attachToParent guarantees the three-argument form never touches the null
    // parent.
    return inflate(inflater, null, false);
  }

  /**
   * Uses parent only as the source of layout params during inflation, then attaches the view by
   * hand when asked. If attachToParent is true, parent must be non-null; otherwise parent.addView
   * throws a NullPointerException before any view lookup runs.
   */
  @NonNull
  public static ActivityMusicSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater returns the parent, not the
    // inflated view, when it attaches. bind needs the layout's own root, which must be the
    // DrawerLayout.
    View root = inflater.inflate(R.layout.activity_music_search, parent, false);
    if (attachToParent) {
      // Adding after inflation gives the same attached result as letting the inflater attach,
      // while root still points at the inflated view.
      parent.addView(root);
    }
    // bind runs after any attaching. If a view is missing, the exception is thrown after the tree
    // is already a child of parent, and the caller receives no binding for it.
    return bind(root);
  }

  /**
   * Works on any inflated tree, not only one produced by inflate, as long as that tree carries
   * every id below beneath its root. Each call returns a new binding, so calling it twice on one
   * root gives two objects that hold the same views.
   */
  @NonNull
  public static ActivityMusicSearchBinding bind(@NonNull View rootView) {
    // Each missing view breaks out to the error below with the id that was not found.
    int id;
    // The labeled block is the only route to the exception. Completing every lookup reaches the
    // return inside the block, and break skips everything after it. Lookups run in the order
    // written, so when several views are missing only the first is named: with brainCard and
    // storySongTitle both absent, the message names brainCard.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id of the view
      // that was not found; the code after the block reads it back.
      id = R.id.brainCard;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when rootView is not a ViewGroup. Handing bind a single leaf view therefore fails here
      // with brainCard's id. The result is cast to the declared type through generic inference, so
      // a view with this id but of another class throws ClassCastException instead of the
      // missing-view error.
      MaterialCardView brainCard = ViewBindings.findChildViewById(rootView, id);
      if (brainCard == null) {
        break missingId;
      }

      id = R.id.brainCover;
      ImageView brainCover = ViewBindings.findChildViewById(rootView, id);
      if (brainCover == null) {
        break missingId;
      }

      id = R.id.brainLoading;
      LinearProgressIndicator brainLoading = ViewBindings.findChildViewById(rootView, id);
      if (brainLoading == null) {
        break missingId;
      }

      id = R.id.brainRefresh;
      MaterialButton brainRefresh = ViewBindings.findChildViewById(rootView, id);
      if (brainRefresh == null) {
        break missingId;
      }

      id = R.id.brainSongSubtitle;
      TextView brainSongSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (brainSongSubtitle == null) {
        break missingId;
      }

      id = R.id.brainSongTitle;
      TextView brainSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (brainSongTitle == null) {
        break missingId;
      }

      // When two views in the tree share an id, the search returns the one in the earliest child
      // subtree in child order. A duplicated id therefore binds the first match and raises no
      // error.
      id = R.id.duckCard;
      MaterialCardView duckCard = ViewBindings.findChildViewById(rootView, id);
      if (duckCard == null) {
        break missingId;
      }

      id = R.id.duckCover;
      ImageView duckCover = ViewBindings.findChildViewById(rootView, id);
      if (duckCover == null) {
        break missingId;
      }

      id = R.id.duckLoading;
      LinearProgressIndicator duckLoading = ViewBindings.findChildViewById(rootView, id);
      if (duckLoading == null) {
        break missingId;
      }

      id = R.id.duckRefresh;
      MaterialButton duckRefresh = ViewBindings.findChildViewById(rootView, id);
      if (duckRefresh == null) {
        break missingId;
      }

      id = R.id.duckSongSubtitle;
      TextView duckSongSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (duckSongSubtitle == null) {
        break missingId;
      }

      id = R.id.duckSongTitle;
      TextView duckSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (duckSongTitle == null) {
        break missingId;
      }

      id = R.id.hotSongCard;
      MaterialCardView hotSongCard = ViewBindings.findChildViewById(rootView, id);
      if (hotSongCard == null) {
        break missingId;
      }

      id = R.id.hotSongCover;
      ImageView hotSongCover = ViewBindings.findChildViewById(rootView, id);
      if (hotSongCover == null) {
        break missingId;
      }

      id = R.id.hotSongLoading;
      LinearProgressIndicator hotSongLoading = ViewBindings.findChildViewById(rootView, id);
      if (hotSongLoading == null) {
        break missingId;
      }

      id = R.id.hotSongRefresh;
      MaterialButton hotSongRefresh = ViewBindings.findChildViewById(rootView, id);
      if (hotSongRefresh == null) {
        break missingId;
      }

      id = R.id.hotSongSinger;
      TextView hotSongSinger = ViewBindings.findChildViewById(rootView, id);
      if (hotSongSinger == null) {
        break missingId;
      }

      id = R.id.hotSongTitle;
      TextView hotSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (hotSongTitle == null) {
        break missingId;
      }

      id = R.id.hotSongTitleLabel;
      TextView hotSongTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (hotSongTitleLabel == null) {
        break missingId;
      }

      id = R.id.hotSongTrackLabel;
      TextView hotSongTrackLabel = ViewBindings.findChildViewById(rootView, id);
      if (hotSongTrackLabel == null) {
        break missingId;
      }

      id = R.id.jokeCard;
      MaterialCardView jokeCard = ViewBindings.findChildViewById(rootView, id);
      if (jokeCard == null) {
        break missingId;
      }

      id = R.id.jokeCover;
      ImageView jokeCover = ViewBindings.findChildViewById(rootView, id);
      if (jokeCover == null) {
        break missingId;
      }

      id = R.id.jokeLoading;
      LinearProgressIndicator jokeLoading = ViewBindings.findChildViewById(rootView, id);
      if (jokeLoading == null) {
        break missingId;
      }

      id = R.id.jokeRefresh;
      MaterialButton jokeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (jokeRefresh == null) {
        break missingId;
      }

      id = R.id.jokeSongSubtitle;
      TextView jokeSongSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (jokeSongSubtitle == null) {
        break missingId;
      }

      id = R.id.jokeSongTitle;
      TextView jokeSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (jokeSongTitle == null) {
        break missingId;
      }

      id = R.id.musicChartContent;
      LinearLayout musicChartContent = ViewBindings.findChildViewById(rootView, id);
      if (musicChartContent == null) {
        break missingId;
      }

      id = R.id.musicChartRefresh;
      SwipeRefreshLayout musicChartRefresh = ViewBindings.findChildViewById(rootView, id);
      if (musicChartRefresh == null) {
        break missingId;
      }

      id = R.id.musicChartScroll;
      NestedScrollView musicChartScroll = ViewBindings.findChildViewById(rootView, id);
      if (musicChartScroll == null) {
        break missingId;
      }

      id = R.id.musicDownloadEmbeddedEmpty;
      TextView musicDownloadEmbeddedEmpty = ViewBindings.findChildViewById(rootView, id);
      if (musicDownloadEmbeddedEmpty == null) {
        break missingId;
      }

      id = R.id.musicDownloadEmbeddedList;
      RecyclerView musicDownloadEmbeddedList = ViewBindings.findChildViewById(rootView, id);
      if (musicDownloadEmbeddedList == null) {
        break missingId;
      }

      id = R.id.musicDownloadLanding;
      LinearLayout musicDownloadLanding = ViewBindings.findChildViewById(rootView, id);
      if (musicDownloadLanding == null) {
        break missingId;
      }

      id = R.id.musicDownloadRefreshEmbedded;
      SwipeRefreshLayout musicDownloadRefreshEmbedded = ViewBindings.findChildViewById(rootView, id);
      if (musicDownloadRefreshEmbedded == null) {
        break missingId;
      }

      id = R.id.musicDrawerAiCreate;
      TextView musicDrawerAiCreate = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerAiCreate == null) {
        break missingId;
      }

      id = R.id.musicDrawerAiEmpty;
      TextView musicDrawerAiEmpty = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerAiEmpty == null) {
        break missingId;
      }

      id = R.id.musicDrawerAiHeader;
      LinearLayout musicDrawerAiHeader = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerAiHeader == null) {
        break missingId;
      }

      id = R.id.musicDrawerAiList;
      RecyclerView musicDrawerAiList = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerAiList == null) {
        break missingId;
      }

      id = R.id.musicDrawerAiTitle;
      TextView musicDrawerAiTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerAiTitle == null) {
        break missingId;
      }

      id = R.id.musicDrawerBangEmpty;
      TextView musicDrawerBangEmpty = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerBangEmpty == null) {
        break missingId;
      }

      id = R.id.musicDrawerBangHeader;
      LinearLayout musicDrawerBangHeader = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerBangHeader == null) {
        break missingId;
      }

      id = R.id.musicDrawerBangList;
      RecyclerView musicDrawerBangList = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerBangList == null) {
        break missingId;
      }

      id = R.id.musicDrawerBangRefresh;
      TextView musicDrawerBangRefresh = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerBangRefresh == null) {
        break missingId;
      }

      // Declared as View, so the inferred cast succeeds for whatever view carries this id; only an
      // absent id can stop the bind at this step.
      id = R.id.musicDrawerBangTagDivider;
      View musicDrawerBangTagDivider = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerBangTagDivider == null) {
        break missingId;
      }

      id = R.id.musicDrawerBangTitle;
      TextView musicDrawerBangTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerBangTitle == null) {
        break missingId;
      }

      id = R.id.musicDrawerButton;
      ImageView musicDrawerButton = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerButton == null) {
        break missingId;
      }

      id = R.id.musicDrawerContent;
      CoordinatorLayout musicDrawerContent = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerContent == null) {
        break missingId;
      }

      id = R.id.musicDrawerExtraSections;
      LinearLayout musicDrawerExtraSections = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerExtraSections == null) {
        break missingId;
      }

      id = R.id.musicDrawerExtraTopDivider;
      View musicDrawerExtraTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerExtraTopDivider == null) {
        break missingId;
      }

      id = R.id.musicDrawerFolderList;
      RecyclerView musicDrawerFolderList = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerFolderList == null) {
        break missingId;
      }

      id = R.id.musicDrawerFoldersCreate;
      TextView musicDrawerFoldersCreate = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerFoldersCreate == null) {
        break missingId;
      }

      id = R.id.musicDrawerFoldersEmpty;
      TextView musicDrawerFoldersEmpty = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerFoldersEmpty == null) {
        break missingId;
      }

      id = R.id.musicDrawerFoldersHeader;
      LinearLayout musicDrawerFoldersHeader = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerFoldersHeader == null) {
        break missingId;
      }

      id = R.id.musicDrawerFoldersTitle;
      TextView musicDrawerFoldersTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerFoldersTitle == null) {
        break missingId;
      }

      // The root is cast rather than searched for, because findChildViewById looks only below the
      // root. A root that is a ViewGroup but not a DrawerLayout, and that holds all the views
      // checked before this point, throws ClassCastException here rather than the missing-view
      // error.
      DrawerLayout musicDrawerLayout = (DrawerLayout) rootView;

      // Lookups resume after the cast, and a failure from here on still exits through the same
      // label.
      id = R.id.musicDrawerModeToggle;
      TextView musicDrawerModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerModeToggle == null) {
        break missingId;
      }

      id = R.id.musicDrawerNav;
      LinearLayout musicDrawerNav = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerNav == null) {
        break missingId;
      }

      id = R.id.musicDrawerPlaylistCreate;
      TextView musicDrawerPlaylistCreate = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerPlaylistCreate == null) {
        break missingId;
      }

      id = R.id.musicDrawerPlaylistEmpty;
      TextView musicDrawerPlaylistEmpty = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerPlaylistEmpty == null) {
        break missingId;
      }

      id = R.id.musicDrawerPlaylistHeader;
      LinearLayout musicDrawerPlaylistHeader = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerPlaylistHeader == null) {
        break missingId;
      }

      id = R.id.musicDrawerPlaylistList;
      RecyclerView musicDrawerPlaylistList = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerPlaylistList == null) {
        break missingId;
      }

      id = R.id.musicDrawerPlaylistTitle;
      TextView musicDrawerPlaylistTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerPlaylistTitle == null) {
        break missingId;
      }

      id = R.id.musicDrawerQualityNote;
      TextView musicDrawerQualityNote = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerQualityNote == null) {
        break missingId;
      }

      id = R.id.musicDrawerScroll;
      NestedScrollView musicDrawerScroll = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerScroll == null) {
        break missingId;
      }

      id = R.id.musicDrawerSearch;
      LinearLayout musicDrawerSearch = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerSearch == null) {
        break missingId;
      }

      id = R.id.musicDrawerTagBack;
      TextView musicDrawerTagBack = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerTagBack == null) {
        break missingId;
      }

      id = R.id.musicDrawerTagEmpty;
      TextView musicDrawerTagEmpty = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerTagEmpty == null) {
        break missingId;
      }

      id = R.id.musicDrawerTagHeader;
      LinearLayout musicDrawerTagHeader = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerTagHeader == null) {
        break missingId;
      }

      id = R.id.musicDrawerTagList;
      RecyclerView musicDrawerTagList = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerTagList == null) {
        break missingId;
      }

      id = R.id.musicDrawerTagRefresh;
      TextView musicDrawerTagRefresh = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerTagRefresh == null) {
        break missingId;
      }

      id = R.id.musicDrawerTagTitle;
      TextView musicDrawerTagTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerTagTitle == null) {
        break missingId;
      }

      id = R.id.musicPlayerBar;
      // Found as a plain View because only its presence is checked here. Its typed children are
      // resolved by the nested bind call below.
      View musicPlayerBar = ViewBindings.findChildViewById(rootView, id);
      if (musicPlayerBar == null) {
        break missingId;
      }
      // Runs inside the labeled block, but an exception thrown by this call is not turned into a
      // break. It propagates straight out of bind instead of producing the missing-view message
      // below.
      LayoutMusicPlayerBarBinding binding_musicPlayerBar = LayoutMusicPlayerBarBinding.bind(musicPlayerBar);

      id = R.id.musicPlaylistAddButton;
      FloatingActionButton musicPlaylistAddButton = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistAddButton == null) {
        break missingId;
      }

      id = R.id.musicPlaylistContainer;
      CoordinatorLayout musicPlaylistContainer = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistContainer == null) {
        break missingId;
      }

      id = R.id.musicPlaylistEmpty;
      TextView musicPlaylistEmpty = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistEmpty == null) {
        break missingId;
      }

      id = R.id.musicPlaylistList;
      RecyclerView musicPlaylistList = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistList == null) {
        break missingId;
      }

      id = R.id.musicPlaylistRefresh;
      SwipeRefreshLayout musicPlaylistRefresh = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistRefresh == null) {
        break missingId;
      }

      id = R.id.musicPlaylistTracks;
      RecyclerView musicPlaylistTracks = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistTracks == null) {
        break missingId;
      }

      id = R.id.musicPlaylistTracksContainer;
      LinearLayout musicPlaylistTracksContainer = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistTracksContainer == null) {
        break missingId;
      }

      id = R.id.musicPlaylistTracksEmpty;
      TextView musicPlaylistTracksEmpty = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistTracksEmpty == null) {
        break missingId;
      }

      id = R.id.musicResultList;
      RecyclerView musicResultList = ViewBindings.findChildViewById(rootView, id);
      if (musicResultList == null) {
        break missingId;
      }

      id = R.id.musicSearchAction;
      ImageView musicSearchAction = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchAction == null) {
        break missingId;
      }

      id = R.id.musicSearchAppBar;
      AppBarLayout musicSearchAppBar = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchAppBar == null) {
        break missingId;
      }

      id = R.id.musicSearchBack;
      ImageView musicSearchBack = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchBack == null) {
        break missingId;
      }

      id = R.id.musicSearchBar;
      LinearLayout musicSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchBar == null) {
        break missingId;
      }

      id = R.id.musicSearchButton;
      ImageView musicSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchButton == null) {
        break missingId;
      }

      id = R.id.musicSearchContent;
      ConstraintLayout musicSearchContent = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchContent == null) {
        break missingId;
      }

      id = R.id.musicSearchEmpty;
      TextView musicSearchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchEmpty == null) {
        break missingId;
      }

      id = R.id.musicSearchHeader;
      LinearLayout musicSearchHeader = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchHeader == null) {
        break missingId;
      }

      // The text field is found like any other view; no text, hint or input type is set during
      // binding.
      id = R.id.musicSearchInput;
      EditText musicSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchInput == null) {
        break missingId;
      }

      id = R.id.musicSearchLists;
      LinearLayout musicSearchLists = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchLists == null) {
        break missingId;
      }

      id = R.id.musicSearchLoading;
      LinearProgressIndicator musicSearchLoading = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchLoading == null) {
        break missingId;
      }

      id = R.id.musicSearchPages;
      FrameLayout musicSearchPages = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchPages == null) {
        break missingId;
      }

      id = R.id.musicSearchToolbar;
      MaterialToolbar musicSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (musicSearchToolbar == null) {
        break missingId;
      }

      id = R.id.musicSourceList;
      RecyclerView musicSourceList = ViewBindings.findChildViewById(rootView, id);
      if (musicSourceList == null) {
        break missingId;
      }

      id = R.id.natureCard;
      MaterialCardView natureCard = ViewBindings.findChildViewById(rootView, id);
      if (natureCard == null) {
        break missingId;
      }

      id = R.id.natureCover;
      ImageView natureCover = ViewBindings.findChildViewById(rootView, id);
      if (natureCover == null) {
        break missingId;
      }

      id = R.id.natureLoading;
      LinearProgressIndicator natureLoading = ViewBindings.findChildViewById(rootView, id);
      if (natureLoading == null) {
        break missingId;
      }

      id = R.id.natureRefresh;
      MaterialButton natureRefresh = ViewBindings.findChildViewById(rootView, id);
      if (natureRefresh == null) {
        break missingId;
      }

      id = R.id.natureSongSubtitle;
      TextView natureSongSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (natureSongSubtitle == null) {
        break missingId;
      }

      id = R.id.natureSongTitle;
      TextView natureSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (natureSongTitle == null) {
        break missingId;
      }

      id = R.id.pianoCard;
      MaterialCardView pianoCard = ViewBindings.findChildViewById(rootView, id);
      if (pianoCard == null) {
        break missingId;
      }

      id = R.id.pianoCover;
      ImageView pianoCover = ViewBindings.findChildViewById(rootView, id);
      if (pianoCover == null) {
        break missingId;
      }

      id = R.id.pianoLoading;
      LinearProgressIndicator pianoLoading = ViewBindings.findChildViewById(rootView, id);
      if (pianoLoading == null) {
        break missingId;
      }

      id = R.id.pianoRefresh;
      MaterialButton pianoRefresh = ViewBindings.findChildViewById(rootView, id);
      if (pianoRefresh == null) {
        break missingId;
      }

      id = R.id.pianoSongSubtitle;
      TextView pianoSongSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (pianoSongSubtitle == null) {
        break missingId;
      }

      id = R.id.pianoSongTitle;
      TextView pianoSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (pianoSongTitle == null) {
        break missingId;
      }

      id = R.id.rainCard;
      MaterialCardView rainCard = ViewBindings.findChildViewById(rootView, id);
      if (rainCard == null) {
        break missingId;
      }

      id = R.id.rainCover;
      ImageView rainCover = ViewBindings.findChildViewById(rootView, id);
      if (rainCover == null) {
        break missingId;
      }

      id = R.id.rainLoading;
      LinearProgressIndicator rainLoading = ViewBindings.findChildViewById(rootView, id);
      if (rainLoading == null) {
        break missingId;
      }

      id = R.id.rainRefresh;
      MaterialButton rainRefresh = ViewBindings.findChildViewById(rootView, id);
      if (rainRefresh == null) {
        break missingId;
      }

      id = R.id.rainSongSubtitle;
      TextView rainSongSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (rainSongSubtitle == null) {
        break missingId;
      }

      id = R.id.rainSongTitle;
      TextView rainSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (rainSongTitle == null) {
        break missingId;
      }

      id = R.id.storyCard;
      MaterialCardView storyCard = ViewBindings.findChildViewById(rootView, id);
      if (storyCard == null) {
        break missingId;
      }

      id = R.id.storyCover;
      ImageView storyCover = ViewBindings.findChildViewById(rootView, id);
      if (storyCover == null) {
        break missingId;
      }

      id = R.id.storyLoading;
      LinearProgressIndicator storyLoading = ViewBindings.findChildViewById(rootView, id);
      if (storyLoading == null) {
        break missingId;
      }

      id = R.id.storyRefresh;
      MaterialButton storyRefresh = ViewBindings.findChildViewById(rootView, id);
      if (storyRefresh == null) {
        break missingId;
      }

      id = R.id.storySongSubtitle;
      TextView storySongSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (storySongSubtitle == null) {
        break missingId;
      }

      // Passing this final check means every local value is non-null, which is what the @NonNull
      // field annotations depend on.
      id = R.id.storySongTitle;
      TextView storySongTitle = ViewBindings.findChildViewById(rootView, id);
      if (storySongTitle == null) {
        break missingId;
      }

      // Reached only when no break fired. The root is cast to DrawerLayout again for rootView; the
      // same reference already passed that cast above, so this cast cannot fail.
      return new ActivityMusicSearchBinding((DrawerLayout) rootView, brainCard, brainCover,
          brainLoading, brainRefresh, brainSongSubtitle, brainSongTitle, duckCard, duckCover,
          duckLoading, duckRefresh, duckSongSubtitle, duckSongTitle, hotSongCard, hotSongCover,
          hotSongLoading, hotSongRefresh, hotSongSinger, hotSongTitle, hotSongTitleLabel,
          hotSongTrackLabel, jokeCard, jokeCover, jokeLoading, jokeRefresh, jokeSongSubtitle,
          jokeSongTitle, musicChartContent, musicChartRefresh, musicChartScroll,
          musicDownloadEmbeddedEmpty, musicDownloadEmbeddedList, musicDownloadLanding,
          musicDownloadRefreshEmbedded, musicDrawerAiCreate, musicDrawerAiEmpty,
          musicDrawerAiHeader, musicDrawerAiList, musicDrawerAiTitle, musicDrawerBangEmpty,
          musicDrawerBangHeader, musicDrawerBangList, musicDrawerBangRefresh,
          musicDrawerBangTagDivider, musicDrawerBangTitle, musicDrawerButton, musicDrawerContent,
          musicDrawerExtraSections, musicDrawerExtraTopDivider, musicDrawerFolderList,
          musicDrawerFoldersCreate, musicDrawerFoldersEmpty, musicDrawerFoldersHeader,
          musicDrawerFoldersTitle, musicDrawerLayout, musicDrawerModeToggle, musicDrawerNav,
          musicDrawerPlaylistCreate, musicDrawerPlaylistEmpty, musicDrawerPlaylistHeader,
          musicDrawerPlaylistList, musicDrawerPlaylistTitle, musicDrawerQualityNote,
          musicDrawerScroll, musicDrawerSearch, musicDrawerTagBack, musicDrawerTagEmpty,
          musicDrawerTagHeader, musicDrawerTagList, musicDrawerTagRefresh, musicDrawerTagTitle,
          binding_musicPlayerBar, musicPlaylistAddButton, musicPlaylistContainer,
          musicPlaylistEmpty, musicPlaylistList, musicPlaylistRefresh, musicPlaylistTracks,
          musicPlaylistTracksContainer, musicPlaylistTracksEmpty, musicResultList,
          musicSearchAction, musicSearchAppBar, musicSearchBack, musicSearchBar, musicSearchButton,
          musicSearchContent, musicSearchEmpty, musicSearchHeader, musicSearchInput,
          musicSearchLists, musicSearchLoading, musicSearchPages, musicSearchToolbar,
          musicSourceList, natureCard, natureCover, natureLoading, natureRefresh,
          natureSongSubtitle, natureSongTitle, pianoCard, pianoCover, pianoLoading, pianoRefresh,
          pianoSongSubtitle, pianoSongTitle, rainCard, rainCover, rainLoading, rainRefresh,
          rainSongSubtitle, rainSongTitle, storyCard, storyCover, storyLoading, storyRefresh,
          storySongSubtitle, storySongTitle);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name of package, type and entry, so the message shows a readable name instead of a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so the @NonNull return of bind and of both inflate methods
    // always holds. Callers that want to recover from a layout lacking a view must catch this
    // NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
