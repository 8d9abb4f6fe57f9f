package com.fenretro;

/** Application-level resources. */
public final class R {
  private R() {}

  public static final class color {
    private color() {}
    public static int black = 2131099681;
    public static int dark_blue = 2131099730;
    public static int transparent = 2131100718;
    public static int white = 2131100719;
  }

  public static final class drawable {
    private drawable() {}
    public static int ic_launcher_background = 2131231072;
    public static int ic_launcher_foreground = 2131231073;
    public static int ic_stat_name = 2131231221;
    public static int menu_book = 2131231380;
    public static int node_modules_reactnativeelementdropdown_src_assets_close = 2131231449;
    public static int node_modules_reactnativeelementdropdown_src_assets_down = 2131231450;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231451;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231452;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231453;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231454;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231455;
    public static int rn_edit_text_material = 2131231532;
    public static int src_assets_icons_back = 2131231539;
    public static int src_assets_icons_bayard = 2131231540;
    public static int src_assets_icons_bayardyellow = 2131231541;
    public static int src_assets_icons_carplay = 2131231542;
    public static int src_assets_icons_chevrondown = 2131231543;
    public static int src_assets_icons_chevronup = 2131231544;
    public static int src_assets_icons_clear = 2131231545;
    public static int src_assets_icons_close = 2131231546;
    public static int src_assets_icons_create = 2131231547;
    public static int src_assets_icons_create_small = 2131231548;
    public static int src_assets_icons_cube = 2131231549;
    public static int src_assets_icons_download = 2131231550;
    public static int src_assets_icons_download_ok = 2131231551;
    public static int src_assets_icons_edit = 2131231552;
    public static int src_assets_icons_favorites = 2131231553;
    public static int src_assets_icons_home = 2131231554;
    public static int src_assets_icons_information = 2131231555;
    public static int src_assets_icons_listen = 2131231556;
    public static int src_assets_icons_listen_small = 2131231557;
    public static int src_assets_icons_lock = 2131231558;
    public static int src_assets_icons_milan = 2131231559;
    public static int src_assets_icons_milanred = 2131231560;
    public static int src_assets_icons_next = 2131231561;
    public static int src_assets_icons_offline = 2131231562;
    public static int src_assets_icons_play = 2131231563;
    public static int src_assets_icons_play_small = 2131231564;
    public static int src_assets_icons_player_airplay = 2131231565;
    public static int src_assets_icons_player_chromecast = 2131231566;
    public static int src_assets_icons_player_download = 2131231567;
    public static int src_assets_icons_player_favorite = 2131231568;
    public static int src_assets_icons_plus = 2131231569;
    public static int src_assets_icons_pommeapi = 2131231570;
    public static int src_assets_icons_read = 2131231571;
    public static int src_assets_icons_read_small = 2131231572;
    public static int src_assets_icons_salutinfo = 2131231573;
    public static int src_assets_icons_search = 2131231574;
    public static int src_assets_icons_settings = 2131231575;
    public static int src_assets_icons_share = 2131231576;
    public static int src_assets_icons_trash = 2131231577;
    public static int src_assets_icons_visibility = 2131231578;
    public static int src_assets_icons_visibilityoff = 2131231579;
    public static int src_assets_icons_watch = 2131231580;
    public static int src_assets_icons_watch_small = 2131231581;
    public static int src_assets_illustrations_add_creation = 2131231582;
    public static int src_assets_illustrations_add_favorite = 2131231583;
    public static int src_assets_illustrations_audio_category_banner = 2131231584;
    public static int src_assets_illustrations_audio_cube_arg_1 = 2131231585;
    public static int src_assets_illustrations_audio_cube_arg_2 = 2131231586;
    public static int src_assets_illustrations_audio_cube_arg_3 = 2131231587;
    public static int src_assets_illustrations_book_category_banner = 2131231588;
    public static int src_assets_illustrations_create_category_desktop_thumbnail = 2131231589;
    public static int src_assets_illustrations_creation_category_banner = 2131231590;
    public static int src_assets_illustrations_creations_banner = 2131231591;
    public static int src_assets_illustrations_downloads_banner = 2131231592;
    public static int src_assets_illustrations_empty_downloads = 2131231593;
    public static int src_assets_illustrations_favorites_category_banner = 2131231594;
    public static int src_assets_illustrations_favorites_category_desktop_thumbnail = 2131231595;
    public static int src_assets_illustrations_game_category_banner = 2131231596;
    public static int src_assets_illustrations_illu_wifi = 2131231597;
    public static int src_assets_illustrations_listen_category_desktop_thumbnail = 2131231598;
    public static int src_assets_illustrations_logo_bayard_jeunesse = 2131231599;
    public static int src_assets_illustrations_logo_cube_histoire = 2131231600;
    public static int src_assets_illustrations_maintenance_illu = 2131231601;
    public static int src_assets_illustrations_medialibrarycard = 2131231602;
    public static int src_assets_illustrations_mediatheque_banner = 2131231603;
    public static int src_assets_illustrations_newdesign = 2131231604;
    public static int src_assets_illustrations_no_credit_remaining = 2131231605;
    public static int src_assets_illustrations_play_category_desktop_thumbnail = 2131231606;
    public static int src_assets_illustrations_profilecreation = 2131231607;
    public static int src_assets_illustrations_read_category_desktop_thumbnail = 2131231608;
    public static int src_assets_illustrations_stickerlove = 2131231609;
    public static int src_assets_illustrations_timer = 2131231610;
    public static int src_assets_illustrations_video_category_banner = 2131231611;
    public static int src_assets_illustrations_watch_category_desktop_thumbnail = 2131231612;
    public static int src_assets_illustrations_youpiillu = 2131231613;
    public static int src_assets_logo_fenretro = 2131231614;
    public static int src_assets_menu_creations = 2131231615;
    public static int src_assets_menu_downloads = 2131231616;
    public static int src_assets_menu_favorites = 2131231617;
    public static int src_assets_menu_medialibrary = 2131231618;
    public static int src_assets_onboarding_audiopress = 2131231619;
    public static int src_assets_onboarding_bayamforchildren = 2131231620;
    public static int src_assets_onboarding_bayardlogo = 2131231621;
    public static int src_assets_onboarding_createaccountarg1 = 2131231622;
    public static int src_assets_onboarding_createaccountarg2 = 2131231623;
    public static int src_assets_onboarding_createaccountarg3 = 2131231624;
    public static int src_assets_onboarding_loginsuccessdefault = 2131231625;
    public static int src_assets_onboarding_milanlogo = 2131231626;
    public static int src_assets_onboarding_offrecouplee = 2131231627;
    public static int src_assets_onboarding_offrecoupleeaudio = 2131231628;
    public static int src_assets_onboarding_orangelogo = 2131231629;
    public static int src_assets_onboarding_orangesuccess = 2131231630;
    public static int src_assets_onboarding_orangesuccessbackground = 2131231631;
    public static int src_assets_padlock = 2131231632;
    public static int src_assets_parentssubscription = 2131231633;
    public static int src_assets_players_credittemps = 2131231634;
    public static int src_assets_players_pause = 2131231635;
    public static int src_assets_players_play = 2131231636;
    public static int src_assets_players_player_back_10 = 2131231637;
    public static int src_assets_players_player_forward_10 = 2131231638;
    public static int src_assets_pushnotifs = 2131231639;
  }

