package jp.co.talbefen;

public final class R {
    private R() {}

    public static final class attr {
        public static final int startIconDrawable = 0x7f030330;
        public static final int isNumeric = 0x7f0301de;
        public static final int isDecimal = 0x7f0301da;
        public static final int endIconMode = 0x7f030157;
        public static final int calendar = 0x7f03007c;
        public static final int time = 0x7f0303b6;

        private attr() {}
    }

    public static final class color {
        public static final int error_a50 = 0x7f050060;
        public static final int variant_three = 0x7f05026c;
        public static final int grey = 0x7f050065;
        public static final int white = 0x7f05026e;
        public static final int transparent = 0x7f05026a;
        public static final int black_a75 = 0x7f050027;
        public static final int variant_two = 0x7f05026d;
        public static final int primary = 0x7f05024a;
        public static final int white_a75 = 0x7f050271;
        public static final int list_selected = 0x7f05006d;
        public static final int list_purple = 0x7f05006c;
        public static final int list_green = 0x7f05006a;
        public static final int black_a25 = 0x7f050024;
        public static final int app_icon_background = 0x7f05001d;
        public static final int variant_one = 0x7f05026b;
        public static final int black = 0x7f050023;
        public static final int list_done = 0x7f050069;
        public static final int black_a50 = 0x7f050026;
        public static final int white_a50 = 0x7f050270;
        public static final int error = 0x7f05005f;
        public static final int background = 0x7f05001e;
        public static final int primary_dark = 0x7f05024b;
        public static final int list_blue = 0x7f050068;
        public static final int list_semi_done = 0x7f05006e;
        public static final int success_light = 0x7f05025e;
        public static final int list_orange = 0x7f05006b;
        public static final int white_a25 = 0x7f05026f;
        public static final int primary_light = 0x7f05024e;
        public static final int success_a50 = 0x7f05025d;
        public static final int success = 0x7f05025c;
        public static final int black_a38 = 0x7f050025;

        private color() {}
    }

    public static final class drawable {
        public static final int app_logo = 0x7f070055;
        public static final int company_logo = 0x7f070060;
        public static final int icon_calendar = 0x7f07006f;
        public static final int icon_done = 0x7f070070;
        public static final int icon_lock = 0x7f070071;
        public static final int icon_more = 0x7f070072;
        public static final int icon_password = 0x7f070073;
        public static final int icon_person = 0x7f070074;
        public static final int icon_print = 0x7f070075;
        public static final int icon_wait = 0x7f070076;

        private drawable() {}
    }

    public static final class mipmap {
        public static final int app_icon = 0x7f0d0000;
        public static final int app_icon_foreground = 0x7f0d0001;
        public static final int app_icon_round = 0x7f0d0002;

        private mipmap() {}
    }

    public static final class menu {
        public static final int main_menu = 0x7f0c0000;
        public static final int toolbar_menu = 0x7f0c0001;

        private menu() {}
    }

    public static final class layout {
        public static final int activity_main = 0x7f0b001e;
        public static final int activity_document_listing = 0x7f0b001c;
        public static final int activity_login = 0x7f0b001d;
        public static final int activity_move_item = 0x7f0b001f;
        public static final int activity_scan_in_items = 0x7f0b0020;
        public static final int activity_scan_out_items = 0x7f0b0021;
        public static final int activity_splash = 0x7f0b0022;
        public static final int activity_stock_count = 0x7f0b0023;
        public static final int dialog_generic = 0x7f0b0034;
        public static final int list_scan_in_item = 0x7f0b0035;
        public static final int list_scan_in_item_2 = 0x7f0b0036;
        public static final int list_scan_out_item = 0x7f0b0037;
        public static final int list_scan_out_item_2 = 0x7f0b0038;
        public static final int list_simple_item = 0x7f0b0039;
        public static final int material_dropdown = 0x7f0b0045;
        public static final int material_edit_text = 0x7f0b0046;

        private layout() {}
    }

    public static final class plurals {
        public static final int updating_items_loading_message = 0x7f0e0001;

        private plurals() {}
    }

    public static final class xml {
        public static final int data_extraction_rules = 0x7f120000;

        private xml() {}
    }

