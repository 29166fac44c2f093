package com.gartaria.app;

/**
 * 资源 ID 类
 * <p>
 * 该类用于定义应用程序中所有资源的 ID，包括布局、视图、字符串、样式等。
 * 这些 ID 由 Android 构建系统自动生成，用于在代码中引用资源。
 * <p>
 * 设计思路：
 * - 使用静态内部类按资源类型分类（如 layout、id、string 等）
 * - 以静态字段形式提供资源 ID
 * - 不允许实例化此类（构造函数为私有）
 * <p>
 * 使用场景：
 * - 在代码中引用布局文件：R.layout.activity_main
 * - 在代码中引用视图 ID：R.id.fragmentContainer
 * - 在代码中引用字符串资源：R.string.app_name
 * - 在代码中引用样式、颜色等资源
 * <p>
 * 注意：
 * - 该类由 Android 构建工具自动生成，不应手动修改
 * - 资源 ID 在编译时确定，运行时可直接使用
 */
public final class R {

    /**
     * 私有构造函数，防止实例化
     * <p>
     * 由于所有内容都是静态字段，无需创建该类的实例。
     * 使用私有构造函数可以防止外部代码创建实例，
     * 避免无意义的对象创建。
     */
    private R() {
    }

    /**
     * 颜色资源 ID 内部类
     * <p>
     * 定义应用程序中所有颜色资源的 ID。
     * 包括主题色、背景色、文字颜色等 UI 颜色定义。
     */
    public static final class color {
        // 强调色资源ID
        public static int app_accent = 2131099677;

        // 应用背景色资源ID
        public static int app_background = 2131099678;

        // 应用分隔线颜色资源ID
        public static int app_divider = 2131099679;

        // 应用错误状态颜色资源ID
        public static int app_error = 2131099680;

        // 应用错误容器颜色资源ID
        public static int app_error_container = 2131099681;

        // 应用积极状态颜色资源ID
        public static int app_positive = 2131099682;

        // 应用主色调资源ID
        public static int app_primary = 2131099683;

        // 应用主色调深色变体资源ID
        public static int app_primary_dark = 2131099684;

        // 应用主色调浅色变体资源ID
        public static int app_primary_light = 2131099685;

        // 应用波纹效果颜色资源ID
        public static int app_ripple = 2131099686;

        // 应用次要色调资源ID
        public static int app_secondary = 2131099687;

        // 应用次要色调深色变体资源ID
        public static int app_secondary_dark = 2131099688;

        // 应用阴影效果颜色资源ID
        public static int app_shadow = 2131099689;

        // 应用表面背景色资源ID
        public static int app_surface = 2131099690;

        // 应用表面色调资源ID
        public static int app_surface_tint = 2131099691;

        // 应用表面变体颜色资源ID
        public static int app_surface_variant = 2131099692;

        // 应用反色文本颜色资源ID
        public static int app_text_inverse = 2131099693;

        // 应用主要文本颜色资源ID
        public static int app_text_primary = 2131099694;

        // 应用次要文本颜色资源ID
        public static int app_text_secondary = 2131099695;

        // 应用三级文本颜色资源ID
        public static int app_text_tertiary = 2131099696;

        // 应用警告状态颜色资源ID
        public static int app_warning = 2131099697;

        // 黑色颜色资源ID
        public static int black = 2131099702;

        // 导航抽屉背景色资源ID
        public static int nav_drawer_background = 2131100716;

        // 导航抽屉分隔线颜色资源ID
        public static int nav_drawer_divider = 2131100717;

        // 导航抽屉图标颜色资源ID
        public static int nav_drawer_icon = 2131100718;

        // 导航抽屉次要图标颜色资源ID
        public static int nav_drawer_icon_muted = 2131100719;

        // 导航抽屉表面颜色资源ID
        public static int nav_drawer_surface = 2131100720;

        // 导航抽屉色调颜色资源ID
        public static int nav_drawer_tint = 2131100721;

        // 资料卡片背景颜色资源ID
        public static int profile_card_background = 2131100734;

        // 资料列表分隔线颜色资源ID
        public static int profile_list_divider = 2131100735;

        // 资料页背景颜色资源ID
        public static int profile_page_background = 2131100736;

        // 发送按钮着色颜色资源ID
        public static int send_button_tint = 2131100746;

        // 白色颜色资源ID
        public static int white = 2131100831;

        /**
         * 构造函数（私有）
         * <p>
         * 防止类被实例化，因为颜色定义都是静态字段。
         */
        private color() {
        }
    }

    /**
     * 尺寸资源 ID 内部类
     * <p>
     * 定义应用程序中所有尺寸资源的 ID。
     * 包括间距、边距、字体大小等尺寸定义。
     */
    public static final class dimen {
        // 头像墙分类间距资源ID
        public static int avatar_wallpaper_category_spacing = 2131165266;

        // 头像墙网格间距资源ID
        public static int avatar_wallpaper_grid_spacing = 2131165267;

        // 浮动操作按钮边距资源ID
        public static int fab_margin = 2131165367;

        // 指示点高度资源ID
        public static int indicator_dot_height = 2131165378;

        // 指示点宽度资源ID
        public static int indicator_dot_width = 2131165379;

        // 音乐播放器栏内衬资源ID
        public static int music_player_bar_inset = 2131166515;

        // 音乐播放器封面尺寸资源ID
        public static int music_player_cover_size = 2131166516;

        // 大尺寸内边距资源ID
        public static int padding_large = 2131166532;

        // 中等尺寸内边距资源ID
        public static int padding_medium = 2131166533;

        // 小尺寸内边距资源ID
        public static int padding_small = 2131166534;

        /**
         * 构造函数（私有）
         * <p>
         * 防止类被实例化，因为尺寸定义都是静态字段。
         */
        private dimen() {
        }
    }

    /**
     * 可绘制资源 ID 内部类
     * <p>
     * 定义应用程序中所有可绘制资源的 ID。
     * 包括图片、图标、形状等可绘制资源。
     */
    public static final class drawable {
        public static int avatar_background = 2131230880;
        public static int badge_admin_background = 2131230885;
        public static int badge_banned_background = 2131230886;
        public static int bg_account_card = 2131230887;
        public static int bg_media_search_summary = 2131230888;
        public static int bg_music_pill_quality = 2131230889;
        public static int bg_music_pill_source = 2131230890;
        public static int bg_nav_search = 2131230891;
        public static int bg_player_control_circle_dark = 2131230892;
        public static int bg_player_control_circle_light = 2131230893;
        public static int bg_player_scrim_bottom = 2131230894;
        public static int bg_player_scrim_top = 2131230895;
        public static int bg_preview_button = 2131230896;
        public static int bg_profile_toolbar_scrim = 2131230897;
        public static int bg_profile_toolbar_scrim_bottom = 2131230898;
        public static int bg_rename_input = 2131230899;
        public static int bg_wallpaper_title_chip = 2131230902;
        public static int bg_warning_banner = 2131230903;
        public static int bloll = 2131230904;
        public static int bocl = 2131230905;
        public static int bottom_nav_background = 2131230906;
        public static int btn_sign_in_bg = 2131230915;
        public static int btn_sign_in_done_bg = 2131230916;
        public static int bug = 2131230917;
        public static int bug_copy = 2131230918;
        public static int bug_share = 2131230919;
        public static int download_two = 2131230940;
        public static int header_actions_bg = 2131231027;
        public static int help_close = 2131231028;
        public static int help_setting = 2131231029;
        public static int help_upload = 2131231030;
        public static int ic_add = 2131231031;
        public static int ic_arrow_back = 2131231032;
        public static int ic_arrow_up_white = 2131231034;
        public static int ic_battery = 2131231035;
        public static int ic_cast = 2131231042;
        public static int ic_chevron_right = 2131231043;
        public static int ic_close = 2131231046;
        public static int ic_fullscreen = 2131231049;
        public static int ic_fullscreen_exit = 2131231050;
        public static int ic_icon_browser = 2131231051;
        public static int ic_icon_collection = 2131231052;
        public static int ic_icon_download = 2131231053;
        public static int ic_icon_help = 2131231054;
        public static int ic_icon_history = 2131231055;
        public static int ic_icon_info = 2131231056;
        public static int ic_icon_music = 2131231057;
        public static int ic_icon_search = 2131231058;
        public static int ic_icon_security = 2131231059;
        public static int ic_icon_star = 2131231060;
        public static int ic_icon_star_outline = 2131231061;
        public static int ic_icon_toolbox = 2131231062;
        public static int ic_icon_video = 2131231063;
        public static int ic_icon_wallpaper = 2131231064;
        public static int ic_icon_wallpaper_edit = 2131231065;
        public static int ic_launcher_background = 2131231068;
        public static int ic_lock = 2131231069;
        public static int ic_lock_open = 2131231070;
        public static int ic_login = 2131231071;
        public static int ic_menu_lines = 2131231075;
        public static int ic_more_vert = 2131231076;
        public static int ic_nav_back = 2131231082;
        public static int ic_nav_back_circle = 2131231083;
        public static int ic_orientation_landscape = 2131231084;
        public static int ic_orientation_portrait = 2131231085;
        public static int ic_pause = 2131231086;
        public static int ic_play_arrow = 2131231087;
        public static int ic_player_mode_loop = 2131231088;
        public static int ic_player_mode_sequence = 2131231089;
        public static int ic_player_mode_shuffle = 2131231090;
        public static int ic_player_next = 2131231091;
        public static int ic_player_pause = 2131231092;
        public static int ic_player_play = 2131231093;
        public static int ic_player_prev = 2131231094;
        public static int ic_profile_feedback = 2131231095;
        public static int ic_profile_leaderboard = 2131231096;
        public static int ic_profile_logout = 2131231097;
        public static int ic_profile_placeholder = 2131231098;
        public static int ic_profile_redeem = 2131231099;
        public static int ic_refresh = 2131231100;
        public static int ic_register = 2131231101;
        public static int ic_share = 2131231103;
        public static int ic_switch_views = 2131231104;
        public static int ic_theme = 2131231105;
        public static int ic_view_toggle = 2131231106;
        public static int ic_wifi = 2131231107;
        public static int indicator_dot_selected = 2131231111;
        public static int indicator_dot_unselected = 2131231112;
        public static int main_components = 2131231623;
        public static int main_download = 2131231624;
        public static int main_home = 2131231625;
        public static int main_picture = 2131231626;
        public static int main_profile = 2131231627;
        public static int main_theme = 2131231628;
        public static int message_input_cursor = 2131231639;
        public static int play_one = 2131231758;
        public static int profile_ban_background = 2131231759;
        public static int profile_card_background = 2131231760;
        public static int profile_header_background = 2131231761;
        public static int recyclerview_damage_map = 2131231809;
        public static int recyclerview_local = 2131231810;
        public static int recyclerview_pic = 2131231811;
        public static int rounded_cover_playlist = 2131231812;
        public static int rounded_surface = 2131231813;
        public static int rounded_text_bg = 2131231814;

        // 发送按钮背景
        public static int send_button_bg = 2131231817;
        public static int shape_circle_white = 2131231818;
        public static int shape_icon_bg = 2131231819;
        public static int shape_pill_white = 2131231820;
        public static int shape_send_button_dark = 2131231821;

        // 工具页卡片背景
        public static int shape_tools_card = 2131231822;
        public static int shape_tools_search = 2131231823;
        public static int star_tag_background = 2131231826;
        public static int state_empty = 2131231827;
        public static int state_loading = 2131231828;
        public static int state_not = 2131231829;
        public static int tab_left = 2131231830;
        public static int tab_right = 2131231831;

        // 工具箱卡片背景
        public static int tools_card_bg = 2131231836;

        // 工具图标背景
        public static int tools_icon_bg = 2131231837;
        public static int tools_search_bg = 2131231838;
        public static int video = 2131231998;
        public static int wallpaper_add = 2131231999;
        public static int wallpaper_filter = 2131232000;
        public static int wallpaper_help = 2131232001;
        public static int wallpaper_search = 2131232002;

        /**
         * 构造函数（私有）
         * <p>
         * 防止类被实例化，因为可绘制资源定义都是静态字段。
         */
        private drawable() {
        }
    }

    /**
     * ID 资源 ID 内部类
     * <p>
     * 定义应用程序中所有 UI 组件的 ID。
     * 包括布局容器、视图组件等的 ID 定义。
     */
    public static final class id {
        // 账号问候标题资源ID
        public static int accountGreetingTitle = 2131361841;

        // 动作清空全部资源ID
        public static int action_clear_all = 2131361853;

        // 动作删除详情资源ID
        public static int action_delete_detail = 2131361856;

        // 动作收藏资源ID
        public static int action_favorite = 2131361858;

        // 动作收藏资源ID
        public static int action_favorites = 2131361859;

        // 动作过滤资源ID
        public static int action_filter = 2131361860;

        // 动作历史资源ID
        public static int action_history = 2131361861;

        // 动作导入资源ID
        public static int action_import = 2131361863;

        // 动作管理详情资源ID
        public static int action_manage_detail = 2131361864;

        // 动作管理来源资源ID
        public static int action_manage_sources = 2131361865;

        // 动作打开收藏资源ID
        public static int action_open_favorites = 2131361871;

        // 动作刷新资源ID
        public static int action_refresh = 2131361872;

        // 动作刷新详情资源ID
        public static int action_refresh_detail = 2131361873;

        // 动作刷新单项资源ID
        public static int action_refresh_single = 2131361874;

        // 动作搜索资源ID
        public static int action_search = 2131361875;

        // 动作切换收藏资源ID
        public static int action_toggle_favorite = 2131361877;

        // 动作切换我的资源ID
        public static int action_toggle_mine = 2131361878;

        // 动作切换待处理资源ID
        public static int action_toggle_pending = 2131361879;

        // 动作头像墙搜索
        public static int action_wallpaper_search = 2131361880;

        // 广告卡片按钮资源ID
        public static int adButton = 2131361884;

        // 广告卡片资源ID
        public static int adCard = 2131361885;

        // 广告加载指示器资源ID
        public static int adLoadingIndicator = 2131361886;

        // 广告状态资源ID
        public static int adStatus = 2131361888;

        // 广告副标题资源ID
        public static int adSubtitle = 2131361889;

        // 广告标题资源ID
        public static int adTitle = 2131361890;

        // 添加按钮资源ID
        public static int add = 2131361910;
        public static int aiConversationContainer = 2131361912;
        public static int aiEmptyHint = 2131361913;
        public static int aiMessageList = 2131361914;
        public static int aiModelButton = 2131361915;
        public static int aiPromptHint = 2131361916;
        public static int appBar = 2131361927;

        // 应用栏布局资源ID
        public static int appBarLayout = 2131361928;

        // 应用收集容器资源ID
        public static int app_collection_container = 2131361929;

        // 作为开关使用
        public static int authToggle = 2131361937;

        // 作者头像视图
        public static int authorAvatarView = 2131361938;

        // 作者简介视图
        public static int authorBioView = 2131361939;

        // 作者名称视图
        public static int authorNameView = 2131361940;

        // 作者帖子容器
        public static int authorPostsContainer = 2131361941;

        // 作者帖子空视图
        public static int authorPostsEmptyView = 2131361942;

        // 作者帖子标题
        public static int authorPostsHeader = 2131361943;

        // 作者刷新布局
        public static int authorRefreshLayout = 2131361944;

        // 作者工具栏
        public static int authorToolbar = 2131361945;

        // 作者工具栏返回按钮
        public static int authorToolbarBack = 2131361946;

        // 作者工具栏标题
        public static int authorToolbarTitle = 2131361947;

        // 头像视图资源ID
        public static int avatarView = 2131361957;

        // 头像墙应用栏
        public static int avatarWallpaperAppBar = 2131361958;
        public static int bangzhu3 = 2131361960;

        // 封禁卡片资源ID
        public static int bannedCard = 2131361961;

        // 封禁消息文本资源ID
        public static int bannedMessage = 2131361962;

        // 横幅图片资源ID
        public static int banner_image = 2131361964;

        // 个人简介视图资源ID
        public static int bioView = 2131361971;

        // 奖励信息资源ID
        public static int bonus_reward_info = 2131361975;

        // 书籍封面资源ID
        public static int bookCover = 2131361976;

        // 书籍副标题资源ID
        public static int bookSubtitle = 2131361977;

        // 书籍标题资源ID
        public static int bookTitle = 2131361978;

        // 脑力卡片资源ID
        public static int brainCard = 2131361994;

        // 脑力封面资源ID
        public static int brainCover = 2131361995;

        // 脑力加载资源ID
        public static int brainLoading = 2131361996;

        // 脑力刷新资源ID
        public static int brainRefresh = 2131361997;

        // 脑力歌曲副标题资源ID
        public static int brainSongSubtitle = 2131361998;

        // 脑力歌曲标题资源ID
        public static int brainSongTitle = 2131361999;

        // 浏览器WebView资源ID
        public static int browserWebView = 2131362000;

        // 关于作者按钮资源ID
        public static int btnAboutAuthor = 2131362001;

        // 游客关于作者按钮资源ID
        public static int btnAboutAuthorGuest = 2131362002;

        // 添加图片按钮
        public static int btnAddImage = 2131362003;

        // 自定义外观按钮资源ID
        public static int btnAppearance = 2131362004;

        // 游客外观按钮资源ID
        public static int btnAppearanceGuest = 2131362005;

        // 更换头像按钮资源ID
        public static int btnChangeAvatar = 2131362006;

        // 关闭按钮
        public static int btnClose = 2131362007;

        // 金币指南按钮资源ID
        public static int btnCoinGuide = 2131362008;

        // 下载按钮资源ID
        public static int btnDownload = 2131362009;

        // 下载过滤资源ID
        public static int btnDownloadFilter = 2131362010;

        // 下载管理资源ID
        public static int btnDownloadManager = 2131362011;

        // 游客下载管理资源ID
        public static int btnDownloadManagerGuest = 2131362012;

        // 下载更多资源ID
        public static int btnDownloadMore = 2131362013;

        // 下载搜索资源ID
        public static int btnDownloadSearch = 2131362014;

        // 编辑资料按钮资源ID
        public static int btnEditProfile = 2131362015;

        // 反馈按钮资源ID
        public static int btnFeedback = 2131362016;

        // 忘记密码按钮资源ID
        public static int btnForgotPassword = 2131362017;

        // 生成隐藏内容按钮
        public static int btnGenerateHidden = 2131362018;

        // 帮助按钮资源ID
        public static int btnHelp = 2131362019;

