package com.obsalor.office;

public final class R {
    private R() {

    }

    public static final class color {
        public static int brand = 0x7f050021;

        private color() {
        }
    }
    public static final class drawable {
        public static int logo = 0x7f070099;

        private drawable() {
        }
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;

        private mipmap() {
        }
    }
    public static final class string {
        public static int actionable_orders = 0x7f0f001b;
        public static int actionable_orders_subtitle = 0x7f0f001c;
        public static int add_service = 0x7f0f001d;
        public static int all = 0x7f0f001e;
        public static int all_categories = 0x7f0f001f;
        public static int all_offices = 0x7f0f0020;
        public static int amount = 0x7f0f0021;
        public static int app_name = 0x7f0f0023;
        public static int attach_documents = 0x7f0f0025;
        public static int back_to_login = 0x7f0f0026;
        public static int browse_by_category = 0x7f0f002d;
        public static int cancel = 0x7f0f0035;
        public static int captcha_answer = 0x7f0f0036;
        public static int category = 0x7f0f0037;
        public static int chat_with_customer_office = 0x7f0f003b;
        public static int chat_with_office = 0x7f0f003c;
        public static int city = 0x7f0f003d;
        public static int close = 0x7f0f003f;
        public static int closest_deadline = 0x7f0f0042;
        public static int commercial_register = 0x7f0f0043;
        public static int commission = 0x7f0f0044;
        public static int confirm_downgrade = 0x7f0f0045;
        public static int cr_number = 0x7f0f0046;
        public static int create_account = 0x7f0f0047;
        public static int created_at = 0x7f0f0048;
        public static int day_s = 0x7f0f0049;
        public static int days_word = 0x7f0f004a;
        public static int description = 0x7f0f004d;
        public static int description_optional = 0x7f0f004e;
        public static int dismiss = 0x7f0f004f;
        public static int downgrade_package_body = 0x7f0f0050;
        public static int downgrade_package_title = 0x7f0f0051;
        public static int duration_days = 0x7f0f0053;
        public static int edit_office_profile = 0x7f0f0054;
        public static int email = 0x7f0f0055;
        public static int expected_completion = 0x7f0f0058;
        public static int forgot_password = 0x7f0f005c;
        public static int forgot_password_subtitle = 0x7f0f005d;
        public static int forgot_password_title = 0x7f0f005e;
        public static int free = 0x7f0f005f;
        public static int full_name = 0x7f0f0060;
        public static int guest = 0x7f0f0061;
        public static int have_account = 0x7f0f0062;
        public static int home_hero_subtitle = 0x7f0f0064;
        public static int home_hero_title = 0x7f0f0065;
        public static int iban_field = 0x7f0f0066;
        public static int iban_file = 0x7f0f0067;
        public static int latest_services = 0x7f0f006c;
        public static int lifetime = 0x7f0f006d;
        public static int loading = 0x7f0f006e;
        public static int login = 0x7f0f006f;
        public static int login_subtitle = 0x7f0f0070;
        public static int login_title = 0x7f0f0071;
        public static int logout = 0x7f0f0072;
        public static int manage = 0x7f0f00bc;
        public static int maps_url_optional = 0x7f0f00bd;
        public static int most_popular = 0x7f0f00d4;
        public static int my_offices = 0x7f0f0113;
        public static int my_orders = 0x7f0f0114;
        public static int net_amount = 0x7f0f0116;
        public static int new_service = 0x7f0f0117;
        public static int newest_first = 0x7f0f0118;
        public static int no_account = 0x7f0f0119;
        public static int no_actionable_orders = 0x7f0f011a;
        public static int no_messages_yet_customer = 0x7f0f011b;
        public static int no_messages_yet_office = 0x7f0f011c;
        public static int no_notifications_yet = 0x7f0f011d;
        public static int no_offices_yet = 0x7f0f011e;
        public static int no_orders_for_office = 0x7f0f011f;
        public static int no_orders_yet = 0x7f0f0120;
        public static int no_services_added_yet = 0x7f0f0121;
        public static int no_services_match = 0x7f0f0122;
        public static int no_transactions = 0x7f0f0123;
        public static int no_withdrawals_yet = 0x7f0f0124;
        public static int not_specified = 0x7f0f0126;
        public static int notes = 0x7f0f0127;
        public static int notifications_title = 0x7f0f0128;
        public static int office_name = 0x7f0f0129;
        public static int open = 0x7f0f012a;
        public static int order_notes_optional = 0x7f0f012b;
        public static int orders_title = 0x7f0f012c;
        public static int owner_id_file = 0x7f0f012d;
        public static int owner_id_number = 0x7f0f012e;
        public static int owner_name = 0x7f0f012f;
        public static int packages_upgrade = 0x7f0f0130;
        public static int paid_at = 0x7f0f0131;
        public static int password = 0x7f0f0132;
        public static int password_confirm = 0x7f0f0133;
        public static int pay_now = 0x7f0f0139;
        public static int payment_title = 0x7f0f013a;
        public static int payments = 0x7f0f013b;
        public static int phone = 0x7f0f013c;
        public static int price = 0x7f0f013d;
        public static int recent_transactions = 0x7f0f0140;
        public static int referral_code_optional = 0x7f0f0141;
        public static int register = 0x7f0f0142;
        public static int register_new_office = 0x7f0f0143;
        public static int register_subtitle = 0x7f0f0144;
        public static int register_title = 0x7f0f0145;
        public static int request_this_service = 0x7f0f0146;
        public static int requirements_optional = 0x7f0f0147;
        public static int save_changes = 0x7f0f0148;
        public static int search_service_office_or_city = 0x7f0f014a;
        public static int send_reset_link = 0x7f0f014f;
        public static int service_name = 0x7f0f0150;
        public static int services_title = 0x7f0f0151;
        public static int short_address_optional = 0x7f0f0152;
        public static int submit_application = 0x7f0f0159;
        public static int tab_home = 0x7f0f015c;
        public static int tab_more = 0x7f0f015d;
        public static int tab_orders = 0x7f0f015e;
        public static int tab_services = 0x7f0f015f;
        public static int tap_to_attach = 0x7f0f0160;
        public static int type_a_message = 0x7f0f0164;
        public static int unified_number = 0x7f0f0165;
        public static int until = 0x7f0f0166;
        public static int upgrade_to_this_package = 0x7f0f0167;
        public static int wallet_balance = 0x7f0f0168;
        public static int wallet_title = 0x7f0f0169;
        public static int withdrawals_title = 0x7f0f016a;

        private string() {
        }
    }
    public static final class style {
        public static int Theme_Office = 0x7f100279;
        public static int Theme_Office_NoActionBar = 0x7f10027a;

        private style() {
        }
    }
}
