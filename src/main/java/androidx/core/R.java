package androidx.core;

public final class R {

    private R() {
    }

    public static final class styleable {
        public static final int[] ColorStateListItem;
        public static final int ColorStateListItem_alpha;
        public static final int ColorStateListItem_android_alpha;
        public static final int ColorStateListItem_android_color;
        public static final int FontFamilyFont_android_font;
        public static final int FontFamilyFont_android_fontStyle;
        public static final int FontFamilyFont_android_fontVariationSettings;
        public static final int FontFamilyFont_android_fontWeight;
        public static final int FontFamilyFont_android_ttcIndex;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_font;
        public static final int FontFamilyFont_fontStyle;
        public static final int FontFamilyFont_fontVariationSettings;
        public static final int FontFamilyFont_fontWeight;
        public static final int FontFamilyFont_ttcIndex;
        public static final int FontFamily_fontProviderAuthority;
        public static final int FontFamily_fontProviderCerts;
        public static final int FontFamily_fontProviderFetchStrategy;
        public static final int FontFamily_fontProviderFetchTimeout;
        public static final int FontFamily_fontProviderPackage;
        public static final int[] FontFamily;
        public static final int FontFamily_fontProviderQuery;
        public static final int GradientColor_android_centerColor;
        public static final int GradientColor_android_centerX;
        public static final int GradientColor_android_centerY;
        public static final int GradientColor_android_endColor;
        public static final int GradientColor_android_endX;
        public static final int GradientColor_android_endY;
        public static final int GradientColor_android_gradientRadius;
        public static final int[] GradientColor;
        public static final int GradientColor_android_startColor;
        public static final int GradientColor_android_startX;
        public static final int GradientColor_android_startY;
        public static final int GradientColor_android_tileMode;
        public static final int GradientColor_android_type;
        public static final int[] GradientColorItem;
        public static final int GradientColorItem_android_color;
        public static final int GradientColorItem_android_offset;

        private styleable()
        {
        }

        static 
        {
            ColorStateListItem = (new int[] {
                0x10101a5, 0x101031f, 0x7f020027
            });
            ColorStateListItem_android_color = 0;
            ColorStateListItem_android_alpha = 1;
            ColorStateListItem_alpha = 2;
            FontFamily = (new int[] {
                0x7f020079, 0x7f02007a, 0x7f02007b, 0x7f02007c, 0x7f02007d, 0x7f02007e
            });
            FontFamily_fontProviderAuthority = 0;
            FontFamily_fontProviderCerts = 1;
            FontFamily_fontProviderFetchStrategy = 2;
            FontFamily_fontProviderFetchTimeout = 3;
            FontFamily_fontProviderPackage = 4;
            FontFamily_fontProviderQuery = 5;
            FontFamilyFont = (new int[] {
                0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f020077, 0x7f02007f, 0x7f020080, 
                0x7f020081, 0x7f02010a
            });
            FontFamilyFont_android_font = 0;
            FontFamilyFont_android_fontWeight = 1;
            FontFamilyFont_android_fontStyle = 2;
            FontFamilyFont_android_ttcIndex = 3;
            FontFamilyFont_android_fontVariationSettings = 4;
            FontFamilyFont_font = 5;
            FontFamilyFont_fontStyle = 6;
            FontFamilyFont_fontVariationSettings = 7;
            FontFamilyFont_fontWeight = 8;
            FontFamilyFont_ttcIndex = 9;
            GradientColor = (new int[] {
                0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3, 0x10101a4, 0x1010201, 0x101020b, 
                0x1010510, 0x1010511, 0x1010512, 0x1010513
            });
            GradientColor_android_startColor = 0;
            GradientColor_android_endColor = 1;
            GradientColor_android_type = 2;
            GradientColor_android_centerX = 3;
            GradientColor_android_centerY = 4;
            GradientColor_android_gradientRadius = 5;
            GradientColor_android_tileMode = 6;
            GradientColor_android_centerColor = 7;
            GradientColor_android_startX = 8;
            GradientColor_android_startY = 9;
            GradientColor_android_endX = 10;
            GradientColor_android_endY = 11;
            GradientColorItem = (new int[] {
                0x10101a5, 0x1010514
            });
            GradientColorItem_android_color = 0;
            GradientColorItem_android_offset = 1;
        }
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 0x7f0c00ec;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c00ed;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c00ef;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c00f2;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c00f4;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c015d;
        public static final int Widget_Compat_NotificationActionText = 0x7f0c015e;

        private style()
        {
        }
    }

    public static final class string {

        public static final int status_bar_notification_info_overflow;

        private string()
        {
        }

        static 
        {
            status_bar_notification_info_overflow = 0x7f0b0046;
        }
    }

    public static final class layout {

        public static final int notification_action;
        public static final int notification_action_tombstone;
        public static final int notification_template_custom_big;
        public static final int notification_template_icon_group = 0x7f090047;
        public static final int notification_template_part_chronometer = 0x7f09004b;
        public static final int notification_template_part_time = 0x7f09004c;

        private layout()
        {
        }

        static 
        {
            notification_action = 0x7f09003c;
            notification_action_tombstone = 0x7f09003d;
            notification_template_custom_big = 0x7f090046;
        }
    }

    public static final class integer {

        public static final int status_bar_notification_info_maxnum;

        private integer()
        {
        }

        static 
        {
            status_bar_notification_info_maxnum = 0x7f080005;
        }
    }

    public static final class id {