        // 游客帮助按钮资源ID
        public static int btnHelpGuest = 2131362020;

        // 排行榜按钮资源ID
        public static int btnLeaderboard = 2131362021;

        // 登录按钮资源ID
        public static int btnLogin = 2131362022;

        // 立即登录按钮资源ID
        public static int btnLoginNow = 2131362023;

        // 退出登录按钮资源ID
        public static int btnLogout = 2131362024;

        // 选择封面按钮
        public static int btnPickCover = 2131362025;
        public static int btnPickReveal = 2131362026;

        // 兑换卡片按钮资源ID
        public static int btnRedeemCard = 2131362027;

        // 注册按钮资源ID
        public static int btnRegister = 2131362028;

        // 移除按钮
        public static int btnRemove = 2131362029;

        // 选择头像按钮资源ID
        public static int btnSelectAvatar = 2131362030;

        // 签到按钮资源ID
        public static int btnSignIn = 2131362031;

        // 提交按钮资源ID
        public static int btnSubmit = 2131362032;

        // 提交反馈按钮资源ID
        public static int btnSubmitFeedback = 2131362033;

        // 查看历史记录按钮资源ID
        public static int btnViewHistory = 2131362034;

        // 头像墙收藏按钮
        public static int btnWallpaperFavorites = 2131362035;

        // 头像墙筛选按钮
        public static int btnWallpaperFilter = 2131362036;

        // 头像墙搜索按钮
        public static int btnWallpaperSearch = 2131362037;

        // Bug反馈入口资源ID
        public static int bug = 2131362043;
        public static int button = 2131362044;

        // 分类列表资源ID
        public static int categoryList = 2131362054;

        // 分类 RecyclerView 资源ID
        public static int category_recycler_view = 2131362055;

        // 章节列表
        public static int chapterRecycler = 2131362068;

        // 章节刷新容器
        public static int chapterRefresh = 2131362069;

        // 章节重试按钮
        public static int chapterRetryButton = 2131362070;

        // 章节状态文字
        public static int chapterStateMessage = 2131362071;

        // 章节加载状态进度条
        public static int chapterStateProgress = 2131362072;

        // 章节状态视图容器
        public static int chapterStateView = 2131362073;

        // 章节标题
        public static int chapterTitle = 2131362074;

        // 金币余额容器资源ID
        public static int coinBalanceContainer = 2131362086;

        // 金币指南返回按钮
        public static int coinGuideBack = 2131362087;

        // 金币指南内容布局
        public static int coinGuideContent = 2131362088;

        // 金币指南标题
        public static int coinGuideTitle = 2131362089;

        // 金币购买按钮资源ID
        public static int coinPurchaseButton = 2131362090;

        // 金币购买卡片资源ID
        public static int coinPurchaseCard = 2131362091;

        // 金币购买加载指示器资源ID
        public static int coinPurchaseLoadingIndicator = 2131362092;

        // 金币购买状态资源ID
        public static int coinPurchaseStatus = 2131362093;

        // 金币购买副标题资源ID
        public static int coinPurchaseSubtitle = 2131362094;

        // 金币购买标题资源ID
        public static int coinPurchaseTitle = 2131362095;

        // 金币总额容器资源ID
        public static int coinTotalContainer = 2131362096;

        // 金币视图资源ID
        public static int coinsView = 2131362097;
        public static int comicAppBar = 2131362101;
        public static int comicCover = 2131362102;
        public static int comicRecycler = 2131362103;

        // 漫画刷新容器
        public static int comicRefresh = 2131362104;

        // 漫画重试按钮
        public static int comicRetryButton = 2131362105;

        // 漫画状态文字
        public static int comicStateMessage = 2131362106;

        // 漫画加载状态进度条
        public static int comicStateProgress = 2131362107;

        // 漫画状态视图容器
        public static int comicStateView = 2131362108;
        public static int comicSubtitle = 2131362109;
        public static int comicTitle = 2131362110;

        // 漫画工具栏
        public static int comicToolbar = 2131362111;
        public static int content = 2131362117;

        // 内容容器资源ID
        public static int contentContainer = 2131362118;

        // 内容编辑文本资源ID
        public static int contentEditText = 2131362119;

        // 内容输入布局资源ID
        public static int contentInputLayout = 2131362120;

        // 内容下拉刷新资源ID
        public static int contentRefresh = 2131362122;

        // 内容滚动视图资源ID
        public static int contentScroll = 2131362123;
        public static int controller_aspect = 2131362126;
        public static int controller_back = 2131362127;
        public static int controller_battery = 2131362128;

        // 电池图标
        public static int controller_battery_icon = 2131362129;
        public static int controller_body = 2131362130;
        public static int controller_cast = 2131362131;
        public static int controller_chrome = 2131362132;
        public static int controller_clock = 2131362133;
        public static int controller_episodes = 2131362134;
        public static int controller_exit_fullscreen = 2131362135;
        public static int controller_lock_left = 2131362136;
        public static int controller_lock_right = 2131362137;
        public static int controller_more = 2131362138;
        public static int controller_scrim = 2131362139;
        public static int controller_share = 2131362140;
        public static int controller_speed = 2131362141;
        public static int controller_status_bar = 2131362142;
        public static int controller_title = 2131362143;
        public static int conventionEmpty = 2131362144;
        public static int conventionItemAddress = 2131362145;
        public static int conventionItemAddressText = 2131362146;

        // 会展项视图
        public static int conventionItemLocation = 2131362147;
        public static int conventionItemName = 2131362148;
        public static int conventionItemTag = 2131362149;
        public static int conventionItemTime = 2131362150;

        // 会展列表
        public static int conventionList = 2131362151;
        public static int conventionLoading = 2131362152;

        // 会展查询输入
        public static int conventionQueryInput = 2131362153;

        // 会展查询布局
        public static int conventionQueryLayout = 2131362154;
        public static int conventionSearchButton = 2131362155;

        // 会展工具栏
        public static int conventionToolbar = 2131362156;
        public static int costSummaryView = 2131362159;

        // 封面预览视图
        public static int coverPreview = 2131362161;

        // 创建页滚动视图
        public static int createScroll = 2131362163;

        // 创建工具栏
        public static int createToolbar = 2131362164;
        public static int custom_bottom_navigation_container = 2131362168;

        // 数据提示文本视图资源ID
        public static int dataHint = 2131362172;

        // 描述资源ID
        public static int description = 2131362181;

        // 描述2资源ID
        public static int description2 = 2131362182;

        // 描述图片资源ID
        public static int description_img = 2131362183;

        // 描述文本资源ID
        public static int description_text = 2131362184;

        // 详情管理员徽章
        public static int detailAdminBadge = 2131362190;
        public static int detailAppBar = 2131362191;
        public static int detailAuthor = 2131362192;
        public static int detailAvatar = 2131362193;
        public static int detailCategory = 2131362194;

        // 详情布局
        public static int detailContent = 2131362195;
        public static int detailCost = 2131362196;
        public static int detailCover = 2131362197;
        public static int detailCreatedAt = 2131362198;
        public static int detailDescription = 2131362199;
        public static int detailError = 2131362200;
        public static int detailFavoriteButton = 2131362201;
        public static int detailHint = 2131362202;
        public static int detailImagesContainer = 2131362203;
        public static int detailIntro = 2131362204;
        public static int detailOpenButton = 2131362205;
        public static int detailProgress = 2131362206;
        public static int detailRefresh = 2131362207;
        public static int detailRetryButton = 2131362208;
        public static int detailReviewedInfo = 2131362209;
        public static int detailStatus = 2131362210;
        public static int detailStatusSpacer = 2131362211;
        public static int detailSubtitle = 2131362212;
        public static int detailTitle = 2131362213;
        public static int detailToolbar = 2131362214;
        public static int detailType = 2131362215;
        public static int detailUpText = 2131362216;
        public static int detailUsername = 2131362217;

        // 对话框输入资源ID
        public static int dialogSourceNameInput = 2131362219;
        public static int dialogSourceNameLayout = 2131362220;
        public static int dialogSourceUrlInput = 2131362221;
        public static int dialogSourceUrlLayout = 2131362222;

        // 显示名称视图
        public static int displayNameView = 2131362232;

        // 下载操作资源ID
        public static int downloadActions = 2131362234;

        // 下载返回按钮
        public static int downloadBack = 2131362235;

        // 下载容器资源ID
        public static int downloadContainer = 2131362236;

        // 下载标题资源ID
        public static int downloadTitle = 2131362237;

        // 下载管理布局资源ID
        public static int download_management = 2131362238;

        // Duck卡片资源ID
        public static int duckCard = 2131362249;

        // Duck封面资源ID
        public static int duckCover = 2131362250;

        // Duck加载指示器资源ID
        public static int duckLoading = 2131362251;

        // Duck刷新按钮资源ID
        public static int duckRefresh = 2131362252;

        // Duck歌曲副标题资源ID
        public static int duckSongSubtitle = 2131362253;

        // Duck歌曲标题资源ID
        public static int duckSongTitle = 2131362254;

        // 编辑头像预览
        public static int editAvatarPreview = 2131362260;

        // 编辑简介输入
        public static int editBioInput = 2131362261;

        // 编辑显示名称输入
        public static int editDisplayNameInput = 2131362262;
        public static int editorContainer = 2131362265;
        public static int editorScroll = 2131362266;

        // 空状态消息资源ID
        public static int emptyMessage = 2131362269;

        // 空状态布局资源ID
        public static int emptyState = 2131362270;
        public static int emptyText = 2131362271;

        // 空状态视图资源ID
        public static int emptyView = 2131362272;

        // 条目标题资源ID
        public static int entriesTitle = 2131362280;

        // 条目信息资源ID
        public static int entryInfo = 2131362281;

        // 条目列表资源ID
        public static int entryList = 2131362282;

        // 条目名称资源ID
        public static int entryName = 2131362283;

        // 创建悬浮按钮
        public static int fabCreate = 2131362338;

        // 收藏封面视图
        public static int favoriteCover = 2131362340;

        // 收藏移除按钮
        public static int favoriteRemove = 2131362341;

        // 收藏副标题视图
        public static int favoriteSubtitle = 2131362342;

        // 收藏标题视图
        public static int favoriteTitle = 2131362343;

        // 收藏页返回按钮
        public static int favoritesBack = 2131362344;

        // 收藏清空按钮
        public static int favoritesClearButton = 2131362345;

        // 收藏空视图容器
        public static int favoritesEmptyView = 2131362346;

        // 收藏列表
        public static int favoritesRecycler = 2131362347;

        // 收藏页标题
        public static int favoritesTitle = 2131362348;
        public static int feedbackContentView = 2131362349;
        public static int feedbackDescription = 2131362350;
        public static int feedbackLimitInfo = 2131362351;
        public static int feedbackReplyTimeView = 2131362352;
        public static int feedbackReplyView = 2131362353;
        public static int feedbackRoot = 2131362354;
        public static int feedbackStatusView = 2131362355;

        // 筛选排序热门
        public static int filterOrderHot = 2131362360;

        // 筛选排序最新
        public static int filterOrderLatest = 2131362361;

        // 底部容器资源ID
        public static int footerContainer = 2131362376;

        // 页脚说明资源ID
        public static int footer_description = 2131362377;

        // 页脚文本资源ID
        public static int footer_description_text = 2131362378;

        // 片段容器资源ID
        public static int fragmentContainer = 2131362380;
        public static int fullscreen_button = 2131362383;
        public static int fullscreen_player_view = 2131362385;

        // FX卡片资源ID
        public static int fx = 2131362386;

        // FZ卡片资源ID
        public static int fz = 2131362387;

        // 头部栏资源ID
        public static int headerBar = 2131362406;

        // 头部容器资源ID
        public static int headerContainer = 2131362407;

        // 头部标题资源ID
        public static int headerTitle = 2131362408;

        // 帮助项 ID
        public static int help = 2131362410;

        // 隐藏内容应用栏
        public static int hiddenAppBar = 2131362412;

        // 隐藏内容提示文本
        public static int hiddenHint = 2131362413;
        public static int hiddenToolbar = 2131362414;

        // 历史章节标题
        public static int historyChapterTitle = 2131362417;

        // 历史清空按钮
        public static int historyClearButton = 2131362418;

        // 历史漫画标题
        public static int historyComicTitle = 2131362419;

        // 历史封面
        public static int historyCover = 2131362420;

        // 历史空视图
        public static int historyEmptyView = 2131362421;

        // 历史信息
        public static int historyInfoView = 2131362422;

        // 历史页进度条
        public static int historyProgress = 2131362423;

        // 历史列表
        public static int historyRecycler = 2131362424;

        // 历史记录列表视图资源ID
        public static int historyRecyclerView = 2131362425;

        // 历史页刷新容器
        public static int historyRefresh = 2131362426;

        // 历史副标题
        public static int historySubtitle = 2131362427;

        // 历史时间戳
        public static int historyTimestamp = 2131362428;

        // 历史标题
        public static int historyTitle = 2131362429;

        // 历史标题视图资源ID
        public static int historyTitleView = 2131362430;

        // 首页 AppBar
        public static int homeAppBar = 2131362432;

        // 首页横幅容器
        public static int homeBannerContainer = 2131362434;

        // 首页横幅指示器
        public static int homeBannerIndicator = 2131362435;

        // 首页横幅 ViewPager2
        public static int homeBannerViewPager = 2131362436;

        // 首页帮助列表空视图
        public static int homeHelpEmpty = 2131362437;

        // 首页帮助列表标题
        public static int homeHelpHeader = 2131362438;

        // 首页帮助项操作按钮
        public static int homeHelpItemAction = 2131362439;

        // 首页帮助项延迟信息
        public static int homeHelpItemDelay = 2131362440;

        // 首页帮助项描述
        public static int homeHelpItemDescription = 2131362441;

        // 首页帮助项图标
        public static int homeHelpItemIcon = 2131362442;

        // 首页帮助项标题
        public static int homeHelpItemTitle = 2131362443;

        // 首页帮助列表
        public static int homeHelpList = 2131362444;

        // 首页内容滚动容器
        public static int homeScroll = 2131362445;

        // 首页 Toolbar
        public static int homeToolbar = 2131362446;

        // 热门歌曲卡片
        public static int hotSongCard = 2131362450;

        // 热门歌曲封面
        public static int hotSongCover = 2131362451;

        // 热门歌曲加载
        public static int hotSongLoading = 2131362452;

        // 热门歌曲刷新按钮
        public static int hotSongRefresh = 2131362453;

        // 热门歌曲歌手
        public static int hotSongSinger = 2131362454;

        // 热门歌曲标题
        public static int hotSongTitle = 2131362455;

        // 热门曲目-标题标签
        public static int hotSongTitleLabel = 2131362456;

        // 热门歌曲-曲目标签
        public static int hotSongTrackLabel = 2131362457;
        public static int id = 2131362460;
        public static int image = 2131362464;

        // 图片卡片视图
        public static int imageCardView = 2131362465;

        // 图片容器资源ID
        public static int imageContainer = 2131362466;
        public static int imageGeneratorFormContainer = 2131362467;

        // 图片生成工具
        public static int imageGeneratorGenerate = 2131362468;
        public static int imageGeneratorPreview = 2131362469;
        public static int imageGeneratorProgress = 2131362470;
        public static int imageGeneratorStatusSpacer = 2131362471;
        public static int imageGeneratorTip = 2131362472;
        public static int imageGeneratorToolbar = 2131362473;

        // 图片提示文本
        public static int imageHint = 2131362474;

        // 图片分页预览
        public static int imagePager = 2131362475;

        // 图片预览
        public static int imagePreview = 2131362476;

        // 图片 RecyclerView
        public static int imageRecycler = 2131362477;

        // 图片滚动容器
        public static int imageScroll = 2131362478;

        // 图片区标签
        public static int imageSectionLabel = 2131362479;
        public static int imageSetAppBar = 2131362480;

        // 图片解析视图
        public static int imageSetContent = 2131362481;
        public static int imageSetCopyButton = 2131362482;
        public static int imageSetEmptyView = 2131362483;
        public static int imageSetHeader = 2131362484;
        public static int imageSetInput = 2131362485;
        public static int imageSetItemImage = 2131362486;
        public static int imageSetItemUrl = 2131362487;
        public static int imageSetParseButton = 2131362488;
        public static int imageSetProgress = 2131362489;
        public static int imageSetRecyclerView = 2131362490;
        public static int imageSetSummary = 2131362491;
        public static int imageSetToolbar = 2131362492;

        // 视图资源ID
        public static int imageView = 2131362493;

        // 图片列表标题标签
        public static int images = 2131362494;

        // 图卡视图资源ID
        public static int img_card = 2131362498;

        // 导入按钮
        public static int importButton = 2131362509;

        // INTRO 卡片资源ID
        public static int introCard = 2131362513;
        public static int introduce = 2131362514;

        // 列表项 ID
        public static int itemImage = 2131362519;
        public static int itemTitle = 2131362520;

        // 笑话卡片资源ID
        public static int jokeCard = 2131362526;

        // 笑话封面资源ID
        public static int jokeCover = 2131362527;

        // 笑话加载指示器资源ID
        public static int jokeLoading = 2131362528;

        // 笑话刷新按钮资源ID
        public static int jokeRefresh = 2131362529;

        // 笑话歌曲副标题资源ID
        public static int jokeSongSubtitle = 2131362530;

        // 笑话歌曲标题资源ID
        public static int jokeSongTitle = 2131362531;
        public static int kuaikanAppBar = 2131363696;
        public static int kuaikanRecycler = 2131363697;

        // 快看漫画刷新容器
        public static int kuaikanRefresh = 2131363698;

        // 快看漫画重试按钮
        public static int kuaikanRetryButton = 2131363699;

        // 快看漫画状态文字
        public static int kuaikanStateMessage = 2131363700;

        // 快看漫画加载状态进度条
        public static int kuaikanStateProgress = 2131363701;

        // 快看漫画状态视图容器
        public static int kuaikanStateView = 2131363702;

        // 快看工具栏占位
        public static int kuaikanStatusSpacer = 2131363703;

        // 快看漫画工具栏
        public static int kuaikanToolbar = 2131363704;
        public static int landingContentContainer = 2131363708;

        // LeaderboardAdmin Badge
        public static int leaderboardAdminBadge = 2131363716;

        // 排行榜头像资源ID
        public static int leaderboardAvatar = 2131363717;

        // 排行榜返回按钮
        public static int leaderboardBack = 2131363718;

        // 排行榜显示名称资源ID
        public static int leaderboardDisplayName = 2131363719;

