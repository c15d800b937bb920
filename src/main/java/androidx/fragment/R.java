package androidx.fragment;

public final class R {
  private R() {
  }

  public static final class anim {
    public static int fragment_fast_out_extra_slow_in = 2130771996;

    private anim() {
    }
  }

  public static final class animator {
    public static int fragment_close_enter = 2130837507;
    public static int fragment_close_exit = 2130837508;
    public static int fragment_fade_enter = 2130837509;
    public static int fragment_fade_exit = 2130837510;
    public static int fragment_open_enter = 2130837511;
    public static int fragment_open_exit = 2130837512;

    private animator() {
    }
  }

  public static final class attr {
    public static int alpha = 2130903085;
    public static int font = 2130903528;
    public static int fontProviderAuthority = 2130903530;
    public static int fontProviderCerts = 2130903531;
    public static int fontProviderFetchStrategy = 2130903532;
    public static int fontProviderFetchTimeout = 2130903533;
    public static int fontProviderPackage = 2130903534;
    public static int fontProviderQuery = 2130903535;
    public static int fontStyle = 2130903537;
    public static int fontVariationSettings = 2130903538;
    public static int fontWeight = 2130903539;
    public static int ttcIndex = 2130904193;

    private attr() {
    }
  }

  public static final class color {
    public static int notification_action_color_filter = 2131034862;
    public static int notification_icon_bg_color = 2131034863;
    public static int ripple_material_light = 2131034873;
    public static int secondary_text_default_material_light = 2131034875;

    private color() {
    }
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 2131099734;
    public static int compat_button_inset_vertical_material = 2131099735;
    public static int compat_button_padding_horizontal_material = 2131099736;
    public static int compat_button_padding_vertical_material = 2131099737;
    public static int compat_control_corner_material = 2131099738;
    public static int compat_notification_large_icon_max_height = 2131099739;
    public static int compat_notification_large_icon_max_width = 2131099740;
    public static int notification_action_icon_size = 2131100428;
    public static int notification_action_text_size = 2131100429;
    public static int notification_big_circle_margin = 2131100430;
    public static int notification_content_margin_start = 2131100431;
    public static int notification_large_icon_height = 2131100432;
    public static int notification_large_icon_width = 2131100433;
    public static int notification_main_column_padding_top = 2131100434;
    public static int notification_media_narrow_margin = 2131100435;
    public static int notification_right_icon_size = 2131100436;
    public static int notification_right_side_padding_top = 2131100437;
    public static int notification_small_icon_background_padding = 2131100438;
    public static int notification_small_icon_size_as_large = 2131100439;
    public static int notification_subtext_size = 2131100440;
    public static int notification_top_pad = 2131100441;
    public static int notification_top_pad_large_text = 2131100442;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int notification_action_background = 2131165397;
    public static int notification_bg = 2131165398;
    public static int notification_bg_low = 2131165399;
    public static int notification_bg_low_normal = 2131165400;
    public static int notification_bg_low_pressed = 2131165401;
    public static int notification_bg_normal = 2131165402;
    public static int notification_bg_normal_pressed = 2131165403;
    public static int notification_icon_background = 2131165404;
    public static int notification_template_icon_bg = 2131165406;
    public static int notification_template_icon_low_bg = 2131165407;
    public static int notification_tile_bg = 2131165408;
    public static int notify_panel_notification_icon_bg = 2131165409;

    private drawable() {
    }
  }

  public static final class id {
    public static int accessibility_action_clickable_span = 2131230735;
    public static int accessibility_custom_action_0 = 2131230736;
    public static int accessibility_custom_action_1 = 2131230737;
    public static int accessibility_custom_action_10 = 2131230738;
    public static int accessibility_custom_action_11 = 2131230739;
    public static int accessibility_custom_action_12 = 2131230740;
    public static int accessibility_custom_action_13 = 2131230741;
    public static int accessibility_custom_action_14 = 2131230742;
    public static int accessibility_custom_action_15 = 2131230743;
    public static int accessibility_custom_action_16 = 2131230744;
    public static int accessibility_custom_action_17 = 2131230745;
    public static int accessibility_custom_action_18 = 2131230746;
    public static int accessibility_custom_action_19 = 2131230747;
    public static int accessibility_custom_action_2 = 2131230748;
    public static int accessibility_custom_action_20 = 2131230749;
    public static int accessibility_custom_action_21 = 2131230750;
    public static int accessibility_custom_action_22 = 2131230751;
    public static int accessibility_custom_action_23 = 2131230752;
    public static int accessibility_custom_action_24 = 2131230753;
    public static int accessibility_custom_action_25 = 2131230754;
    public static int accessibility_custom_action_26 = 2131230755;
    public static int accessibility_custom_action_27 = 2131230756;
    public static int accessibility_custom_action_28 = 2131230757;
    public static int accessibility_custom_action_29 = 2131230758;
    public static int accessibility_custom_action_3 = 2131230759;
    public static int accessibility_custom_action_30 = 2131230760;
    public static int accessibility_custom_action_31 = 2131230761;
    public static int accessibility_custom_action_4 = 2131230762;
    public static int accessibility_custom_action_5 = 2131230763;
    public static int accessibility_custom_action_6 = 2131230764;
    public static int accessibility_custom_action_7 = 2131230765;
    public static int accessibility_custom_action_8 = 2131230766;
    public static int accessibility_custom_action_9 = 2131230767;
    public static int action_container = 2131230775;
    public static int action_divider = 2131230777;
    public static int action_image = 2131230778;
    public static int action_text = 2131230784;
    public static int actions = 2131230785;
    public static int async = 2131230797;
    public static int blocking = 2131230806;
    public static int chronometer = 2131230820;
    public static int dialog_button = 2131230854;
    public static int forever = 2131230897;
    public static int fragment_container_view_tag = 2131230898;
    public static int icon = 2131230915;
    public static int icon_group = 2131230916;
    public static int info = 2131230922;
    public static int italic = 2131230927;
    public static int line1 = 2131230936;
    public static int line3 = 2131230937;
    public static int normal = 2131231011;
    public static int notification_background = 2131231012;
    public static int notification_main_column = 2131231013;
    public static int notification_main_column_container = 2131231014;
    public static int right_icon = 2131231058;
    public static int right_side = 2131231059;
    public static int special_effects_controller_view_tag = 2131231097;
    public static int tag_accessibility_actions = 2131231118;
    public static int tag_accessibility_clickable_spans = 2131231119;
    public static int tag_accessibility_heading = 2131231120;
    public static int tag_accessibility_pane_title = 2131231121;
    public static int tag_screen_reader_focusable = 2131231125;
    public static int tag_transition_group = 2131231127;
    public static int tag_unhandled_key_event_manager = 2131231128;
    public static int tag_unhandled_key_listeners = 2131231129;
    public static int text = 2131231131;
    public static int text2 = 2131231132;
    public static int time = 2131231147;
    public static int title = 2131231148;
    public static int view_tree_lifecycle_owner = 2131231172;
    public static int view_tree_saved_state_registry_owner = 2131231174;
    public static int view_tree_view_model_store_owner = 2131231175;
    public static int visible_removing_fragment_view_tag = 2131231177;

