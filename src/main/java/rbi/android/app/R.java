package rbi.android.app;

public final class R {
  private R() {}

  public static final class bool {
    public static int com_braze_enable_location_collection=0x7f050002;

    public static int com_braze_firebase_cloud_messaging_registration_enabled=0x7f050003;

    public static int com_braze_handle_push_deep_links_automatically=0x7f050004;

    public static int geofences_enabled=0x7f050008;

    private bool() {}
  }

  public static final class color {
    public static int com_braze_default_notification_accent_color=0x7f06005b;

    public static int iconBackground=0x7f0600b7;

    public static int notificationBGColor=0x7f060327;

    public static int splashBGColor=0x7f06033f;

    private color() {}
  }

  public static final class drawable {
    public static int com_braze_push_large_notification_icon=0x7f08009f;

    public static int com_braze_push_small_notification_icon=0x7f0800a0;

    public static int ic_launcher_background=0x7f0800e1;

    public static int ic_sdk_close=0x7f0800e9;

    public static int ic_stat_notify=0x7f0800eb;

    public static int ic_stat_notify_large=0x7f0800ec;

    public static int launch_splash=0x7f0800ee;

    public static int splash_background=0x7f08013b;

    private drawable() {}
  }

  public static final class id {
    public static int privatra=0x7f0a0067;

    public static int privatra_sdk_layout=0x7f0a0068;

    public static int burger_king_privatra_toolbar=0x7f0a0078;

    public static int footerContentView=0x7f0a016b;

    public static int headerContentView=0x7f0a0180;

    public static int toolbar_title=0x7f0a02c8;

    private id() {}
  }

  public static final class integer {
    public static int com_braze_trigger_action_minimum_time_interval_seconds=0x7f0b0005;

    private integer() {}
  }

  public static final class layout {
    public static int activity_main=0x7f0d001c;

    public static int privatra_activity=0x7f0d0026;

    public static int privatra_footer=0x7f0d0027;

    public static int privatra_header=0x7f0d0028;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0f0000;

    public static int ic_launcher_foreground=0x7f0f0001;

    public static int ic_launcher_round=0x7f0f0002;

    private mipmap() {}
  }

  public static final class string {
    public static int appConfigStage=0x7f12001c;

    public static int app_name=0x7f12001d;

    public static int appsflyer_dev_key=0x7f120020;

    public static int attribution_provider=0x7f120021;

    public static int branch_live_key=0x7f120037;

    public static int branch_test_key=0x7f120038;

    public static int cdp_provider=0x7f120040;

    public static int cdp_provider_env=0x7f120041;

    public static int com_braze_api_key=0x7f120047;

    public static int com_braze_custom_endpoint=0x7f120048;

    public static int com_braze_firebase_cloud_messaging_sender_id=0x7f12004c;

    public static int com_crashlytics_android_build_id=0x7f120046;

    public static int custom_url_scheme=0x7f12007f;

    public static int default_web_client_id=0x7f120081;

    public static int facebook_app_id=0x7f120088;

    public static int facebook_client_token=0x7f120089;

    public static int fb_login_protocol_scheme=0x7f12008d;

    public static int forceCodeForRefreshToken=0x7f120096;

    public static int gcm_defaultSenderId=0x7f120097;

    public static int google_api_key=0x7f12009b;

    public static int google_app_id=0x7f12009c;

    public static int google_crash_reporting_api_key=0x7f12009d;

    public static int google_storage_bucket=0x7f12009e;

    public static int package_name=0x7f120110;

    public static int project_id=0x7f120116;

    public static int push_notification_provider=0x7f120117;

    public static int server_client_id=0x7f12011c;

    public static int title_activity_main=0x7f120120;

    private string() {}
  }

  public static final class style {
    public static int AppTheme=0x7f130009;

    public static int AppTheme_NoActionBar=0x7f13000a;

    public static int AppTheme_NoActionBarLaunch=0x7f13000b;

    private style() {}
  }

  public static final class xml {
    public static int config=0x7f150004;

    public static int file_paths=0x7f150005;

    private xml() {}
  }
}
