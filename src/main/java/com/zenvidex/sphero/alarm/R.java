package com.zenvidex.sphero.alarm;

public final class R {
    public static final class anim {
        public static final int fadebutton=0x7f040000;
        public static final int fadebuttonno=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int button=0x7f020000;
        public static final int button2=0x7f020001;
        public static final int button_disabled=0x7f020002;
        public static final int button_disabled2=0x7f020003;
        public static final int button_normal=0x7f020004;
        public static final int button_normal2=0x7f020005;
        public static final int button_pressed=0x7f020006;
        public static final int button_pressed2=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int spheroback=0x7f020009;
    }
    public static final class id {
        public static final int button=0x7f0a0003;
        public static final int buttonRing=0x7f0a0004;
        public static final int buttonStop=0x7f0a0001;
        public static final int menu_exit=0x7f0a000a;
        public static final int menu_settings=0x7f0a0009;
        public static final int seekBarPrefBarContainer=0x7f0a0008;
        public static final int seekBarPrefUnitsLeft=0x7f0a0007;
        public static final int seekBarPrefUnitsRight=0x7f0a0005;
        public static final int seekBarPrefValue=0x7f0a0006;
        public static final int textView1=0x7f0a0000;
        public static final int textViewTime=0x7f0a0002;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int seek_bar_preference=0x7f030001;
    }
    public static final class menu {
        public static final int activity_main=0x7f090000;
    }
    public static final class raw {
        public static final int birds=0x7f060000;
    }
    public static final class string {
        public static final int Connecting=0x7f070010;
        public static final int Debug=0x7f07000a;
        public static final int EndTime=0x7f070009;
        public static final int HelpConnection=0x7f070011;
        public static final int Max=0x7f07000c;
        public static final int MoreApps=0x7f07000d;
        public static final int PleaseWait=0x7f07000f;
        public static final int Secs=0x7f07000b;
        public static final int Yes=0x7f070012;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f07000e;
        public static final int menu_exit=0x7f070002;
        public static final int menu_settings=0x7f070001;
        public static final int preference_activity_title=0x7f070007;
        public static final int preference_key_is_active=0x7f070003;
        public static final int preference_key_read_me=0x7f070005;
        public static final int preference_option_is_active=0x7f070008;
        public static final int preference_option_read_me=0x7f070006;
        public static final int preference_option_read_me_txt=0x7f070004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
    }
}
