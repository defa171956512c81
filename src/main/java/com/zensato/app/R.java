package com.zensato.app;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 2131034137;
        public static int accent_2 = 2131034138;
        public static int bg_deep = 2131034147;
        public static int bg_glow_1 = 2131034148;
        public static int bg_glow_2 = 2131034149;
        public static int black = 2131034150;
        public static int card = 2131034161;
        public static int card_border = 2131034162;
        public static int danger = 2131034167;
        public static int success = 2131034886;
        public static int text_main = 2131034893;
        public static int text_muted = 2131034894;
        public static int transparent = 2131034897;
        public static int white = 2131034898;
        private color() {}
    }

    public static final class drawable {
        public static int bg_avatar_circle = 2131165305;
        public static int bg_badge_admin = 2131165306;
        public static int bg_bottom_sheet = 2131165307;
        public static int bg_btn_danger = 2131165308;
        public static int bg_btn_outline = 2131165309;
        public static int bg_btn_primary = 2131165310;
        public static int bg_btn_success = 2131165311;
        public static int bg_bubble_mine = 2131165312;
        public static int bg_bubble_theirs = 2131165313;
        public static int bg_card_item = 2131165314;
        public static int bg_dot_notif = 2131165315;
        public static int bg_dot_unread = 2131165316;
        public static int bg_icon_btn = 2131165317;
        public static int bg_input = 2131165318;
        public static int bg_input_area = 2131165319;
        public static int bg_modal_card = 2131165320;
        public static int bg_reply_bar = 2131165321;
        public static int bg_send_btn = 2131165322;
        public static int bg_topbar = 2131165323;
        public static int ic_default_avatar = 2131165346;
        public static int ic_launcher_background = 2131165348;
        public static int ic_launcher_foreground = 2131165349;
        public static int ic_send = 2131165358;
        private drawable() {}
    }

    public static final class id {
        public static int acceptBtn = 2131230735;
        public static int acceptReceivedBtn = 2131230736;
        public static int actionChangePhoto = 2131230770;
        public static int actionDelete = 2131230771;
        public static int actionDeletePhoto = 2131230772;
        public static int actionDetails = 2131230773;
        public static int actionMakeAdmin = 2131230776;
        public static int actionRemoveAdmin = 2131230777;
        public static int actionRemoveMember = 2131230778;
        public static int actionReply = 2131230779;
        public static int actionViewPhoto = 2131230781;
        public static int actionViewProfile = 2131230782;
        public static int addFriendAvatar = 2131230803;
        public static int addFriendBtn = 2131230804;
        public static int addFriendBtn2 = 2131230805;
        public static int addFriendName = 2131230806;
        public static int addMemberSearchInput = 2131230807;
        public static int addMembersLabel = 2131230808;
        public static int backBtn = 2131230825;
        public static int bubbleAvatar = 2131230837;
        public static int bubbleContainer = 2131230838;
        public static int bubbleWrap = 2131230839;
        public static int cancelRequestBtn = 2131230843;
        public static int changePhotoHint = 2131230854;
        public static int convAvatar = 2131230873;
        public static int convLast = 2131230874;
        public static int convList = 2131230875;
        public static int convName = 2131230876;
        public static int convTime = 2131230877;
        public static int convTitle = 2131230878;
        public static int copyIdBtn = 2131230880;
        public static int createGroupBtn = 2131230884;
        public static int createGroupSubmitBtn = 2131230885;
        public static int editNameHint = 2131230924;
        public static int emptyState = 2131230929;
        public static int errorText = 2131230934;
        public static int friendActions = 2131230954;
        public static int friendAvatar = 2131230955;
        public static int friendCheck = 2131230956;
        public static int friendName = 2131230957;
        public static int friendNoteInput = 2131230958;
        public static int friendsCheckList = 2131230959;
        public static int friendsNotInGroupLabel = 2131230960;
        public static int friendsToAddList = 2131230961;
        public static int groupAvatar = 2131230970;
        public static int groupError = 2131230971;
        public static int groupModalCloseBtn = 2131230972;
        public static int groupNameInput = 2131230973;
        public static int groupNameText = 2131230974;
        public static int groupSettingsBtn = 2131230975;
        public static int leaveGroupBtn = 2131231005;
        public static int loginBtn = 2131231014;
        public static int loginProgress = 2131231015;
        public static int logoutBtn = 2131231016;
        public static int memberAdminBadge = 2131231043;
        public static int memberAvatar = 2131231044;
        public static int memberMoreBtn = 2131231045;
        public static int memberName = 2131231046;
        public static int memberYouBadge = 2131231047;
        public static int membersList = 2131231048;
        public static int messageBtn = 2131231050;
        public static int messageContentText = 2131231051;
        public static int messageInput = 2131231052;
        public static int messageTimeText = 2131231053;
        public static int messagesList = 2131231054;
        public static int myAvatar = 2131231088;
        public static int myNameText = 2131231089;
        public static int newGroupNameInput = 2131231100;
        public static int noneActions = 2131231104;
        public static int notifBtn = 2131231107;
        public static int notifContent = 2131231108;
        public static int notifDot = 2131231109;
        public static int notifLabel = 2131231110;
        public static int notifList = 2131231111;
        public static int notifTime = 2131231112;
        public static int pendingLabel = 2131231146;
        public static int pendingList = 2131231147;
        public static int pendingReceivedActions = 2131231148;
        public static int pendingSentActions = 2131231149;
        public static int profileAvatar = 2131231156;
        public static int profileChip = 2131231157;
        public static int profileIdText = 2131231158;
        public static int profileName = 2131231159;
        public static int progressBar = 2131231160;
        public static int rejectBtn = 2131231166;
        public static int rejectReceivedBtn = 2131231167;
        public static int replyCancelBtn = 2131231168;
        public static int replyPreviewBar = 2131231169;
        public static int replyPreviewName = 2131231170;
        public static int replyPreviewText = 2131231171;
        public static int replyQuoteBox = 2131231172;
        public static int replyQuoteName = 2131231173;
        public static int replyQuoteText = 2131231174;
        public static int reqAvatar = 2131231176;
        public static int reqName = 2131231177;
        public static int reqNote = 2131231178;
        public static int reqTime = 2131231179;
        public static int saveUsernameBtn = 2131231187;
        public static int searchInput = 2131231198;
        public static int searchResultsList = 2131231199;
        public static int sendBtn = 2131231213;
        public static int senderNameText = 2131231214;
        public static int swipeRefresh = 2131231253;
        public static int swipeRefreshLayout = 2131231254;
        public static int targetAvatar = 2131231269;
        public static int targetName = 2131231270;
        public static int targetUsername = 2131231271;
        public static int toggleVisibilityBtn = 2131231293;
        public static int tokenInput = 2131231294;
        public static int unfriendBtn = 2131231310;
        public static int unreadDot = 2131231313;
        public static int userAvatar = 2131231316;
        public static int userName = 2131231317;
        public static int userRelationBadge = 2131231318;
        public static int userUsername = 2131231319;
        public static int usernameInput = 2131231320;
        public static int usernameMsg = 2131231321;
        public static int webView = 2131231331;
        private id() {}
    }

    public static final class layout {
        public static int activity_conversation = 2131427356;
        public static int activity_group_settings = 2131427357;
        public static int activity_home = 2131427358;
        public static int activity_login = 2131427359;
        public static int activity_main = 2131427360;
        public static int activity_notifications = 2131427361;
        public static int activity_profile = 2131427362;
        public static int activity_splash = 2131427363;
        public static int activity_user_profile = 2131427364;
        public static int bottomsheet_group_photo_actions = 2131427365;
        public static int bottomsheet_member_actions = 2131427366;
        public static int bottomsheet_message_actions = 2131427367;
        public static int dialog_create_group = 2131427384;
        public static int dialog_edit_group_name = 2131427385;
        public static int item_conversation = 2131427388;
        public static int item_friend_add = 2131427389;
        public static int item_friend_check = 2131427390;
        public static int item_member = 2131427391;
        public static int item_message = 2131427392;
        public static int item_notification = 2131427393;
        public static int item_pending_request = 2131427394;
        public static int item_search_user = 2131427395;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
        private mipmap() {}
    }

    public static final class string {
        public static int accept = 2131689499;
        public static int account_id = 2131689500;
        public static int add_friend_btn = 2131689501;
        public static int add_member = 2131689502;
        public static int add_member_hint = 2131689503;
        public static int add_members_optional = 2131689504;
        public static int admin_badge = 2131689505;
        public static int app_name = 2131689507;
        public static int cancel = 2131689522;
        public static int cancel_request = 2131689523;
        public static int change_group_name = 2131689524;
        public static int change_photo = 2131689525;
        public static int close = 2131689530;
        public static int copy = 2131689531;
        public static int create_group_submit = 2131689532;
        public static int create_group_title = 2131689533;
        public static int delete_action = 2131689534;
        public static int delete_photo = 2131689535;
        public static int deleted_message = 2131689536;
        public static int details_action = 2131689537;
        public static int friend_note_hint = 2131689543;
        public static int friend_note_label = 2131689544;
        public static int friends_not_in_group = 2131689545;
        public static int group_name_hint = 2131689546;
        public static int group_name_label = 2131689547;
        public static int group_photo_title = 2131689548;
        public static int group_settings_title = 2131689549;
        public static int leave_group = 2131689553;
        public static int login_btn = 2131689554;
        public static int login_expired = 2131689555;
        public static int login_help = 2131689556;
        public static int login_subtitle = 2131689557;
        public static int login_token_hint = 2131689558;
        public static int logout = 2131689559;
        public static int make_admin = 2131689576;
        public static int members_title = 2131689599;
        public static int message_btn = 2131689600;
        public static int message_details = 2131689601;
        public static int my_profile_title = 2131689664;
        public static int no_conversations = 2131689665;
        public static int no_conversations_sub = 2131689666;
        public static int no_messages_yet = 2131689667;
        public static int no_notifications = 2131689668;
        public static int no_notifications_sub = 2131689669;
        public static int notifications_title = 2131689670;
        public static int other_notifications = 2131689671;
        public static int pending_friend_requests = 2131689677;
        public static int pending_received_status = 2131689678;
        public static int pending_sent_status = 2131689679;
        public static int public_profile_title = 2131689680;
        public static int reject = 2131689681;
        public static int remove_admin = 2131689682;
        public static int remove_member = 2131689683;
        public static int reply_action = 2131689684;
        public static int reply_to = 2131689685;
        public static int save = 2131689686;
        public static int save_username = 2131689687;
        public static int search_hint = 2131689688;
        public static int type_message = 2131689696;
        public static int unfriend_btn = 2131689697;
        public static int username_hint = 2131689698;
        public static int username_label = 2131689699;
        public static int view_photo = 2131689700;
        public static int view_profile = 2131689701;
        public static int you_badge = 2131689702;
        private string() {}
    }

    public static final class style {
        public static int Theme_Zensato = 2131755636;
        public static int Theme_Zensato_Dialog = 2131755637;
        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131886080;
        public static int network_security_config = 2131886081;
        private xml() {}
    }
}
