package com.google.android.gms.ads;

public final class R {

    public final static class attr {

        public final static int adSize = 2130772010;
        public final static int adSizes = 2130772011;
        public final static int adUnitId = 2130772012;
        public final static int ambientEnabled = 2130772145;
        public final static int buttonSize = 2130772224;
        public final static int cameraBearing = 2130772130;
        public final static int cameraTargetLat = 2130772131;
        public final static int cameraTargetLng = 2130772132;
        public final static int cameraTilt = 2130772133;
        public final static int cameraZoom = 2130772134;
        public final static int circleCrop = 2130772128;
        public final static int colorScheme = 2130772225;
        public final static int imageAspectRatio = 2130772127;
        public final static int imageAspectRatioAdjust = 2130772126;
        public final static int liteMode = 2130772135;
        public final static int mapType = 2130772129;
        public final static int scopeUris = 2130772226;
        public final static int uiCompass = 2130772136;
        public final static int uiMapToolbar = 2130772144;
        public final static int uiRotateGestures = 2130772137;
        public final static int uiScrollGestures = 2130772138;
        public final static int uiTiltGestures = 2130772139;
        public final static int uiZoomControls = 2130772140;
        public final static int uiZoomGestures = 2130772141;
        public final static int useViewLifecycle = 2130772142;
        public final static int zOrderOnTop = 2130772143;
    }

    public final static class color {

        public final static int common_action_bar_splitter = 2131689531;
        public final static int common_google_signin_btn_text_dark = 2131689721;
        public final static int common_google_signin_btn_text_dark_default = 2131689532;
        public final static int common_google_signin_btn_text_dark_disabled = 2131689533;
        public final static int common_google_signin_btn_text_dark_focused = 2131689534;
        public final static int common_google_signin_btn_text_dark_pressed = 2131689535;
        public final static int common_google_signin_btn_text_light = 2131689722;
        public final static int common_google_signin_btn_text_light_default = 2131689536;
        public final static int common_google_signin_btn_text_light_disabled = 2131689537;
        public final static int common_google_signin_btn_text_light_focused = 2131689538;
        public final static int common_google_signin_btn_text_light_pressed = 2131689539;
        public final static int common_plus_signin_btn_text_dark = 2131689723;
        public final static int common_plus_signin_btn_text_dark_default = 2131689540;
        public final static int common_plus_signin_btn_text_dark_disabled = 2131689541;
        public final static int common_plus_signin_btn_text_dark_focused = 2131689542;
        public final static int common_plus_signin_btn_text_dark_pressed = 2131689543;
        public final static int common_plus_signin_btn_text_light = 2131689724;
        public final static int common_plus_signin_btn_text_light_default = 2131689544;
        public final static int common_plus_signin_btn_text_light_disabled = 2131689545;
        public final static int common_plus_signin_btn_text_light_focused = 2131689546;
        public final static int common_plus_signin_btn_text_light_pressed = 2131689547;
        public final static int place_autocomplete_prediction_primary_text = 2131689607;
        public final static int place_autocomplete_prediction_primary_text_highlight = 2131689608;
        public final static int place_autocomplete_prediction_secondary_text = 2131689609;
        public final static int place_autocomplete_search_hint = 2131689610;
        public final static int place_autocomplete_search_text = 2131689611;
        public final static int place_autocomplete_separator = 2131689612;
    }

    public final static class dimen {

        public final static int place_autocomplete_button_padding = 2131362018;
        public final static int place_autocomplete_powered_by_google_height = 2131362019;
        public final static int place_autocomplete_powered_by_google_start = 2131362020;
        public final static int place_autocomplete_prediction_height = 2131362021;
        public final static int place_autocomplete_prediction_horizontal_margin = 2131362022;
        public final static int place_autocomplete_prediction_primary_text = 2131362023;
        public final static int place_autocomplete_prediction_secondary_text = 2131362024;
        public final static int place_autocomplete_progress_horizontal_margin = 2131362025;
        public final static int place_autocomplete_progress_size = 2131362026;
        public final static int place_autocomplete_separator_start = 2131362027;
    }

    public final static class drawable {

