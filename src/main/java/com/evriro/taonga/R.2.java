package com.evriro.taonga;

public final class R {
    /**
     * This should never be instantiated.
     */
    private R() {}

  public static final class attr {
    /**
     * This should never be instantiated.
     */
    private attr() {}

    public static int dialogBodyTextAppearance = 2130903446;
    
    public static int dialogButtonBorderlessStyle = 2130903447;
    
    public static int dialogButtonColoredStyle = 2130903448;
    
    public static int dialogTitleTextAppearance = 2130903457;
    
    public static int dialogTitleTextAppearanceFixed = 2130903458;
    
    public static int textSizeDialogBodyFixed = 2130904284;
    
    public static int textSizeDialogButtonFixed = 2130904285;
  }

  public static final class bool {
    /**
     * This should never be instantiated.
     */
    private bool() {}

    public static int isTablet = 2130968582;
  }

  public static final class color {
    /**
     * This should never be instantiated.
     */
    private color() {}

    public static int hs_accent = 2131034235;
    
    public static int hs_primary = 2131034236;
    
    public static int hs_primary_dark = 2131034237;
    
    public static int taonga_blue = 2131034913;
    
    public static int taonga_blue_dark = 2131034914;
    
    public static int taonga_white = 2131034915;
  }

  public static final class dimen {
    /**
     * This should never be instantiated.
     */
    private dimen() {}

    public static int dialogHorizontalPadding = 2131099808;
    
    public static int dialogVerticalPadding = 2131099809;
    
    public static int textSizeLarge = 2131100474;
    
    public static int textSizeLargeFixed = 2131100475;
    
    public static int textSizeMedium = 2131100476;
    
    public static int textSizeMediumFixed = 2131100477;
    
    public static int textSizeSmall = 2131100478;
    
    public static int textSizeSmallFixed = 2131100479;
    
    public static int textSize_dialog_body_fixed = 2131100480;
    
    public static int textSize_dialog_button_fixed = 2131100481;
  }

  public static final class drawable {
    /**
     * This should never be instantiated.
     */
    private drawable() {}

    public static int androidsplash_icon = 2131165303;
    
    public static int ic_notification_dflt = 2131165384;
    
    public static int maintetance_bg = 2131165398;
    
    public static int pw_notification = 2131165462;
  }

  public static final class id {
    /**
     * This should never be instantiated.
     */
    private id() {}

    public static int debugText = 2131230885;
    
    public static int descr = 2131230893;
    
    public static int ok = 2131231098;
    
    public static int support = 2131231226;
    
    public static int title = 2131231260;
  }

  public static final class layout {
    /**
     * This should never be instantiated.
     */
    private layout() {}

    public static int activity_alert = 2131427356;
    
    public static int activity_maintenance = 2131427357;
  }

  public static final class mipmap {
    /**
     * This should never be instantiated.
     */
    private mipmap() {}

    public static int ic_launcher = 2131558400;
    
    public static int ic_launcher_foreground = 2131558401;
  }

  public static final class string {
    /**
     * This should never be instantiated.
     */
    private string() {}

    public static int TEXT_BTN_CANCEL = 2131755008;
    
    public static int TEXT_SAVE_PROGRESS = 2131755009;
    
    public static int TEXT_adventureShort_BTN_CANCEL = 2131755010;
    
    public static int TEXT_adventureShort_BTN_GO = 2131755011;
    
    public static int TEXT_adventureShort_DESCR = 2131755012;
    
    public static int TEXT_adventureShort_TITLE = 2131755013;
    
    public static int TEXT_alertMessage_BTN_RELOAD = 2131755014;
    
    public static int TEXT_alertMessage_BTN_SUPPORT = 2131755015;
    
    public static int TEXT_gameTitle_DEV = 2131755016;
    
    public static int TEXT_gameTitle_PROD = 2131755017;
    
    public static int TEXT_gameUpdate_BTN_LATER = 2131755018;
    