        // 排行榜列表资源ID
        public static int leaderboardList = 2131363720;

        // 排行榜指标标签
        public static int leaderboardMetricLabel = 2131363721;

        // 排行榜指标值
        public static int leaderboardMetricValue = 2131363722;
        public static int leaderboardTabs = 2131363723;

        // 排行榜标签卡片
        public static int leaderboardTabsCard = 2131363724;
        public static int leaderboardTitle = 2131363725;
        public static int leaderboardToolbar = 2131363726;

        // 排行榜用户名资源ID
        public static int leaderboardUsername = 2131363727;

        // 左侧线性布局资源ID
        public static int leftlinear = 2131363736;

        // 登出区域
        public static int loggedOutSection = 2131363749;

        // 登录设备 ID
        public static int loginDeviceIdView = 2131363750;

        // 登录表单
        public static int loginForm = 2131363751;

        // 登录密码输入
        public static int loginPasswordInput = 2131363752;

        // 登录用户名输入
        public static int loginUsernameInput = 2131363753;
        public static int loveLetterGenerate = 2131363754;
        public static int loveLetterImage = 2131363755;
        public static int loveLetterName1 = 2131363756;
        public static int loveLetterName2 = 2131363757;
        public static int loveLetterProgress = 2131363758;
        public static int loveLetterStatusSpacer = 2131363759;
        public static int loveLetterToolbar = 2131363760;

        // 歌词行文本
        public static int lyricLineText = 2131363762;

        // Activity 主根视图 ID
        public static int main = 2131363764;
        public static int main_pane = 2131363765;
        public static int main_pane1 = 2131363766;
        public static int manhuaAppBar = 2131363767;
        public static int manhuaComicCover = 2131363768;
        public static int manhuaComicTitle = 2131363769;
        public static int manhuaComicUpText = 2131363770;

        // 漫画列表
        public static int manhuaRecycler = 2131363771;

        // 漫画刷新容器
        public static int manhuaRefresh = 2131363772;

        // 漫画重试按钮
        public static int manhuaRetryButton = 2131363773;

        // 漫画状态文字
        public static int manhuaStateMessage = 2131363774;

        // 漫画加载状态进度条
        public static int manhuaStateProgress = 2131363775;

        // 漫画状态视图容器
        public static int manhuaStateView = 2131363776;

        // 漫画工具栏占位
        public static int manhuaStatusSpacer = 2131363777;

        // 分类标签列表
        public static int manhuaTagTabs = 2131363778;

        // 漫画工具栏
        public static int manhuaToolbar = 2131363779;

        // 分隔线
        public static int mediaDivider = 2131363807;

        // 历史按钮
        public static int mediaHistoryButton = 2131363808;
        public static int mediaManageSources = 2131363809;

        // 影视搜索 AppBar
        public static int mediaSearchAppBar = 2131363810;

        // 工具栏返回按钮
        public static int mediaSearchBack = 2131363811;

        // 搜索按钮
        public static int mediaSearchButton = 2131363812;

        // 内容区域
        public static int mediaSearchContent = 2131363813;

        // 头部信息
        public static int mediaSearchHeader = 2131363814;

        // 搜索输入框
        public static int mediaSearchInput = 2131363815;

        // 加载状态
        public static int mediaSearchLoading = 2131363816;
        public static int mediaSearchSummary = 2131363817;

        // 影视搜索工具栏
        public static int mediaSearchToolbar = 2131363818;
        public static int mediaSourceCard = 2131363819;
        public static int mediaSourceEmpty = 2131363820;

        // 视频源列表
        public static int mediaSourceList = 2131363821;
        public static int mediaSourceManagerAdd = 2131363822;
        public static int mediaSourceManagerEmpty = 2131363823;
        public static int mediaSourceManagerHint = 2131363824;
        public static int mediaSourceManagerList = 2131363825;
        public static int mediaSourceManagerToolbar = 2131363826;
        public static int mediaSourceName = 2131363827;
        public static int mediaSourceRemark = 2131363828;
        public static int mediaSourceSubtitle = 2131363829;
        public static int mediaVideoActors = 2131363830;
        public static int mediaVideoDirector = 2131363831;
        public static int mediaVideoEmpty = 2131363832;
        public static int mediaVideoInfo = 2131363833;
        public static int mediaVideoLatency = 2131363834;
        public static int mediaVideoList = 2131363835;
        public static int mediaVideoMeta = 2131363836;
        public static int mediaVideoPoster = 2131363837;
        public static int mediaVideoSource = 2131363838;
        public static int mediaVideoSubtitle = 2131363839;
        public static int mediaVideoTitle = 2131363840;
        public static int media_detail_actors = 2131363843;

        // 播放器广告提示资源ID
        public static int media_detail_ad_close = 2131363844;
        public static int media_detail_ad_text = 2131363845;
        public static int media_detail_ad_warning = 2131363846;
        public static int media_detail_controller_back = 2131363847;

        // 底部控制栏容器
        public static int media_detail_controller_bottom = 2131363848;
        public static int media_detail_controller_cast = 2131363849;
        public static int media_detail_controller_fullscreen = 2131363850;
        public static int media_detail_controller_share = 2131363851;
        public static int media_detail_controller_title = 2131363852;
        public static int media_detail_controller_top = 2131363853;
        public static int media_detail_director = 2131363854;
        public static int media_detail_episode_label = 2131363855;
        public static int media_detail_episode_list = 2131363856;
        public static int media_detail_info = 2131363857;
        public static int media_detail_line_label = 2131363858;
        public static int media_detail_line_list = 2131363859;
        public static int media_detail_loading = 2131363860;
        public static int media_detail_meta = 2131363861;
        public static int media_detail_player_frame = 2131363862;
        public static int media_detail_player_view = 2131363863;
        public static int media_detail_root = 2131363864;
        public static int media_detail_scroll = 2131363865;
        public static int media_detail_source = 2131363866;
        public static int media_detail_status = 2131363867;
        public static int media_detail_title = 2131363868;
        public static int menuButton = 2131363869;
        public static int menu_download_manage = 2131363870;
        public static int menu_import_playlist = 2131363871;

        // 消息输入
        public static int messageInput = 2131363873;
        public static int mpkgText = 2131363886;
        public static int musicBangEntryCard = 2131364119;
        public static int musicBangEntryCover = 2131364120;
        public static int musicBangEntryTitle = 2131364121;
        public static int musicBangHeaderTitle = 2131364122;

        // 排行榜页
        public static int musicChartContent = 2131364123;
        public static int musicChartRefresh = 2131364124;
        public static int musicChartScroll = 2131364125;
        public static int musicDownloadEmbeddedEmpty = 2131364126;
        public static int musicDownloadEmbeddedList = 2131364127;
        public static int musicDownloadIcon = 2131364128;

        // 下载管理
        public static int musicDownloadLanding = 2131364129;
        public static int musicDownloadMenu = 2131364130;
        public static int musicDownloadRefreshEmbedded = 2131364131;
        public static int musicDownloadSubtitle = 2131364132;
        public static int musicDownloadTitle = 2131364133;
        public static int musicDrawerAiCreate = 2131364134;
        public static int musicDrawerAiEmpty = 2131364135;

        // AI 歌单
        public static int musicDrawerAiHeader = 2131364136;
        public static int musicDrawerAiList = 2131364137;
        public static int musicDrawerAiTitle = 2131364138;
        public static int musicDrawerBangEmpty = 2131364139;
        public static int musicDrawerBangHeader = 2131364140;
        public static int musicDrawerBangList = 2131364141;
        public static int musicDrawerBangRefresh = 2131364142;
        public static int musicDrawerBangTagDivider = 2131364143;
        public static int musicDrawerBangTitle = 2131364144;
        public static int musicDrawerButton = 2131364145;
        public static int musicDrawerContent = 2131364146;
        public static int musicDrawerExtraSections = 2131364147;
        public static int musicDrawerExtraTopDivider = 2131364148;

        // 文件夹抽屉
        public static int musicDrawerFolderList = 2131364149;
        public static int musicDrawerFolderMenu = 2131364150;
        public static int musicDrawerFolderName = 2131364151;
        public static int musicDrawerFoldersCreate = 2131364152;
        public static int musicDrawerFoldersEmpty = 2131364153;
        public static int musicDrawerFoldersHeader = 2131364154;
        public static int musicDrawerFoldersTitle = 2131364155;
        public static int musicDrawerLayout = 2131364156;
        public static int musicDrawerModeToggle = 2131364157;

        // 抽屉导航
        public static int musicDrawerNav = 2131364158;
        public static int musicDrawerPlaylistCreate = 2131364159;
        public static int musicDrawerPlaylistEmpty = 2131364160;
        public static int musicDrawerPlaylistHeader = 2131364161;
        public static int musicDrawerPlaylistList = 2131364162;
        public static int musicDrawerPlaylistMenu = 2131364163;
        public static int musicDrawerPlaylistMeta = 2131364164;
        public static int musicDrawerPlaylistName = 2131364165;
        public static int musicDrawerPlaylistTitle = 2131364166;
        public static int musicDrawerQualityNote = 2131364167;
        public static int musicDrawerScroll = 2131364168;
        public static int musicDrawerSearch = 2131364169;
        public static int musicDrawerTagBack = 2131364170;
        public static int musicDrawerTagEmpty = 2131364171;
        public static int musicDrawerTagHeader = 2131364172;
        public static int musicDrawerTagList = 2131364173;
        public static int musicDrawerTagRefresh = 2131364174;
        public static int musicDrawerTagTitle = 2131364175;

        // 迷你播放器栏
        public static int musicPlayerBar = 2131364176;
        public static int musicPlayerBubble = 2131364177;
        public static int musicPlayerCover = 2131364178;
        public static int musicPlaylistAddButton = 2131364179;
        public static int musicPlaylistContainer = 2131364180;
        public static int musicPlaylistDeleteButton = 2131364181;
        public static int musicPlaylistEmpty = 2131364182;
        public static int musicPlaylistList = 2131364183;
        public static int musicPlaylistMeta = 2131364184;
        public static int musicPlaylistRefresh = 2131364185;
        public static int musicPlaylistSubtitle = 2131364186;
        public static int musicPlaylistTitle = 2131364187;
        public static int musicPlaylistTrackCover = 2131364188;
        public static int musicPlaylistTrackPlay = 2131364189;
        public static int musicPlaylistTrackSubtitle = 2131364190;
        public static int musicPlaylistTrackTitle = 2131364191;
        public static int musicPlaylistTracks = 2131364192;
        public static int musicPlaylistTracksContainer = 2131364193;
        public static int musicPlaylistTracksEmpty = 2131364194;
        public static int musicPlaylistViewButton = 2131364195;
        public static int musicResultList = 2131364196;
        public static int musicSearchAction = 2131364197;
        public static int musicSearchAppBar = 2131364198;

        // Back button
        public static int musicSearchBack = 2131364199;

        // 搜索框容器
        public static int musicSearchBar = 2131364200;

        // 搜索按钮
        public static int musicSearchButton = 2131364201;
        public static int musicSearchContent = 2131364202;
        public static int musicSearchEmpty = 2131364203;

        // 标题区域
        public static int musicSearchHeader = 2131364204;

        // 搜索输入框
        public static int musicSearchInput = 2131364205;
        public static int musicSearchLists = 2131364206;

        // 加载状态
        public static int musicSearchLoading = 2131364207;
        public static int musicSearchPages = 2131364208;

        // 音乐搜索工具栏
        public static int musicSearchToolbar = 2131364209;
        public static int musicSourceDesc = 2131364210;
        public static int musicSourceList = 2131364211;
        public static int musicSourceName = 2131364212;
        public static int musicSourceStatus = 2131364213;
        public static int musicTagEntryCard = 2131364214;
        public static int musicTagEntryCover = 2131364215;
        public static int musicTagEntryTitle = 2131364216;

        // 标签首页标题
        public static int musicTagHeaderTitle = 2131364217;
        public static int musicTrackArtist = 2131364218;
        public static int musicTrackCover = 2131364219;
        public static int musicTrackMenu = 2131364220;
        public static int musicTrackTitle = 2131364221;

        // 自然歌曲 Card
        public static int natureCard = 2131364227;

        // 自然歌曲封面资源ID
        public static int natureCover = 2131364228;

        // 自然歌曲加载指示器资源ID
        public static int natureLoading = 2131364229;

        // 自然歌曲刷新按钮资源ID
        public static int natureRefresh = 2131364230;

        // 自然歌曲副标题资源ID
        public static int natureSongSubtitle = 2131364231;

        // 自然歌曲标题资源ID
        public static int natureSongTitle = 2131364232;
        public static int navAiCreate = 2131364233;
        public static int navAiHeader = 2131364234;
        public static int navAiHistory = 2131364235;
        public static int navAiTitle = 2131364236;

        // 用户头像视图
        public static int navAvatar = 2131364237;
        public static int navDownloadManagement = 2131364238;
        public static int navDrawer = 2131364239;
        public static int navProfile = 2131364240;
        public static int navProfileHint = 2131364241;
        public static int navToolCenter = 2131364242;

        // 用户名视图
        public static int navUsername = 2131364243;

        // 导航菜单项 ID
        public static int nav_item_0 = 2131364246;
        public static int nav_item_1 = 2131364247;
        public static int nav_item_2 = 2131364248;
        public static int pageImage = 2131364298;

        // 密码输入
        public static int passwordInput = 2131364304;

        // 密码输入布局
        public static int passwordInputLayout = 2131364305;

        // PIANO 卡片资源ID
        public static int pianoCard = 2131364312;

        // PIANO 封面资源ID
        public static int pianoCover = 2131364313;

        // PIANO 加载资源ID
        public static int pianoLoading = 2131364314;

        // PIANO 刷新资源ID
        public static int pianoRefresh = 2131364315;

        // PIANO 歌曲副标题资源ID
        public static int pianoSongSubtitle = 2131364316;

        // PIANO 歌曲标题资源ID
        public static int pianoSongTitle = 2131364317;

        // 播放器艺术家
        public static int playerArtist = 2131364319;

        // 播放器返回按钮
        public static int playerBackButton = 2131364320;
        public static int playerCenterDivider = 2131364321;

        // 播放器内容
        public static int playerContent = 2131364322;
        public static int playerControls = 2131364323;

        // 播放器封面图
        public static int playerCover = 2131364324;
        public static int playerCurrentTime = 2131364325;
        public static int playerDownload = 2131364326;
        public static int playerDuration = 2131364327;
        public static int playerHeaderRow = 2131364328;
        public static int playerHeaderTitle = 2131364329;

        // 播放器歌词卡片
        public static int playerLyricCard = 2131364330;
        public static int playerLyricClose = 2131364331;
        public static int playerLyricContent = 2131364332;
        public static int playerLyricList = 2131364333;
        public static int playerLyricOverlay = 2131364334;
        public static int playerLyricPreview = 2131364335;
        public static int playerLyricScroll = 2131364336;
        public static int playerLyricTitle = 2131364337;
        public static int playerModeButton = 2131364338;
        public static int playerMoreButton = 2131364339;
        public static int playerNext = 2131364340;
        public static int playerPlayPause = 2131364341;
        public static int playerPrev = 2131364342;
        public static int playerProgress = 2131364343;
        public static int playerProgressMeta = 2131364344;
        public static int playerQuality = 2131364345;

        // 播放器滚动容器
        public static int playerScroll = 2131364346;
        public static int playerTitle = 2131364347;
        public static int player_view = 2131364348;
        public static int postAdminBadge = 2131364351;

        // 作者头像视图
        public static int postAvatar = 2131364352;

        // 帖子内容资源
        public static int postContent = 2131364353;

        // 帖子内容 TextView
        public static int postContentView = 2131364354;

        // 帖子价格资源ID
        public static int postCost = 2131364355;

        // 帖子创建时间资源ID
        public static int postCreatedAt = 2131364356;

        // Post Image Count
        public static int postImageCount = 2131364357;
        public static int postMetaRow = 2131364359;

        // 帖子发布时间视图
        public static int postPublishedView = 2131364360;

        // 帖子状态资源ID
        public static int postStatus = 2131364361;

        // 帖子标题资源ID
        public static int postTitle = 2131364362;

        // 帖子标题视图
        public static int postTitleView = 2131364363;

        // 置顶标签资源ID
        public static int postTopBadge = 2131364364;

        // Post Author
        public static int postUsername = 2131364365;

        // 预览卡片
        public static int previewCard = 2131364367;

        // 预览图像
        public static int previewImage = 2131364368;

        // 预览指示器文本
        public static int previewIndicator = 2131364369;

        // 预览图像视图
        public static int previewPhotoView = 2131364370;
        public static int profileAdminBadge = 2131364372;

        // 个人资料徽章
        public static int profileBadges = 2131364373;

        // 个人资料封禁通知
        public static int profileBanNotice = 2131364374;

        // ProfileBannedBadge
        public static int profileBannedBadge = 2131364375;

        // 个人资料刷新布局
        public static int profileRefresh = 2131364376;

        // 个人资料区域
        public static int profileSection = 2131364377;

        // 个人资料工具栏
        public static int profileToolbar = 2131364378;

        // 个人资料返回按钮
        public static int profileToolbarBack = 2131364379;

        // 个人资料工具栏标题
        public static int profileToolbarTitle = 2131364380;

        // 进度条
        public static int progress = 2131364381;
        public static int progressBar = 2131364382;

        // 快速工具混合模式页面容器
        public static int quickToolsCombinedContainer = 2131364388;

        // 快速工具「更多」页面容器
        public static int quickToolsMoreContainer = 2131364389;

        // 雨卡资源ID
        public static int rainCard = 2131364395;

        // 雨封面资源ID
        public static int rainCover = 2131364396;

        // 雨加载指示器资源ID
        public static int rainLoading = 2131364397;

        // 雨刷新按钮资源ID
        public static int rainRefresh = 2131364398;

        // 雨歌曲副标题资源ID
        public static int rainSongSubtitle = 2131364399;

        // 雨歌曲标题资源ID
        public static int rainSongTitle = 2131364400;

        // 随机动漫图作者
        public static int randomAnimeAuthor = 2131364402;

        // 图片视图
        public static int randomAnimeImage = 2131364403;

        // 加载状态
        public static int randomAnimeLoading = 2131364404;

        // PID
        public static int randomAnimePid = 2131364405;

        // 刷新按钮
        public static int randomAnimeRefresh = 2131364406;

        // 保存按钮
        public static int randomAnimeSave = 2131364407;