    public static final class string {
        public static final int server_url = 0x7f0f00cb;
        public static final int dash = 0x7f0f002e;
        public static final int no = 0x7f0f00a2;
        public static final int password_hint = 0x7f0f00ab;
        public static final int app_name = 0x7f0f001f;
        public static final int calendar = 0x7f0f0025;
        public static final int yes = 0x7f0f00e3;
        public static final int action_log_button = 0x7f0f001b;
        public static final int action_log_loading_message = 0x7f0f001c;
        public static final int action_log_toolbar_title = 0x7f0f001d;
        public static final int app_status = 0x7f0f0020;
        public static final int app_version = 0x7f0f0021;
        public static final int cancel = 0x7f0f0026;
        public static final int company_logo = 0x7f0f002c;
        public static final int current_rack_code_hint = 0x7f0f002d;
        public static final int delivery_request_rack_item_toolbar_title = 0x7f0f002f;
        public static final int delivery_request_rack_toolbar_title = 0x7f0f0030;
        public static final int delivery_request_toolbar_title = 0x7f0f0031;
        public static final int destination_rack = 0x7f0f0032;
        public static final int dialog_logout_message = 0x7f0f0033;
        public static final int dialog_logout_title = 0x7f0f0034;
        public static final int dialog_permission_message = 0x7f0f0035;
        public static final int dialog_permission_title = 0x7f0f0036;
        public static final int dialog_print_qr_message = 0x7f0f0037;
        public static final int dialog_print_qr_title = 0x7f0f0038;
        public static final int dialog_rescan_message = 0x7f0f0039;
        public static final int dialog_rescan_title = 0x7f0f003a;
        public static final int dialog_scan_rack_qr_message = 0x7f0f003b;
        public static final int dialog_switch_mode_message = 0x7f0f003c;
        public static final int dialog_switch_mode_title = 0x7f0f003d;
        public static final int document_count = 0x7f0f003e;
        public static final int expiry = 0x7f0f0040;
        public static final int found_time = 0x7f0f0044;
        public static final int founded_by = 0x7f0f0045;
        public static final int header_mdis_no = 0x7f0f0046;
        public static final int header_rack_code = 0x7f0f0047;
        public static final int index_number = 0x7f0f004a;
        public static final int item_id = 0x7f0f004b;
        public static final int item_label = 0x7f0f004c;
        public static final int key = 0x7f0f004e;
        public static final int label_code = 0x7f0f0050;
        public static final int locked_by = 0x7f0f0051;
        public static final int locked_message = 0x7f0f0052;
        public static final int logout_button = 0x7f0f0053;
        public static final int lot = 0x7f0f0054;
        public static final int marking_item_loading_message = 0x7f0f0064;
        public static final int mdis_no = 0x7f0f0079;
        public static final int mode_hint = 0x7f0f007a;
        public static final int move_item_button = 0x7f0f007b;
        public static final int move_item_loading_message = 0x7f0f007c;
        public static final int move_item_toolbar_title = 0x7f0f007d;
        public static final int no_action_log = 0x7f0f00a3;
        public static final int no_document = 0x7f0f00a4;
        public static final int no_item = 0x7f0f00a5;
        public static final int no_item_scan_needed_message = 0x7f0f00a6;
        public static final int no_rack = 0x7f0f00a7;
        public static final int no_rack_code_found_message = 0x7f0f00a8;
        public static final int origin_rack = 0x7f0f00a9;
        public static final int password_error = 0x7f0f00aa;
        public static final int print_qr = 0x7f0f00b1;
        public static final int print_qr_codes_loading_message = 0x7f0f00b2;
        public static final int printer_file = 0x7f0f00b3;
        public static final int printer_hint = 0x7f0f00b4;
        public static final int quantity = 0x7f0f00b5;
        public static final int rack_code = 0x7f0f00b6;
        public static final int rack_code_empty_message = 0x7f0f00b7;
        public static final int rack_count = 0x7f0f00b8;
        public static final int retrieve_document_loading_message = 0x7f0f00b9;
        public static final int retrieve_items_loading_message = 0x7f0f00ba;
        public static final int retrieve_profile_error = 0x7f0f00bb;
        public static final int retrieve_rack_loading_message = 0x7f0f00bc;
        public static final int scan_destination_rack_message = 0x7f0f00bd;
        public static final int scan_field_message = 0x7f0f00be;
        public static final int scan_in = 0x7f0f00bf;
        public static final int scan_in_button = 0x7f0f00c0;
        public static final int scan_item_label_message = 0x7f0f00c1;
        public static final int scan_origin_rack_message = 0x7f0f00c2;
        public static final int scan_out = 0x7f0f00c3;
        public static final int scan_out_button = 0x7f0f00c4;
        public static final int scan_out_rack = 0x7f0f00c5;
        public static final int select_all_button = 0x7f0f00c7;
        public static final int select_date_title = 0x7f0f00c8;
        public static final int selected_positions_empty_message = 0x7f0f00c9;
        public static final int server_api = 0x7f0f00ca;
        public static final int session_token = 0x7f0f00cc;
        public static final int shared_preference = 0x7f0f00cd;
        public static final int sign_in_button = 0x7f0f00ce;
        public static final int status_icon = 0x7f0f00d0;
        public static final int stock_count_button = 0x7f0f00d1;
        public static final int stock_count_list_empty_message = 0x7f0f00d2;
        public static final int stock_count_loading_message = 0x7f0f00d3;
        public static final int stock_count_toolbar_title = 0x7f0f00d4;
        public static final int submit_button = 0x7f0f00d5;
        public static final int toolbar_action_button_description = 0x7f0f00d6;
        public static final int toolbar_action_button_title = 0x7f0f00d7;
        public static final int total_item = 0x7f0f00d8;
        public static final int total_item_found = 0x7f0f00d9;
        public static final int tpn = 0x7f0f00da;
        public static final int tpn_code = 0x7f0f00db;
        public static final int user_file = 0x7f0f00dc;
        public static final int username_error = 0x7f0f00dd;
        public static final int username_hint = 0x7f0f00de;
        public static final int welcome_back_message = 0x7f0f00df;
        public static final int welcome_message = 0x7f0f00e0;
        public static final int wip_toolbar_title = 0x7f0f00e1;
        public static final int wrong_qr_code_message = 0x7f0f00e2;

