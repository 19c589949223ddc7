package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 2130968625;
        public static int font = 2130969156;
        public static int fontProviderAuthority = 2130969158;
        public static int fontProviderCerts = 2130969159;
        public static int fontProviderFetchStrategy = 2130969161;
        public static int fontProviderFetchTimeout = 2130969162;
        public static int fontProviderPackage = 2130969163;
        public static int fontProviderQuery = 2130969164;
        public static int fontStyle = 2130969166;
        public static int fontVariationSettings = 2130969167;
        public static int fontWeight = 2130969168;
        public static int ttcIndex = 2130970035;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100597;
        public static int notification_icon_bg_color = 2131100598;
        public static int ripple_material_light = 2131100618;
        public static int secondary_text_default_material_light = 2131100620;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165270;
        public static int compat_button_inset_vertical_material = 2131165271;
        public static int compat_button_padding_horizontal_material = 2131165272;
        public static int compat_button_padding_vertical_material = 2131165273;
        public static int compat_control_corner_material = 2131165274;
        public static int compat_notification_large_icon_max_height = 2131165275;
        public static int compat_notification_large_icon_max_width = 2131165276;
        public static int notification_action_icon_size = 2131166227;
        public static int notification_action_text_size = 2131166228;
        public static int notification_big_circle_margin = 2131166229;
        public static int notification_content_margin_start = 2131166230;
        public static int notification_large_icon_height = 2131166231;
        public static int notification_large_icon_width = 2131166232;
        public static int notification_main_column_padding_top = 2131166233;
        public static int notification_media_narrow_margin = 2131166234;
        public static int notification_right_icon_size = 2131166235;
        public static int notification_right_side_padding_top = 2131166236;
        public static int notification_small_icon_background_padding = 2131166237;
        public static int notification_small_icon_size_as_large = 2131166238;
        public static int notification_subtext_size = 2131166239;
        public static int notification_top_pad = 2131166240;
        public static int notification_top_pad_large_text = 2131166241;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131231133;
        public static int notification_bg = 2131231134;
        public static int notification_bg_low = 2131231135;
        public static int notification_bg_low_normal = 2131231136;
        public static int notification_bg_low_pressed = 2131231137;
        public static int notification_bg_normal = 2131231138;
        public static int notification_bg_normal_pressed = 2131231139;
        public static int notification_icon_background = 2131231140;
        public static int notification_template_icon_bg = 2131231142;
        public static int notification_template_icon_low_bg = 2131231143;
        public static int notification_tile_bg = 2131231144;
        public static int notify_panel_notification_icon_bg = 2131231145;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131361853;
        public static int action_divider = 2131361855;
        public static int action_image = 2131361856;
        public static int action_text = 2131361862;
        public static int actions = 2131361863;
        public static int async = 2131361889;
        public static int blocking = 2131361907;
        public static int chronometer = 2131361950;
        public static int forever = 2131362172;
        public static int icon = 2131362357;
        public static int icon_group = 2131362358;
        public static int info = 2131362380;
        public static int italic = 2131362385;
        public static int line1 = 2131362487;
        public static int line3 = 2131362488;
        public static int normal = 2131362654;
        public static int notification_background = 2131362658;
        public static int notification_main_column = 2131362659;
        public static int notification_main_column_container = 2131362660;
        public static int right_icon = 2131362766;
        public static int right_side = 2131362767;
        public static int tag_transition_group = 2131362910;
        public static int tag_unhandled_key_event_manager = 2131362911;
        public static int tag_unhandled_key_listeners = 2131362912;
        public static int text = 2131362914;
        public static int text2 = 2131362915;
        public static int time = 2131362954;
        public static int title = 2131362955;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427401;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131558638;
        public static int notification_action_tombstone = 2131558639;
        public static int notification_template_custom_big = 2131558646;
        public static int notification_template_icon_group = 2131558647;
        public static int notification_template_part_chronometer = 2131558651;
        public static int notification_template_part_time = 2131558652;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131886345;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131952140;
        public static int TextAppearance_Compat_Notification_Info = 2131952141;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952143;
        public static int TextAppearance_Compat_Notification_Time = 2131952146;
        public static int TextAppearance_Compat_Notification_Title = 2131952148;
        public static int Widget_Compat_NotificationActionContainer = 2131952546;
        public static int Widget_Compat_NotificationActionText = 2131952547;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968625, 2130969292};
        public static int[] FontFamily = new int[]{2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165};
        public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969156, 2130969166, 2130969167, 2130969168, 2130970035};
        public static int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = new int[]{16843173, 16844052};

        private styleable() {
        }
    }
}