        // 内容滚动视图
        public static int randomAnimeScroll = 2131364408;

        // 原图尺寸
        public static int randomAnimeSize = 2131364409;

        // 状态栏占位视图
        public static int randomAnimeStatusSpacer = 2131364410;

        // 标签容器
        public static int randomAnimeTags = 2131364411;

        // 图片标题
        public static int randomAnimeTitle = 2131364412;

        // 工具栏
        public static int randomAnimeToolbar = 2131364413;

        // 排名标签
        public static int rankView = 2131364414;
        public static int readerAppBar = 2131364416;
        public static int readerContent = 2131364417;
        public static int readerRecycler = 2131364418;
        public static int readerRefresh = 2131364419;
        public static int readerRetryButton = 2131364420;
        public static int readerScroll = 2131364421;
        public static int readerStateMessage = 2131364422;
        public static int readerStateProgress = 2131364423;
        public static int readerStateView = 2131364424;
        public static int readerStatusSpacer = 2131364425;
        public static int readerToolbar = 2131364426;
        public static int recordAmountView = 2131364427;
        public static int recordDescriptionView = 2131364428;
        public static int recordTimeView = 2131364429;
        public static int recordTypeView = 2131364430;
        public static int recordsList = 2131364431;
        public static int recordsRefresh = 2131364432;
        public static int recyclerView = 2131364434;
        public static int registerAvatarPreview = 2131364435;

        // 注册简介
        public static int registerBioInput = 2131364436;
        public static int registerConfirmInput = 2131364437;

        // 注册设备 ID
        public static int registerDeviceIdView = 2131364438;

        // 注册显示名称输入
        public static int registerDisplayNameInput = 2131364439;

        // 注册表单
        public static int registerForm = 2131364440;

        // 注册密码
        public static int registerPasswordInput = 2131364441;
        public static int registerUsernameInput = 2131364442;
        public static int remarkInput = 2131364443;

        // 备注输入布局
        public static int remarkInputLayout = 2131364444;
        public static int removeButton = 2131364445;
        public static int resourceRecyclerView = 2131364447;
        public static int resourceToolbar = 2131364448;
        public static int resource_posts = 2131364449;
        public static int resultIndex = 2131364450;
        public static int resultTitle = 2131364451;

        // 预览资源
        public static int revealPreview = 2131364454;

        // 右侧线性布局资源ID
        public static int rightlinear = 2131364466;
        public static int root = 2131364468;

        // 布局根节点资源ID
        public static int rootContainer = 2131364469;
        public static int s_search = 2131364479;
        public static int saveImageButton = 2131364481;

        // 通用滚动容器
        public static int scrollView = 2131364490;
        public static int search = 2131364495;
        public static int searchAppBar = 2131364496;
        public static int searchButton = 2131364497;

        // 搜索内容区
        public static int searchContent = 2131364498;

        // 搜索输入资源ID
        public static int searchInput = 2131364499;

        // 搜索布局资源ID
        public static int searchInputLayout = 2131364500;
        public static int searchInputRow = 2131364501;

        // 搜索结果列表
        public static int searchRecycler = 2131364502;

        // 搜索下拉刷新容器
        public static int searchRefresh = 2131364503;

        // 搜索状态操作按钮
        public static int searchStateAction = 2131364504;

        // 搜索状态文字
        public static int searchStateMessage = 2131364505;

        // 加载中指示器
        public static int searchStateProgress = 2131364506;

        // 搜索状态视图容器
        public static int searchStateView = 2131364507;
        public static int searchStatusSpacer = 2131364508;
        public static int searchTabs = 2131364509;

        // 搜索页顶部搜索栏
        public static int searchToolbar = 2131364510;
        public static int sectionTitle = 2131364521;

        // 选择复选框
        public static int selection_checkbox = 2131364524;

        // 发送按钮资源ID
        public static int sendButton = 2131364526;

        // 短剧行动按钮
        public static int shortDramaActionButton = 2131364530;

        // App Bar
        public static int shortDramaAppBar = 2131364531;

        // Toolbar back button
        public static int shortDramaBack = 2131364532;

        // Detail Content
        public static int shortDramaContent = 2131364533;

        // 短剧封面
        public static int shortDramaCover = 2131364534;

        // 短剧描述
        public static int shortDramaDescription = 2131364535;

        // Empty state
        public static int shortDramaEmptyView = 2131364536;

        // 短剧章节头部
        public static int shortDramaEpisodeHeader = 2131364537;

        // 章节列表
        public static int shortDramaEpisodeList = 2131364538;

        // Episode meta
        public static int shortDramaEpisodeMeta = 2131364539;

        // 短剧章节标题
        public static int shortDramaEpisodeTitle = 2131364540;

        // 短剧头部
        public static int shortDramaHeader = 2131364541;

        // 观看历史按钮
        public static int shortDramaHistoryButton = 2131364542;

        // 搜索输入框
        public static int shortDramaInput = 2131364543;

        // 短剧元信息
        public static int shortDramaMeta = 2131364544;

        // Progress bar
        public static int shortDramaProgress = 2131364545;

        // 结果列表
        public static int shortDramaResultList = 2131364546;

        // 搜索按钮
        public static int shortDramaSearchButton = 2131364547;

        // 短剧来源描述
        public static int shortDramaSourceDesc = 2131364548;

        // 来源列表
        public static int shortDramaSourceList = 2131364549;

        // 短剧来源状态
        public static int shortDramaSourceStatus = 2131364550;

        // 短剧来源标题
        public static int shortDramaSourceTitle = 2131364551;

        // 短剧副标题
        public static int shortDramaSubtitle = 2131364552;
        public static int shortDramaSummary = 2131364553;

        // Title text
        public static int shortDramaTitle = 2131364554;

        // Toolbar
        public static int shortDramaToolbar = 2131364555;

        // 余额
        public static int shortVideoBalance = 2131364556;

        // 浏览器下载按钮
        public static int shortVideoBrowserDownloadButton = 2131364557;

        // 操作按钮
        public static int shortVideoClearButton = 2131364558;

        // 解析费用展示
        public static int shortVideoCost = 2131364559;
        public static int shortVideoDownloadButton = 2131364560;
        public static int shortVideoIntro = 2131364561;
        public static int shortVideoParseButton = 2131364562;
        public static int shortVideoPlatforms = 2131364563;
        public static int shortVideoPlayButton = 2131364564;

        // 结果卡片
        public static int shortVideoResultCard = 2131364565;
        public static int shortVideoResultCover = 2131364566;
        public static int shortVideoResultTitle = 2131364567;
        public static int shortVideoResultType = 2131364568;
        public static int shortVideoUrlInput = 2131364569;
        public static int signInStreakView = 2131364574;
        public static int size = 2131364576;
        public static int stateAction = 2131364615;
        public static int stateMessage = 2131364616;
        public static int stateProgress = 2131364617;
        public static int stateView = 2131364618;
        public static int statetb = 2131364619;
        public static int statewu = 2131364620;
        public static int statewz = 2131364621;

        // 状态栏占位
        public static int statusBarSpacer = 2131364624;

        // STORY 卡片资源ID
        public static int storyCard = 2131364627;

        // STORY 封面资源ID
        public static int storyCover = 2131364628;

        // STORY 加载指示器资源ID
        public static int storyLoading = 2131364629;

        // STORY 刷新资源ID
        public static int storyRefresh = 2131364630;

        // STORY 歌曲副标题资源ID
        public static int storySongSubtitle = 2131364631;

        // STORY 歌曲标题资源ID
        public static int storySongTitle = 2131364632;

        // 提交按钮
        public static int submitButton = 2131364635;
        public static int swipeRefresh = 2131364639;
        public static int swipeRefreshLayout = 2131364640;

        // 登录标签资源ID
        public static int tabLogin = 2131364641;
        public static int tabRegister = 2131364643;
        public static int tabcardview = 2131364644;
        public static int tabrecyclerview = 2131364645;
        public static int tags_container = 2131364659;
        public static int tangsanAppBar = 2131364660;

        // 章节列表
        public static int tangsanChapterRecycler = 2131364661;

        // 章节刷新
        public static int tangsanChapterRefresh = 2131364662;

        // 章节重试
        public static int tangsanChapterRetryButton = 2131364663;

        // 章节空状态文案
        public static int tangsanChapterStateMessage = 2131364664;

        // 章节加载中
        public static int tangsanChapterStateProgress = 2131364665;

        // 章节错误/空状态提示区
        public static int tangsanChapterStateView = 2131364666;

        // Detail header
        public static int tangsanDetailAppBar = 2131364667;

        // Spacer
        public static int tangsanDetailStatusSpacer = 2131364668;

        // Toolbar
        public static int tangsanDetailToolbar = 2131364669;

        // Reader header
        public static int tangsanReaderAppBar = 2131364670;

        // 阅读内容
        public static int tangsanReaderContent = 2131364671;

        // 下拉刷新
        public static int tangsanReaderRefresh = 2131364672;

        // 重试按钮
        public static int tangsanReaderRetryButton = 2131364673;

        // Scroll container
        public static int tangsanReaderScroll = 2131364674;

        // 状态文字
        public static int tangsanReaderStateMessage = 2131364675;

        // Loading progress
        public static int tangsanReaderStateProgress = 2131364676;

        // 错误提示
        public static int tangsanReaderStateView = 2131364677;

        // 状态栏占位使用
        public static int tangsanReaderStatusSpacer = 2131364678;
        public static int tangsanReaderToolbar = 2131364679;

        // 书籍列表
        public static int tangsanRecycler = 2131364680;

        // 下拉刷新
        public static int tangsanRefresh = 2131364681;

        // 重试按钮
        public static int tangsanRetryButton = 2131364682;

        // 状态文字
        public static int tangsanStateMessage = 2131364683;

        // Loading progress
        public static int tangsanStateProgress = 2131364684;

        // Error state
        public static int tangsanStateView = 2131364685;

        // 状态栏占位
        public static int tangsanStatusSpacer = 2131364686;

        // 分类标签列表
        public static int tangsanTagTabs = 2131364687;

        // Toolbar
        public static int tangsanToolbar = 2131364688;

        // 任务描述
        public static int taskDescription = 2131364689;

        // 任务空视图
        public static int taskEmptyView = 2131364690;

        // 任务最后完成时间
        public static int taskLastCompleted = 2131364691;

        // 任务列表（LinearLayout）
        public static int taskListContainer = 2131364692;

        // 任务加载/错误提示
        public static int taskLoadingIndicator = 2131364693;

        // 需要登录提示
        public static int taskLoginHint = 2131364694;

        // 任务备注
        public static int taskNotes = 2131364695;

        // 任务完成进度
        public static int taskProgress = 2131364696;

        // 任务奖励
        public static int taskReward = 2131364697;

        // 任务分组标题（含计数）
        public static int taskSectionHeader = 2131364698;

        // 任务标题
        public static int taskTitle = 2131364699;

        // 工具栏标题
        public static int tb = 2131364700;

        // 文本视图资源ID
        public static int textView = 2131364708;
        public static int textView4 = 2131364709;
        public static int textView5 = 2131364710;

        // 缩略图视图
        public static int thumbnailView = 2131364723;

        // 时间资源ID
        public static int time = 2131364724;

        // 标题资源ID
        public static int title = 2131364726;

        // 标题输入资源ID
        public static int titleEditText = 2131364728;

        // 标题输入布局资源ID
        public static int titleInputLayout = 2131364729;

        // 标题视图资源ID
        public static int titleView = 2131364730;

        // 工具分类描述
        public static int toolCategoryDescription = 2131364734;

        // 工具分类图标
        public static int toolCategoryIcon = 2131364735;

        // 工具分类标题
        public static int toolCategoryTitle = 2131364736;
        public static int toolDesc = 2131364737;
        public static int toolIcon = 2131364738;
        public static int toolItemDescription = 2131364739;
        public static int toolItemIcon = 2131364740;
        public static int toolItemTitle = 2131364741;

        // 工具项容器
        public static int toolItemsContainer = 2131364742;
        public static int toolTitle = 2131364743;
        public static int toolbar = 2131364744;
        public static int toolsAppBar = 2131364745;
        public static int toolsBack = 2131364746;
        public static int toolsCategoryDescription = 2131364747;

        // 工具分类标签
        public static int toolsCategoryTabs = 2131364748;
        public static int toolsContent = 2131364749;
        public static int toolsContentContainer = 2131364750;
        public static int toolsEmptyView = 2131364751;
        public static int toolsItemsContainer = 2131364752;
        public static int toolsList = 2131364753;
        public static int toolsRefresh = 2131364754;
        public static int toolsRetryButton = 2131364755;
        public static int toolsRoot = 2131364756;
        public static int toolsSearchInput = 2131364757;
        public static int toolsToolbar = 2131364758;

        // 顶部应用栏
        public static int topAppBar = 2131364760;
        public static int totalEarnedView = 2131364763;
        public static int type = 2131364827;

        // 类型标签
        public static int typeTabs = 2131364828;
        public static int typeView = 2131364829;

        // 用户自定义来源项 ID
        public static int userSourceDelete = 2131364835;
        public static int userSourceName = 2131364836;
        public static int userSourceUrl = 2131364837;
        public static int usernameView = 2131364838;
        public static int videoContainer = 2131364841;
        public static int videoSectionLabel = 2131364842;
        public static int video_ad_warning = 2131364843;
        public static int video_ad_warning_close = 2131364844;
        public static int video_ad_warning_text = 2131364845;
        public static int video_episode_button = 2131364849;
        public static int video_fullscreen_root = 2131364850;

        // 视频加载指示器
        public static int video_loading = 2131364851;

        // 视频状态文字
        public static int video_status = 2131364852;

        // 显示模式切换按钮
        public static int viewToggleButton = 2131364853;

        // 头像墙分类操作容器
        public static int wallpaperActions = 2131364865;

        // 头像墙分类返回按钮
        public static int wallpaperBack = 2131364866;

        // 壁纸引擎介绍
        public static int wallpaperEngineIntro = 2131364867;

        // 壁纸排序分组
        public static int wallpaperOrderGroup = 2131364868;

        // 壁纸分类标题
        public static int wallpaperTitle = 2131364869;
        public static int wallpaper_collection_container = 2131364870;
        public static int wallpaper_engine = 2131364871;
        public static int xiangshuAppBar = 2131364884;
        public static int xiangshuRecycler = 2131364885;

        // 湘书刷新
        public static int xiangshuRefresh = 2131364886;

        // 湘书重试按钮
        public static int xiangshuRetryButton = 2131364887;

        // 湘书状态文字
        public static int xiangshuStateMessage = 2131364888;

        // 湘书加载状态进度条
        public static int xiangshuStateProgress = 2131364889;

        // 湘书状态视图容器
        public static int xiangshuStateView = 2131364890;

        // 湘书工具栏占位
        public static int xiangshuStatusSpacer = 2131364891;

        // 分类标签列表
        public static int xiangshuTagTabs = 2131364892;
        public static int xiangshuToolbar = 2131364893;
        public static int yywdAdButton = 2131364894;
        public static int yywdAdCard = 2131364895;
        public static int yywdAdLoadingIndicator = 2131364896;
        public static int yywdAdStatus = 2131364897;
        public static int yywdAdSubtitle = 2131364898;
        public static int yywdAdTitle = 2131364899;
        public static int zoomContainer = 2131364901;

        /**
         * 构造函数（私有）
         * <p>
         * 防止类被实例化，因为 ID 定义都是静态字段。
         */
        private id() {
        }
    }

    /**
     * 布局资源 ID 内部类
     * <p>
     * 定义应用程序中所有布局资源的 ID。
     * 包括 Activity 布局、Fragment 布局、自定义视图布局等。
     */
    public static final class layout {
        // 关于作者 Activity 布局资源ID
        public static int activity_about_author = 2131558428;

        // 账号 Activity 布局资源ID
        public static int activity_account = 2131558429;

        // 应用收集 Activity 布局资源ID
        public static int activity_app_collection = 2131558430;

        // 头像墙 Activity 布局资源ID
        public static int activity_avatar_wallpaper = 2131558431;

        // 头像墙搜索 Activity 布局资源ID
        public static int activity_avatar_wallpaper_search = 2131558432;
        public static int activity_browser = 2131558433;

        // 金币指南 Activity 布局资源ID
        public static int activity_coin_guide = 2131558434;

        // 金币记录 Activity 布局资源ID
        public static int activity_coin_records = 2131558435;

        // 漫画浏览 Activity 布局资源ID
        public static int activity_comic_browser = 2131558436;

        // 漫画详情 Activity 布局资源ID
        public static int activity_comic_detail = 2131558437;

        // 漫画阅读器 Activity 布局资源ID
        public static int activity_comic_reader = 2131558438;

        // 会展搜索 Activity 布局
        public static int activity_convention_search = 2131558439;

        // 下载管理 Activity 布局资源ID
        public static int activity_download_management = 2131558440;

        // 反馈 Activity 布局资源ID
        public static int activity_feedback = 2131558441;

        // 片段宿主 Activity 布局资源ID
        public static int activity_fragment_host = 2131558442;

        // 帮助 Activity 布局资源ID
        public static int activity_help = 2131558443;

        // 帮助 Activity 布局资源ID（新版本）
        public static int activity_help_new = 2131558444;

        // 隐藏内容 Activity 布局资源ID
        public static int activity_hidden_image = 2131558445;

        // 图片预览 Activity 布局资源ID
        public static int activity_image_preview = 2131558446;

        // 图片解析 Activity
        public static int activity_image_set_parser = 2131558447;

        // 图片模板生成器 Activity 布局资源ID
        public static int activity_image_template_generator = 2131558448;

        // 快看漫画 Activity 布局资源ID
        public static int activity_kuaikan_manga_search = 2131558449;
        public static int activity_landing_84841 = 2131558450;

        // 排行榜 Activity 布局资源ID
        public static int activity_leaderboard = 2131558451;

        // 告白信 Activity 布局资源ID
        public static int activity_love_letter = 2131558452;

        // 主活动布局资源ID
        public static int activity_main = 2131558453;

        // 漫画 Dao Activity 布局资源ID
        public static int activity_manhua_dao = 2131558454;

        // 漫画 Dao 详情 Activity 布局资源ID
        public static int activity_manhua_dao_detail = 2131558455;

        // 漫画阅读器 Activity 布局资源ID
        public static int activity_manhua_dao_reader = 2131558456;

        // 影视搜索 Activity 布局资源ID
        public static int activity_media_search = 2131558457;