  public static final class font {
    private font() {}
    public static int borel_regular = 2131296256;
    public static int capriola_regular = 2131296257;
  }

  public static final class integer {
    private integer() {}
    public static int react_native_dev_server_port = 2131492975;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 2131820544;
    public static int ic_launcher_background = 2131820545;
    public static int ic_launcher_foreground = 2131820546;
    public static int ic_launcher_round = 2131820547;
  }

  public static final class raw {
    private raw() {}
    public static int keep = 2131951618;
    public static int src_assets_sounds_account_needed_modal = 2131951623;
    public static int src_assets_sounds_category_create = 2131951624;
    public static int src_assets_sounds_category_favorites = 2131951625;
    public static int src_assets_sounds_category_listen = 2131951626;
    public static int src_assets_sounds_category_play = 2131951627;
    public static int src_assets_sounds_category_read = 2131951628;
    public static int src_assets_sounds_category_watch = 2131951629;
    public static int src_assets_sounds_click = 2131951630;
    public static int src_assets_sounds_click_key = 2131951631;
    public static int src_assets_sounds_click_secondary = 2131951632;
    public static int src_assets_sounds_confirmation = 2131951633;
    public static int src_assets_sounds_creation_saved = 2131951634;
    public static int src_assets_sounds_favorite_add = 2131951635;
    public static int src_assets_sounds_jingle_splashscreen = 2131951636;
    public static int src_assets_sounds_mediatheque = 2131951637;
    public static int src_assets_sounds_motivation1 = 2131951638;
    public static int src_assets_sounds_motivation2 = 2131951639;
    public static int src_assets_sounds_motivation3 = 2131951640;
    public static int src_assets_sounds_motivation4 = 2131951641;
    public static int src_assets_sounds_motivation5 = 2131951642;
    public static int src_assets_sounds_motivation6 = 2131951643;
    public static int src_assets_sounds_motivation7 = 2131951644;
    public static int src_assets_sounds_motivation8 = 2131951645;
    public static int src_assets_sounds_motivation9 = 2131951646;
    public static int src_assets_sounds_my_creations = 2131951647;
    public static int src_assets_sounds_my_downloads = 2131951648;
    public static int src_assets_sounds_parental_gate = 2131951649;
    public static int src_assets_sounds_parental_gate_fail = 2131951650;
    public static int src_assets_sounds_parental_gate_success = 2131951651;
    public static int src_assets_sounds_scroll_to_top = 2131951652;
    public static int src_assets_sounds_search = 2131951653;
    public static int src_assets_sounds_time_out = 2131951654;
  }

  public static final class string {
    private string() {}
    public static int BATCH_API_KEY = 2132017152;
    public static int app_name = 2132017182;
    public static int default_web_client_id = 2132017326;
    public static int firebase_database_url = 2132017402;
    public static int gcm_defaultSenderId = 2132017403;
    public static int google_api_key = 2132017404;
    public static int google_app_id = 2132017405;
    public static int google_crash_reporting_api_key = 2132017406;
    public static int google_storage_bucket = 2132017407;
    public static int project_id = 2132017746;
    public static int react_native_dev_server_ip = 2132017748;
  }

  public static final class style {
    private style() {}
    public static int AppTheme = 2132082701;
  }

  public static final class xml {
    private xml() {}
    public static int automotive_app_desc = 2132279298;
    public static int backup_rules = 2132279299;
  }
}