    public static int TEXT_gameUpdate_BTN_UPDATE = 2131755019;
    
    public static int TEXT_gameUpdate_DESCR = 2131755020;
    
    public static int TEXT_gameUpdate_TITLE = 2131755021;
    
    public static int TEXT_multipleDevice_DESCR = 2131755022;
    
    public static int TEXT_multipleDevice_TITLE = 2131755023;
    
    public static int TEXT_nativeConflict_BTN_CHANGE_FB = 2131755024;
    
    public static int TEXT_nativeConflict_BTN_CHANGE_GOOGLE = 2131755025;
    
    public static int TEXT_nativeConflict_BTN_DISCONNECT_FB = 2131755026;
    
    public static int TEXT_nativeConflict_BTN_DISCONNECT_GOOGLE = 2131755027;
    
    public static int TEXT_nativeConflict_BTN_NEW_GAME = 2131755028;
    
    public static int TEXT_nativeConflict_DESCR_FB = 2131755029;
    
    public static int TEXT_nativeConflict_DESCR_GOOGLE = 2131755030;
    
    public static int TEXT_nativeConflict_TITLE = 2131755031;
    
    public static int TEXT_nativeError_AUTH_REJECT_DESCR = 2131755032;
    
    public static int TEXT_nativeError_AUTH_REJECT_TITLE = 2131755033;
    
    public static int TEXT_nativeError_NO_INTERNET_DESCR = 2131755034;
    
    public static int TEXT_nativeError_NO_INTERNET_TITLE = 2131755035;
    
    public static int TEXT_nativeFacebookFail_BTN_DISCONNECT = 2131755036;
    
    public static int TEXT_nativeFacebookFail_BTN_TRY = 2131755037;
    
    public static int TEXT_nativeFacebookFail_DESCR = 2131755038;
    
    public static int TEXT_nativeFacebookFail_TITLE = 2131755039;
    
    public static int TEXT_nativeGoogleFail_BTN_DISCONNECT = 2131755040;
    
    public static int TEXT_nativeGoogleFail_DESCR = 2131755041;
    
    public static int TEXT_nativeGoogleFail_TITLE = 2131755042;
    
    public static int TEXT_nativeLegal_BTN_ACCEPT = 2131755043;
    
    public static int TEXT_nativeLegal_BTN_POLICY = 2131755044;
    
    public static int TEXT_nativeLegal_BTN_TERMS = 2131755045;
    
    public static int TEXT_nativeLegal_DESCR = 2131755046;
    
    public static int TEXT_nativeLegal_TITLE = 2131755047;
    
    public static int TEXT_nativeMaintenance_BTN_OK = 2131755048;
    
    public static int TEXT_nativeMaintenance_DESCR = 2131755049;
    
    public static int TEXT_nativeMaintenance_TITLE = 2131755050;
    
    public static int TEXT_nativeUpdate_BTN_LATER = 2131755051;
    
    public static int TEXT_nativeUpdate_BTN_STORE_GOOGLE = 2131755052;
    
    public static int TEXT_nativeUpdate_DESCR_GOOGLE = 2131755053;
    
    public static int TEXT_nativeUpdate_TITLE = 2131755054;
    
    public static int TEXT_popupAuthorizing_TITLE = 2131755055;
    
    public static int TEXT_popupQuit_BTN_PLAY = 2131755056;
    
    public static int TEXT_popupQuit_BTN_QUIT = 2131755057;
    
    public static int TEXT_popupQuit_DESCR = 2131755058;
    
    public static int TEXT_popupQuit_TITLE = 2131755059;
    
    public static int TEXT_preloader_CLEANUP = 2131755060;
    
    public static int TEXT_preloader_CONNECTING = 2131755061;
    
    public static int TEXT_preloader_FILES_LOADING = 2131755062;
    
    public static int TEXT_preloader_INITIALIZING = 2131755063;
    
    public static int TEXT_preloader_LOADING = 2131755064;
    
    public static int TEXT_preloader_PACKS_LOADING = 2131755065;
    