        private string() {}
    }

    public static final class id {
        public static final int logout_button = 0x7f0800f0;
        public static final int app_version = 0x7f08004d;
        public static final int submit_button = 0x7f0801a5;
        public static final int progress_bar = 0x7f080152;
        public static final int action_button = 0x7f080037;
        public static final int action_log_button = 0x7f08003c;
        public static final int app_status = 0x7f08004c;
        public static final int auto_complete_text_view = 0x7f080055;
        public static final int bottom_view = 0x7f08005c;
        public static final int card_view = 0x7f080060;
        public static final int company_logo = 0x7f080076;
        public static final int count = 0x7f08007f;
        public static final int current_rack_code = 0x7f080081;
        public static final int default_rack = 0x7f08008a;
        public static final int destination_rack = 0x7f080091;
        public static final int dialog_frame = 0x7f080093;
        public static final int document_count = 0x7f08009a;
        public static final int expiry = 0x7f0800b2;
        public static final int found_by = 0x7f0800c1;
        public static final int found_time = 0x7f0800c2;
        public static final int header_layout = 0x7f0800cd;
        public static final int header_title = 0x7f0800ce;
        public static final int id = 0x7f0800d5;
        public static final int item_found_text = 0x7f0800de;
        public static final int item_label = 0x7f0800df;
        public static final int key = 0x7f0800e3;
        public static final int label_code = 0x7f0800e4;
        public static final int loading_message = 0x7f0800ee;
        public static final int locked_by = 0x7f0800ef;
        public static final int lot = 0x7f0800f1;
        public static final int lscan_text = 0x7f0800f2;
        public static final int mdis_code = 0x7f080108;
        public static final int message = 0x7f080109;
        public static final int move_item_button = 0x7f080113;
        public static final int no_item_frame = 0x7f080135;
        public static final int no_item_text = 0x7f080136;
        public static final int origin_rack = 0x7f08013e;
        public static final int password = 0x7f080147;
        public static final int print_layout = 0x7f080150;
        public static final int printer = 0x7f080151;
        public static final int progress_frame = 0x7f080154;
        public static final int quantity = 0x7f080156;
        public static final int rack_code = 0x7f080157;
        public static final int recycler_view = 0x7f08015b;
        public static final int row_1 = 0x7f080162;
        public static final int row_2 = 0x7f080163;
        public static final int rscan_text = 0x7f080165;
        public static final int scan_in_button = 0x7f08016a;
        public static final int scan_out_button = 0x7f08016b;
        public static final int scanning_mode = 0x7f08016c;
        public static final int scanning_mode_layout = 0x7f08016d;
        public static final int select_all_button = 0x7f08017e;
        public static final int sign_in_button = 0x7f080186;
        public static final int status_icon = 0x7f08019f;
        public static final int stock_count_button = 0x7f0801a0;
        public static final int text_input_edit_text = 0x7f0801bf;
        public static final int text_input_layout = 0x7f0801c2;
        public static final int text_one = 0x7f0801c4;
        public static final int text_three = 0x7f0801c5;
        public static final int text_two = 0x7f0801c6;
        public static final int toolbar = 0x7f0801d2;
        public static final int toolbar_layout = 0x7f0801d3;
        public static final int tpn = 0x7f0801d7;
        public static final int tpn_code = 0x7f0801d8;
        public static final int ttl_text = 0x7f0801e1;
        public static final int username = 0x7f0801e7;