        public final static int common_full_open_on_phone = 2130837696;
        public final static int common_google_signin_btn_icon_dark = 2130837697;
        public final static int common_google_signin_btn_icon_dark_disabled = 2130837698;
        public final static int common_google_signin_btn_icon_dark_focused = 2130837699;
        public final static int common_google_signin_btn_icon_dark_normal = 2130837700;
        public final static int common_google_signin_btn_icon_dark_pressed = 2130837701;
        public final static int common_google_signin_btn_icon_light = 2130837702;
        public final static int common_google_signin_btn_icon_light_disabled = 2130837703;
        public final static int common_google_signin_btn_icon_light_focused = 2130837704;
        public final static int common_google_signin_btn_icon_light_normal = 2130837705;
        public final static int common_google_signin_btn_icon_light_pressed = 2130837706;
        public final static int common_google_signin_btn_text_dark = 2130837707;
        public final static int common_google_signin_btn_text_dark_disabled = 2130837708;
        public final static int common_google_signin_btn_text_dark_focused = 2130837709;
        public final static int common_google_signin_btn_text_dark_normal = 2130837710;
        public final static int common_google_signin_btn_text_dark_pressed = 2130837711;
        public final static int common_google_signin_btn_text_light = 2130837712;
        public final static int common_google_signin_btn_text_light_disabled = 2130837713;
        public final static int common_google_signin_btn_text_light_focused = 2130837714;
        public final static int common_google_signin_btn_text_light_normal = 2130837715;
        public final static int common_google_signin_btn_text_light_pressed = 2130837716;
        public final static int common_ic_googleplayservices = 2130837717;
        public final static int common_plus_signin_btn_icon_dark = 2130837718;
        public final static int common_plus_signin_btn_icon_dark_disabled = 2130837719;
        public final static int common_plus_signin_btn_icon_dark_focused = 2130837720;
        public final static int common_plus_signin_btn_icon_dark_normal = 2130837721;
        public final static int common_plus_signin_btn_icon_dark_pressed = 2130837722;
        public final static int common_plus_signin_btn_icon_light = 2130837723;
        public final static int common_plus_signin_btn_icon_light_disabled = 2130837724;
        public final static int common_plus_signin_btn_icon_light_focused = 2130837725;
        public final static int common_plus_signin_btn_icon_light_normal = 2130837726;
        public final static int common_plus_signin_btn_icon_light_pressed = 2130837727;
        public final static int common_plus_signin_btn_text_dark = 2130837728;
        public final static int common_plus_signin_btn_text_dark_disabled = 2130837729;
        public final static int common_plus_signin_btn_text_dark_focused = 2130837730;
        public final static int common_plus_signin_btn_text_dark_normal = 2130837731;
        public final static int common_plus_signin_btn_text_dark_pressed = 2130837732;
        public final static int common_plus_signin_btn_text_light = 2130837733;
        public final static int common_plus_signin_btn_text_light_disabled = 2130837734;
        public final static int common_plus_signin_btn_text_light_focused = 2130837735;
        public final static int common_plus_signin_btn_text_light_normal = 2130837736;
        public final static int common_plus_signin_btn_text_light_pressed = 2130837737;
        public final static int places_ic_clear = 2130837998;
        public final static int places_ic_search = 2130837999;
        public final static int powered_by_google_dark = 2130838014;
        public final static int powered_by_google_light = 2130838015;
    }

    public final static class id {

        public final static int adjust_height = 2131755064;
        public final static int adjust_width = 2131755065;
        public final static int auto = 2131755077;
        public final static int dark = 2131755078;
        public final static int hybrid = 2131755066;
        public final static int icon_only = 2131755074;
        public final static int light = 2131755079;
        public final static int none = 2131755036;
        public final static int normal = 2131755031;
        public final static int place_autocomplete_clear_button = 2131755458;
        public final static int place_autocomplete_powered_by_google = 2131755460;
        public final static int place_autocomplete_prediction_primary_text = 2131755462;
        public final static int place_autocomplete_prediction_secondary_text = 2131755463;
        public final static int place_autocomplete_progress = 2131755461;
        public final static int place_autocomplete_search_button = 2131755456;
        public final static int place_autocomplete_search_input = 2131755457;
        public final static int place_autocomplete_separator = 2131755459;
        public final static int satellite = 2131755067;
        public final static int standard = 2131755075;
        public final static int terrain = 2131755068;
        public final static int wide = 2131755076;
        public final static int wrap_content = 2131755084;
    }

    public final static class integer {

        public final static int google_play_services_version = 2131558432;
    }

    public final static class layout {

        public final static int place_autocomplete_fragment = 2130968726;
        public final static int place_autocomplete_item_powered_by_google = 2130968727;
        public final static int place_autocomplete_item_prediction = 2130968728;
        public final static int place_autocomplete_progress = 2130968729;
    }

    public final static class raw {
    }

    public final static class string {