        // 媒体视频来源管理 Activity 布局资源ID
        public static int activity_media_source_manager = 2131558458;

        // 影视视频详情 Activity 布局资源ID
        public static int activity_media_video_detail = 2131558459;

        // 音乐播放 Activity 布局资源ID
        public static int activity_music_player = 2131558460;

        // 音乐搜索 Activity 布局资源ID（工具）
        public static int activity_music_search = 2131558461;

        // NovaMyFavorites
        public static int activity_nova_favorites = 2131558463;

        // Nova Topic Detail Activity 布局资源ID
        public static int activity_nova_topic = 2131558464;

        // TOOL 随机动漫图 Activity 布局资源ID
        public static int activity_random_anime_image = 2131558465;

        // 资源帖创建 Activity 布局资源ID
        public static int activity_resource_post_create = 2131558466;

        // 资源帖详情 Activity 布局资源ID
        public static int activity_resource_post_detail = 2131558467;

        // 短剧搜索 Activity 布局资源ID
        public static int activity_short_drama_search = 2131558468;

        // 短视频解析 Activity 布局资源ID
        public static int activity_short_video_parser = 2131558469;

        // 唐三小说 Activity 布局资源ID
        public static int activity_tangsan_novel = 2131558470;

        // 唐三小说 Detail Activity 布局资源ID
        public static int activity_tangsan_novel_detail = 2131558471;

        // 唐三小说 Reader Activity 布局资源ID
        public static int activity_tangsan_novel_reader = 2131558472;

        // 工具中心 Activity 布局资源ID
        public static int activity_tools_center = 2131558473;

        // 现代工具中心 Activity 布局资源ID
        public static int activity_tools_modern = 2131558474;

        // 视频播放器 Activity 布局
        public static int activity_video_player = 2131558475;

        // 壁纸集合 Activity 布局资源ID
        public static int activity_wallpaper_collection = 2131558476;

        // 壁纸创作 Activity 布局资源ID
        public static int activity_wallpaper_creator = 2131558477;

        // 壁纸引擎 Activity 布局资源ID
        public static int activity_wallpaper_engine = 2131558478;

        // 湘书小说 Activity 布局
        public static int activity_xiangshu_novel = 2131558479;

        // 湘书小说详情布局
        public static int activity_xiangshu_novel_detail = 2131558480;

        // 湘书小说阅读器 Activity 布局
        public static int activity_xiangshu_novel_reader = 2131558481;

        // Ybug Activity 布局资源ID
        public static int activity_ybug = 2131558482;

        // 添加图片片段布局资源ID
        public static int add_images = 2131558483;

        // 添加视频片段布局资源ID
        public static int add_video = 2131558484;

        // 自定义底部导航布局资源ID
        public static int custom_bottom_nav = 2131558485;

        // Dialog Comic History
        public static int dialog_comic_history = 2131558502;

        // 编辑资料对话框布局资源ID
        public static int dialog_edit_profile = 2131558503;

        // 反馈历史 Dialog 布局资源ID
        public static int dialog_feedback_history = 2131558504;

        // Kuaikan Manga Detail
        public static int dialog_kuaikan_manga_detail = 2131558505;

        // KuaikanManga
        public static int dialog_kuaikan_manga_favorites = 2131558506;
        public static int dialog_kuaikan_manga_history = 2131558507;

        // Manhua Dao
        public static int dialog_manhua_dao_favorites = 2131558508;
        public static int dialog_manhua_dao_history = 2131558509;

        // 添加媒体视频来源对话框布局资源ID
        public static int dialog_media_source_add = 2131558510;

        // 唐三小说收藏对话框布局
        public static int dialog_tangsan_novel_favorites = 2131558511;

        // Tangsan Novel History
        public static int dialog_tangsan_novel_history = 2131558512;

        // 观看历史 Dialog 布局资源ID
        public static int dialog_watch_history = 2131558513;
        public static int dialog_xiangshu_novel_favorites = 2131558514;
        public static int dialog_xiangshu_novel_history = 2131558515;

        // 播放器控制器布局
        public static int exo_media_detail_controller = 2131558518;

        // 下载管理 Fragment 布局资源ID
        public static int fragment_download_management = 2131558527;

        // 首页布局资源ID
        public static int fragment_home = 2131558528;

        // 个人资料 Fragment 布局资源ID
        public static int fragment_profile = 2131558529;

        // 资源列表 Fragment 布局资源ID
        public static int fragment_resource_posts = 2131558530;

        // 工具箱 Fragment 布局资源ID
        public static int fragment_tools = 2131558531;

        // 头像墙组合页
        public static int fragment_wallpaper_collection = 2131558532;

        // 壁纸引擎 Fragment 布局资源ID
        public static int fragment_wallpaper_engine = 2131558533;

        // 作者帖子项布局
        public static int item_author_post = 2131558536;

        // 条目头像墙分类项资源ID
        public static int item_avatar_wallpaper_category = 2131558537;

        // 条目图片资源ID
        public static int item_avatar_wallpaper_image = 2131558538;

        // 首页横幅条目布局资源ID
        public static int item_banner = 2131558539;

        // 项分类布局资源ID
        public static int item_category = 2131558540;
        public static int item_coin_record = 2131558541;
        public static int item_coin_task = 2131558542;

        // 漫画卡片项布局
        public static int item_comic_card = 2131558543;

        // 漫画章节项布局
        public static int item_comic_chapter = 2131558544;

        // 漫画详情头部布局
        public static int item_comic_detail_header = 2131558545;

        // 漫画历史项布局
        public static int item_comic_history = 2131558546;

        // 漫画页项布局
        public static int item_comic_page = 2131558547;

        // 会展条目 Card
        public static int item_convention = 2131558548;

        // 反馈历史项布局资源ID
        public static int item_feedback_history = 2131558558;

        // Help
        public static int item_help_favorite = 2131558559;

        // 首页帮助卡片项布局
        public static int item_home_help = 2131558560;

        // 项图片预览布局资源ID
        public static int item_image_preview = 2131558561;
        public static int item_image_set_image = 2131558562;

        // 快看漫画收藏项布局资源ID
        public static int item_kuaikan_manga_favorite = 2131558563;

        // 快看漫画历史 Item 布局资源ID
        public static int item_kuaikan_manga_history = 2131558564;
        public static int item_kuaikan_manga_result = 2131558565;

        // 排行榜列表项布局资源ID
        public static int item_leaderboard = 2131558566;
        public static int item_manhua_dao_comic = 2131558567;

        // 漫画 Dao 详情页头部布局资源ID
        public static int item_manhua_dao_detail_header = 2131558568;

        // 漫画 Dao 收藏卡片布局资源ID
        public static int item_manhua_dao_favorite = 2131558569;

        // 条目媒体视频来源项布局资源ID
        public static int item_media_source = 2131558570;

        // 条目媒体视频用户来源项布局资源ID
        public static int item_media_user_source = 2131558571;

        // 影视推荐项布局
        public static int item_media_video = 2131558572;

        // 音乐排行榜入口布局资源ID
        public static int item_music_bang_entry = 2131558573;

        // 音乐排行榜页头布局资源ID
        public static int item_music_bang_header = 2131558574;

        // 音乐下载条目布局资源ID
        public static int item_music_download_entry = 2131558575;

        // 侧拉文件夹项布局资源ID
        public static int item_music_folder_drawer = 2131558576;

        // 播放器歌词行布局资源ID
        public static int item_music_lyric_line = 2131558577;
        public static int item_music_playlist = 2131558578;

        // 侧栏歌单条目布局资源ID
        public static int item_music_playlist_drawer = 2131558579;

        // 歌单曲目条目布局资源ID
        public static int item_music_playlist_track = 2131558580;

        // 音乐来源项布局资源ID
        public static int item_music_source = 2131558581;

        // 音乐歌单标签入口布局资源ID
        public static int item_music_tag_entry = 2131558582;

        // 音乐歌单首页标题布局资源ID
        public static int item_music_tag_header = 2131558583;

        // 音乐列表项布局资源ID
        public static int item_music_track = 2131558584;

        // Resource Post
        public static int item_resource_post = 2131558585;

        // 选中图片项布局资源ID
        public static int item_selected_image = 2131558586;

        // 短剧章节项布局
        public static int item_short_drama_episode = 2131558587;

        // 短剧结果 Item
        public static int item_short_drama_result = 2131558588;

        // 短剧来源项布局
        public static int item_short_drama_source = 2131558589;

        // TOOL 唐三书条目布局资源ID
        public static int item_tangsan_book = 2131558590;

        // TOOL 唐三章节项布局资源ID
        public static int item_tangsan_chapter = 2131558591;

        // 唐三小说收藏条目
        public static int item_tangsan_novel_favorite = 2131558592;

        // 唐三小说历史条目
        public static int item_tangsan_novel_history = 2131558593;

        // 工具入口项布局
        public static int item_tool_entry = 2131558594;

        // 工具卡片布局
        public static int item_tools_card = 2131558595;

        // 工具分类区块布局
        public static int item_tools_section = 2131558596;

        // 视频选集项布局资源ID
        public static int item_video_episode = 2131558597;

        // 壁纸项布局
        public static int item_wallpaper_entry = 2131558598;

        // 观看历史项
        public static int item_watch_history = 2131558599;

        // 湘书书籍条目布局资源ID
        public static int item_xiangshu_book = 2131558600;

        // 湘书章节条目布局
        public static int item_xiangshu_chapter = 2131558601;

        // 湘书收藏条目
        public static int item_xiangshu_novel_favorite = 2131558602;

        // 湘书历史条目
        public static int item_xiangshu_novel_history = 2131558603;

        // 音乐播放条布局资源ID
        public static int layout_music_player_bar = 2131558941;

        // 短剧章节面板布局
        public static int layout_short_drama_episode_sheet = 2131558942;

        // 工具分类区块布局
        public static int layout_tool_category_section = 2131558943;

        // 工具项布局
        public static int layout_tool_item = 2131558944;

        // 下载管理布局资源ID
        public static int recyclerview_download = 2131559071;

        // 帮助布局资源ID
        public static int recyclerview_help = 2131559072;

        // Nova Topic Detail 列表布局资源ID
        public static int recyclerview_nova_topic = 2131559073;

        // 分类下载列表布局资源ID
        public static int recyclerview_tab = 2131559074;

        // 头像墙布局资源ID
        public static int recyclerview_wallpaper = 2131559075;

        // 头像墙布局资源ID
        public static int recyclerview_wallpaper2 = 2131559076;

        // 壁纸引擎检索列表布局资源ID
        public static int recyclerview_wallpaper_engine_detailed = 2131559077;

        // 全屏播放器控制布局
        public static int view_fullscreen_player_controller = 2131559091;

        /**
         * 构造函数（私有）
         * <p>
         * 防止类被实例化，因为布局定义都是静态字段。
         */
        private layout() {
        }
    }

    /**
     * 菜单资源 ID 内部类
     * <p>
     * 定义应用程序中所有菜单资源的 ID。
     * 包括应用栏菜单、上下文菜单等菜单定义。
     */
    public static final class menu {
        // 下载管理顶部菜单
        public static int download_management_top = 2131689472;

        // 反馈列表顶部菜单资源ID
        public static int feedback_top = 2131689473;
        public static int help_new_top = 2131689474;
        public static int help_top = 2131689475;

        // 主导航布局菜单资源ID
        public static int main_navigation = 2131689476;
        public static int menu_avatar_wallpaper = 2131689477;
        public static int menu_comic_browser = 2131689478;
        public static int menu_kuaikan_manga_search = 2131689479;
        public static int menu_manhua_dao = 2131689480;
        public static int menu_manhua_dao_detail = 2131689481;
        public static int menu_media_search = 2131689482;
        public static int menu_music_search = 2131689483;
        public static int menu_single_refresh = 2131689484;
        public static int menu_tangsan_novel = 2131689485;
        public static int menu_tangsan_novel_detail = 2131689486;
        public static int menu_wallpaper_creator = 2131689487;
        public static int menu_xiangshu_novel = 2131689488;
        public static int menu_xiangshu_novel_detail = 2131689489;
        public static int music_search_drawer = 2131689490;

        // 资源帖详情顶部菜单
        public static int resource_post_detail_menu = 2131689491;
        public static int resource_posts_menu = 2131689492;
        public static int wallpaper_collection_top = 2131689493;
        public static int wallpaper_engine_detailed_top = 2131689494;
        public static int wallpaper_engine_top = 2131689495;
        public static int widget_set_top = 2131689496;

        /**
         * 构造函数（私有）
         * <p>
         * 防止类被实例化，因为菜单定义都是静态字段。
         */
        private menu() {
        }
    }

    /**
     * 启动图标资源 ID 内部类
     * <p>
     * 定义应用启动图标的资源 ID。
     */
    public static final class mipmap {
        // 应用启动图标
        public static int ic_launcher = 2131755008;
        // 启动图标前景
        public static int ic_launcher_foreground = 2131755009;
        // 圆形启动图标
        public static int ic_launcher_round = 2131755010;

        /**
         * 构造函数（私有）
         * <p>
         * 防止类被实例化，因为图标定义都是静态字段。
         */
        private mipmap() {
        }
    }

    /**
     * 字符串资源 ID 内部类
     * <p>
     * 定义应用程序中所有字符串资源的 ID。
     * 包括应用名称、标题、消息文本等字符串定义。
     */
    public static final class string {
        // 作者详情空状态资源ID
        public static int about_author_empty_state = 2131951645;

        // 关于作者帖子列表标题资源ID
        public static int about_author_posts_header = 2131951646;
        public static int about_author_published_at = 2131951647;

        // 关于作者页面标题资源ID
        public static int about_author_title = 2131951648;

        // 动作取消资源ID
        public static int account_action_cancel = 2131951649;

        // 动作确认资源ID
        public static int account_action_confirm = 2131951650;

        // 动作直接登录资源ID
        public static int account_action_direct_login = 2131951651;

        // 动作重置密码资源ID
        public static int account_action_reset_password = 2131951652;

        // 动作重试资源ID
        public static int account_action_try_again = 2131951653;

        // 提示文本资源ID（账户页面）
        public static int account_device_hint = 2131951654;

        // 格式资源ID（带占位符参数）
        public static int account_device_id_format = 2131951655;

        // 占位符资源ID
        public static int account_device_id_placeholder = 2131951656;

        // 对话框重置提示资源ID
        public static int account_dialog_reset_hint = 2131951657;

        // 对话框重置标题资源ID
        public static int account_dialog_reset_title = 2131951658;

        // 忘记密码资源ID
        public static int account_forgot_password = 2131951659;

        // 账户欢迎副标题资源ID
        public static int account_greeting_subtitle = 2131951660;

        // 账户欢迎标题资源ID
        public static int account_greeting_title = 2131951661;

        // 简介提示资源ID
        public static int account_hint_bio = 2131951662;

        // 确认密码提示资源ID
        public static int account_hint_confirm_password = 2131951663;

        // 显示名称提示资源ID
        public static int account_hint_display_name = 2131951664;

        // 提示密码资源ID
        public static int account_hint_password = 2131951665;

        // 用户名提示资源ID
        public static int account_hint_username = 2131951666;

        // 登录按钮资源ID
        public static int account_login_button = 2131951667;
        public static int account_login_title = 2131951668;

        // 凭据错误消息资源ID
        public static int account_msg_credentials_error = 2131951669;

        // 消息设备已注册内容资源ID
        public static int account_msg_device_registered_content = 2131951670;

        // 消息设备已注册标题资源ID
        public static int account_msg_device_registered_title = 2131951671;

        // 输入用户名消息资源ID
        public static int account_msg_enter_username = 2131951672;

        // 消息获取账户错误资源ID
        public static int account_msg_fetch_account_error = 2131951673;

        // 消息获取账户失败资源ID
        public static int account_msg_fetch_account_failed = 2131951674;

        // 消息获取账户提示资源ID
        public static int account_msg_fetching_account = 2131951675;

        // 填写登录消息资源ID
        public static int account_msg_fill_login = 2131951676;
        public static int account_msg_fill_register = 2131951677;

        // 登录中消息资源ID
        public static int account_msg_logging_in = 2131951678;

        // 消息登录失败资源ID
        public static int account_msg_login_failed = 2131951679;

        // 登录成功消息资源ID
        public static int account_msg_login_success = 2131951680;

        // 消息登录成功奖励资源ID
        public static int account_msg_login_success_reward = 2131951681;

        // 消息密码长度资源ID
        public static int account_msg_password_length = 2131951682;

        // 消息密码不匹配资源ID
        public static int account_msg_password_mismatch = 2131951683;

        // 注册失败消息资源ID
        public static int account_msg_register_failed = 2131951684;

        // 注册成功消息资源ID
        public static int account_msg_register_success = 2131951685;

        // 注册中消息资源ID
        public static int account_msg_registering = 2131951686;

        // 消息重置失败资源ID
        public static int account_msg_reset_failed = 2131951687;

        // 消息重置成功资源ID
        public static int account_msg_reset_success = 2131951688;

        // 消息重置中资源ID
        public static int account_msg_resetting = 2131951689;

        // 消息用户名存在资源ID
        public static int account_msg_username_taken = 2131951690;

        // 注册按钮资源ID
        public static int account_register_button = 2131951691;
        public static int account_register_title = 2131951692;

        // 标签登录资源ID
        public static int account_tab_login = 2131951693;

        // 标签注册资源ID
        public static int account_tab_register = 2131951694;