        private id() {}
    }

    public static final class style {
        public static final int AlertDialog_App_Title_Text = 0x7f100000;
        public static final int AlertDialog_App_Title_Text_Black = 0x7f100001;
        public static final int AlertDialog_App_Title_Text_White = 0x7f100002;
        public static final int TextAppearance_App_Caption = 0x7f100183;
        public static final int ThemeOverlay_App_AlertDialog = 0x7f100263;
        public static final int ThemeOverlay_App_AlertDialog_Fail = 0x7f100264;
        public static final int ThemeOverlay_App_AlertDialog_Neutral = 0x7f100265;
        public static final int ThemeOverlay_App_AlertDialog_Success = 0x7f100266;
        public static final int ThemeOverlay_App_Calendar = 0x7f100267;
        public static final int Theme_App_NoActionBar = 0x7f1001fc;
        public static final int Theme_TaiyoTalbefenWMS = 0x7f100262;
        public static final int Widget_App_Button = 0x7f1002cc;
        public static final int Widget_App_Button_Negative = 0x7f1002cd;
        public static final int Widget_App_Button_Negative_Neutral = 0x7f1002ce;
        public static final int Widget_App_Button_Neutral = 0x7f1002cf;
        public static final int Widget_App_Button_Positive = 0x7f1002d0;
        public static final int Widget_App_CardView = 0x7f1002d1;
        public static final int Widget_App_TextButton = 0x7f1002d2;
        public static final int Widget_App_TextInputLayout = 0x7f1002d3;
        public static final int Widget_App_TextInputLayout_ExposedDropdownMenu = 0x7f1002d4;

        private style() {}
    }

    public static final class styleable {
        public static final int[] MaterialEditText = { 16842766, 16842901, 16842903, 16842904, 16843087, 16843088, 16843091, 16843296, 16843364, 2130903164, 2130903383, 2130903514, 2130903518, 2130903856, 2130903990 };
        public static final int MaterialEditText_android_maxLines = 6;
        public static final int MaterialEditText_isDecimal = 11;
        public static final int MaterialEditText_android_imeOptions = 8;
        public static final int MaterialEditText_android_textColor = 3;
        public static final int MaterialEditText_endIconMode = 10;
        public static final int MaterialEditText_android_inputType = 7;
        public static final int MaterialEditText_time = 14;
        public static final int MaterialEditText_android_hint = 5;
        public static final int MaterialEditText_android_enabled = 0;
        public static final int MaterialEditText_android_text = 4;
        public static final int MaterialEditText_isNumeric = 12;
        public static final int MaterialEditText_android_textSize = 1;
        public static final int MaterialEditText_android_textStyle = 2;
        public static final int MaterialEditText_startIconDrawable = 13;
        public static final int MaterialEditText_calendar = 9;
        public static final int[] MaterialDropdown = { 16842766, 16842901, 16842903, 16842904, 16843087, 16843088 };
        public static final int MaterialDropdown_android_textSize = 1;
        public static final int MaterialDropdown_android_hint = 5;
        public static final int MaterialDropdown_android_textStyle = 2;
        public static final int MaterialDropdown_android_textColor = 3;
        public static final int MaterialDropdown_android_text = 4;
        public static final int MaterialDropdown_android_enabled = 0;

        private styleable() {}
    }
}
