package com.ixsadex.app;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static int app_name=0x7f090001;
        public static int error=0x7f090010;
        public static int loading=0x7f090017;
        public static int back=0x7f090002;
        public static int select_mode=0x7f09005b;
        public static int metar_taf_title=0x7f090051;
        public static int metar_taf_desc=0x7f090050;
        public static int sigmet_title=0x7f09005e;
        public static int sigmet_desc=0x7f09005d;
        public static int gamet_title=0x7f090013;
        public static int gamet_desc=0x7f090012;
        public static int enter_station_code=0x7f09000f;
        public static int station_code_hint=0x7f09005f;
        public static int search=0x7f09005a;
        public static int result=0x7f090059;
        public static int no_data=0x7f090053;
        public static int examples=0x7f090011;
        public static int home=0x7f090014;
    }
    public static final class style {
        private style() {}
        public static int Theme_MeteoApp=0x7f0a0008;
    }
    public static final class xml {
        private xml() {}
        public static int file_paths=0x7f0c0000;
    }
    public static final class color {
        private color() {}
        public static int white=0x7f02001a;
        public static int secondary_dark=0x7f020014;
        public static int surface_dark=0x7f020016;
        public static int background_light=0x7f020003;
        public static int error=0x7f020007;
        public static int secondary_light=0x7f020015;
        public static int black=0x7f020004;
        public static int on_surface_dark=0x7f020010;
        public static int background_dark=0x7f020002;
        public static int on_background_dark=0x7f02000a;
        public static int on_secondary_light=0x7f02000f;
        public static int on_primary_light=0x7f02000d;
        public static int surface_light=0x7f020017;
        public static int on_surface_light=0x7f020011;
        public static int primary_dark=0x7f020012;
        public static int on_background_light=0x7f02000b;
        public static int primary_light=0x7f020013;
        public static int on_secondary_dark=0x7f02000e;
        public static int on_primary_dark=0x7f02000c;
    }
    public static final class drawable {
        private drawable() {}
        public static int wx_master_icon=0x7f040013;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher=0x7f080000;
        public static int ic_launcher_round=0x7f080001;
    }
}