        // 工具栏标题资源ID（账户）
        public static int account_toolbar_title = 2131951695;
        public static int ad_coin_claim = 2131951697;
        public static int ad_coin_claim_failed = 2131951698;
        public static int ad_coin_claim_success = 2131951699;
        public static int ad_coin_claiming = 2131951700;
        public static int ad_coin_continue_watch = 2131951701;
        public static int ad_coin_fetch_failed = 2131951702;
        public static int ad_coin_hint = 2131951703;
        public static int ad_coin_no_quota = 2131951704;
        public static int ad_coin_not_watched = 2131951705;
        public static int ad_coin_not_watched_message = 2131951706;
        public static int ad_coin_not_watched_title = 2131951707;
        public static int ad_coin_open_failed = 2131951708;
        public static int ad_coin_pending_status = 2131951709;
        public static int ad_coin_pending_status_clicked = 2131951710;
        public static int ad_coin_quota_default = 2131951711;
        public static int ad_coin_quota_format = 2131951712;
        public static int ad_coin_reward_click = 2131951713;
        public static int ad_coin_reward_watch = 2131951714;
        public static int ad_coin_skip = 2131951715;
        public static int ad_coin_status_checking = 2131951716;
        public static int ad_coin_title = 2131951717;
        public static int ad_coin_watch = 2131951718;
        public static int ai_conversation_default_title = 2131951724;
        public static int ai_conversation_empty = 2131951725;
        public static int ai_conversation_rename_dialog_title = 2131951726;
        public static int ai_copy = 2131951727;
        public static int ai_copy_success = 2131951728;
        public static int ai_memory_disabled_hint = 2131951729;
        public static int ai_memory_enabled_hint = 2131951730;
        public static int ai_memory_id_label = 2131951731;
        public static int ai_message_required = 2131951732;
        public static int ai_model_empty = 2131951733;
        public static int ai_model_picker_title = 2131951734;
        public static int ai_model_required = 2131951735;
        public static int ai_model_selected_toast = 2131951736;
        public static int ai_model_unselected = 2131951737;
        public static int ai_new_conversation_dialog_title = 2131951738;
        public static int ai_new_conversation_name = 2131951739;
        public static int ai_new_conversation_prompt_hint = 2131951740;
        public static int ai_prompt_dialog_hint = 2131951741;
        public static int ai_prompt_dialog_title = 2131951742;
        public static int ai_prompt_disabled = 2131951743;
        public static int ai_prompt_not_supported = 2131951744;
        public static int ai_prompt_placeholder = 2131951745;
        public static int ai_prompt_set = 2131951746;
        public static int ai_regenerate = 2131951747;
        public static int ai_regenerate_no_question = 2131951748;
        public static int ai_tag_memory = 2131951749;
        public static int ai_tag_no_memory = 2131951750;
        public static int ai_tag_prompt = 2131951751;
        public static int ai_thinking = 2131951752;
        public static int ai_waiting_response = 2131951753;

        // 应用名称资源ID
        public static int app_name = 2131951758;

        // 应用栏滚动视图行为资源ID
        public static int appbar_scrolling_view_behavior = 2131951759;

        // Avatar 上传
        public static int avatar_upload_failed = 2131951762;
        public static int avatar_upload_invalid_file = 2131951763;
        public static int avatar_upload_invalid_response = 2131951764;
        public static int avatar_upload_missing_url = 2131951765;
        public static int avatar_upload_network_error = 2131951766;
        public static int avatar_upload_progress = 2131951767;
        public static int avatar_upload_read_error = 2131951768;
        public static int avatar_upload_too_large = 2131951769;

        // 头像墙空状态提示
        public static int avatar_wallpaper_empty = 2131951770;

        // 头像墙加载错误提示
        public static int avatar_wallpaper_error = 2131951771;

        // 头像墙筛选热门
        public static int avatar_wallpaper_filter_hot = 2131951772;

        // 头像墙筛选最新
        public static int avatar_wallpaper_filter_latest = 2131951773;

        // 头像墙默认提示文案
        public static int avatar_wallpaper_hint = 2131951774;

        // 头像墙加载中提示
        public static int avatar_wallpaper_loading = 2131951775;

        // 头像墙菜单搜索
        public static int avatar_wallpaper_menu_search = 2131951776;

        // 头像墙重试按钮
        public static int avatar_wallpaper_retry = 2131951777;

        // 头像墙搜索图片预览按钮
        public static int avatar_wallpaper_search_action_preview_image = 2131951779;

        // 头像墙搜索下载视频
        public static int avatar_wallpaper_search_action_download_video = 2131951778;

        // 头像墙搜索视频预览按钮
        public static int avatar_wallpaper_search_action_preview_video = 2131951780;

        // 头像墙搜索按钮
        public static int avatar_wallpaper_search_button = 2131951781;

        // 头像墙搜索下载描述
        public static int avatar_wallpaper_search_download_video_desc = 2131951782;

        // 头像墙搜索空状态
        public static int avatar_wallpaper_search_empty = 2131951783;

        // 头像墙搜索错误
        public static int avatar_wallpaper_search_error = 2131951784;

        // 头像墙搜索输入提示
        public static int avatar_wallpaper_search_input_hint = 2131951785;

        // 头像墙搜索加载中
        public static int avatar_wallpaper_search_loading = 2131951786;

        // 头像墙搜索重试
        public static int avatar_wallpaper_search_retry = 2131951787;

        // 头像墙搜索标签
        public static int avatar_wallpaper_search_tab_picasso = 2131951789;

        // 头像墙搜索标签
        public static int avatar_wallpaper_search_tab_duba = 2131951788;

        // 头像墙搜索标题
        public static int avatar_wallpaper_search_title = 2131951790;

        // 头像墙搜索视频角标
        public static int avatar_wallpaper_search_video_badge = 2131951791;

        // 头像墙搜索视频下载失败
        public static int avatar_wallpaper_search_video_download_failed = 2131951792;

        // 头像墙搜索视频下载提示
        public static int avatar_wallpaper_search_video_download_started = 2131951793;

        // 头像墙搜索视频标题
        public static int avatar_wallpaper_search_video_title = 2131951794;

        // 头像墙搜索视频暂不可用
        public static int avatar_wallpaper_search_video_unavailable = 2131951795;

        // 头像墙头像标签
        public static int avatar_wallpaper_tab_avatar = 2131951796;

        // 头像墙壁纸标签
        public static int avatar_wallpaper_tab_wallpaper = 2131951797;

        // 头像墙标题文案
        public static int avatar_wallpaper_title = 2131951798;

        // 浏览器下载资源ID
        public static int browser_download_external = 2131951806;
        public static int browser_download_failed = 2131951807;
        public static int browser_download_start = 2131951808;

        // 取消按钮资源 ID
        public static int cancel = 2131951822;
        public static int coin_purchase_action = 2131951828;
        public static int coin_purchase_create_failed = 2131951829;
        public static int coin_purchase_creating = 2131951830;
        public static int coin_purchase_disabled = 2131951831;
        public static int coin_purchase_load_failed = 2131951832;
        public static int coin_purchase_loading = 2131951833;
        public static int coin_purchase_no_packages = 2131951834;
        public static int coin_purchase_open_failed = 2131951835;
        public static int coin_purchase_package_format = 2131951836;
        public static int coin_purchase_pick_package = 2131951837;
        public static int coin_purchase_pick_pay_type = 2131951838;
        public static int coin_purchase_status_hint = 2131951839;
        public static int coin_purchase_subtitle = 2131951840;
        public static int coin_purchase_title = 2131951841;

        // 金币记录空状态
        public static int coin_records_empty = 2131951842;

        // 金币记录标题
        public static int coin_records_title = 2131951843;

        // 金币任务剩余尝试次数
        public static int coin_task_attempts_remaining = 2131951844;

        // 金币任务无限次数
        public static int coin_task_attempts_unlimited = 2131951845;

        // 金币任务进度
        public static int coin_task_completed_count = 2131951846;

        // 金币任务图片区标题
        public static int coin_task_image_section_title = 2131951847;

        // 任务完成上次消息
        public static int coin_task_last_completed = 2131951848;
        public static int coin_task_limit_reached = 2131951849;
        public static int coin_task_list_header = 2131951850;
        public static int coin_task_load_failed = 2131951851;
        public static int coin_task_loading = 2131951852;
        public static int coin_task_login_required = 2131951853;
        public static int coin_task_no_tasks = 2131951854;
        public static int coin_task_password_hint = 2131951855;
        public static int coin_task_password_required = 2131951856;
        public static int coin_task_remark_hint = 2131951857;

        // 任务奖励格式
        public static int coin_task_reward_format = 2131951858;
        public static int coin_task_submit = 2131951859;
        public static int coin_task_submit_failed = 2131951860;
        public static int coin_task_submitting = 2131951861;

        // 视频任务标签
        public static int coin_task_video_label = 2131951862;
        public static int coin_task_video_parse_failed = 2131951863;
        public static int coin_task_video_parsing = 2131951864;
        public static int coin_task_video_section_title = 2131951865;
        public static int coin_usage_blocked_banned = 2131951866;
        public static int collection_count_format = 2131951867;
        public static int comic_action_retry = 2131951868;
        public static int comic_browser_title = 2131951869;
        public static int comic_detail_title = 2131951870;
        public static int comic_empty_chapters = 2131951871;
        public static int comic_empty_recommend = 2131951872;
        public static int comic_empty_search = 2131951873;
        public static int comic_error_generic = 2131951874;
        public static int comic_history_action = 2131951875;
        public static int comic_history_clear = 2131951876;
        public static int comic_history_empty = 2131951877;
        public static int comic_history_title = 2131951878;
        public static int comic_images_empty = 2131951879;
        public static int comic_loading_message = 2131951880;
        public static int comic_no_intro = 2131951881;
        public static int comic_reader_title = 2131951882;
        public static int comic_search_button = 2131951883;
        public static int comic_search_hint = 2131951884;
        public static int comic_unknown_chapter = 2131951885;
        public static int comic_unknown_title = 2131951886;
        public static int convention_search_action = 2131951890;
        public static int convention_search_address_prefix = 2131951891;
        public static int convention_search_empty = 2131951892;
        public static int convention_search_empty_url = 2131951893;
        public static int convention_search_failed = 2131951894;
        public static int convention_search_hint = 2131951895;
        public static int convention_search_unknown_time = 2131951896;

        // DialogAnnouncement
        public static int dialog_announcement_title_default = 2131951908;

        // Dialog 按钮资源 ID
        public static int dialog_button_known = 2131951909;
        public static int dialog_button_later = 2131951910;

        // 更新
        public static int dialog_update_confirm = 2131951911;
        public static int dialog_update_direct_download = 2131951912;

        // 更新
        public static int dialog_update_message_force = 2131951913;

        // 更新模块
        public static int dialog_update_message_optional = 2131951914;

        // 对话框更新标题
        public static int dialog_update_title = 2131951915;

        // 下载管理
        public static int download_management_title = 2131951917;

        // 第一个片段标签
        public static int first_fragment_label = 2131951986;
        public static int generator_field_cp_name = 2131951994;
        public static int generator_field_handwrite_text = 2131951995;
        public static int generator_field_handwrite_text_two = 2131951996;

        // 通用图片生成工具
        public static int generator_field_message = 2131951997;
        public static int generator_field_name1 = 2131951998;
        public static int generator_field_name2 = 2131951999;
        public static int generator_field_name_three = 2131952000;
        public static int generator_field_qq = 2131952001;
        public static int generator_field_sign_text = 2131952002;
        public static int generator_field_text_multiline = 2131952003;
        public static int generator_hint_multiline = 2131952004;
        public static int generator_hint_two_chars = 2131952005;

        // 隐藏内容页
        public static int hidden_image_activity_title = 2131952024;
        public static int hidden_image_charge_confirm = 2131952025;
        public static int hidden_image_charge_failed = 2131952026;
        public static int hidden_image_charge_processing = 2131952027;
        public static int hidden_image_generate = 2131952028;
        public static int hidden_image_generate_failed = 2131952029;
        public static int hidden_image_generating = 2131952030;
        public static int hidden_image_missing_images = 2131952031;
        public static int hidden_image_permission_denied = 2131952032;
        public static int hidden_image_pick_cover = 2131952033;
        public static int hidden_image_pick_reveal = 2131952034;
        public static int hidden_image_save_success = 2131952035;
        public static int home_banner_open_failed = 2131952037;
        public static int home_help_action = 2131952038;
        public static int home_help_delay_format = 2131952039;
        public static int home_help_empty = 2131952040;
        public static int home_help_subtitle = 2131952041;
        public static int home_help_title = 2131952042;

        // 首页标题
        public static int home_title = 2131952043;
        public static int image_compress_error = 2131952057;
        public static int image_decode_error = 2131952058;
        public static int image_generator_generate = 2131952059;
        public static int image_generator_generate_tip = 2131952060;
        public static int image_generator_input_hint = 2131952061;
        public static int image_generator_input_required = 2131952062;
        public static int image_generator_load_failed = 2131952063;
        public static int image_generator_loading = 2131952064;
        public static int image_generator_not_ready = 2131952065;
        public static int image_generator_save_failed = 2131952066;
        public static int image_generator_save_loading = 2131952067;
        public static int image_generator_save_success = 2131952068;
        public static int image_generator_tip_multiline = 2131952069;
        public static int image_preview_close = 2131952070;
        public static int image_preview_download = 2131952071;
        public static int image_preview_download_description = 2131952072;
        public static int image_preview_download_failed = 2131952073;
        public static int image_preview_download_started = 2131952074;

        // 图片预览下载不可用资源ID
        public static int image_preview_download_unavailable = 2131952075;

        // 图片集复制链接
        public static int image_set_copy_link = 2131952076;

        // 图片集解析无效
        public static int image_set_error_invalid = 2131952077;

        // 图片集输入提示
        public static int image_set_input_hint = 2131952078;

        // 图片集加载中
        public static int image_set_loading = 2131952079;

        // 图片集解析按钮
        public static int image_set_parse_button = 2131952080;

        // 图片集解析失败
        public static int image_set_parse_failed = 2131952081;

        // 图片集保存提示
        public static int image_set_save_hint = 2131952082;

        // 图片集结果为空
        public static int image_set_summary_empty = 2131952083;
        public static int image_set_summary_idle = 2131952084;

        // 图片集解析成功
        public static int image_set_summary_success = 2131952085;

        // 图片集标题
        public static int image_set_title = 2131952086;

        // 图片大小超限
        public static int image_size_limit_exceeded = 2131952087;

        // 图片大小限制格式
        public static int image_size_limit_with_value = 2131952088;
        public static int import_failed = 2131952089;
        public static int import_failed_with_reason = 2131952090;
        public static int import_permission_denied = 2131952091;
        public static int import_success = 2131952092;

        // 导入模块
        public static int import_success_with_path = 2131952093;
        public static int kuaikan_manhua_action_open = 2131952183;
        public static int kuaikan_manhua_error_generic = 2131952184;
        public static int kuaikan_manhua_favorite_added = 2131952185;
        public static int kuaikan_manhua_favorite_removed = 2131952186;
        public static int kuaikan_manhua_favorites_clear = 2131952187;
        public static int kuaikan_manhua_favorites_empty = 2131952188;
        public static int kuaikan_manhua_favorites_title = 2131952189;
        public static int kuaikan_manhua_history_clear = 2131952190;
        public static int kuaikan_manhua_history_empty = 2131952191;
        public static int kuaikan_manhua_history_title = 2131952192;
        public static int kuaikan_manhua_loading = 2131952193;
        public static int kuaikan_manhua_search_empty = 2131952194;
        public static int kuaikan_manhua_search_hint = 2131952195;
        public static int kuaikan_manhua_search_tip = 2131952196;
        public static int kuaikan_manhua_search_title = 2131952197;
        public static int kuaikan_manhua_unknown_title = 2131952198;

        // 排行榜禁令标签资源ID
        public static int leaderboard_label_banned = 2131952200;
        public static int leaderboard_label_downloads = 2131952201;
        public static int leaderboard_label_earned = 2131952202;

        // 排行榜签到标签资源ID
        public static int leaderboard_label_sign_in = 2131952203;
        public static int leaderboard_tab_banned = 2131952204;
        public static int leaderboard_tab_downloads = 2131952205;
        public static int leaderboard_tab_earned = 2131952206;
        public static int leaderboard_tab_sign_in = 2131952207;
        public static int leaderboard_title = 2131952208;
        public static int lorem_ipsum = 2131952243;
        public static int love_generator_field_name = 2131952244;
        public static int love_letter_activity_title = 2131952245;
        public static int love_letter_generate = 2131952246;

        // 告白信
        public static int love_letter_generate_tip = 2131952247;
        public static int love_letter_input_hint = 2131952248;
        public static int love_letter_input_name1 = 2131952249;
        public static int love_letter_input_name2 = 2131952250;
        public static int love_letter_load_failed = 2131952251;
        public static int love_letter_name_required = 2131952252;
        public static int love_letter_not_ready = 2131952253;
        public static int love_letter_save_failed = 2131952254;
        public static int love_letter_save_loading = 2131952255;
        public static int love_letter_save_success = 2131952256;
        public static int manhua_dao_action_retry = 2131952275;
        public static int manhua_dao_chapters_empty = 2131952276;
        public static int manhua_dao_detail_hint = 2131952277;
        public static int manhua_dao_empty = 2131952278;
        public static int manhua_dao_error_generic = 2131952279;
        public static int manhua_dao_favorite_added = 2131952280;
        public static int manhua_dao_favorite_removed = 2131952281;
        public static int manhua_dao_favorites_clear = 2131952282;
        public static int manhua_dao_favorites_empty = 2131952283;
        public static int manhua_dao_favorites_title = 2131952284;
        public static int manhua_dao_history_clear = 2131952285;
        public static int manhua_dao_history_empty = 2131952286;
        public static int manhua_dao_history_title = 2131952287;
        public static int manhua_dao_images_empty = 2131952288;
        public static int manhua_dao_loading_message = 2131952289;
        public static int manhua_dao_menu_favorites = 2131952290;
        public static int manhua_dao_menu_history = 2131952291;
        public static int manhua_dao_menu_search = 2131952292;
        public static int manhua_dao_reader_title = 2131952293;
        public static int manhua_dao_search_empty = 2131952294;
        public static int manhua_dao_search_hint = 2131952295;
        public static int manhua_dao_search_title = 2131952296;
        public static int manhua_dao_title = 2131952297;
        public static int manhua_dao_unknown_chapter = 2131952298;
        public static int manhua_dao_unknown_title = 2131952299;
        public static int marriage_field_name1 = 2131952300;
        public static int marriage_field_name2 = 2131952301;

        // 视频搜索按钮
        public static int media_search_button = 2131952325;

        // 空状态资源ID
        public static int media_search_empty = 2131952326;
        public static int media_search_failed = 2131952327;

        // 影视搜索输入提示
        public static int media_search_input_hint = 2131952328;
        public static int media_search_keyword_empty = 2131952329;
        public static int media_search_latency_format = 2131952330;
        public static int media_search_loading = 2131952331;
        public static int media_search_source_copy_success = 2131952332;
        public static int media_search_source_latency_unknown = 2131952333;
        public static int media_search_sources_empty = 2131952334;
        public static int media_search_sources_subtitle = 2131952335;
        public static int media_search_sources_title = 2131952336;
        public static int media_search_summary = 2131952337;
        public static int media_search_title = 2131952338;
        public static int media_search_video_cast_prefix = 2131952339;
        public static int media_search_video_copy_success = 2131952340;
        public static int media_search_video_director_prefix = 2131952341;
        public static int media_search_video_meta_format = 2131952342;
        public static int media_search_video_source_format = 2131952343;
        public static int media_search_video_url_missing = 2131952344;
        public static int media_search_videos_empty = 2131952345;
        public static int media_search_videos_subtitle = 2131952346;
        public static int media_search_videos_title = 2131952347;
        public static int media_source_add = 2131952348;
        public static int media_source_add_cancel = 2131952349;
        public static int media_source_add_confirm = 2131952350;
        public static int media_source_add_dialog_title = 2131952351;

