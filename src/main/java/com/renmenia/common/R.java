package com.renmenia.common;

public final class R
{
    public static final class attr {
        public static final int stickyListHeadersListViewStyle = 0x7f010000;
        public static final int hasStickyHeaders = 0x7f010001;
        public static final int isDrawingListUnderStickyHeader = 0x7f010002;
    }
    public static final class color {
        public static final int login_bg_default = 0x7f060000;
        public static final int login_black = 0x7f060001;
        public static final int login_transparent = 0x7f060002;
        public static final int login_text_hint = 0x7f060003;
        public static final int login_text_default = 0x7f060004;
        public static final int login_fg_default = 0x7f060005;
        public static final int login_white = 0x7f060006;
        public static final int login_line_gray2 = 0x7f060007;
        public static final int login_black_text = 0x7f060009;
        public static final int login_bg_dialog = 0x7f060008;
        public static final int login_bg_doctor = 0x7f06000a;
        public static final int login_bg_regist = 0x7f060010;
        public static final int login_text_ffc956 = 0x7f06000f;
        public static final int login_bg_login_usable = 0x7f06000c;
        public static final int login_bg_login_unusable = 0x7f06000b;
        public static final int login_text_login_usable = 0x7f06000d;
        public static final int login_text_login_unusable = 0x7f06000e;
        public static final int login_text_clickablefalse = 0x7f060011;
    }
    public static final class drawable {
        public static final int btn_stroke_corners_default = 0x7f020044;
        public static final int btn_stroke_corners_white = 0x7f020046;
        public static final int login_app_name = 0x7f0200c1;
        public static final int login_arrow_down = 0x7f0200c2;
        public static final int login_arrow_up = 0x7f0200c3;
        public static final int login_bg_btn_deep = 0x7f0200c4;
        public static final int login_bg_btn_mid = 0x7f0200c5;
        public static final int login_bg_btn_shallow = 0x7f0200c6;
        public static final int login_btn_back = 0x7f0200c7;
        public static final int login_choose = 0x7f0200c8;
        public static final int login_exclamation = 0x7f0200c9;
        public static final int login_ic_account = 0x7f0200ca;
        public static final int login_ic_password = 0x7f0200cb;
        public static final int login_show = 0x7f0200cc;
        public static final int login_unshow = 0x7f0200cd;
        public static final int login_x = 0x7f0200ce;
        public static final int shape_frameline_black = 0x7f0200f7;
        public static final int shape_register_background = 0x7f0200fa;
        public static final int bg_dialog = 0x7f020016;
    }
    public static final class id {
        public static final int lv_register = 0x7f0a0256;
        public static final int login_iv_left = 0x7f0a0259;
        public static final int login_tv_title = 0x7f0a025a;
        public static final int login_ll_left = 0x7f0a0258;
        public static final int login_ll_title = 0x7f0a0257;
        public static final int login_ll_right = 0x7f0a025b;
        public static final int login_tv_right = 0x7f0a025c;
        public static final int login_message = 0x7f0a0183;
        public static final int login_todo = 0x7f0a0184;
        public static final int login_btn = 0x7f0a0185;
        public static final int iv_ImageCode = 0x7f0a0186;
        public static final int et_ImageCode = 0x7f0a0187;
        public static final int tv_Confirm = 0x7f0a0188;
        public static final int tv_choose = 0x7f0a0227;
        public static final int tv_country = 0x7f0a01fb;
        public static final int rl_dialog = 0x7f0a0096;
        public static final int tv_confirm = 0x7f0a003c;
        public static final int tv_cancel = 0x7f0a0098;
        public static final int tv_title = 0x7f0a003b;
        public static final int rlDialogBackground = 0x7f0a0182;
        public static final int login_et_Account = 0x7f0a029f;
        public static final int login_et_Password = 0x7f0a02a0;
        public static final int login_et_ConfirmPassword = 0x7f0a02a1;
        public static final int login_et_VerifyCode = 0x7f0a02a2;
        public static final int login_clear = 0x7f0a02a3;
        public static final int login_tip = 0x7f0a02a4;
        public static final int login_exclamation = 0x7f0a02a5;
        public static final int login_exclamation_verify = 0x7f0a02a6;
        public static final int login_exclamation_message_verify = 0x7f0a02a7;
        public static final int login_exclamation_password = 0x7f0a02a8;
        public static final int login_exclamation_message_password = 0x7f0a02a9;
        public static final int login_iv_AccountClear = 0x7f0a02aa;
        public static final int login_iv_PasswordShow = 0x7f0a02ab;
        public static final int login_iv_ConfirmPasswordShow = 0x7f0a02ac;
        public static final int login_iv_verifyClear = 0x7f0a02ad;
        public static final int login_iv_arrow = 0x7f0a02ae;
        public static final int login_ll_root = 0x7f0a02af;
        public static final int login_ll_verify = 0x7f0a02b0;
        public static final int login_ll_password = 0x7f0a02b1;
        public static final int login_rl_country = 0x7f0a02b2;
        public static final int login_tv_Login = 0x7f0a02b3;
        public static final int login_tv_ForgotPassword = 0x7f0a02b4;
        public static final int login_tv_Register = 0x7f0a02b5;
        public static final int login_tv_CourtryCode = 0x7f0a02b6;
        public static final int login_tv_GetVerifyCode = 0x7f0a02b7;
        public static final int login_tv_Next = 0x7f0a02b8;
        public static final int login_tv_Register_verify = 0x7f0a02b9;
        public static final int login_tv_Register_password = 0x7f0a02ba;
        public static final int reset_et_NewPassword = 0x7f0a02bb;
        public static final int reset_et_ConfirmPassword = 0x7f0a02bc;
        public static final int reset_iv_NewPasswordShow = 0x7f0a02bd;
        public static final int reset_iv_ConfirmPasswordShow = 0x7f0a02be;
        public static final int reset_exclamation = 0x7f0a02bf;
        public static final int reset_exclamation_message = 0x7f0a02c0;
        public static final int reset_tv_Commit = 0x7f0a02c1;
    }
    public static final class layout {
        public static final int activity_forgot_password = 0x7f03001b;
        public static final int activity_login = 0x7f030027;
        public static final int activity_register = 0x7f030033;
        public static final int activity_reset_password = 0x7f030035;
        public static final int dialog_error = 0x7f03004b;
        public static final int dialog_image_code = 0x7f03004c;
        public static final int item_register = 0x7f03007d;
        public static final int listview_activity_register = 0x7f030083;
        public static final int login_common_title = 0x7f030084;
    }
    public static final class string {
        public static final int login_login = 0x7f070002;
        public static final int login_notice_server_lazy = 0x7f070003;
        public static final int login_enter_correct_number = 0x7f070008;
        public static final int login_enter_correct_password = 0x7f070009;
        public static final int login_notice_password_incorrect = 0x7f070007;
        public static final int login_password_inconformity = 0x7f070006;
        public static final int login_get_verify_code = 0x7f070004;
        public static final int login_register = 0x7f070005;
        public static final int login_title_reset_password = 0x7f07000d;
        public static final int login_notice_unregistered = 0x7f07000e;
        public static final int login_notice_account_registered = 0x7f07000f;
        public static final int login_notice_password_empty = 0x7f070011;
        public static final int login_notice_net_error = 0x7f070013;
        public static final int login_next = 0x7f070014;
        public static final int login_notice_verify_code_error = 0x7f070015;
        public static final int login_notice_verify_code_empty = 0x7f070016;
        public static final int login_hint_password_again = 0x7f070017;
        public static final int login_find_password = 0x7f070018;
        public static final int login_china = 0x7f070019;
        public static final int login_hongkong = 0x7f07001a;
        public static final int login_reget_verify_code = 0x7f07001b;
        public static final int login_title_register = 0x7f07001c;
        public static final int login_change_success = 0x7f07001d;
        public static final int login_scend_success = 0x7f07001e;
        public static final int login_registe_success = 0x7f07001f;
        public static final int login_hint_account = 0x7f070012;
        public static final int login_hint_password = 0x7f070010;
        public static final int login_tips = 0x7f070001;
        public static final int login_empty = 0x7f070000;
        public static final int login_confirm = 0x7f07000a;
        public static final int login_OK = 0x7f07000b;
        public static final int login_cancel = 0x7f07000c;
    }
    public static final class style {
        public static final int login_dialog_common = 0x7f080001;
        public static final int login_line_horizontal = 0x7f080000;
        public static final int login_register_dialog = 0x7f080002;
    }
    public static final class styleable {
        public static final int[] login_StickyListHeadersListView = {
            0x0101007f, 0x010100d5, 0x010100d6, 0x010100d7,
            0x010100d8, 0x010100d9, 0x010100de, 0x010100e0,
            0x010100eb, 0x010100fb, 0x010100fc, 0x010100fd,
            0x010100fe, 0x01010100, 0x01010101, 0x01010129,
            0x0101012a, 0x0101012b, 0x01010226, 0x010102c1,
            0x01010335, 0x010103a5, 0x7f010000, 0x7f010001,
            0x7f010002
        };
        public static final int login_StickyListHeadersListView_android_scrollbarStyle = 0;
        public static final int login_StickyListHeadersListView_android_padding = 1;
        public static final int login_StickyListHeadersListView_android_paddingLeft = 2;
        public static final int login_StickyListHeadersListView_android_paddingTop = 3;
        public static final int login_StickyListHeadersListView_android_paddingRight = 4;
        public static final int login_StickyListHeadersListView_android_paddingBottom = 5;
        public static final int login_StickyListHeadersListView_android_scrollbars = 6;
        public static final int login_StickyListHeadersListView_android_fadingEdgeLength = 7;
        public static final int login_StickyListHeadersListView_android_clipToPadding = 8;
        public static final int login_StickyListHeadersListView_android_listSelector = 9;
        public static final int login_StickyListHeadersListView_android_drawSelectorOnTop = 10;
        public static final int login_StickyListHeadersListView_android_stackFromBottom = 11;
        public static final int login_StickyListHeadersListView_android_scrollingCache = 12;
        public static final int login_StickyListHeadersListView_android_transcriptMode = 13;
        public static final int login_StickyListHeadersListView_android_cacheColorHint = 14;
        public static final int login_StickyListHeadersListView_android_divider = 15;
        public static final int login_StickyListHeadersListView_android_dividerHeight = 16;
        public static final int login_StickyListHeadersListView_android_choiceMode = 17;
        public static final int login_StickyListHeadersListView_android_fastScrollEnabled = 18;
        public static final int login_StickyListHeadersListView_android_overScrollMode = 19;
        public static final int login_StickyListHeadersListView_android_fastScrollAlwaysVisible = 20;
        public static final int login_StickyListHeadersListView_android_requiresFadingEdge = 21;
        public static final int login_StickyListHeadersListView_stickyListHeadersListViewStyle = 22;
        public static final int login_StickyListHeadersListView_hasStickyHeaders = 23;
        public static final int login_StickyListHeadersListView_isDrawingListUnderStickyHeader = 24;
    };
}