    private id() {
    }
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 2131296324;

    private integer() {
    }
  }

  public static final class layout {
    public static int custom_dialog = 2131427356;
    public static int notification_action = 2131427425;
    public static int notification_action_tombstone = 2131427426;
    public static int notification_template_custom_big = 2131427427;
    public static int notification_template_icon_group = 2131427428;
    public static int notification_template_part_chronometer = 2131427429;
    public static int notification_template_part_time = 2131427430;

    private layout() {
    }
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 2131689816;

    private string() {
    }
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 2131755464;
    public static int TextAppearance_Compat_Notification_Info = 2131755465;
    public static int TextAppearance_Compat_Notification_Line2 = 2131755466;
    public static int TextAppearance_Compat_Notification_Time = 2131755467;
    public static int TextAppearance_Compat_Notification_Title = 2131755468;
    public static int Widget_Compat_NotificationActionContainer = 2131755830;
    public static int Widget_Compat_NotificationActionText = 2131755831;

    private style() {
    }
  }

  public static final class styleable {
    public static int[] ColorStateListItem = {
      16843173, 16843551, 16844359, 2130903085, 2130903627
    };
    public static int ColorStateListItem_android_color = 0;
    public static int ColorStateListItem_android_alpha = 1;
    public static int ColorStateListItem_android_lStar = 2;
    public static int ColorStateListItem_alpha = 3;
    public static int ColorStateListItem_lStar = 4;
    public static int[] FontFamily = {
      2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536
    };
    public static int FontFamily_fontProviderAuthority = 0;
    public static int FontFamily_fontProviderCerts = 1;
    public static int FontFamily_fontProviderFetchStrategy = 2;
    public static int FontFamily_fontProviderFetchTimeout = 3;
    public static int FontFamily_fontProviderPackage = 4;
    public static int FontFamily_fontProviderQuery = 5;
    public static int FontFamily_fontProviderSystemFontFamily = 6;
    public static int[] FontFamilyFont = {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130903528, 2130903537, 2130903538, 2130903539, 2130904193
    };
    public static int FontFamilyFont_android_font = 0;
    public static int FontFamilyFont_android_fontWeight = 1;
    public static int FontFamilyFont_android_fontStyle = 2;
    public static int FontFamilyFont_android_ttcIndex = 3;
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    public static int FontFamilyFont_font = 5;
    public static int FontFamilyFont_fontStyle = 6;
    public static int FontFamilyFont_fontVariationSettings = 7;
    public static int FontFamilyFont_fontWeight = 8;
    public static int FontFamilyFont_ttcIndex = 9;
    public static int[] Fragment = {
      16842755, 16842960, 16842961
    };
    public static int Fragment_android_name = 0;
    public static int Fragment_android_id = 1;
    public static int Fragment_android_tag = 2;
    public static int[] FragmentContainerView = {
      16842755, 16842961
    };
    public static int FragmentContainerView_android_name = 0;
    public static int FragmentContainerView_android_tag = 1;
    public static int[] GradientColor = {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
    };
    public static int GradientColor_android_startColor = 0;
    public static int GradientColor_android_endColor = 1;
    public static int GradientColor_android_type = 2;
    public static int GradientColor_android_centerX = 3;
    public static int GradientColor_android_centerY = 4;
    public static int GradientColor_android_gradientRadius = 5;
    public static int GradientColor_android_tileMode = 6;
    public static int GradientColor_android_centerColor = 7;
    public static int GradientColor_android_startX = 8;
    public static int GradientColor_android_startY = 9;
    public static int GradientColor_android_endX = 10;
    public static int GradientColor_android_endY = 11;
    public static int[] GradientColorItem = {
      16843173, 16844052
    };
    public static int GradientColorItem_android_color = 0;
    public static int GradientColorItem_android_offset = 1;

    private styleable() {
    }
  }
}