        public static final int action_container;
        public static final int action_divider;
        public static final int action_image;
        public static final int action_text;
        public static final int actions;
        public static final int async = 0x7f070021;
        public static final int blocking = 0x7f070024;
        public static final int chronometer;
        public static final int forever = 0x7f070069;
        public static final int icon;
        public static final int icon_group = 0x7f07006e;
        public static final int info;
        public static final int italic = 0x7f070076;
        public static final int line1;
        public static final int line3;
        public static final int normal = 0x7f07009e;
        public static final int notification_background;
        public static final int notification_main_column;
        public static final int notification_main_column_container;
        public static final int right_icon;
        public static final int right_side;
        public static final int tag_transition_group;
        public static final int tag_unhandled_key_event_manager;
        public static final int tag_unhandled_key_listeners;
        public static final int text;
        public static final int text2;
        public static final int time;
        public static final int title;

        private id()
        {
        }

        static 
        {
            action_container = 0x7f07000e;
            action_divider = 0x7f070010;
            action_image = 0x7f070011;
            action_text = 0x7f070017;
            actions = 0x7f070018;
            chronometer = 0x7f070047;
            icon = 0x7f07006d;
            info = 0x7f070075;
            line1 = 0x7f07007d;
            line3 = 0x7f07007e;
            notification_background = 0x7f07009f;
            notification_main_column = 0x7f0700a0;
            notification_main_column_container = 0x7f0700a1;
            right_icon = 0x7f0700a8;
            right_side = 0x7f0700a9;
            tag_transition_group = 0x7f0700d0;
            tag_unhandled_key_event_manager = 0x7f0700d1;
            tag_unhandled_key_listeners = 0x7f0700d2;
            text = 0x7f0700d3;
            text2 = 0x7f0700d4;
            time = 0x7f0700ee;
            title = 0x7f0700ef;
        }
    }

    public static final class drawable {

        public static final int notification_action_background = 0x7f06006c;
        public static final int notification_bg_normal_pressed = 0x7f060072;
        public static final int notification_template_icon_bg;
        public static final int notification_template_icon_low_bg;
        public static final int notification_tile_bg = 0x7f060076;
        public static final int notify_panel_notification_icon_bg = 0x7f060077;
        public static final int notification_bg;
        public static final int notification_bg_low;
        public static final int notification_bg_low_normal = 0x7f06006f;
        public static final int notification_bg_low_pressed = 0x7f060070;
        public static final int notification_bg_normal = 0x7f060071;
        public static final int notification_icon_background;

        private drawable()
        {
        }

        static 
        {
            notification_bg = 0x7f06006d;
            notification_bg_low = 0x7f06006e;
            notification_icon_background = 0x7f060073;
            notification_template_icon_bg = 0x7f060074;
            notification_template_icon_low_bg = 0x7f060075;
        }
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 0x7f05004d;
        public static final int compat_button_inset_vertical_material = 0x7f05004e;
        public static final int compat_button_padding_horizontal_material = 0x7f05004f;
        public static final int compat_button_padding_vertical_material = 0x7f050050;
        public static final int compat_control_corner_material = 0x7f050051;
        public static final int compat_notification_large_icon_max_height;
        public static final int compat_notification_large_icon_max_width;
        public static final int notification_action_icon_size = 0x7f05005d;
        public static final int notification_action_text_size = 0x7f05005e;
        public static final int notification_big_circle_margin;
        public static final int notification_content_margin_start = 0x7f050060;
        public static final int notification_large_icon_height = 0x7f050061;
        public static final int notification_large_icon_width;
        public static final int notification_main_column_padding_top = 0x7f050063;
        public static final int notification_media_narrow_margin = 0x7f050064;
        public static final int notification_right_icon_size;
        public static final int notification_right_side_padding_top = 0x7f050066;
        public static final int notification_small_icon_background_padding;
        public static final int notification_small_icon_size_as_large;
        public static final int notification_subtext_size;
        public static final int notification_top_pad;
        public static final int notification_top_pad_large_text;

        private dimen()
        {
        }

        static 
        {
            compat_notification_large_icon_max_height = 0x7f050052;
            compat_notification_large_icon_max_width = 0x7f050053;
            notification_big_circle_margin = 0x7f05005f;
            notification_large_icon_width = 0x7f050062;
            notification_right_icon_size = 0x7f050065;
            notification_small_icon_background_padding = 0x7f050067;
            notification_small_icon_size_as_large = 0x7f050068;
            notification_subtext_size = 0x7f050069;
            notification_top_pad = 0x7f05006a;
            notification_top_pad_large_text = 0x7f05006b;
        }
    }

    public static final class color {

        public static final int notification_action_color_filter;
        public static final int notification_icon_bg_color = 0x7f040050;
        public static final int ripple_material_light = 0x7f04005b;
        public static final int secondary_text_default_material_light = 0x7f04005d;

        private color()
        {
        }

        static 
        {
            notification_action_color_filter = 0x7f04004f;
        }
    }

    public static final class attr {

        public static final int font = 0x7f020077;
        public static final int fontProviderAuthority = 0x7f020079;
        public static final int fontProviderCerts = 0x7f02007a;
        public static final int fontProviderFetchStrategy = 0x7f02007b;
        public static final int fontProviderFetchTimeout = 0x7f02007c;
        public static final int fontProviderPackage = 0x7f02007d;
        public static final int fontProviderQuery = 0x7f02007e;
        public static final int fontStyle = 0x7f02007f;
        public static final int fontVariationSettings = 0x7f020080;
        public static final int fontWeight = 0x7f020081;
        public static final int ttcIndex = 0x7f02010a;
        public static final int alpha;

        private attr()
        {
        }

        static 
        {
            alpha = 0x7f020027;
        }
    }

}
