package cn.solletix;

public final class R {
    public static final class drawable {
        public static final int datetimeicon=0x7f020016;
        public static final int ic_launcher=0x7f02001e;
        public static final int img_progress=0x7f020026;
        public static final int mic=0x7f02002d;
        public static final int progress=0x7f020039;
    }
    public static final class id {
        public static final int datepicker=0x7f09001b;
        public static final int first=0x7f09000b;
        public static final int image_view=0x7f090006;
        public static final int ListViewPeople=0x7f090009;
        public static final int menu_settings=0x7f090052;
        public static final int mytextxx=0x7f090008;
        public static final int imageView=0x7f09000a;
        public static final int second=0x7f09000c;
        public static final int findkey=0x7f09000d;
        public static final int text1=0x7f09002c;
        public static final int timepicker=0x7f09001c;
        public static final int video_view=0x7f090005;
        public static final int video_timer=0x7f090007;
        public static final int listButton=0x7f09003e;
        public static final int installApkButton=0x7f09003f;
        public static final int uiButton=0x7f090040;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int datetime=0x7f03000a;
        public static final int artcamera=0x7f030002;
        public static final int binlist=0x7f030003;
        public static final int layout_progress=0x7f03001b;
        public static final int binlistitem=0x7f030004;
        public static final int diclistitem=0x7f030012;
        public static final int imgbinlistitem=0x7f030016;
        public static final int main=0x7f03001d;
    }
    public static final class menu {
        public static final int activity_main=0x7f080000;
    }
    public static final class string {
        public static final int hello=0x7f050003;
        public static final int menu_settings=0x7f050002;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
