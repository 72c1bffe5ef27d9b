package com.pelvevan;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int TextView01=0x7f050024;
        public static final int TextView02=0x7f050026;
        public static final int btn_gpio_disable=0x7f050017;
        public static final int btn_gpio_enable=0x7f050016;
        public static final int btn_hwpwr1=0x7f05001d;
        public static final int btn_hwpwr3=0x7f05001e;
        public static final int btn_hwpwr4=0x7f05001f;
        public static final int btn_rtc_alrm2_disable=0x7f05002a;
        public static final int btn_rtc_alrm2_enable=0x7f050029;
        public static final int btn_swpwr3=0x7f05001b;
        public static final int btn_swpwr4=0x7f05001c;
        public static final int btn_wdt_refresh=0x7f050034;
        public static final int btn_wdt_start=0x7f050033;
        public static final int btn_wdt_stop=0x7f050035;
        public static final int connect=0x7f05002f;
        public static final int devName=0x7f05002d;
        public static final int disconnect=0x7f050030;
        public static final int display_frag_container=0x7f05001a;
        public static final int et_rtc_alrm2_hr=0x7f050027;
        public static final int et_rtc_alrm2_mdd=0x7f050025;
        public static final int et_rtc_alrm2_min=0x7f050028;
        public static final int menu_frag=0x7f050019;
        public static final int rate_info=0x7f05002e;
        public static final int rb_gpio_pin_0=0x7f050003;
        public static final int rb_gpio_pin_1=0x7f050004;
        public static final int rb_gpio_pin_2=0x7f050005;
        public static final int rb_gpio_pin_3=0x7f050006;
        public static final int rb_gpio_pin_4=0x7f05000d;
        public static final int rb_gpio_pin_5=0x7f05000e;
        public static final int rb_gpio_pin_6=0x7f05000f;
        public static final int rb_gpio_pin_7=0x7f050010;
        public static final int switch_gpio_mode=0x7f050000;
        public static final int switch_gpio_pin_0=0x7f050008;
        public static final int switch_gpio_pin_1=0x7f050009;
        public static final int switch_gpio_pin_2=0x7f05000a;
        public static final int switch_gpio_pin_3=0x7f05000b;
        public static final int switch_gpio_pin_4=0x7f050012;
        public static final int switch_gpio_pin_5=0x7f050013;
        public static final int switch_gpio_pin_6=0x7f050014;
        public static final int switch_gpio_pin_7=0x7f050015;
        public static final int switch_gpio_pull_up_down=0x7f050001;
        public static final int term_info=0x7f05002c;
        public static final int term_view=0x7f050031;
        public static final int tv_gpio_mode_1=0x7f050002;
        public static final int tv_gpio_mode_2=0x7f05000c;
        public static final int tv_gpio_msg=0x7f050018;
        public static final int tv_gpio_pin_0_3=0x7f050007;
        public static final int tv_gpio_pin_4_7=0x7f050011;
        public static final int tv_rtc_alrm2_mmod=0x7f050020;
        public static final int tv_rtc_cur_time=0x7f050022;
        public static final int tv_rtc_cur_time_label=0x7f050021;
        public static final int tv_rtc_set_time_for_2nd_alarm=0x7f050023;
        public static final int tv_rtc_msg=0x7f05002b;
        public static final int wdt_sec=0x7f050032;
    }
    public static final class layout {
        public static final int gpio=0x7f030000;
        public static final int home=0x7f030001;
        public static final int main=0x7f030002;
        public static final int power_ctrl=0x7f030003;
        public static final int rtc=0x7f030004;
        public static final int uart=0x7f030005;
        public static final int watch_dog=0x7f030006;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
