package com.galtenor.kxqp.render;

public final class R {

    public static final class drawable {
        public static final int bg_ad_img_container = 2131230846;
        public static final int bg_explore_more_btn = 2131230864;
        public static final int bg_expore_more_btn = 2131230865;
        public static final int bg_img_layer1 = 2131230873;
        public static final int bg_little_ad_sign = 2131230878;
        public static final int bg_nail = 2131230879;
        public static final int bg_render_interstitial_ad_sign = 2131230898;
        public static final int bg_render_layout = 2131230899;
        public static final int bg_skip_btn = 2131230902;
        public static final int bg_splash_gradient = 2131230903;
        public static final int bg_sub_view = 2131230908;
        public static final int icon_gold_star = 2131231220;
        public static final int icon_star = 2131231271;
        public static final int own_render_close = 2131231875;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_desc = 2131296336;
        public static final int ad_icon = 2131296338;
        public static final int ad_logo = 2131296339;
        public static final int ad_title = 2131296342;
        public static final int adv_but = 2131296369;
        public static final int close_render_ad = 2131296523;
        public static final int dialog_own_render_layout = 2131296610;
        public static final int own_render_ad_desc = 2131297863;
        public static final int own_render_ad_icon = 2131297864;
        public static final int own_render_ad_title = 2131297865;
        public static final int own_render_img = 2131297866;
        public static final int recommend_today = 2131297950;
        public static final int render_ad_skip = 2131297957;
        public static final int render_content_layout = 2131297958;
        public static final int umeng_media_img = 2131298622;

        private id() {
        }
    }

    public static final class layout {
        public static final int layout_common_render_splash = 2131493226;
        public static final int layout_common_render_splash_2 = 2131493227;
        public static final int layout_common_render_splash_3 = 2131493228;
        public static final int layout_own_render_interstitial = 2131493235;
        public static final int layout_render_splash_content = 2131493236;
        public static final int layout_render_splash_content_2 = 2131493237;
        public static final int layout_render_splash_content_3 = 2131493238;

        private layout() {
        }
    }

    public static final class string {
        public static final int explore_more = 2131755495;
        public static final int recommend_today = 2131756780;
        public static final int skip_text = 2131756983;

        private string() {
        }
    }

}