        public final static int accept = 2131296655;
        public final static int auth_google_play_services_client_facebook_display_name = 2131296660;
        public final static int auth_google_play_services_client_google_display_name = 2131296661;
        public final static int common_google_play_services_api_unavailable_text = 2131296269;
        public final static int common_google_play_services_enable_button = 2131296270;
        public final static int common_google_play_services_enable_text = 2131296271;
        public final static int common_google_play_services_enable_title = 2131296272;
        public final static int common_google_play_services_install_button = 2131296273;
        public final static int common_google_play_services_install_text_phone = 2131296274;
        public final static int common_google_play_services_install_text_tablet = 2131296275;
        public final static int common_google_play_services_install_title = 2131296276;
        public final static int common_google_play_services_invalid_account_text = 2131296277;
        public final static int common_google_play_services_invalid_account_title = 2131296278;
        public final static int common_google_play_services_network_error_text = 2131296279;
        public final static int common_google_play_services_network_error_title = 2131296280;
        public final static int common_google_play_services_notification_ticker = 2131296281;
        public final static int common_google_play_services_restricted_profile_text = 2131296282;
        public final static int common_google_play_services_restricted_profile_title = 2131296283;
        public final static int common_google_play_services_sign_in_failed_text = 2131296284;
        public final static int common_google_play_services_sign_in_failed_title = 2131296285;
        public final static int common_google_play_services_unknown_issue = 2131296286;
        public final static int common_google_play_services_unsupported_text = 2131296287;
        public final static int common_google_play_services_unsupported_title = 2131296288;
        public final static int common_google_play_services_update_button = 2131296289;
        public final static int common_google_play_services_update_text = 2131296290;
        public final static int common_google_play_services_update_title = 2131296291;
        public final static int common_google_play_services_updating_text = 2131296292;
        public final static int common_google_play_services_updating_title = 2131296293;
        public final static int common_google_play_services_wear_update_text = 2131296294;
        public final static int common_open_on_phone = 2131296295;
        public final static int common_signin_button_text = 2131296296;
        public final static int common_signin_button_text_long = 2131296297;
        public final static int create_calendar_message = 2131296672;
        public final static int create_calendar_title = 2131296673;
        public final static int decline = 2131296675;
        public final static int place_autocomplete_clear_button = 2131296302;
        public final static int place_autocomplete_search_hint = 2131296303;
        public final static int store_picture_message = 2131296704;
        public final static int store_picture_title = 2131296705;
    }

    public final static class style {

        public final static int Theme_IAPTheme = 2131427668;
    }

    public final static class styleable {

        public final static int AdsAttrs[] = {
	2130772010, 2130772011, 2130772012};
        public final static int AdsAttrs_adSize = 0;
        public final static int AdsAttrs_adSizes = 1;
        public final static int AdsAttrs_adUnitId = 2;
        public final static int LoadingImageView[] = {
	2130772126, 2130772127, 2130772128};
        public final static int LoadingImageView_circleCrop = 2;
        public final static int LoadingImageView_imageAspectRatio = 1;
        public final static int LoadingImageView_imageAspectRatioAdjust = 0;
        public final static int MapAttrs[] = {
	2130772129, 2130772130, 2130772131, 2130772132, 2130772133, 2130772134, 2130772135, 2130772136, 2130772137, 2130772138, 2130772139, 2130772140, 2130772141, 2130772142, 2130772143, 2130772144, 2130772145};
        public final static int MapAttrs_ambientEnabled = 16;
        public final static int MapAttrs_cameraBearing = 1;
        public final static int MapAttrs_cameraTargetLat = 2;
        public final static int MapAttrs_cameraTargetLng = 3;
        public final static int MapAttrs_cameraTilt = 4;
        public final static int MapAttrs_cameraZoom = 5;
        public final static int MapAttrs_liteMode = 6;
        public final static int MapAttrs_mapType = 0;
        public final static int MapAttrs_uiCompass = 7;
        public final static int MapAttrs_uiMapToolbar = 15;
        public final static int MapAttrs_uiRotateGestures = 8;
        public final static int MapAttrs_uiScrollGestures = 9;
        public final static int MapAttrs_uiTiltGestures = 10;
        public final static int MapAttrs_uiZoomControls = 11;
        public final static int MapAttrs_uiZoomGestures = 12;
        public final static int MapAttrs_useViewLifecycle = 13;
        public final static int MapAttrs_zOrderOnTop = 14;
        public final static int SignInButton[] = {
	2130772224, 2130772225, 2130772226};
        public final static int SignInButton_buttonSize = 0;
        public final static int SignInButton_colorScheme = 1;
        public final static int SignInButton_scopeUris = 2;
    }


}
