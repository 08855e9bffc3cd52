package io.github.prototypez.appjoint.commons;

public final class R {
    public static final class color {
        private color() {}
        public static final int colorAccent = 2131099784;
        public static final int colorPrimary = 2131099785;
        public static final int colorPrimaryDark = 2131099786;
    }

    public static final class string {
        private string() {}
        public static final int activity_from_app = 2131755056;
        public static final int activity_from_module1 = 2131755057;
        public static final int activity_from_module2 = 2131755058;
        public static final int app_name = 2131755146;
        public static final int callMethodAsyncOfApp = 2131755213;
        public static final int callMethodAsyncOfModule1 = 2131755214;
        public static final int callMethodAsyncOfModule2 = 2131755215;
        public static final int callMethodSyncOfApp = 2131755216;
        public static final int callMethodSyncOfModule1 = 2131755217;
        public static final int callMethodSyncOfModule2 = 2131755218;
        public static final int fragment_from_app = 2131755557;
        public static final int fragment_from_module1 = 2131755558;
        public static final int fragment_from_module2 = 2131755559;
        public static final int getFragmentOfApp = 2131755586;
        public static final int getFragmentOfModule1 = 2131755587;
        public static final int getFragmentOfModule2 = 2131755588;
        public static final int module1 = 2131755938;
        public static final int module2 = 2131755939;
        public static final int observableOfApp = 2131756158;
        public static final int observableOfModule1 = 2131756159;
        public static final int observableOfModule2 = 2131756160;
        public static final int startActivityOfApp = 2131756993;
        public static final int startActivityOfModule1 = 2131756994;
        public static final int startActivityOfModule2 = 2131756995;
    }

    public static final class style {
        private style() {}
        public static final int AppTheme = 2131820557;
        public static final int AppTheme_AppBarOverlay = 2131820558;
        public static final int AppTheme_NoActionBar = 2131820559;
        public static final int AppTheme_PopupOverlay = 2131820560;
    }
}
