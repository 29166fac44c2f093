/*
 * Shows one topic loaded from the path "/urlid/id". onCreate checks the intent extras and sets up
 * the toolbar. initData then fetches the topic and fills the header carousel, the tags or
 * description, the footer text, the inline videos and images, and the download button. File-name
 * and file-size markers found in the description become hints. The hints drive a reward banner and
 * a reward-status request, and they are passed to the in-app browser when a description link or
 * certain download entries are opened. Each ExoPlayer made for a video is kept in videoPlayers, so
 * the lifecycle methods can pause, resume and release all of them together.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import cn.hutool.core.text.StrSplitter;
import cn.lorradex.tool.Download;
import cn.lorradex.tool.utils.DensityUtils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.adapter.NovaTopicDetailedAdapter;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.NovaFavoriteStore;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.tool.Atool;
import com.gartaria.app.util.DialogStyler;
import com.gartaria.app.util.HotkpImageLoader;
import com.gartaria.app.widget.ZoomableFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class NovaTopicActivity extends AppCompatActivity {

    /**
     * Non-greedy, so each marker pair yields one value and a description with several pairs yields
     * several names in order. parseBonusFileHints pairs these by position with the values from
     * FILE_SIZE_PATTERN.
     */
    private static final Pattern FILE_NAME_PATTERN = Pattern.compile("【文件名】(.*?)【文件名】");
    private static final Pattern FILE_SIZE_PATTERN = Pattern.compile("【文件内存】(.*?)【文件内存】");
    /**
     * Matches a number with an optional decimal part, optional spaces, then a unit. The match is
     * case-insensitive, so "1.5 gb" and "1.5GB" both match with value 1.5 and unit GB.
     */
    private static final Pattern SIZE_VALUE_PATTERN = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(TB|GB|MB|KB|B)", Pattern.CASE_INSENSITIVE);
    /**
     * Source tag sent in the reward-status request and passed to the browser together with the
     * file hints.
     */
    private static final String REWARD_SOURCE = "nova_wallpaper";
    private MaterialToolbar toolbar;
    /**
     * Set to -1 when the intent has no "id" extra; onCreate closes the screen in that case.
     */
    private int id;
    private String title;
    private String urlid;
    private boolean isFavorite;
    /**
     * Every player created by addVideoView, in creation order. releaseAllPlayers releases and
     * forgets them all at once.
     */
    private final List<ExoPlayer> videoPlayers = new ArrayList<>();
    /**
     * Subset of videoPlayers recorded in onPause: the players whose playWhenReady was true.
     * onResume restarts them and empties the list.
     */
    private final List<ExoPlayer> resumeOnReturn = new ArrayList<>();
    /**
     * Shared with the header adapter and the preview screen. It is cleared and refilled in place
     * on every load, so the click lambda always reads the current URLs.
     */
    private final List<String> headerImageUrls = new ArrayList<>();
    /**
     * Same in-place list for the detail images. Each image row's click passes this list and its
     * own index to the preview.
     */
    private final List<String> detailImageUrls = new ArrayList<>();
    /**
     * One entry per file-name marker in the description, rebuilt by parseBonusFileHints on every
     * successful load.
     */
    private final List<BonusFileHint> bonusFileHints = new ArrayList<>();
    /**
     * Cached by initData before the hints are parsed. updateBonusBanner looks it up itself if it
     * is still null.
     */
    private TextView bonusRewardInfoView;
    /**
     * Result of the last reward-status check. It is reset to false when there are no hints, when
     * the user is not logged in, or when the request fails.
     */
    private boolean bonusAlreadyClaimed;

    /**
     * Immutable record of one file hint. sizeBytes is -1 when no size marker was paired or the
     * size could not be parsed, and sizeLabel is then "" or the unparsed text.
     */
    private static final class BonusFileHint {
        final String fileName;
        final String sizeLabel;
        final long sizeBytes;

        BonusFileHint(String fileName, String sizeLabel, long sizeBytes) {
            this.fileName = fileName;
            this.sizeLabel = sizeLabel;
            this.sizeBytes = sizeBytes;
        }
    }

    /**
     * Both the "id" extra and a non-empty "urlid" are required because together they form the
     * request path. Without them the activity finishes before inflating any layout. The favorite
     * flag is read before the first load so the toolbar icon is right while data loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getIntExtra("id", -1);
        urlid = getIntent().getStringExtra("urlid");
        title = getIntent().getStringExtra("title");
        if (id == -1 || TextUtils.isEmpty(urlid)) {
            finish();
            return;
        }
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_nova_topic);
        // Top and side system-bar insets pad the root view. The bottom inset goes to the footer
        // instead, so the footer content clears the navigation bar while the root still reaches
        // the bottom edge.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
            findViewById(R.id.footer_description).setPadding(0, 0, 0, systemBars.bottom);
            return insets;
        });
        toolbar = findViewById(R.id.topAppBar);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Returns true only for the three handled menu items; any other item falls through to
        // false.
        toolbar.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.help) {
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            } else if (itemId == R.id.action_favorite) {
                toggleFavorite();
                return true;
            } else if (itemId == R.id.action_open_favorites) {
                startActivity(new Intent(this, NovaFavoritesActivity.class));
                return true;
            }
            return false;
        });
        // Read again in initData after each response, since the store may have changed while
        // another screen was open.
        isFavorite = NovaFavoriteStore.isFavorite(id);
        updateFavoriteIcon();
        initData();
        // The state view also works as a retry button. A tap reloads only when the status text is
        // not the loading label, so repeated taps during a load don't start extra requests.
        findViewById(R.id.statewu).setOnClickListener(v -> {
            if(!"努力加载中".equals(((TextView)(findViewById(R.id.statewz))).getText().toString())) {
                initData();
            }
        });
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // The refresh spinner is stopped right after the request starts, not when it returns;
        // progress is then shown through the page's own state view.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            initData();
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * Releases every player and empties both lists. Clearing resumeOnReturn too keeps onResume
     * from calling setPlayWhenReady on a released player.
     */
    private void releaseAllPlayers() {
        for (ExoPlayer p : videoPlayers) {
            p.release();
        }
        videoPlayers.clear();
        resumeOnReturn.clear();
    }

    /**
     * Fetches the topic and rebuilds each dynamic section from the response. It is called again
     * for retry and pull-to-refresh, so each section clears its container or backing list before
     * refilling. Players from the previous load are released first, because their video rows are
     * about to be removed.
     */
    private void initData() {
        releaseAllPlayers();
        Atool.State(this, 1);

        // For example, urlid "wallpapers" and id 42 give the path "/wallpapers/42".
        String url = "/" + urlid + "/" + id;
        Get.getRequest(NovaTopicActivity.this, url).go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest baseHttpRequest, JsonMap jsonMap, Exception e) {
                // An empty map counts as a transport or parse failure. A "10002" prefix plus the
                // exception message, if any, goes to the state view.
                if (jsonMap.isEmpty()) {
                    Log.d("lorradex", "onResponse: " + e);
                    Atool.State(NovaTopicActivity.this, "10002 " + (e == null ? "" : e.getMessage()));
                } else if (jsonMap.getBoolean("success")) {
                    JsonMap data = jsonMap.getJsonMap("data");
                    // An empty data object sets state 2 and returns, leaving the views from any
                    // earlier load as they were.
                    if(data.isEmpty()) {
                        Atool.State(NovaTopicActivity.this, 2);
                        return;
                    }
                    // The title falls back from "title" to "name". Only a non-empty value replaces
                    // the intent title, which is also used for the favorite entry, the download
                    // file name and the fullscreen player title.
                    String topicTitle = data.getString("title");
                    if (TextUtils.isEmpty(topicTitle)) {
                        topicTitle = data.getString("name");
                    }
                    if (!TextUtils.isEmpty(topicTitle)) {
                        title = topicTitle;
                        if (toolbar != null) {
                            toolbar.setTitle(title);
                        }
                    }
                    isFavorite = NovaFavoriteStore.isFavorite(id);
                    updateFavoriteIcon();
                    // Hutool split on commas with no limit, trimming each part and dropping empty
                    // ones. For example, "a.jpg, ,b.jpg" gives two URLs, and a blank field gives
                    // an empty list, which hides the carousel.
                    List<String> imageList = StrSplitter.split(data.getString("description_images"), ',', -1, true, true);
                    ViewPager2 headerImageView = findViewById(R.id.description_img);
                    headerImageUrls.clear();
                    headerImageUrls.addAll(imageList);
                    if (headerImageUrls.isEmpty()) {
                        headerImageView.setVisibility(View.GONE);
                    } else {
                        headerImageView.setVisibility(View.VISIBLE);
                        // A new adapter is built on each load. Its click opens the preview at the
                        // tapped position within the shared headerImageUrls list.
                        NovaTopicDetailedAdapter adapter = new NovaTopicDetailedAdapter(headerImageUrls);
                        adapter.setOnItemClickListener((v, url, position) ->
                                ImagePreviewActivity.open(NovaTopicActivity.this, headerImageUrls, position));
                        headerImageView.setAdapter(adapter);
                    }

                    data.getString("created_at");
                    data.getString("updated_at");
                    String desc = data.getString("description");
                    TextView desc_text = findViewById(R.id.description_text);
                    TextView desc_title = findViewById(R.id.description);
                    // Cached before parsing because parseBonusFileHints ends by refreshing the
                    // banner.
                    bonusRewardInfoView = findViewById(R.id.bonus_reward_info);
                    // Hints must be parsed before checkBonusRewardStatus reads them. That request
                    // answers later and refreshes the banner a second time.
                    parseBonusFileHints(desc);
                    checkBonusRewardStatus();
                    FlexboxLayout tagsContainer = findViewById(R.id.tags_container);
                    // Emptied every load so chips from an earlier load don't pile up.
                    tagsContainer.removeAllViews();
                    // A description containing both full-width brackets and an apostrophe is
                    // treated as tag markup: each quoted run becomes a chip and the plain
                    // description text is hidden. For example, "【x】'a' 'b'" yields chips "a" and
                    // "b". In this branch no link spans are applied.
                    if(desc.contains("【") && (desc.contains("】")) && (desc.contains("'"))) {
                        desc_title.setText("标签");
                        // Captures the text between each pair of apostrophes. An unpaired trailing
                        // apostrophe yields no tag.
                        Pattern pattern = Pattern.compile("'([^']*)'");
                        Matcher matcher = pattern.matcher(desc);
                        while (matcher.find()) {
                            String tag = matcher.group(1);
                            MaterialCardView tagCard = new MaterialCardView(NovaTopicActivity.this);
                            tagCard.setCardElevation(DensityUtils.dp2px(NovaTopicActivity.this, 0));
                            tagCard.setRadius(DensityUtils.dp2px(NovaTopicActivity.this, 18));
                            tagCard.setCardBackgroundColor(Color.parseColor("#ffffff"));
                            TextView tagText = new TextView(NovaTopicActivity.this);
                            tagText.setText(tag);
                            tagText.setTextSize(13);
                            tagText.setTextColor(Color.parseColor("#1F1F1F"));
                            tagText.setPadding(DensityUtils.dp2px(NovaTopicActivity.this, 10),
                                    DensityUtils.dp2px(NovaTopicActivity.this, 6),
                                    DensityUtils.dp2px(NovaTopicActivity.this, 10),
                                    DensityUtils.dp2px(NovaTopicActivity.this, 6));
                            tagText.setSingleLine(false);
                            // Long tags wrap to at most three lines, then end with an ellipsis.
                            tagText.setMaxLines(3);
                            tagText.setEllipsize(TextUtils.TruncateAt.END);

                            tagCard.addView(tagText);

                            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                                    FlexboxLayout.LayoutParams.WRAP_CONTENT
                            );
                            params.setMargins(DensityUtils.dp2px(NovaTopicActivity.this, 3),
                                    DensityUtils.dp2px(NovaTopicActivity.this, 3),
                                    DensityUtils.dp2px(NovaTopicActivity.this, 3),
                                    DensityUtils.dp2px(NovaTopicActivity.this, 3));
                            tagCard.setLayoutParams(params);

                            tagsContainer.addView(tagCard);
                        }
                        ConstraintLayout desctp = (ConstraintLayout) desc_text.getParent();
                        desc_text.setVisibility(View.GONE);
                    } else {
                        desc_text.setVisibility(View.VISIBLE);
                        // An empty description shows a placeholder. The link pass still runs on it
                        // but finds no URL, so the text stays plain.
                        desc_text.setText(desc.isEmpty() ? "没有任何介绍" : desc);
                        applyInternalBrowserLinks(desc_text);
                    }

                    String desc2 = data.getString("footer_description");
                    TextView desc2_text = findViewById(R.id.footer_description_text);
                    // The footer text is hidden when empty, so no blank line remains above the
                    // bottom inset padding.
                    if (desc2.isEmpty()) {
                        desc2_text.setVisibility(View.GONE);
                    } else {
                        desc2_text.setVisibility(View.VISIBLE);
                        desc2_text.setText(desc2);
                        applyInternalBrowserLinks(desc2_text);
                    }
                    LinearLayout imagesLayout = findViewById(R.id.images);
                    TextView img_desc = findViewById(R.id.description2);
                    // Old rows are removed here; their players were already released at the start
                    // of initData.
                    imagesLayout.removeAllViews();
                    String images = data.getString("images");
                    // Video URLs come from the "videos" list and then the single "video" field,
                    // each trimmed, with null and blank entries skipped. For example, videos ["a",
                    // " "] plus video "b" give ["a", "b"].
                    JsonList videos = data.getList("videos");
                    List<String> videoList = new ArrayList<>();
                    if (videos != null) {
                        for (int vi = 0; vi < videos.size(); vi++) {
                            Object v = videos.get(vi);
                            if (v != null) {
                                String vUrl = v.toString().trim();
                                if (!TextUtils.isEmpty(vUrl)) {
                                    videoList.add(vUrl);
                                }
                            }
                        }
                    }
                    String singleVideo = data.getString("video");
                    if (!TextUtils.isEmpty(singleVideo)) {
                        videoList.add(singleVideo.trim());
                    }
                    List<String> imageList2 = StrSplitter.split(images, ',', -1, true, true);
                    detailImageUrls.clear();
                    detailImageUrls.addAll(imageList2);
                    // The section and its heading are hidden only when there are no images and no
                    // videos.
                    if (detailImageUrls.isEmpty() && videoList.isEmpty()) {
                        imagesLayout.setVisibility(View.GONE);
                        img_desc.setVisibility(View.GONE);
                    } else {
                        imagesLayout.setVisibility(View.VISIBLE);
                        img_desc.setVisibility(View.VISIBLE);
                    }
                    // Videos are added before images, so they appear first. Image indexes still
                    // start at 0, matching positions in detailImageUrls rather than in the layout.
                    for (int vi = 0; vi < videoList.size(); vi++) {
                        addVideoView(imagesLayout, videoList.get(vi));
                    }
                    for (int index = 0; index < detailImageUrls.size(); index++) {
                        addImageView(imagesLayout, detailImageUrls.get(index), index);
                    }

                    // Label rule: no links gives the "no address" text, one link gives the plain
                    // label, and three links give the label plus " (3)".
                    JsonList downloadLinks = data.getList("download_links");
                    MaterialButton downloadButton = findViewById(R.id.button);
                    String button_text = downloadLinks.isEmpty() ? "无下载地址" :
                            (downloadLinks.size() == 1) ? "下载文件" :
                                    ("下载文件" + " (" + downloadLinks.size() + ")");
                    downloadButton.setText(button_text);
                    // Menu entries are numbered from 1 and show each link's "type". The menu index
                    // picked maps back to the same position in downloadLinks.
                    List<String> menuTitleList = new ArrayList<>();
                    for (int index = 0; index < downloadLinks.size(); index++) {
                        String title = downloadLinks.getJsonMap(index).getString("type");
                        menuTitleList.add((index + 1) + ".使用" + "  (" + title + ")下载");
                    }
                    // With one link the download starts directly; with several, a bottom menu lets
                    // the user choose which link to use.
                    downloadButton.setOnClickListener(v -> {
                        if (downloadLinks.isEmpty()) {
                            PopTip.show("无下载地址");
                        } else if (downloadLinks.size() == 1) {
                            download(downloadLinks.getJsonMap(0));
                        } else {
                            BottomMenu.show(menuTitleList.toArray(new String[0])).setMessage("获得金币看个人页金币指南").setOnMenuItemClickListener((dialog, text, index) -> {
                                download(downloadLinks.getJsonMap(index));
                                return false;
                            });
                        }
                    });
                    // State 0 is set only after every section has been filled.
                    Atool.State(NovaTopicActivity.this, 0);
                } else {
                    Atool.State(NovaTopicActivity.this, "10001 " + jsonMap.getString("message"));
                }
            }
        });
    }

    /**
     * Changes the in-memory flag and the stored entry together, then refreshes the icon. urlid is
     * needed because the store keeps it alongside the id; a null title is stored as "".
     */
    private void toggleFavorite() {
        if (TextUtils.isEmpty(urlid)) {
            PopTip.show("数据尚未加载完成，请稍后再试");
            return;
        }
        if (isFavorite) {
            NovaFavoriteStore.removeFavorite(id);
            isFavorite = false;
            PopTip.show("已取消收藏");
        } else {
            NovaFavoriteStore.addFavorite(
                    id,
                    urlid,
                    TextUtils.isEmpty(title) ? "" : title
            );
            isFavorite = true;
            PopTip.show("已加入收藏");
        }
        updateFavoriteIcon();
    }

    /**
     * A no-op when the toolbar is not assigned yet or the menu has no favorite item. The title
     * changes along with the icon, so the item's label matches its state.
     */
    private void updateFavoriteIcon() {
        if (toolbar == null) return;
        MenuItem favoriteItem = toolbar.getMenu().findItem(R.id.action_favorite);
        if (favoriteItem != null) {
            favoriteItem.setIcon(isFavorite ? R.drawable.ic_icon_star : R.drawable.ic_icon_star_outline);
            favoriteItem.setTitle(isFavorite ? "已收藏" : "收藏");
        }
    }

    /**
     * Chooses one of two paths for a link. A type containing CJK ideographs, or a URL on one
     * specific host pattern, opens the browser-based flow: the reward browser when hints exist,
     * otherwise Download.quark. Any other link gets a generated file name, a folder index and a
     * confirmation dialog before Download.download runs.
     */
    private void download(JsonMap download) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String formattedDate = sdf.format(date);
        String type = download.getString("type");
        String urlStr = download.getString("url");
        String fileName = "";
        // String.matches must match the whole string, hence the leading and trailing ".*". The
        // range U+4E00 to U+9FFF is the CJK Unified Ideographs block, so any single such character
        // in the type is enough.
        if(type.matches(".*[\\u4e00-\\u9fff].*") || urlStr.matches("^https://([a-zA-Z0-9-]+\\.)?quark\\.cn/.+$")) {
            if(!bonusFileHints.isEmpty()) {
                BrowserActivity.openWithRewardHints(this, urlStr, collectBonusFileNames(), collectBonusFileSizes(), collectBonusSizeLabels(), id, REWARD_SOURCE);
            } else {
                Download.quark(this, urlStr);
            }
        } else {
            // Built from a 14-digit yyyyMMddHHmmss timestamp, the id, "_", the title and "." plus
            // the type. For example, id 42, title "A/B" and type "zip" give
            // "<timestamp>42_A_B.zip".
            fileName = formattedDate + id + "_" + toFileNamePart(title) + "." + toFileNamePart(type);
            // Index into Download.getType_name. The default is 5 and "wallpapers" topics use 3,
            // but a type of "apk" (4) or "mpkg" (1) overrides the topic rule, so a wallpapers apk
            // gets 4.
            int folderIndex = 5;
            if (urlid.equals("wallpapers")) {
                folderIndex = 3;
            }
            if (type.equals("apk")) {
                folderIndex = 4;
            }
            else if(type.equals("mpkg")) {
                folderIndex = 1;
            }
            Log.d("lorradex", "onCreate: "+urlStr+"_"+type+"_"+fileName);
            // Effectively final copies so the OK-button lambda can capture them.
            String finalFileName = fileName;
            int finalFolderIndex = folderIndex;
                DialogStyler.applyPrimaryActionColor(MessageDialog
                        .show("获得金币看个人页金币指南", "文件名称：" + fileName, "下载", "取消"), this)
                    .setOkButton((baseDialog, v) -> {
                // The target is the folder name, "/", then the file name built above.
                Download.download(this, download.getString("url"), Download.getType_name[finalFolderIndex] + "/" + finalFileName);
                        return false;
                    });
        }
    }

    /**
     * String.valueOf turns null into "null". Both slash kinds become underscores so a title or
     * type can't add path segments to the download path.
     */
    private static String toFileNamePart(String value) {
        return String.valueOf(value).replace("/", "_").replace("\\", "_");
    }

    /**
     * Inflates one video row and gives it its own player, registered in videoPlayers, plus
     * tap-to-play, tap-to-pause, fullscreen and state listeners. No media item is set until the
     * first tap in the idle state, so nothing loads until the user asks for it.
     */
    private void addVideoView(LinearLayout imagesLayout, String videoUrl) {
        View imageContainer = LayoutInflater.from(this).inflate(R.layout.add_video, imagesLayout, false);
        ZoomableFrameLayout zoomContainer = imageContainer.findViewById(R.id.zoomContainer);
        PlayerView playerView = imageContainer.findViewById(R.id.player_view);
        TextView textView = imageContainer.findViewById(R.id.textView);
        ImageView thumbnailView = imageContainer.findViewById(R.id.thumbnailView);
        ImageButton fullscreenButton = imageContainer.findViewById(R.id.fullscreen_button);
        
        // The row starts at 16:9 before the real video size is known. It is resized on STATE_READY
        // and in onVideoSizeChanged.
        setDefaultPlayerViewSize(zoomContainer);
        
        thumbnailView.setImageResource(R.drawable.video);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setUseController(true);
        playerView.setControllerShowTimeoutMs(3000);
        playerView.setControllerAutoShow(true);
        ExoPlayer exoPlayer = new ExoPlayer.Builder(this).build();

        // Registered before any listener is attached, so lifecycle pausing and release cover this
        // player from the start.
        videoPlayers.add(exoPlayer);

        // This is a one-element array so the listeners can update the URL that is actually
        // playing. It may be a resolved address, not videoUrl, and the fullscreen button passes it
        // on.
        final String[] currentVideoUrl = {videoUrl};

        zoomContainer.resetZoom();
        
        textView.setText("点击播放");
        playerView.setPlayer(exoPlayer);

        // What a tap does depends on the player state: ENDED seeks to the start and plays, IDLE
        // loads the source first, and BUFFERING or READY only sets playWhenReady.
        thumbnailView.setOnClickListener(v -> {
            zoomContainer.resetZoom();
            int state = exoPlayer.getPlaybackState();
            if (state == Player.STATE_ENDED) {
                textView.setText("加载视频...");
                exoPlayer.seekTo(0);
                exoPlayer.setPlayWhenReady(true);
            } else if (state == Player.STATE_IDLE) {
                textView.setText("加载视频...");
                // URLs on one video-site host pattern are first sent to a parsing service, and the
                // first entry's "video_url" is played. On any failure a message is shown and the
                // player stays idle, so the next tap tries again. After a playback error ExoPlayer
                // also returns to IDLE, so the same path re-prepares it.
                if(!TextUtils.isEmpty(videoUrl) && videoUrl.matches("^https://([a-zA-Z0-9-]+\\.)?bilibili\\.com/.+$")) {
                    textView.setText("解析视频...");
                    Get.getRequest(NovaTopicActivity.this, "https://api.mir6.com/api/bzjiexi")
                            .addParameter("url", videoUrl)
                            .addParameter("type", "json")
                            .go(new JsonResponseListener() {
                                @Override
                                public void onResponse(BaseHttpRequest request, JsonMap jsonMap, Exception e) {
                                    if (jsonMap == null || jsonMap.isEmpty()) {
                                        textView.setText("视频解析失败" + (e != null ? "：" + e.getMessage() : ""));
                                        return;
                                    }
                                    JsonList dataList = jsonMap.getList("data");
                                    JsonMap first = dataList.isEmpty() ? null : dataList.getJsonMap(0);
                                    String resolvedUrl = first == null ? null : first.getString("video_url");
                                    if (TextUtils.isEmpty(resolvedUrl)) {
                                        textView.setText("无法获取视频地址");
                                        return;
                                    }
                                    // Stored so the fullscreen button opens the resolved media
                                    // address rather than the page URL.
                                    currentVideoUrl[0] = resolvedUrl;
                                    exoPlayer.setMediaItem(MediaItem.fromUri(resolvedUrl));
                                    exoPlayer.prepare();
                                    exoPlayer.setPlayWhenReady(true);
                                }
                            });
                } else {
                    currentVideoUrl[0] = videoUrl;
                    exoPlayer.setMediaItem(MediaItem.fromUri(videoUrl));
                    exoPlayer.prepare();
                    exoPlayer.setPlayWhenReady(true);
                }
            } else {
                exoPlayer.setPlayWhenReady(true);
            }
        });

        // Tapping the video pauses it only while it is actually playing.
        playerView.setOnClickListener(v -> {
            if (exoPlayer.isPlaying()) {
                exoPlayer.setPlayWhenReady(false);
            }
        });

        // The inline player is paused first so the two players don't play at once. Before any
        // load, currentVideoUrl still holds the original videoUrl.
        fullscreenButton.setOnClickListener(v -> {
            zoomContainer.resetZoom();
            exoPlayer.setPlayWhenReady(false);
            VideoPlayerActivity.open(NovaTopicActivity.this, currentVideoUrl[0], title, null);
        });

        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Drives the thumbnail overlay and caption. ENDED hides the player view and shows
                // the replay icon. READY fits the row to the video's aspect ratio and shows both
                // views.
                switch (state) {
                    case Player.STATE_IDLE:
                        // 空闲状态不更新界面
                        break;
                    case Player.STATE_BUFFERING:
                        textView.setText("缓冲中...");
                        break;
                    case Player.STATE_ENDED:
                        zoomContainer.resetZoom();
                        textView.setText("播放完毕");
                        thumbnailView.setVisibility(View.VISIBLE);
                        thumbnailView.setImageResource(R.drawable.play_one);
                        thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
                        playerView.setVisibility(View.GONE);
                        break;
                    case Player.STATE_READY:
                        adjustPlayerViewAspectRatio(zoomContainer, playerView, exoPlayer);
                        zoomContainer.resetZoom();
                        textView.setText("点击播放");
                        thumbnailView.setVisibility(View.VISIBLE);
                        playerView.setVisibility(View.VISIBLE);
                        thumbnailView.setImageResource(R.drawable.play_one);
                        thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
                        break;
                    default:
                        textView.setText("未知状态");
                        thumbnailView.setVisibility(View.VISIBLE);
                        thumbnailView.setImageResource(R.drawable.video);
                        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                zoomContainer.resetZoom();
                textView.setText("播放错误: " + error.getErrorCodeName());
                thumbnailView.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.GONE);
                thumbnailView.setImageResource(R.drawable.video);
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Keeps the screen on only during playback. On a pause that is not the end, the
                // thumbnail comes back as a play button; the ENDED case is handled in
                // onPlaybackStateChanged.
                playerView.setKeepScreenOn(isPlaying);
                if (isPlaying) {
                    thumbnailView.setVisibility(View.GONE);
                    textView.setText("");
                    playerView.setVisibility(View.VISIBLE);
                } else if (exoPlayer.getPlaybackState() != Player.STATE_ENDED) {
                    thumbnailView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                // Fires once the decoder reports dimensions, which can come before or after
                // STATE_READY, so both places resize.
                adjustPlayerViewAspectRatio(zoomContainer, playerView, exoPlayer);
            }
        });

        imagesLayout.addView(imageContainer);
    }

    /**
     * Width is the display width minus 34dp, and height is 9/16 of that. For example, a 1080px
     * display at density 3 gives 1080 - 102 = 978 wide and (int) 550.125 = 550 high. The branches
     * only decide whether margins can be set; plain params get size alone.
     */
    private void setDefaultPlayerViewSize(View playerView) {
        int screenWidth = DensityUtils.getDisplayWidth(this, true);
        int contentMargin = DensityUtils.dp2px(this, 34);
        int playerWidth = screenWidth - contentMargin;
        int playerHeight = (int) (playerWidth / 16.0 * 9.0);
        
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) params;
            constraintParams.width = playerWidth;
            constraintParams.height = playerHeight;
            constraintParams.topMargin = DensityUtils.dp2px(this, 5);
            constraintParams.bottomMargin = DensityUtils.dp2px(this, 5);
            playerView.setLayoutParams(constraintParams);
        } else if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            linearParams.width = playerWidth;
            linearParams.height = playerHeight;
            linearParams.topMargin = DensityUtils.dp2px(this, 5);
            linearParams.bottomMargin = DensityUtils.dp2px(this, 5);
            playerView.setLayoutParams(linearParams);
        } else {
            params.width = playerWidth;
            params.height = playerHeight;
            playerView.setLayoutParams(params);
        }
    }

    /**
     * Returns early while the video size is still 0x0. The height is width divided by aspect
     * ratio, clamped between 200dp and 1.5 times the display width. For example, a 978px-wide row
     * shows 1920x1080 video at 550px high, while 1080x1920 gives 1738, which is capped at 1620 on
     * a 1080px display.
     */
    private void adjustPlayerViewAspectRatio(ZoomableFrameLayout zoomContainer, PlayerView playerView, ExoPlayer exoPlayer) {
        if (exoPlayer == null || exoPlayer.getVideoSize().width <= 0 || exoPlayer.getVideoSize().height <= 0) {
            return;
        }
        
        int videoWidth = exoPlayer.getVideoSize().width;
        int videoHeight = exoPlayer.getVideoSize().height;
        float aspectRatio = (float) videoWidth / (float) videoHeight;

        int screenWidth = DensityUtils.getDisplayWidth(this, true);
        int contentMargin = DensityUtils.dp2px(this, 34);
        int playerWidth = screenWidth - contentMargin;
        int playerHeight = (int) (playerWidth / aspectRatio);
        
        int maxHeight = (int) (screenWidth * 1.5f);
        if (playerHeight > maxHeight) {
            playerHeight = maxHeight;
        }
        
        int minHeight = DensityUtils.dp2px(this, 200);
        if (playerHeight < minHeight) {
            playerHeight = minHeight;
        }
        
        ViewGroup.LayoutParams params = zoomContainer.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) params;
            constraintParams.width = playerWidth;
            constraintParams.height = playerHeight;
            constraintParams.topMargin = DensityUtils.dp2px(this, 5);
            constraintParams.bottomMargin = DensityUtils.dp2px(this, 5);
            zoomContainer.setLayoutParams(constraintParams);
        } else if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            linearParams.width = playerWidth;
            linearParams.height = playerHeight;
            linearParams.topMargin = DensityUtils.dp2px(this, 5);
            linearParams.bottomMargin = DensityUtils.dp2px(this, 5);
            zoomContainer.setLayoutParams(linearParams);
        } else {
            params.width = playerWidth;
            params.height = playerHeight;
            zoomContainer.setLayoutParams(params);
        }
        
        // Letterboxes inside the clamped box, so clamping never crops the picture.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        
        Log.d("lorradex", "Video aspect ratio adjusted: " + aspectRatio + " (" + videoWidth + "x" + videoHeight + ") -> " + playerWidth + "x" + playerHeight);
    }

    /**
     * Sizes are worked out in dp and converted back to px. The placeholder box is 16:9: a 360dp
     * display gives width 326 and height 326 * 9000 / 16 / 1000 = 183 with integer division. The
     * box is resized to the real aspect ratio once the image arrives.
     */
    private void addImageView(LinearLayout imagesLayout, String imageUrl, int imageIndex) {
        View imageContainer = LayoutInflater.from(this).inflate(R.layout.add_images, imagesLayout, false);
        ImageView imageView = imageContainer.findViewById(R.id.image);
        int size = (DensityUtils.px2dp(this, DensityUtils.getDisplayWidth(this, true))) - 34;
        int size2 = size * 9000 / 16 / 1000;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(this, size),
                DensityUtils.dp2px(this, size2)
        );
        layoutParams.topMargin = DensityUtils.dp2px(this, 5);
        layoutParams.bottomMargin = DensityUtils.dp2px(this, 5);
        imageContainer.setLayoutParams(layoutParams);
        // Uses the row's index into detailImageUrls, not its position in the layout, which also
        // holds video rows.
        imageContainer.setOnClickListener(v -> ImagePreviewActivity.open(this, detailImageUrls, imageIndex));

        // The final lambda adds the error and placeholder drawables to the request; the target
        // applies them through onLoadFailed and onLoadStarted.
        HotkpImageLoader.load(this, imageUrl, new CustomTarget<Drawable>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                imageView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                imageView.setImageDrawable(placeholder);
            }

            // Height follows the image's own ratio, multiplied before dividing to limit integer
            // loss. For example, width 326 with an 800x1200 image gives 326 * 1200 / 800 = 489.
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                int originalWidth = resource.getIntrinsicWidth();
                int originalHeight = resource.getIntrinsicHeight();
                int size = (DensityUtils.px2dp(NovaTopicActivity.this, DensityUtils.getDisplayWidth(NovaTopicActivity.this, true))) - 34;
                int size2 = size * originalHeight / originalWidth * 1000 / 1000;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        DensityUtils.dp2px(NovaTopicActivity.this, size),
                        DensityUtils.dp2px(NovaTopicActivity.this, size2)
                );
                layoutParams.topMargin = DensityUtils.dp2px(NovaTopicActivity.this, 5);
                layoutParams.bottomMargin = DensityUtils.dp2px(NovaTopicActivity.this, 5);
                imageContainer.setLayoutParams(layoutParams);
                imageView.setImageDrawable(resource);
            }
        }, request -> request
                        .error(R.drawable.recyclerview_damage_map)
                        .placeholder(R.drawable.recyclerview_pic)
        );
        imagesLayout.addView(imageContainer);

    }

    /**
     * Finds URLs with Android's WEB_URL pattern and wraps each in a span that opens the in-app
     * browser. When hints exist, the reward variant receives them. The three hint arrays are
     * collected once before the loop as new lists, so every span shares that snapshot even if the
     * hints are rebuilt later.
     */
    private void applyInternalBrowserLinks(TextView targetView) {
        CharSequence currentText = targetView.getText();
        if (TextUtils.isEmpty(currentText)) {
            return;
        }
        String source = currentText.toString();
        Matcher matcher = Patterns.WEB_URL.matcher(source);
        // Copying from an existing Spannable keeps any spans the text already has.
        SpannableStringBuilder spannableStringBuilder = currentText instanceof Spannable
                ? new SpannableStringBuilder(currentText)
                : new SpannableStringBuilder(source);
        boolean hasBonusHints = !bonusFileHints.isEmpty();
        ArrayList<String> bonusNames = hasBonusHints ? collectBonusFileNames() : null;
        long[] bonusSizes = hasBonusHints ? collectBonusFileSizes() : null;
        ArrayList<String> bonusSizeLabels = hasBonusHints ? collectBonusSizeLabels() : null;
        boolean hasLink = false;
        while (matcher.find()) {
            String rawUrl = matcher.group();
            if (TextUtils.isEmpty(rawUrl)) {
                continue;
            }
            String normalizedUrl = rawUrl;
            if (!normalizedUrl.startsWith("http://") && !normalizedUrl.startsWith("https://")) {
                normalizedUrl = "http://" + normalizedUrl;
            }
            String finalNormalizedUrl = normalizedUrl;
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (hasBonusHints) {
                        BrowserActivity.openWithRewardHints(widget.getContext(), finalNormalizedUrl, bonusNames, bonusSizes, bonusSizeLabels, id, REWARD_SOURCE);
                    } else {
                        BrowserActivity.open(widget.getContext(), finalNormalizedUrl);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(targetView.getContext(), R.color.app_primary));
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hasLink = true;
        }
        // The text and movement method are replaced only when at least one link was found. A
        // transparent highlight avoids a colored block on tap.
        if (hasLink) {
            targetView.setText(spannableStringBuilder);
            targetView.setMovementMethod(LinkMovementMethod.getInstance());
            targetView.setLinksClickable(true);
            targetView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    /**
     * Pairs the nth name with the nth size. Names beyond the last size get size -1 and an empty
     * label, and extra sizes are dropped. For example, three names and two sizes give three hints,
     * the last one without a size. Blank marker values are skipped before pairing, which shifts
     * later pairs by one.
     */
    private void parseBonusFileHints(String descriptionText) {
        bonusFileHints.clear();
        if (TextUtils.isEmpty(descriptionText)) {
            updateBonusBanner();
            return;
        }

        List<String> fileNames = new ArrayList<>();
        Matcher nameMatcher = FILE_NAME_PATTERN.matcher(descriptionText);
        while (nameMatcher.find()) {
            String raw = sanitizeMarkerValue(nameMatcher.group(1));
            if (!TextUtils.isEmpty(raw)) {
                fileNames.add(raw);
            }
        }

        List<String> fileSizes = new ArrayList<>();
        Matcher sizeMatcher = FILE_SIZE_PATTERN.matcher(descriptionText);
        while (sizeMatcher.find()) {
            String raw = sanitizeMarkerValue(sizeMatcher.group(1));
            if (!TextUtils.isEmpty(raw)) {
                fileSizes.add(raw);
            }
        }

        // The shorter list decides how many hints get a size.
        int hintCount = Math.min(fileNames.size(), fileSizes.size());
        for (int i = 0; i < hintCount; i++) {
            String sizeLabel = fileSizes.get(i);
            long sizeBytes = parseSizeToBytes(sizeLabel);
            bonusFileHints.add(new BonusFileHint(fileNames.get(i), sizeLabel, sizeBytes));
        }
        for (int i = hintCount; i < fileNames.size(); i++) {
            bonusFileHints.add(new BonusFileHint(fileNames.get(i), "", -1L));
        }
        updateBonusBanner();
    }

    /**
     * 去掉值中的回车/换行，并去除首尾空白。
     */
    private static String sanitizeMarkerValue(String rawValue) {
        if (rawValue == null) {
            return "";
        }
        return rawValue.replace("\r", "").replace("\n", "").trim();
    }

    /**
     * Uses find rather than a full match, so the first number-unit pair anywhere is taken. For
     * example, "about 1.5 GB" gives 1.5 * 1024^3 = 1610612736. A zero value returns -1, and tiny
     * positive values round up to at least 1, so "0.1 B" gives 1.
     */
    private static long parseSizeToBytes(String rawSize) {
        if (TextUtils.isEmpty(rawSize)) {
            return -1L;
        }
        String trimmed = rawSize.trim();
        Matcher matcher = SIZE_VALUE_PATTERN.matcher(trimmed);
        if (!matcher.find()) {
            return -1L;
        }
        double value;
        try {
            // The pattern only captures digits and one optional decimal part, so this catch works
            // only as a fallback.
            value = Double.parseDouble(matcher.group(1));
        } catch (NumberFormatException e) {
            return -1L;
        }
        String unit = matcher.group(2).toUpperCase(Locale.US);
        double multiplier;
        switch (unit) {
            case "TB":
                multiplier = 1024d * 1024d * 1024d * 1024d;
                break;
            case "GB":
                multiplier = 1024d * 1024d * 1024d;
                break;
            case "MB":
                multiplier = 1024d * 1024d;
                break;
            case "KB":
                multiplier = 1024d;
                break;
            case "B":
            default:
                multiplier = 1d;
                break;
        }
        double bytes = value * multiplier;
        if (bytes <= 0d) {
            return -1L;
        }
        return Math.max(1L, Math.round(bytes));
    }

    /**
     * Sends the hint names, the topic id and the source tag to the reward-status endpoint. When
     * there are no hints or the user is logged out, no request is made and the flag resets at
     * once. Any error, a null response or success=false also counts as not claimed.
     */
    private void checkBonusRewardStatus() {
        if (bonusFileHints.isEmpty() || !AccountManager.isLoggedIn()) {
            bonusAlreadyClaimed = false;
            updateBonusBanner();
            return;
        }
        JSONArray names = new JSONArray();
        for (BonusFileHint hint : bonusFileHints) {
            names.put(hint.fileName);
        }
        JsonMap payload = new JsonMap();
        payload.put("fileNames", names);
        payload.put("topicId", id);
        payload.put("source", REWARD_SOURCE);
        ApiClient.post(this, "/browser/reward-status", true)
                .setRequestBodyType(BaseHttpRequest.REQUEST_BODY_TYPE.JSON)
                .setParameter(payload)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest baseHttpRequest, JsonMap response, Exception error) {
                        if (error != null || response == null || !response.getBoolean("success")) {
                            bonusAlreadyClaimed = false;
                            updateBonusBanner();
                            return;
                        }
                        JsonMap data = response.getJsonMap("data");
                        // A missing data object counts as not claimed.
                        bonusAlreadyClaimed = data != null && data.getBoolean("alreadyClaimed");
                        updateBonusBanner();
                    }
                });
    }

    /**
     * Runs both right after parsing and after the status reply, so the banner may first show the
     * available text and then switch to claimed. It is hidden whenever there are no hints.
     */
    private void updateBonusBanner() {
        if(bonusRewardInfoView == null) {
            bonusRewardInfoView = findViewById(R.id.bonus_reward_info);
        }
        if (bonusRewardInfoView == null) {
            return;
        }
        if (bonusFileHints.isEmpty()) {
            bonusRewardInfoView.setVisibility(View.GONE);
            return;
        }
        bonusRewardInfoView.setVisibility(View.VISIBLE);
        bonusRewardInfoView.setText(bonusAlreadyClaimed
                ? R.string.wallpaper_bonus_claimed
                : R.string.wallpaper_bonus_available);
    }

    /**
     * Same order as bonusFileHints, so the name, size and label arrays line up by index for the
     * browser.
     */
    private ArrayList<String> collectBonusFileNames() {
        ArrayList<String> names = new ArrayList<>(bonusFileHints.size());
        for (BonusFileHint hint : bonusFileHints) {
            names.add(hint.fileName);
        }
        return names;
    }

    /**
     * A missing label becomes "", so the list always has one entry per hint.
     */
    private ArrayList<String> collectBonusSizeLabels() {
        ArrayList<String> labels = new ArrayList<>(bonusFileHints.size());
        for (BonusFileHint hint : bonusFileHints) {
            labels.add(hint.sizeLabel != null ? hint.sizeLabel : "");
        }
        return labels;
    }

    /**
     * Unknown sizes pass through as -1.
     */
    private long[] collectBonusFileSizes() {
        long[] sizes = new long[bonusFileHints.size()];
        for (int i = 0; i < bonusFileHints.size(); i++) {
            sizes[i] = bonusFileHints.get(i).sizeBytes;
        }
        return sizes;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the players after the superclass call; the views they render into are going
        // away.
        releaseAllPlayers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // playWhenReady is recorded rather than isPlaying, so a player that was still buffering
        // toward playback is also resumed later.
        for (ExoPlayer p : videoPlayers) {
            if (p.getPlayWhenReady()) {
                resumeOnReturn.add(p);
            }
            p.setPlayWhenReady(false);
        }
    }

    /**
     * Pending downloads are checked on every return to the screen. Players that were playing when
     * the screen paused then resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Download.checkPendingDownload(this);
        for (ExoPlayer p : resumeOnReturn) {
            p.setPlayWhenReady(true);
        }
        // Emptied so the next pause records a fresh set.
        resumeOnReturn.clear();
    }

}
