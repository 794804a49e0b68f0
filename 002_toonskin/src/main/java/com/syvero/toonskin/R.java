package com.syvero.toonskin;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int backgroundColor = 0x7f050000;
        public static final int backgroundColor_dark = 0x7f050001;
        public static final int button_DisableColor = 0x7f050002;
        public static final int button_LineColor = 0x7f050003;
        public static final int button_MainColor = 0x7f050004;
        public static final int button_MessageColor = 0x7f050005;
        public static final int button_TextColor = 0x7f050006;
        public static final int button_backgroundColor1 = 0x7f050007;
        public static final int button_text_DisableColor = 0x7f050008;
        public static final int button_text_LineColor = 0x7f050009;
        public static final int button_text_MessageColor = 0x7f05000a;
        public static final int button_tintColor1 = 0x7f05000b;
        public static final int button_unableColor = 0x7f05000c;
        public static final int button_unable_backgroundColor1 = 0x7f05000d;
        public static final int button_unable_tintColor1 = 0x7f05000e;
        public static final int card_background_color = 0x7f05000f;
        public static final int card_background_color2 = 0x7f050010;
        public static final int card_border_color = 0x7f050011;
        public static final int choose_icon_color = 0x7f050012;
        public static final int com_cursorColor = 0x7f050013;
        public static final int com_title_color1 = 0x7f050014;
        public static final int content_medio_titleColor = 0x7f050015;
        public static final int content_medioinfo_backgroundColor = 0x7f050016;
        public static final int control_bottom_bar_bg = 0x7f050017;
        public static final int control_choose_card_add_color = 0x7f050018;
        public static final int control_choose_card_add_pressed_color = 0x7f050019;
        public static final int control_choose_card_all_color = 0x7f05001a;
        public static final int control_choose_card_all_pressed_color = 0x7f05001b;
        public static final int control_choose_card_bg = 0x7f05001c;
        public static final int control_choose_card_description_color = 0x7f05001d;
        public static final int control_choose_card_frame_normal_color = 0x7f05001e;
        public static final int control_choose_card_frame_selected_color = 0x7f05001f;
        public static final int control_choose_card_selected_color = 0x7f050020;
        public static final int control_choose_card_txt_normal_color = 0x7f050021;
        public static final int control_choose_card_txt_selected_color = 0x7f050022;
        public static final int control_map_bg = 0x7f050023;
        public static final int control_map_operation_bg_normal_color = 0x7f050024;
        public static final int control_map_operation_bg_selected_color = 0x7f050025;
        public static final int control_map_operation_description_color = 0x7f050026;
        public static final int control_map_operation_normal_color = 0x7f050027;
        public static final int control_map_operation_selected_color = 0x7f050028;
        public static final int control_map_txt_normal_color = 0x7f050029;
        public static final int control_map_txt_selected_color = 0x7f05002a;
        public static final int control_visitor_operation_bg = 0x7f05002b;
        public static final int control_visitor_operation_description_color = 0x7f05002c;
        public static final int control_visitor_operation_frame_normal_color = 0x7f05002d;
        public static final int control_visitor_operation_frame_selected_color = 0x7f05002e;
        public static final int control_visitor_operation_selected_color = 0x7f05002f;
        public static final int control_visitor_operation_txt_normal_color = 0x7f050030;
        public static final int control_visitor_operation_txt_selected_color = 0x7f050031;
        public static final int emptyColor = 0x7f050032;
        public static final int frame_grid_bg = 0x7f050033;
        public static final int inner_element_color = 0x7f050034;
        public static final int inputComment_bgColor = 0x7f050035;
        public static final int inputComment_outBgColor = 0x7f050036;
        public static final int input_area_bk_color = 0x7f050037;
        public static final int input_backgroundColor = 0x7f050038;
        public static final int input_icon_color = 0x7f050039;
        public static final int input_outbackgroundColor = 0x7f05003a;
        public static final int input_placeholderColor = 0x7f05003b;
        public static final int inputboard_backgroundColor = 0x7f05003c;
        public static final int inputboard_tintColor = 0x7f05003d;
        public static final int list_background_color = 0x7f05003e;
        public static final int login_button_DarkTextColor = 0x7f05003f;
        public static final int login_button_DisableColor = 0x7f050040;
        public static final int login_button_LineColor = 0x7f050041;
        public static final int login_button_MainColor = 0x7f050042;
        public static final int login_input_backgroundColor = 0x7f050043;
        public static final int mail_normalColor = 0x7f050044;
        public static final int mail_selectColor = 0x7f050045;
        public static final int mail_text_selectColor = 0x7f050046;
        public static final int mail_text_warningColor = 0x7f050047;
        public static final int mail_warningColor = 0x7f050048;
        public static final int mainColor = 0x7f050049;
        public static final int msg_bg_main_color = 0x7f05004a;
        public static final int msg_bg_owner_color = 0x7f05004b;
        public static final int msg_bg_owner_unsafe_color = 0x7f05004c;
        public static final int msg_border_color = 0x7f05004d;
        public static final int msg_border_colorDark = 0x7f05004e;
        public static final int msg_inner_color = 0x7f05004f;
        public static final int msg_navBar_iconColor = 0x7f050050;
        public static final int msg_text_mainUrl_color = 0x7f050051;
        public static final int msg_text_main_color = 0x7f050052;
        public static final int msg_text_ownerSubtitle_color = 0x7f050053;
        public static final int msg_text_ownerUrl_color = 0x7f050054;
        public static final int msg_text_owner_color = 0x7f050055;
        public static final int msg_text_subtitle_color = 0x7f050056;
        public static final int navBar_backButtonTintColor = 0x7f050057;
        public static final int navBar_backgroundColor = 0x7f050058;
        public static final int navBar_bubble_backgroundColor = 0x7f050059;
        public static final int navBar_bubble_title_color = 0x7f05005a;
        public static final int navBar_buttonTintDisableColor = 0x7f05005b;
        public static final int navBar_centerSegmentHighlightTitleColor = 0x7f05005c;
        public static final int navBar_centerSegmentNormalTitleColor = 0x7f05005d;
        public static final int navBar_centerTitleColor = 0x7f05005e;
        public static final int navBar_leftTitleColor = 0x7f05005f;
        public static final int navBar_rightButtonTintColor = 0x7f050060;
        public static final int navBar_rightTitleColor = 0x7f050061;
        public static final int navBar_searchBackgroundColor = 0x7f050062;
        public static final int navBar_searchOutBackgroundColor = 0x7f050063;
        public static final int navBar_searchPlaceholderColor = 0x7f050064;
        public static final int navBar_searchSeparatorColor = 0x7f050065;
        public static final int navBar_searchTitleColor = 0x7f050066;
        public static final int navBar_separatorColor = 0x7f050067;
        public static final int navBar_titleDisableColor = 0x7f050068;
        public static final int nullView_imageTintColor = 0x7f050069;
        public static final int reverseColor = 0x7f05006a;
        public static final int separator_color = 0x7f05006b;
        public static final int septation_line_color = 0x7f05006c;
        public static final int sideMenu_background_color = 0x7f05006d;
        public static final int sideMenu_highlight_color = 0x7f05006e;
        public static final int sideMenu_icon_color = 0x7f05006f;
        public static final int sideMenu_separator_color = 0x7f050070;
        public static final int tab_bg = 0x7f050071;
        public static final int tab_text_color_selected = 0x7f050072;
        public static final int tab_text_color_unselected = 0x7f050073;
        public static final int tabbar_backgroundColor = 0x7f050074;
        public static final int tabbar_itemImageHightLightTintColor = 0x7f050075;
        public static final int tabbar_itemImageNormalTintColor = 0x7f050076;
        public static final int tabbar_itemTitleHightLightColor = 0x7f050077;
        public static final int tabbar_itemTitleNormalColor = 0x7f050078;
        public static final int tabbar_separatorColor = 0x7f050079;
        public static final int text_disable_color = 0x7f05007a;
        public static final int text_group_color = 0x7f05007b;
        public static final int text_main_color = 0x7f05007c;
        public static final int text_main_color2 = 0x7f05007d;
        public static final int text_main_color3 = 0x7f05007e;
        public static final int text_placeholder_color = 0x7f05007f;
        public static final int text_subtitle_color = 0x7f050080;
        public static final int title_bar_back_icon_color = 0x7f050081;
        public static final int title_bar_back_txt_color = 0x7f050082;
        public static final int title_bar_bg = 0x7f050083;
        public static final int title_bar_bottom_splid_line_color = 0x7f050084;
        public static final int title_bar_left_icon_color = 0x7f050085;
        public static final int title_bar_left_txt_color = 0x7f050086;
        public static final int title_bar_right_icon_color = 0x7f050087;
        public static final int title_bar_right_selected_color = 0x7f050088;
        public static final int title_bar_right_txt_color = 0x7f050089;
        public static final int title_bar_txt_color = 0x7f05008a;
        public static final int title_bar_txt_selected_color = 0x7f05008b;
        public static final int txt_button_Color = 0x7f05008c;
        public static final int txt_button_Color2 = 0x7f05008d;
        public static final int vcard_bg_border_color = 0x7f05008e;
        public static final int video_clipping_tintColor = 0x7f05008f;
        public static final int voice_background_color = 0x7f050090;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f040000;
        public static final int activity_vertical_margin = 0x7f040001;
    }
    public static final class id {
        public static final int activity_main = 0x7f080000;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f020000;
    }
    public static final class string {
        public static final int action_settings = 0x7f060000;
        public static final int app_name = 0x7f060001;
        public static final int hello_world = 0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
}