    public static int TEXT_preloader_RECONNECTING = 2131755066;
    
    public static int TEXT_preloader_SCENE_CREATING = 2131755067;
    
    public static int TEXT_selfDestructQueue_DESCR = 2131755068;
    
    public static int TEXT_selfDestructQueue_TITLE = 2131755069;
    
    public static int TEXT_selfDestructSuccess_BTN = 2131755070;
    
    public static int TEXT_selfDestructSuccess_DESCR = 2131755071;
    
    public static int TEXT_selfDestructSuccess_TITLE = 2131755072;
    
    public static int TEXT_selfDestruct_TITLE = 2131755073;
    
    public static int TEXT_serverError_DESCR = 2131755074;
    
    public static int TEXT_serverError_TITLE = 2131755075;
    
    public static int TEXT_startScreen_BTN_CONNECT_FB = 2131755076;
    
    public static int TEXT_startScreen_BTN_CONNECT_GOOGLE = 2131755077;
    
    public static int TEXT_startScreen_BTN_GUEST = 2131755078;
    
    public static int TEXT_startScreen_BTN_PLAY = 2131755079;
    
    public static int TEXT_userConsent_ID = 2131755080;

    public static int af_devKey = 2131755108;
    
    public static int app_id = 2131755110;

    public static int default_web_client_id = 2131755172;
    
    public static int facebook_app_id = 2131755179;
    
    public static int facebook_client_token = 2131755180;
    
    public static int fb_login_protocol_scheme = 2131755181;
    
    public static int fcm_sender_id = 2131755183;
    
    public static int firebase_database_url = 2131755184;
    
    public static int gcm_defaultSenderId = 2131755185;
    
    public static int google_api_key = 2131755186;
    
    public static int google_app_id = 2131755187;
    
    public static int google_crash_reporting_api_key = 2131755188;
    
    public static int google_storage_bucket = 2131755189;

    public static int hs_apiKey = 2131755191;
    
    public static int hs_appId = 2131755192;
    
    public static int hs_domain = 2131755193;

    public static int package_name = 2131755297;

    public static int project_id = 2131755304;

    public static int pw_app_id = 2131755305;

    public static int server_client_id = 2131755310;
  }

  public static final class style {
    public static int Activity_Dialog = 2131820544;
    
    public static int Activity_Fullscreen = 2131820545;
    
    public static int Activity_SplashScreen = 2131820546;
    
    public static int Activity_Transparent = 2131820547;
    
    public static int AppTheme = 2131820559;
    
    /**
     * This should never be instantiated.
     */
    private style() {}

    public static int BaseTheme = 2131820844;
    
    public static int BaseTheme_DisplayCutouts = 2131820845;
    
    public static int Dialog_Button_Borderless = 2131820849;
    
    public static int Dialog_Button_Colored = 2131820850;
    
    public static int Dialog_Button_Small_Borderless = 2131820851;
    
    public static int Dialog_Button_Small_Colored = 2131820852;
    
    public static int HelpshiftTheme = 2131820855;
    
    public static int Helpshift_Theme_Base = 2131820854;
    
    public static int TextAppearance_Dialog_Body = 2131821069;
    
    public static int TextAppearance_Dialog_Body_Small = 2131821070;
    
    public static int TextAppearance_Dialog_Title = 2131821071;
    
    public static int TextAppearance_Dialog_Title_Fixed = 2131821072;
    
    public static int TextAppearance_Dialog_Title_Small = 2131821073;
    
    public static int TextAppearance_Dialog_Title_Small_Fixed = 2131821074;
    
    public static int ThemeOverlay_App_MaterialAlertDialog = 2131821237;
    
    public static int ThemeOverlay_App_MaterialAlertDialog_Fixed = 2131821238;
  }

  public static final class xml {
    /**
     * This should never be instantiated.
     */
    private xml() {}

    public static int backup_descriptor = 2131951617;
    
    public static int backup_descriptor_api31 = 2131951618;
  }
}