        // 重复出现的影视视频来源
        public static int media_source_add_duplicate = 2131952352;

        // 无效的影视视频来源地址
        public static int media_source_add_invalid_url = 2131952353;

        // 影视视频来源名称提示
        public static int media_source_add_name_hint = 2131952354;
        public static int media_source_add_url_hint = 2131952355;

        // 影视视频来源管理操作
        public static int media_source_manage_action = 2131952356;
        public static int media_source_manager_empty = 2131952357;
        public static int media_source_manager_hint = 2131952358;
        public static int media_source_manager_title = 2131952359;
        public static int media_source_remove = 2131952360;
        public static int media_source_remove_confirm = 2131952361;
        public static int media_video_config_failed = 2131952362;
        public static int media_video_detail_actors = 2131952363;
        public static int media_video_detail_director = 2131952364;
        public static int media_video_detail_source = 2131952365;

        // 影视选集标签
        public static int media_video_episode_label = 2131952366;

        // 影视全屏
        public static int media_video_fullscreen = 2131952367;

        // 影视默认线路
        public static int media_video_line_default = 2131952368;
        public static int media_video_line_label = 2131952369;
        public static int media_video_parse_failed = 2131952370;
        public static int media_video_playback_banned = 2131952371;
        public static int media_video_playback_login_required = 2131952372;
        public static int media_video_purchase_cancel = 2131952373;
        public static int media_video_purchase_confirm = 2131952374;
        public static int media_video_purchase_dialog_message = 2131952375;
        public static int media_video_purchase_dialog_title = 2131952376;
        public static int media_video_purchase_failed = 2131952377;
        public static int media_video_purchase_in_progress = 2131952378;
        public static int media_video_purchase_insufficient = 2131952379;
        public static int media_video_purchase_progress = 2131952380;
        public static int media_video_purchase_success = 2131952381;

        // 影视购买成功简短提示
        public static int media_video_purchase_success_compact = 2131952382;

        // 影视缓冲状态
        public static int media_video_status_buffering = 2131952383;
        public static int media_video_status_error = 2131952384;

        // 影视播放结束状态
        public static int media_video_status_finished = 2131952385;

        // 影视加载状态
        public static int media_video_status_loading = 2131952386;
        public static int media_video_status_playing = 2131952387;

        // AI 歌单
        public static int music_ai_playlist_create = 2131952472;
        public static int music_ai_playlist_dialog_title = 2131952473;
        public static int music_ai_playlist_empty = 2131952474;
        public static int music_ai_playlist_failed = 2131952475;
        public static int music_ai_playlist_generating = 2131952476;
        public static int music_ai_playlist_input_hint = 2131952477;
        public static int music_ai_playlist_option_custom = 2131952478;
        public static int music_ai_playlist_option_from_imported = 2131952479;
        public static int music_ai_playlist_title = 2131952480;

        // 音乐歌手未知
        public static int music_artist_unknown = 2131952481;
        public static int music_bang_loading = 2131952482;
        public static int music_bang_retry = 2131952483;

        // 音乐排行标题
        public static int music_bang_title = 2131952484;
        public static int music_chart_empty = 2131952485;
        public static int music_chart_error = 2131952486;

        // 排行刷新
        public static int music_chart_refresh = 2131952487;
        public static int music_chart_section_brainwave = 2131952488;
        public static int music_chart_section_duck = 2131952489;
        public static int music_chart_section_hot = 2131952490;
        public static int music_chart_section_joke = 2131952491;
        public static int music_chart_section_nature = 2131952492;
        public static int music_chart_section_piano = 2131952493;
        public static int music_chart_section_rain = 2131952494;
        public static int music_chart_section_story = 2131952495;
        public static int music_chart_track_label = 2131952496;
        public static int music_download_create_folder = 2131952497;
        public static int music_download_delete_confirm_file = 2131952498;
        public static int music_download_delete_confirm_folder = 2131952499;
        public static int music_download_delete_failed = 2131952500;
        public static int music_download_delete_success = 2131952501;
        public static int music_download_embedded_empty = 2131952502;

        // 下载管理空状态
        public static int music_download_empty = 2131952503;
        public static int music_download_export_failed = 2131952504;
        public static int music_download_export_success = 2131952505;
        public static int music_download_failed = 2131952506;
        public static int music_download_folder_create = 2131952507;
        public static int music_download_folder_hint = 2131952508;

        // 重命名文件夹标题
        public static int music_download_folder_rename_title = 2131952509;

        // 文件夹标题
        public static int music_download_folders_title = 2131952510;
        public static int music_download_import_failed = 2131952511;

        // 导入文件
        public static int music_download_import_file = 2131952512;
        public static int music_download_import_folder = 2131952513;
        public static int music_download_import_invalid_file = 2131952514;
        public static int music_download_import_invalid_folder = 2131952515;

        // 导入成功
        public static int music_download_import_success = 2131952516;
        public static int music_download_import_unknown_reason = 2131952517;
        public static int music_download_landing_desc = 2131952518;
        public static int music_download_landing_title = 2131952519;
        public static int music_download_lyrics_title = 2131952520;

        // 下载管理标题
        public static int music_download_manager_title = 2131952521;
        public static int music_download_menu_delete = 2131952522;
        public static int music_download_menu_export = 2131952523;
        public static int music_download_menu_export_folder = 2131952524;

        // 导出 MP3
        public static int music_download_menu_export_mp3 = 2131952525;
        public static int music_download_more_actions = 2131952526;
        public static int music_download_move = 2131952527;
        public static int music_download_move_dialog_empty = 2131952528;
        public static int music_download_move_dialog_title = 2131952529;
        public static int music_download_move_failed = 2131952530;
        public static int music_download_move_success = 2131952531;
        public static int music_download_no_lyrics = 2131952532;
        public static int music_download_packaging = 2131952533;
        public static int music_download_path_initial = 2131952534;
        public static int music_download_path_template = 2131952535;
        public static int music_download_player_status_paused = 2131952536;
        public static int music_download_player_status_playing = 2131952537;
        public static int music_download_player_title = 2131952538;

        // 下载管理刷新按钮文案
        public static int music_download_refresh = 2131952539;

        // 下载开始
        public static int music_download_started = 2131952540;

        // 下载成功
        public static int music_download_success = 2131952541;

        // 返回上级按钮
        public static int music_download_up_button = 2131952542;
        public static int music_drawer_toggle_collapse = 2131952543;
        public static int music_drawer_toggle_more = 2131952544;

        // 歌词对话框标题
        public static int music_lyric_dialog_title = 2131952545;

        // 音乐包副标题格式
        public static int music_package_subtitle_format = 2131952546;

        // 音乐播放封禁提示
        public static int music_playback_banned = 2131952547;
        public static int music_playback_config_failed = 2131952548;

        // 播放对话框消息
        public static int music_playback_dialog_message = 2131952549;
        public static int music_playback_dialog_title = 2131952550;
        public static int music_playback_login_required = 2131952551;
        public static int music_playback_purchase_cancel = 2131952552;
        public static int music_playback_purchase_confirm = 2131952553;
        public static int music_playback_purchase_failed = 2131952554;
        public static int music_playback_purchase_in_progress = 2131952555;
        public static int music_playback_purchase_insufficient = 2131952556;
        public static int music_playback_purchase_progress = 2131952557;
        public static int music_playback_purchase_success_compact = 2131952558;

        // 音乐播放页占位
        public static int music_player_action_placeholder = 2131952559;
        public static int music_player_back = 2131952560;
        public static int music_player_button_download = 2131952561;

        // 音乐按钮暂停按钮描述
        public static int music_player_button_pause = 2131952562;

        // 音乐播放按钮播放按钮描述
        public static int music_player_button_play = 2131952563;

        // 关闭按钮描述
        public static int music_player_close_content_description = 2131952564;
        public static int music_player_cover_content_description = 2131952565;
        public static int music_player_full_lyrics_title = 2131952566;
        public static int music_player_loading_next = 2131952567;
        public static int music_player_mode_loop = 2131952568;
        public static int music_player_mode_sequence = 2131952569;
        public static int music_player_mode_shuffle = 2131952570;

        // 更多按钮描述
        public static int music_player_more = 2131952571;

        // 下一曲按钮描述
        public static int music_player_next = 2131952572;
        public static int music_player_no_next_track = 2131952573;
        public static int music_player_no_previous_track = 2131952574;

        // 通知渠道名称
        public static int music_player_notification_channel = 2131952575;
        public static int music_player_notification_channel_desc = 2131952576;
        public static int music_player_page_title = 2131952577;

        // 播放按钮描述
        public static int music_player_play_content_description = 2131952578;
        public static int music_player_playback_unstable_stop = 2131952579;
        public static int music_player_prev = 2131952580;

        // 播放队列
        public static int music_player_queue = 2131952581;
        public static int music_player_random_fetch_failed = 2131952582;
        public static int music_player_repeat = 2131952583;

        // 随机播放
        public static int music_player_shuffle = 2131952584;
        public static int music_player_source_not_supported = 2131952585;
        public static int music_player_status_paused = 2131952586;
        public static int music_player_status_playing = 2131952587;
        public static int music_player_volume = 2131952588;
        public static int music_playlist_add_hint = 2131952589;

        // 新建歌单默认名称
        public static int music_playlist_create_default_name = 2131952590;
        public static int music_playlist_create_import = 2131952591;
        public static int music_playlist_create_local = 2131952592;

        // 新建歌单标题
        public static int music_playlist_create_title = 2131952593;
        public static int music_playlist_default_name = 2131952594;

        // 删除歌单按钮
        public static int music_playlist_delete_button = 2131952595;
        public static int music_playlist_delete_confirm = 2131952596;
        public static int music_playlist_dialog_title = 2131952597;

        // 抽屉创建歌单
        public static int music_playlist_drawer_create = 2131952598;
        public static int music_playlist_empty = 2131952599;
        public static int music_playlist_id_hint = 2131952600;
        public static int music_playlist_import_failed = 2131952601;
        public static int music_playlist_import_success = 2131952602;
        public static int music_playlist_importing = 2131952603;

        // 音乐歌单
        public static int music_playlist_last_updated = 2131952604;
        public static int music_playlist_name_hint = 2131952605;

        // 歌单来源
        public static int music_playlist_provider_kugou = 2131952606;
        public static int music_playlist_provider_local = 2131952607;
        public static int music_playlist_provider_netease = 2131952608;
        public static int music_playlist_provider_qq = 2131952609;
        public static int music_playlist_provider_unavailable = 2131952610;

        // 重命名歌单提示
        public static int music_playlist_rename_hint = 2131952611;
        public static int music_playlist_rename_title = 2131952612;
        public static int music_playlist_response_invalid = 2131952613;

        // 音乐歌单弹窗标题
        public static int music_playlist_track_dialog_title = 2131952614;

        // 歌单曲目解析失败
        public static int music_playlist_track_resolve_failed = 2131952615;
        public static int music_playlist_track_resolving = 2131952616;

        // 音乐歌单按钮文案
        public static int music_playlist_tracks_button = 2131952617;

        // 音质说明
        public static int music_quality_note = 2131952618;

        // 音乐搜索按钮
        public static int music_search_button = 2131952619;

        // 音乐搜索空状态
        public static int music_search_empty = 2131952620;

        // 音乐搜索错误
        public static int music_search_failed = 2131952621;

        // 音乐搜索提示
        public static int music_search_hint = 2131952622;
        public static int music_search_input_empty = 2131952623;
        public static int music_search_input_hint = 2131952624;
        public static int music_search_title = 2131952625;

        // 音乐来源名称
        public static int music_source_bodian = 2131952626;

        // 音乐来源描述
        public static int music_source_desc_bodian = 2131952627;
        public static int music_source_desc_kugou = 2131952628;
        public static int music_source_desc_kuwo = 2131952629;
        public static int music_source_desc_migu = 2131952630;
        public static int music_source_desc_qishui = 2131952631;
        public static int music_source_desc_qq = 2131952632;
        public static int music_source_desc_wyy = 2131952633;

        // 音乐搜索来源
        public static int music_source_kugou = 2131952634;
        public static int music_source_kuwo = 2131952635;
        public static int music_source_migu = 2131952636;
        public static int music_source_qishui = 2131952637;
        public static int music_source_qq = 2131952638;

        // 音乐来源空状态
        public static int music_source_status_empty = 2131952639;

        // 音乐来源错误状态
        public static int music_source_status_error = 2131952640;
        public static int music_source_status_loading = 2131952641;
        public static int music_source_status_success = 2131952642;
        public static int music_source_wyy = 2131952643;

        // 音乐流缺失
        public static int music_stream_missing = 2131952644;
        public static int music_tab_charts = 2131952645;
        public static int music_tab_downloads = 2131952646;
        public static int music_tab_playlists = 2131952647;
        public static int music_tab_search = 2131952648;
        public static int music_tag_loading = 2131952649;
        public static int music_tag_retry = 2131952650;

        // 音乐标签标题
        public static int music_tag_title = 2131952651;
        public static int music_track_add_to_playlist = 2131952652;
        public static int music_track_add_to_playlist_failed = 2131952653;
        public static int music_track_add_to_playlist_success = 2131952654;
        public static int music_track_cover_content_description = 2131952655;
        public static int music_track_download = 2131952656;
        public static int music_track_lyric = 2131952657;
        public static int music_track_play = 2131952658;

        // 个人中心
        public static int nav_profile = 2131952661;

        // 下一个
        public static int next = 2131952666;

        // 确认按钮资源 ID
        public static int ok = 2131952678;

        // 上一个
        public static int previous = 2131952700;

        // 关于作者抽屉
        public static int profile_about_author = 2131952701;

        // Appearance 设置
        public static int profile_appearance_option_dark = 2131952702;
        public static int profile_appearance_option_light = 2131952703;
        public static int profile_appearance_option_system = 2131952704;
        public static int profile_appearance_title = 2131952705;

        // Coin Guide
        public static int profile_coin_guide = 2131952706;
        public static int profile_coin_guide_empty = 2131952707;
        public static int profile_coin_guide_title = 2131952708;

        // 个人中心抽屉
        public static int profile_help_center = 2131952709;

        // 个人中心占位
        public static int profile_placeholder_display_name = 2131952710;
        public static int profile_placeholder_username = 2131952711;
        public static int random_anime_activity_title = 2131952712;
        public static int random_anime_charge_confirm = 2131952713;

        // 随机动漫图
        public static int random_anime_charge_failed = 2131952714;
        public static int random_anime_charge_processing = 2131952715;
        public static int random_anime_info_author = 2131952716;
        public static int random_anime_info_pid = 2131952717;
        public static int random_anime_info_size = 2131952718;
        public static int random_anime_info_tags = 2131952719;
        public static int random_anime_load_failed = 2131952720;
        public static int random_anime_loading = 2131952721;
        public static int random_anime_not_ready = 2131952722;
        public static int random_anime_refresh = 2131952723;
        public static int random_anime_save = 2131952724;
        public static int random_anime_save_failed = 2131952725;
        public static int random_anime_save_success = 2131952726;
        public static int random_image_simple_activity_title = 2131952727;
        public static int register_avatar_hint = 2131952728;
        public static int register_button = 2131952729;
        public static int register_select_avatar_button = 2131952730;
        public static int resource_requests_empty = 2131952735;
        public static int resource_requests_empty_mine = 2131952736;

        // Empty State 消息资源ID
        public static int resource_requests_empty_pending = 2131952737;

        // 筛选按钮文本资源ID
        public static int resource_requests_filter_mine = 2131952738;

        // 筛选按钮文本资源ID
        public static int resource_requests_filter_pending = 2131952739;
        public static int resource_requests_refresh = 2131952740;

        // Top App Bar 标题资源ID
        public static int resource_requests_title = 2131952741;

        // 第二个片段标签
        public static int second_fragment_label = 2131952756;

