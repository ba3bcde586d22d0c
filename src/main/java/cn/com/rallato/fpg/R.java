package cn.com.rallato.fpg;

public final class R {

    public static final class drawable {
        public static final int scrubber_control_selector_holo = 2130837629;
        public static final int mediacontroller_play01 = 2130837604;
        public static final int scrubber_progress_horizontal_holo_dark = 2130837631;
        public static final int scrubber_secondary_holo = 2130837632;
        public static final int scrubber_track_holo_dark = 2130837633;
        public static final int mediacontroller_pause01 = 2130837601;
        public static final int mediacontroller_seekbar01 = 2130837607;
        public static final int mediacontroller_seekbar02 = 2130837608;
        public static final int mediacontroller_play02 = 2130837605;
        public static final int scrubber_control_disabled_holo = 2130837625;
        public static final int ic_launcher = 2130837547;
        public static final int mediacontroller_bg = 2130837600;
        public static final int scrubber_primary_holo = 2130837630;
        public static final int mediacontroller_pause02 = 2130837602;
        public static final int scrubber_control_pressed_holo = 2130837628;
        public static final int scrubber_control_focused_holo = 2130837626;
        public static final int scrubber_control_normal_holo = 2130837627;
        public static final int mediacontroller_play_button = 2130837606;
        public static final int mediacontroller_pause_button = 2130837603;
    }

    public static final class id {
        public static final int mediacontroller_seekbar = 2131558681;
        public static final int mediacontroller_time_total = 2131558680;
        public static final int mediacontroller_time_current = 2131558679;
        public static final int mediacontroller_play_pause = 2131558678;
        public static final int mediacontroller_file_name = 2131558682;
    }

    public static final class string {
        public static final int vitamio_name = 2131099652;
        public static final int action_settings = 2131099650;
        public static final int mediacontroller_play_pause = 2131099651;
        public static final int vitamio_init_decoders = 2131099653;
        public static final int vitamio_videoview_error_text_unknown = 2131099656;
        public static final int app_name = 2131099648;
        public static final int vitamio_videoview_error_text_invalid_progressive_playback = 2131099655;
        public static final int hello_world = 2131099649;
        public static final int vitamio_videoview_error_button = 2131099657;
        public static final int vitamio_videoview_error_title = 2131099654;
    }

    public static final class dimen {
        public static final int activity_vertical_margin = 2131034113;
        public static final int activity_horizontal_margin = 2131034112;
    }

    public static final class layout {
        public static final int activity_main = 2130903054;
        public static final int fragment_main = 2130903085;
        public static final int mediacontroller = 2130903103;
    }

    public static final class style {
        public static final int MediaController_Text = 2131165185;
        public static final int MediaController_SeekBar = 2131165184;
    }
}
