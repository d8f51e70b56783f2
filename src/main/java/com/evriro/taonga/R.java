package com.evriro.taonga;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int dialogBodyTextAppearance = 0x7f030196;

    public static int dialogButtonBorderlessStyle = 0x7f030197;

    public static int dialogButtonColoredStyle = 0x7f030198;

    public static int dialogTitleTextAppearance = 0x7f0301a1;

    public static int dialogTitleTextAppearanceFixed = 0x7f0301a2;

    public static int textSizeDialogBodyFixed = 0x7f0304eb;

    public static int textSizeDialogButtonFixed = 0x7f0304ec;
  }

  public static final class bool {
    private bool() {}

    public static int isTablet = 0x7f040006;
  }

  public static final class color {
    private color() {}

    public static int hs_accent = 0x7f05007b;

    public static int hs_primary = 0x7f05007c;

    public static int hs_primary_dark = 0x7f05007d;

    public static int taonga_blue = 0x7f050324;

    public static int taonga_blue_dark = 0x7f050325;

    public static int taonga_white = 0x7f050326;
  }

  public static final class dimen {
    private dimen() {}

    public static int dialogHorizontalPadding = 0x7f0600a0;

    public static int dialogVerticalPadding = 0x7f0600a1;

    public static int textSizeLarge = 0x7f060341;

    public static int textSizeLargeFixed = 0x7f060342;

    public static int textSizeMedium = 0x7f060343;

    public static int textSizeMediumFixed = 0x7f060344;

    public static int textSizeSmall = 0x7f060345;

    public static int textSizeSmallFixed = 0x7f060346;

    public static int textSize_dialog_body_fixed = 0x7f060347;

    public static int textSize_dialog_button_fixed = 0x7f060348;
  }

  public static final class drawable {
    private drawable() {}

    public static int androidsplash_icon = 0x7f070077;

    public static int ic_notification_dflt = 0x7f0700c8;

    public static int maintetance_bg = 0x7f0700d7;

    public static int pw_notification = 0x7f070117;
  }

  public static final class id {
    private id() {}

    public static int debugText = 0x7f0800a8;

    public static int descr = 0x7f0800b0;

    public static int ok = 0x7f080180;

    public static int okButton = 0x7f080181;

    public static int previewText = 0x7f0801ab;

    public static int support = 0x7f080203;

    public static int title = 0x7f080225;
  }

  public static final class layout {
    private layout() {}

    public static int activity_alert = 0x7f0b001c;

    public static int activity_maintenance = 0x7f0b001d;

    public static int ime_preview_panel = 0x7f0b003e;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_foreground = 0x7f0d0001;
  }

  public static final class string {
    private string() {}

    public static int TEXT_BTN_CANCEL = 0x7f100000;

    public static int TEXT_SAVE_PROGRESS = 0x7f100001;

    public static int TEXT_adventureShort_BTN_CANCEL = 0x7f100002;

    public static int TEXT_adventureShort_BTN_GO = 0x7f100003;

    public static int TEXT_adventureShort_DESCR = 0x7f100004;

    public static int TEXT_adventureShort_TITLE = 0x7f100005;

    public static int TEXT_alertMessage_BTN_RELOAD = 0x7f100006;

    public static int TEXT_alertMessage_BTN_SUPPORT = 0x7f100007;

    public static int TEXT_gameTitle_DEV = 0x7f100008;

    public static int TEXT_gameTitle_PROD = 0x7f100009;

    public static int TEXT_gameUpdate_BTN_LATER = 0x7f10000a;

    public static int TEXT_gameUpdate_BTN_UPDATE = 0x7f10000b;

    public static int TEXT_gameUpdate_DESCR = 0x7f10000c;

    public static int TEXT_gameUpdate_TITLE = 0x7f10000d;

    public static int TEXT_multipleDevice_DESCR = 0x7f10000e;

    public static int TEXT_multipleDevice_TITLE = 0x7f10000f;

    public static int TEXT_nativeConflict_BTN_CHANGE_FB = 0x7f100010;

    public static int TEXT_nativeConflict_BTN_CHANGE_GOOGLE = 0x7f100011;

    public static int TEXT_nativeConflict_BTN_DISCONNECT_FB = 0x7f100012;

    public static int TEXT_nativeConflict_BTN_DISCONNECT_GOOGLE = 0x7f100013;

    public static int TEXT_nativeConflict_BTN_NEW_GAME = 0x7f100014;

    public static int TEXT_nativeConflict_DESCR_FB = 0x7f100015;

    public static int TEXT_nativeConflict_DESCR_GOOGLE = 0x7f100016;

    public static int TEXT_nativeConflict_TITLE = 0x7f100017;

    public static int TEXT_nativeError_AUTH_REJECT_DESCR = 0x7f100018;

    public static int TEXT_nativeError_AUTH_REJECT_TITLE = 0x7f100019;

    public static int TEXT_nativeError_NO_INTERNET_DESCR = 0x7f10001a;

    public static int TEXT_nativeError_NO_INTERNET_TITLE = 0x7f10001b;

    public static int TEXT_nativeFacebookFail_BTN_DISCONNECT = 0x7f10001c;

    public static int TEXT_nativeFacebookFail_BTN_TRY = 0x7f10001d;

    public static int TEXT_nativeFacebookFail_DESCR = 0x7f10001e;

    public static int TEXT_nativeFacebookFail_TITLE = 0x7f10001f;

    public static int TEXT_nativeGoogleFail_BTN_DISCONNECT = 0x7f100020;

    public static int TEXT_nativeGoogleFail_DESCR = 0x7f100021;

    public static int TEXT_nativeGoogleFail_TITLE = 0x7f100022;

    public static int TEXT_nativeLegal_BTN_ACCEPT = 0x7f100023;

    public static int TEXT_nativeLegal_BTN_POLICY = 0x7f100024;

    public static int TEXT_nativeLegal_BTN_TERMS = 0x7f100025;

    public static int TEXT_nativeLegal_DESCR = 0x7f100026;

    public static int TEXT_nativeLegal_TITLE = 0x7f100027;

    public static int TEXT_nativeMaintenance_BTN_OK = 0x7f100028;

    public static int TEXT_nativeMaintenance_DESCR = 0x7f100029;

    public static int TEXT_nativeMaintenance_TITLE = 0x7f10002a;

    public static int TEXT_nativeUpdate_BTN_LATER = 0x7f10002b;

    public static int TEXT_nativeUpdate_BTN_STORE_GOOGLE = 0x7f10002c;

    public static int TEXT_nativeUpdate_DESCR_GOOGLE = 0x7f10002d;

    public static int TEXT_nativeUpdate_TITLE = 0x7f10002e;

    public static int TEXT_popupAuthorizing_TITLE = 0x7f10002f;

    public static int TEXT_popupNotificationAllow_BTN_ALLOW = 0x7f100030;

    public static int TEXT_popupNotificationAllow_DESCR = 0x7f100031;

    public static int TEXT_popupNotificationAllow_TITLE = 0x7f100032;

    public static int TEXT_popupQuit_BTN_PLAY = 0x7f100033;

    public static int TEXT_popupQuit_BTN_QUIT = 0x7f100034;

    public static int TEXT_popupQuit_DESCR = 0x7f100035;

    public static int TEXT_popupQuit_TITLE = 0x7f100036;

    public static int TEXT_preloader_CLEANUP = 0x7f100037;

    public static int TEXT_preloader_CONNECTING = 0x7f100038;

    public static int TEXT_preloader_FILES_LOADING = 0x7f100039;

    public static int TEXT_preloader_INITIALIZING = 0x7f10003a;

    public static int TEXT_preloader_LOADING = 0x7f10003b;

    public static int TEXT_preloader_PACKS_LOADING = 0x7f10003c;

    public static int TEXT_preloader_RECONNECTING = 0x7f10003d;

    public static int TEXT_preloader_SCENE_CREATING = 0x7f10003e;

    public static int TEXT_selfDestructQueue_DESCR = 0x7f10003f;

    public static int TEXT_selfDestructQueue_TITLE = 0x7f100040;

    public static int TEXT_selfDestructSuccess_BTN = 0x7f100041;

    public static int TEXT_selfDestructSuccess_DESCR = 0x7f100042;

    public static int TEXT_selfDestructSuccess_TITLE = 0x7f100043;

    public static int TEXT_selfDestruct_TITLE = 0x7f100044;

    public static int TEXT_serverError_DESCR = 0x7f100045;

    public static int TEXT_serverError_TITLE = 0x7f100046;

    public static int TEXT_startScreen_BTN_CONNECT_FB = 0x7f100047;

    public static int TEXT_startScreen_BTN_CONNECT_GOOGLE = 0x7f100048;

    public static int TEXT_startScreen_BTN_GUEST = 0x7f100049;

    public static int TEXT_startScreen_BTN_PLAY = 0x7f10004a;

    public static int TEXT_update_BTN = 0x7f10004b;

    public static int TEXT_update_DESCR = 0x7f10004c;

    public static int TEXT_update_IMG_TITLE_1 = 0x7f10004d;

    public static int TEXT_update_IMG_TITLE_2 = 0x7f10004e;

    public static int TEXT_update_IMG_TITLE_3 = 0x7f10004f;

    public static int TEXT_update_IMG_TITLE_4 = 0x7f100050;

    public static int TEXT_update_TITLE = 0x7f100051;

    public static int TEXT_userConsent_ID = 0x7f100052;

    public static int af_devKey = 0x7f10006e;

    public static int app_id = 0x7f100070;

    public static int default_web_client_id = 0x7f1000ae;

    public static int facebook_app_id = 0x7f1000b5;

    public static int facebook_client_token = 0x7f1000b6;

    public static int fb_login_protocol_scheme = 0x7f1000b7;

    public static int fcm_sender_id = 0x7f1000b9;

    public static int firebase_database_url = 0x7f1000ba;

    public static int gcm_defaultSenderId = 0x7f1000bb;

    public static int google_api_key = 0x7f1000bc;

    public static int google_app_id = 0x7f1000bd;

    public static int google_crash_reporting_api_key = 0x7f1000be;

    public static int google_storage_bucket = 0x7f1000bf;

    public static int hs_apiKey = 0x7f1000c1;

    public static int hs_appId = 0x7f1000c2;

    public static int hs_domain = 0x7f1000c3;

    public static int package_name = 0x7f10012b;

    public static int project_id = 0x7f100132;

    public static int pw_api_token = 0x7f100133;

    public static int pw_app_id = 0x7f100134;

    public static int server_client_id = 0x7f100139;
  }

  public static final class style {
    private style() {}

    public static int Activity_Dialog = 0x7f110000;

    public static int Activity_Fullscreen = 0x7f110001;

    public static int Activity_SplashScreen = 0x7f110002;

    public static int Activity_Transparent = 0x7f110003;

    public static int AppTheme = 0x7f11000f;

    public static int BaseTheme = 0x7f11012c;

    public static int BaseTheme_DisplayCutouts = 0x7f11012d;

    public static int Dialog_Button_Borderless = 0x7f110131;

    public static int Dialog_Button_Colored = 0x7f110132;

    public static int Dialog_Button_Small_Borderless = 0x7f110133;

    public static int Dialog_Button_Small_Colored = 0x7f110134;

    public static int HelpshiftTheme = 0x7f110137;

    public static int Helpshift_Theme_Base = 0x7f110136;

    public static int TextAppearance_Dialog_Body = 0x7f11020d;

    public static int TextAppearance_Dialog_Body_Small = 0x7f11020e;

    public static int TextAppearance_Dialog_Title = 0x7f11020f;

    public static int TextAppearance_Dialog_Title_Fixed = 0x7f110210;

    public static int TextAppearance_Dialog_Title_Small = 0x7f110211;

    public static int TextAppearance_Dialog_Title_Small_Fixed = 0x7f110212;

    public static int ThemeOverlay_App_MaterialAlertDialog = 0x7f1102b8;

    public static int ThemeOverlay_App_MaterialAlertDialog_Fixed = 0x7f1102b9;
  }

  public static final class xml {
    private xml() {}

    public static int backup_descriptor = 0x7f130002;

    public static int backup_descriptor_api31 = 0x7f130003;
  }
}