        // Share App
        public static int share_app_link_fallback = 2131952783;
        public static int share_app_link_missing = 2131952784;
        public static int share_app_option_apk = 2131952785;
        public static int share_app_option_link = 2131952786;
        public static int share_app_prepare_failed = 2131952787;
        public static int share_app_preparing = 2131952788;
        public static int share_app_text_fallback = 2131952789;
        public static int short_drama_copy_success = 2131952790;
        public static int short_drama_empty_state = 2131952791;
        public static int short_drama_episode_failed = 2131952792;
        public static int short_drama_episode_loading = 2131952793;
        public static int short_drama_episode_meta_format = 2131952794;
        public static int short_drama_episode_order_format = 2131952795;
        public static int short_drama_episode_sheet_title = 2131952796;
        public static int short_drama_episode_total_format = 2131952797;
        public static int short_drama_input_hint = 2131952798;
        public static int short_drama_keyword_empty = 2131952799;
        public static int short_drama_no_episode_support = 2131952800;
        public static int short_drama_no_results = 2131952801;
        public static int short_drama_provider_unavailable = 2131952802;
        public static int short_drama_quality_label = 2131952803;
        public static int short_drama_search_button = 2131952804;
        public static int short_drama_source_baidu = 2131952805;
        public static int short_drama_source_baidu_desc = 2131952806;
        public static int short_drama_source_hema = 2131952807;
        public static int short_drama_source_hema_desc = 2131952808;
        public static int short_drama_source_hongguo = 2131952809;
        public static int short_drama_source_hongguo_desc = 2131952810;
        public static int short_drama_source_qimao = 2131952811;
        public static int short_drama_source_qimao_desc = 2131952812;
        public static int short_drama_source_status_failed = 2131952813;
        public static int short_drama_source_status_idle = 2131952814;
        public static int short_drama_source_status_loading = 2131952815;
        public static int short_drama_source_status_success = 2131952816;
        public static int short_drama_source_weiguan = 2131952817;
        public static int short_drama_source_weiguan_desc = 2131952818;
        public static int short_drama_title = 2131952819;
        public static int short_drama_video_failed = 2131952820;
        public static int short_drama_video_loading = 2131952821;
        public static int short_drama_video_menu_copy = 2131952822;
        public static int short_drama_video_menu_play = 2131952823;
        public static int short_video_parser_balance_format = 2131952824;
        public static int short_video_parser_balance_unknown = 2131952825;
        public static int short_video_parser_browser_download = 2131952826;
        public static int short_video_parser_clear = 2131952827;
        public static int short_video_parser_config_failed = 2131952828;
        public static int short_video_parser_cost_format = 2131952829;
        public static int short_video_parser_desc = 2131952830;
        public static int short_video_parser_download = 2131952831;
        public static int short_video_parser_download_description = 2131952832;
        public static int short_video_parser_download_failed = 2131952833;
        public static int short_video_parser_download_started = 2131952834;
        public static int short_video_parser_failed = 2131952835;
        public static int short_video_parser_input_empty = 2131952836;
        public static int short_video_parser_input_hint = 2131952837;
        public static int short_video_parser_loading_config = 2131952838;
        public static int short_video_parser_no_balance = 2131952839;
        public static int short_video_parser_parse = 2131952840;
        public static int short_video_parser_parsing = 2131952841;
        public static int short_video_parser_platforms_format = 2131952842;
        public static int short_video_parser_platforms_unknown = 2131952843;
        public static int short_video_parser_play = 2131952844;
        public static int short_video_parser_play_failed = 2131952845;
        public static int short_video_parser_result_no_link = 2131952846;
        public static int short_video_parser_result_type_format = 2131952847;
        public static int short_video_parser_result_unknown_title = 2131952848;
        public static int short_video_parser_title = 2131952849;
        public static int sign_bear_field_text = 2131952854;
        public static int sign_bear_field_text2 = 2131952855;
        public static int sign_pig_field_text = 2131952856;
        public static int tangsan_empty_books = 2131952865;
        public static int tangsan_empty_categories = 2131952866;
        public static int tangsan_empty_chapters = 2131952867;
        public static int tangsan_error_generic = 2131952868;
        public static int tangsan_favorite_added = 2131952869;
        public static int tangsan_favorite_removed = 2131952870;
        public static int tangsan_favorites_clear = 2131952871;
        public static int tangsan_favorites_empty = 2131952872;
        public static int tangsan_favorites_title = 2131952873;
        public static int tangsan_history_clear = 2131952874;
        public static int tangsan_history_empty = 2131952875;
        public static int tangsan_history_title = 2131952876;
        public static int tangsan_loading_message = 2131952877;
        public static int tangsan_novel_title = 2131952878;
        public static int tangsan_reader_title = 2131952879;
        public static int tangsan_search_empty = 2131952880;
        public static int tangsan_search_hint = 2131952881;
        public static int tangsan_search_title = 2131952882;
        public static int tangsan_unknown_book = 2131952883;
        public static int tangsan_unknown_chapter = 2131952884;
        public static int tf_lipstick_field_name = 2131952885;
        public static int tf_lipstick_field_text = 2131952886;
        public static int tools_app_collection_desc = 2131952888;
        public static int tools_app_collection_title = 2131952889;
        public static int tools_app_share_desc = 2131952890;
        public static int tools_app_share_title = 2131952891;
        public static int tools_avatar_search_desc = 2131952892;
        public static int tools_avatar_search_title = 2131952893;
        public static int tools_avatar_wallpaper_desc = 2131952894;
        public static int tools_avatar_wallpaper_search_desc = 2131952895;
        public static int tools_avatar_wallpaper_search_title = 2131952896;
        public static int tools_avatar_wallpaper_title = 2131952897;
        public static int tools_category_creative_desc = 2131952898;
        public static int tools_category_creative_title = 2131952899;
        public static int tools_category_default = 2131952900;
        public static int tools_category_default_desc = 2131952901;
        public static int tools_category_image_desc = 2131952902;
        public static int tools_category_image_title = 2131952903;
        public static int tools_category_other_desc = 2131952904;
        public static int tools_category_other_title = 2131952905;
        public static int tools_category_video_desc = 2131952906;
        public static int tools_category_video_title = 2131952907;
        public static int tools_comic_desc = 2131952908;
        public static int tools_comic_title = 2131952909;
        public static int tools_convention_search_title = 2131952910;

        // TOOL CP 工具
        public static int tools_cp_fantasy_east_desc = 2131952911;
        public static int tools_cp_fantasy_east_title = 2131952912;
        public static int tools_cp_fantasy_west_desc = 2131952913;
        public static int tools_cp_fantasy_west_title = 2131952914;
        public static int tools_cp_hourglass_desc = 2131952915;
        public static int tools_cp_hourglass_title = 2131952916;
        public static int tools_cp_post_office_desc = 2131952917;
        public static int tools_cp_post_office_title = 2131952918;
        public static int tools_cp_sign_desc = 2131952919;
        public static int tools_cp_sign_title = 2131952920;
        public static int tools_cp_system_desc = 2131952921;
        public static int tools_cp_system_title = 2131952922;
        public static int tools_emoji_add_desc = 2131952923;
        public static int tools_emoji_add_title = 2131952924;
        public static int tools_emoji_bad_news_desc = 2131952925;
        public static int tools_emoji_bad_news_title = 2131952926;
        public static int tools_emoji_lift_desc = 2131952927;
        public static int tools_emoji_lift_title = 2131952928;
        public static int tools_emoji_make_friends_desc = 2131952929;
        public static int tools_emoji_make_friends_title = 2131952930;
        public static int tools_emoji_newbie_desc = 2131952931;
        public static int tools_emoji_newbie_title = 2131952932;
        public static int tools_emoji_police_desc = 2131952933;
        public static int tools_emoji_police_title = 2131952934;
        public static int tools_empty = 2131952935;
        public static int tools_entertainment_bottle_love_desc = 2131952936;
        public static int tools_entertainment_bottle_love_title = 2131952937;
        public static int tools_entertainment_color_bottle_desc = 2131952938;
        public static int tools_entertainment_color_bottle_title = 2131952939;
        public static int tools_handwrite_dont_doubt_desc = 2131952940;
        public static int tools_handwrite_dont_doubt_title = 2131952941;
        public static int tools_handwrite_hope_desc = 2131952942;
        public static int tools_handwrite_hope_title = 2131952943;
        public static int tools_handwrite_love_yourself_desc = 2131952944;
        public static int tools_handwrite_love_yourself_title = 2131952945;
        public static int tools_handwrite_meet_you_desc = 2131952946;
        public static int tools_handwrite_meet_you_title = 2131952947;
        public static int tools_handwrite_my_love_only_desc = 2131952948;
        public static int tools_handwrite_my_love_only_title = 2131952949;
        public static int tools_handwrite_new_year_desc = 2131952950;
        public static int tools_handwrite_new_year_title = 2131952951;
        public static int tools_handwrite_no_direction_desc = 2131952952;
        public static int tools_handwrite_no_direction_title = 2131952953;
        public static int tools_handwrite_paper_desc = 2131952954;
        public static int tools_handwrite_paper_title = 2131952955;
        public static int tools_handwrite_stay_desc = 2131952956;
        public static int tools_handwrite_stay_title = 2131952957;
        public static int tools_handwrite_super_happy_desc = 2131952958;
        public static int tools_handwrite_super_happy_title = 2131952959;
        public static int tools_handwrite_time_desc = 2131952960;
        public static int tools_handwrite_time_title = 2131952961;
        public static int tools_handwrite_top_scorer_desc = 2131952962;
        public static int tools_handwrite_top_scorer_title = 2131952963;
        public static int tools_handwrite_undefeated_desc = 2131952964;
        public static int tools_handwrite_undefeated_title = 2131952965;
        public static int tools_hidden_image_desc = 2131952966;
        public static int tools_hidden_image_title = 2131952967;
        public static int tools_image_set_desc = 2131952968;
        public static int tools_image_set_title = 2131952969;
        public static int tools_kuaikan_manhua_desc = 2131952970;
        public static int tools_kuaikan_manhua_title = 2131952971;
        public static int tools_link_failed = 2131952972;
        public static int tools_link_missing = 2131952973;
        public static int tools_load_failed = 2131952974;
        public static int tools_login_required = 2131952975;
        public static int tools_love_generator_desc = 2131952976;
        public static int tools_love_generator_title = 2131952977;
        public static int tools_love_letter_desc = 2131952978;
        public static int tools_love_letter_title = 2131952979;
        public static int tools_manhua_dao_desc = 2131952980;
        public static int tools_manhua_dao_title = 2131952981;
        public static int tools_marriage_certificate_desc = 2131952982;
        public static int tools_marriage_certificate_title = 2131952983;
        public static int tools_media_search_desc = 2131952984;
        public static int tools_media_search_title = 2131952985;
        public static int tools_more_entry = 2131952986;
        public static int tools_more_entry_desc = 2131952987;
        public static int tools_music_search_desc = 2131952988;
        public static int tools_music_search_title = 2131952989;
        public static int tools_not_supported = 2131952990;
        public static int tools_random_anime_desc = 2131952991;
        public static int tools_random_anime_simple_desc = 2131952992;
        public static int tools_random_anime_simple_title = 2131952993;
        public static int tools_random_anime_title = 2131952994;
        public static int tools_random_image_simple_desc = 2131952995;
        public static int tools_random_image_simple_title = 2131952996;
        public static int tools_resource_desc = 2131952997;
        public static int tools_resource_title = 2131952998;
        public static int tools_retry = 2131952999;
        public static int tools_search_hint = 2131953000;
        public static int tools_short_drama_desc = 2131953001;
        public static int tools_short_drama_title = 2131953002;
        public static int tools_short_video_desc = 2131953003;
        public static int tools_short_video_title = 2131953004;
        public static int tools_sign_bear_desc = 2131953005;
        public static int tools_sign_bear_title = 2131953006;
        public static int tools_sign_candy_desc = 2131953007;
        public static int tools_sign_candy_title = 2131953008;
        public static int tools_sign_pig_desc = 2131953009;
        public static int tools_sign_pig_title = 2131953010;
        public static int tools_sign_soft_girl_desc = 2131953011;
        public static int tools_sign_soft_girl_title = 2131953012;
        public static int tools_sign_tuanzi_desc = 2131953013;
        public static int tools_sign_tuanzi_title = 2131953014;
        public static int tools_tangsan_novel_desc = 2131953015;
        public static int tools_tangsan_novel_title = 2131953016;
        public static int tools_tf_lipstick_desc = 2131953017;
        public static int tools_tf_lipstick_title = 2131953018;
        public static int tools_title = 2131953019;
        public static int tools_wallpaper_collection_desc = 2131953020;
        public static int tools_wallpaper_collection_title = 2131953021;
        public static int tools_wallpaper_creator_desc = 2131953022;
        public static int tools_wallpaper_creator_title = 2131953023;
        public static int tools_wallpaper_desc = 2131953024;
        public static int tools_wallpaper_title = 2131953025;
        public static int tools_xiangshu_novel_desc = 2131953026;
        public static int tools_xiangshu_novel_title = 2131953027;
        public static int update_link_failed = 2131953208;
        public static int update_link_invalid = 2131953209;
        public static int video_ad_warning_close = 2131953217;
        public static int video_ad_warning_message = 2131953218;
        public static int video_fullscreen = 2131953220;
        public static int video_player_aspect = 2131953221;
        public static int video_player_aspect_fill = 2131953222;
        public static int video_player_aspect_fit = 2131953223;
        public static int video_player_aspect_format = 2131953224;
        public static int video_player_aspect_zoom = 2131953225;
        public static int video_player_back = 2131953226;
        public static int video_player_cast = 2131953227;
        public static int video_player_cast_unavailable = 2131953228;
        public static int video_player_default_title = 2131953229;
        public static int video_player_episode = 2131953230;
        public static int video_player_exit_fullscreen = 2131953231;
        public static int video_player_lock = 2131953232;
        public static int video_player_more = 2131953233;
        public static int video_player_more_unavailable = 2131953234;
        public static int video_player_no_episode = 2131953235;
        public static int video_player_orientation_landscape = 2131953236;
        public static int video_player_orientation_portrait = 2131953237;
        public static int video_player_pause = 2131953238;
        public static int video_player_play = 2131953239;
        public static int video_player_resolution_format = 2131953240;
        public static int video_player_resolution_unknown = 2131953241;
        public static int video_player_share = 2131953242;
        public static int video_player_share_failed = 2131953243;
        public static int video_player_speed = 2131953244;
        public static int video_player_speed_format = 2131953245;
        public static int video_player_speed_value = 2131953246;
        public static int video_player_status_battery = 2131953247;
        public static int video_player_status_wifi = 2131953248;
        public static int video_player_unlock = 2131953249;
        public static int wallpaper_bonus_available = 2131953251;
        public static int wallpaper_bonus_claimed = 2131953252;
        public static int wallpaper_creator_activity_title = 2131953253;
        public static int wallpaper_creator_charge_failed = 2131953254;
        public static int wallpaper_creator_charge_processing = 2131953255;
        public static int wallpaper_creator_empty = 2131953256;
        public static int wallpaper_creator_entries_title = 2131953257;
        public static int wallpaper_creator_file_too_large = 2131953258;
        public static int wallpaper_creator_import = 2131953259;
        public static int wallpaper_creator_invalid_project = 2131953260;

        // 壁纸包标签
        public static int wallpaper_creator_label_preview = 2131953261;
        public static int wallpaper_creator_label_project = 2131953262;
        public static int wallpaper_creator_label_scene = 2131953263;
        public static int wallpaper_creator_load_failed = 2131953264;
        public static int wallpaper_creator_loading = 2131953265;
        public static int wallpaper_creator_no_package = 2131953266;
        public static int wallpaper_creator_not_enough_coins = 2131953267;
        public static int wallpaper_creator_preview_failed = 2131953268;
        public static int wallpaper_creator_preview_loading = 2131953269;
        public static int wallpaper_creator_preview_missing = 2131953270;
        public static int wallpaper_creator_preview_title = 2131953271;
        public static int wallpaper_creator_replace_success = 2131953272;
        public static int wallpaper_creator_save_confirm = 2131953273;
        public static int wallpaper_creator_save_failed = 2131953274;
        public static int wallpaper_creator_save_image = 2131953275;
        public static int wallpaper_creator_save_image_loading = 2131953276;
        public static int wallpaper_creator_save_image_success = 2131953277;
        public static int wallpaper_creator_save_success = 2131953278;
        public static int wallpaper_creator_tex_convert_failed = 2131953279;
        public static int wallpaper_filter_hot_horizontal = 2131953280;
        public static int wallpaper_filter_hot_vertical = 2131953281;
        public static int wallpaper_filter_latest_horizontal = 2131953282;
        public static int wallpaper_filter_latest_vertical = 2131953283;
        public static int wallpaper_filter_menu = 2131953284;
        public static int wallpaper_filter_negative = 2131953285;
        public static int wallpaper_filter_positive = 2131953286;
        public static int wallpaper_filter_summary = 2131953287;
        public static int wallpaper_filter_title = 2131953288;
        public static int watch_history_action = 2131953289;
        public static int watch_history_clear = 2131953290;
        public static int watch_history_empty = 2131953291;
        public static int watch_history_progress_format = 2131953292;

        // 单条进度文本
        public static int watch_history_progress_single = 2131953293;
        public static int watch_history_title = 2131953294;
        public static int watch_history_unknown_title = 2131953295;
        public static int xiangshu_empty_books = 2131953300;
        public static int xiangshu_empty_categories = 2131953301;
        public static int xiangshu_empty_chapters = 2131953302;
        public static int xiangshu_error_generic = 2131953303;
        public static int xiangshu_favorite_added = 2131953304;
        public static int xiangshu_favorite_removed = 2131953305;
        public static int xiangshu_favorites_clear = 2131953306;
        public static int xiangshu_favorites_empty = 2131953307;
        public static int xiangshu_favorites_title = 2131953308;
        public static int xiangshu_history_clear = 2131953309;
        public static int xiangshu_history_empty = 2131953310;
        public static int xiangshu_history_title = 2131953311;
        public static int xiangshu_loading_message = 2131953312;
        public static int xiangshu_novel_title = 2131953313;
        public static int xiangshu_reader_title = 2131953314;
        public static int xiangshu_search_empty = 2131953315;
        public static int xiangshu_search_hint = 2131953316;
        public static int xiangshu_search_title = 2131953317;
        public static int xiangshu_unknown_book = 2131953318;
        public static int xiangshu_unknown_chapter = 2131953319;
        public static int yywd_ad_coin_config_missing = 2131953331;
        public static int yywd_ad_coin_granting = 2131953332;
        public static int yywd_ad_coin_hint = 2131953333;
        public static int yywd_ad_coin_init_pending = 2131953334;
        public static int yywd_ad_coin_load_failed = 2131953335;
        public static int yywd_ad_coin_loading = 2131953336;
        public static int yywd_ad_coin_quota_default = 2131953337;
        public static int yywd_ad_coin_reward_pending = 2131953338;
        public static int yywd_ad_coin_title = 2131953339;
        public static int yywd_ad_coin_watch = 2131953340;

        /**
         * 构造函数（私有）
         * <p>
         * 防止类被实例化，因为字符串资源定义都是静态字段。
         */
        private string() {
        }
    }

    /**
     * 样式资源 ID 内部类
     * <p>
     * 定义应用程序中所有样式资源的 ID。
     * 包括应用主题、组件样式等样式定义。
     */
    public static final class style {
        // 主题定义
        public static int Base_Theme_酷软工坊 = 2132017272;

        // Music player styles
        public static int ShapeAppearanceOverlay_MusicPlayerBubble = 2132017661;
        public static int Theme_酷软工坊 = 2132017926;
        public static int Widget_MaterialComponents_Button_ElevatedButton = 2132018356;
        public static int Widget_MaterialComponents_Button_FilledButton = 2132018357;
        public static int Widget_MaterialComponents_Button_TonalButton = 2132018367;

        /**
         * 构造函数（私有）
         * <p>
         * 防止类被实例化，因为样式定义都是静态字段。
         */
        private style() {
        }
    }

    /**
     * XML 资源 ID 内部类
     * <p>
     * 定义应用程序中所有 XML 资源的 ID。
     * 包括配置文件、元数据文件等 XML 资源定义。
     */
    public static final class xml {
        // 备份规则 XML
        public static int backup_rules = 2132148224;

        // 数据提取规则 XML
        public static int data_extraction_rules = 2132148226;

        // FileProvider 路径配置
        public static int file_paths = 2132148227;

        private xml() {
        }
    }
}
