package tv.danmaku.ijk.media.playerLib;

public final class R {
    private R() {
    }

    public static final class style {
        private style() {
        }

        public static final int MediaController_SeekBar = 2131689684;
        public static final int MediaController_Text = 2131689685;
    }

    public static final class string {
        private string() {
        }

        public static final int N_A = 2131623936;
        public static final int TrackType_audio = 2131623937;
        public static final int TrackType_metadata = 2131623938;
        public static final int TrackType_subtitle = 2131623939;
        public static final int TrackType_timedtext = 2131623940;
        public static final int TrackType_unknown = 2131623941;
        public static final int TrackType_video = 2131623942;
        public static final int VideoView_ar_16_9_fit_parent = 2131623943;
        public static final int VideoView_ar_4_3_fit_parent = 2131623944;
        public static final int VideoView_ar_aspect_fill_parent = 2131623945;
        public static final int VideoView_ar_aspect_fit_parent = 2131623946;
        public static final int VideoView_ar_aspect_wrap_content = 2131623947;
        public static final int VideoView_ar_match_parent = 2131623948;
        public static final int VideoView_error_button = 2131623949;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131623950;
        public static final int VideoView_error_text_unknown = 2131623951;
        public static final int VideoView_player_AndroidMediaPlayer = 2131623952;
        public static final int VideoView_player_IjkExoMediaPlayer = 2131623953;
        public static final int VideoView_player_IjkMediaPlayer = 2131623954;
        public static final int VideoView_player_none = 2131623955;
        public static final int VideoView_render_none = 2131623956;
        public static final int VideoView_render_surface_view = 2131623957;
        public static final int VideoView_render_texture_view = 2131623958;
        public static final int a_cache = 2131623959;
        public static final int app_name = 2131623990;
        public static final int close = 2131623997;
        public static final int exit = 2131624011;
        public static final int fps = 2131624014;
        public static final int ijkplayer_dummy = 2131624017;
        public static final int media_information = 2131624023;
        public static final int mi__selected_audio_track = 2131624024;
        public static final int mi__selected_video_track = 2131624025;
        public static final int mi_bit_rate = 2131624026;
        public static final int mi_channels = 2131624027;
        public static final int mi_codec = 2131624028;
        public static final int mi_frame_rate = 2131624029;
        public static final int mi_language = 2131624030;
        public static final int mi_length = 2131624031;
        public static final int mi_media = 2131624032;
        public static final int mi_pixel_format = 2131624033;
        public static final int mi_player = 2131624034;
        public static final int mi_profile_level = 2131624035;
        public static final int mi_resolution = 2131624036;
        public static final int mi_sample_rate = 2131624037;
        public static final int mi_stream_fmt1 = 2131624038;
        public static final int mi_type = 2131624039;
        public static final int recent = 2131624066;
        public static final int sample = 2131624069;
        public static final int settings = 2131624073;
        public static final int show_info = 2131624074;
        public static final int toggle_player = 2131624079;
        public static final int toggle_ratio = 2131624080;
        public static final int toggle_render = 2131624081;
        public static final int tracks = 2131624082;
        public static final int v_cache = 2131624083;
        public static final int vdec = 2131624084;
    }

    public static final class layout {
        private layout() {
        }

        public static final int ijk_media_control = 2131427430;
    }

    public static final class id {
        private id() {
        }

        public static final int faster = 2131230986;
        public static final int ijkLib__relativeLayout = 2131231020;
        public static final int iv_background = 2131231051;
        public static final int mediacontroller_play_pause = 2131231142;
        public static final int mediacontroller_seekbar = 2131231143;
        public static final int mediacontroller_time_current = 2131231144;
        public static final int mediacontroller_time_total = 2131231145;
        public static final int normal = 2131231178;
        public static final int render_view = 2131231240;
        public static final int rll_options = 2131231252;
        public static final int slower = 2131231335;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_action_dark_aspect_ratio = 2131165326;
        public static final int ic_action_dark_filter = 2131165327;
        public static final int ic_action_dark_settings = 2131165328;
        public static final int ic_theme_description = 2131165335;
        public static final int ic_theme_folder = 2131165336;
        public static final int ic_theme_play_arrow = 2131165337;
        public static final int live_room_audio = 2131165342;
        public static final int live_room_seek_bar_point = 2131165343;
        public static final int scrubber_control_disabled_holo = 2131165370;
        public static final int scrubber_control_focused_holo = 2131165371;
        public static final int scrubber_control_normal_holo = 2131165372;
        public static final int scrubber_control_pressed_holo = 2131165373;
        public static final int scrubber_control_selector_holo = 2131165374;
        public static final int scrubber_primary_holo = 2131165375;
        public static final int scrubber_progress_horizontal_holo_dark = 2131165376;
        public static final int scrubber_secondary_holo = 2131165377;
        public static final int scrubber_track_holo_dark = 2131165378;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131099728;
        public static final int activity_vertical_margin = 2131099729;
        public static final int ijk_horizontal_margin = 2131099891;
        public static final int ijk_vertical_margin = 2131099892;
        public static final int space_70 = 2131099961;
    }

    public static final class color {
        private color() {
        }

        public static final int black_overlay = 2131034147;
        public static final int ijk_color_blue_100 = 2131034225;
        public static final int ijk_color_blue_200 = 2131034226;
        public static final int ijk_color_blue_300 = 2131034227;
        public static final int ijk_color_blue_400 = 2131034228;
        public static final int ijk_color_blue_50 = 2131034229;
        public static final int ijk_color_blue_500 = 2131034230;
        public static final int ijk_color_blue_600 = 2131034231;
        public static final int ijk_color_blue_700 = 2131034232;
        public static final int ijk_color_blue_800 = 2131034233;
        public static final int ijk_color_blue_900 = 2131034234;
        public static final int ijk_color_blue_main = 2131034235;
        public static final int ijk_transparent_dark = 2131034236;
    }
}
