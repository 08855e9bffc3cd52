/*
 * Keeps per-package flag settings for apps running in the virtual environment and applies them.
 * pullFlagConfig posts an encoded and encrypted list of installed packages to the flag URL.
 * parseConfig replaces the in-memory flagBeans list when the answer differs, caches it in the
 * "vm_flag_config" preferences and rechecks every downloaded app under every uid. For each app,
 * computeFlag writes the configured bits to AppInfoProvider, and applyFlag either applies them in
 * place or reinstalls the app. The flagPulled and pulling fields gate these steps.
 */
package com.mibelor.maid.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.android.b.a;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.VmAppManager;
import com.mibelor.maid.common.BlackListConfig;
import com.mibelor.maid.ad.banner.EngineChecker;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.model.VMFlagBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.EncodeUtil;
import com.galtenor.kxqp.util.JsonUtil;
import com.galtenor.kxqp.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟机特定flag下放进行处理
 */
public class VmFlagManager {
    /**
     * Set before the background request starts and cleared in both HTTP callbacks, so a second
     * pullFlagConfig call in the meantime returns at once.
     */
    private boolean pulling;
    /**
     * Stays false until a parsed response has first changed the list; until then computeFlag and
     * checkSandbox do nothing.
     */
    private boolean flagPulled;
    /**
     * Bit masks for the two low bits: TYPE_ONE is bit 0, TYPE_TWO is bit 1 and TYPE_THREE is both.
     */
    private final long TYPE_NONE = 0;
    private final long TYPE_ONE = 1;
    private final long TYPE_TWO = 2;
    private final long TYPE_THREE = 3;
    private static VmFlagManager instance;
    private final AppInfoProvider sandboxManager = AppInfoProvider.getInstance();
    private final List<VMFlagBean> flagBeans;
    private final Context context;

    /**
     * Restores the list and the pulled state from preferences, so lookups work before any network
     * pull in this process.
     */
    private VmFlagManager(Context context) {
        this.context = context.getApplicationContext();
        flagPulled = SpManager.getBoolean(this.context, "vm_flag_config", "vm_flag_pull_success", false);
        String json = SpManager.getString(this.context, "vm_flag_config", "flag_bean_json", "");
        flagBeans = ListUtil.nonNullList(JsonUtil.<List<VMFlagBean>>fromJson(json, new TypeToken<ArrayList<VMFlagBean>>() {
        }.getType()));
    }

    /**
     * Lazily creates the single instance; only the application context is kept, whatever context
     * the first caller passes.
     */
    public static synchronized VmFlagManager getInstance(Context context) {
        if (instance == null) {
            instance = new VmFlagManager(context);
        }
        return instance;
    }

    /**
     * 构建请求json，包含key、apiver、imported，
     * pkgs2为已安装应用包名的json数组字符串，如
     * [{"pkg": "com.examples"}, {"pkg": "com.examples"}]
     *
     * @return 请求json
     */
    public static String buildBlackListJson(Context context) {
        // A JSONException leaves the keys put so far and still returns the JSON text.
        JSONObject baseJson = ServiceHelper.buildBaseJson(context);
        try {
            baseJson.put("key", "blacklist");
            baseJson.put("apiver", 5);
            baseJson.put("imported", true);
            baseJson.put("pkgs2", getPackageNamesJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.lazy("VMCapFlagUtil", () -> blackListLog(baseJson));

        return baseJson.toString();
    }

    private static String blackListLog(JSONObject json) {
        return "getBlackList: " + json;
    }

    /**
     * Returns a JSON array of {"pkg": name} objects; a null app list gives "[]", and an exception
     * part-way returns the items added so far.
     */
    public static String getPackageNamesJson(Context context) {
        JSONArray array = new JSONArray();
        try {
            context.getPackageManager();
            List<ApplicationInfo> installedApps = PackageListUtil.getInstalledApps(context);
            if (installedApps != null) {
                for (ApplicationInfo installedApp : installedApps) {
                    JSONObject item = new JSONObject();
                    item.put("pkg", installedApp.packageName);
                    array.put(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * 拉取flag配置
     */
    public void pullFlagConfig() {
        // Nothing happens while a request is still in flight.
        if (pulling) {
            return;
        }
        pulling = true;
        boolean arm64 = false;
            LogUtil.i("VMCapFlagUtil", "pullFlagConfig: arm64 = " + arm64);
            BackgroundExecutor.execute(this::requestFlagConfig);
    }

    /**
     * The request JSON goes through EncodeUtil.encode and then EngineChecker.encrypt with
     * CommonData.AESKey before it is posted.
     */
    private void requestFlagConfig() {
        String blackListJson = this.buildBlackListJson(this.context);
        final String encodeData = EncodeUtil.encode(blackListJson);
        LogUtil.i("VMCapFlagUtil", "pullFlagConfig url = " + CommonData.VM_FLAG_PULL_URL);
        final String body = EngineChecker.encrypt(encodeData, CommonData.AESKey);
        HttpClient.getInstance().post(CommonData.VM_FLAG_PULL_URL, body, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtil.i("VMCapFlagUtil", "onSuccess: response = " + data);
                // Parsing is handed to another background task, so pulling is cleared before the
                // new flags are stored.
                parseConfigAsync(data);
                pulling = false;
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.i("VMCapFlagUtil", "onFailed: ");
                pulling = false;
            }
        });
    }

    /**
     * 启动服务写入info数据
     *
     * @param data
     */
    public void startService(String data) {
        // Null or empty data starts no service.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        Intent intent = new Intent(context, SmtServService.class);
        // The action is derived from this app's own package name, and setPackage keeps the intent
        // inside that package.
        intent.setAction(context.getPackageName() + ".action.write.info");
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 6);
        intent.putExtra("info", data);
        ServiceHelper.startServiceSafely(context, intent);
    }

    /**
     * 异步解析flag配置
     */
    public void parseConfigAsync(String response) {
        BackgroundExecutor.execute(() -> parseConfig(response));
    }

    /**
     * 解析flag配置
     *
     * @param response flag配置
     */
    private void parseConfig(String response) {
        // Bad JSON leaves responseData null, so the cached flags stay as they are.
        ResponseData<List<VMFlagBean>> responseData = null;
        try {
            responseData = new Gson().fromJson(response, new TypeToken<ResponseData<ArrayList<VMFlagBean>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i("VMCapFlagUtil", "parseConfig: response = " + responseData);
        if (responseData != null && responseData.code == 1) {
            List<VMFlagBean> copiedList = ListUtil.copyList(responseData.data);
            // Only a changed list is stored and re-applied; an identical response does no work.
            if (ListUtil.isDifferent(flagBeans, copiedList)) {
                flagBeans.clear();
                flagBeans.addAll(copiedList);
                // This runs before flagPulled is set, so on the first change clearOldFlagCache
                // still removes the old per-package keys.
                cacheFlagsToPrefs();
                if (!flagPulled) {
                    flagPulled = true;
                    SpManager.putBoolean3(context, "vm_flag_config", "vm_flag_pull_success", true);
                }
                checkFlagsAfterUpdate();
            }
        }
    }

    private void cacheFlagsToPrefs() {
        LogUtil.i("VMCapFlagUtil", "cacheDataToSp: ");
        clearOldFlagCache();
        String jsonStr = JsonUtil.toJson(flagBeans);
        SpManager.putString3(context, "vm_flag_config", "flag_bean_json", jsonStr);
    }

    /**
     * Runs only before the first successful pull and removes every key starting with
     * "vm_cap_flag_pkg_"; the "vm_cap_flag_remove_64bit_pkg_" keys don't match this prefix and are
     * kept.
     */
    private void clearOldFlagCache() {
        if (flagPulled) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("vm_flag_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        Set<String> keys = sp.getAll().keySet();
        for (String key : keys) {
            if (key.startsWith("vm_cap_flag_pkg_")) {
                edit.remove(key);
            }
        }
        edit.apply();
    }

    private static boolean matchesPackage(String packageName, VMFlagBean bean) {
        // packageName must be non-null; a bean with a null pkg just doesn't match.
        return packageName.equals(bean.getPkg());
    }

    /**
     * Never returns null; with no match, a new VMFlagBean is returned, so callers read its default
     * flag and sandbox.
     */
    private VMFlagBean findFlagBean(String packageName) {
        VMFlagBean bean = ListUtil.findFirst(flagBeans, vmFlagBean -> matchesPackage(packageName, vmFlagBean));
        if (bean == null) {
            bean = new VMFlagBean();
        }
        return bean;
    }

    /**
     * 在flag配置更新后，检查各应用的flag
     */
    private void checkFlagsAfterUpdate() {
        if (!ApkUtils.isSupported()) {
            return;
        }
        LogUtil.i("VMCapFlagUtil", "checkFlagAfterConfigUpdate: ");
        int maxUid = VmAppManager.getMaxUid(context);
        List<GameAppInfo> appList = new ArrayList<>();
        // The bound is inclusive, so apps under uid maxUid are also checked.
        for (int uid = 0; uid <= maxUid; uid++) {
            List<GameAppInfo> eachList = InitialData.getInstance(context).getDownloadedAppList(-1, uid, false);
            appList.addAll(eachList);
        }
        for (GameAppInfo appRecord : appList) {
            int uid = appRecord.getUid();
            String pkg = appRecord.getAppPackageName();
            checkAndApplyFlag(uid, pkg);
        }
    }

    /**
     * @param uid           app的uid
     * @param pkg           app的包名
     * @param configuredFlag 此次需要配置的flag
     */
    public void applyFlag(int uid, String pkg, long configuredFlag) {
        LogUtil.i("VMCapFlagUtil", "makeFlagEffective: ");
        if (!ApkUtils.isSupported()) {
            return;
        }
        try {
            // This is the flag of the stored bean for pkg, which is compared against the flag
            // passed in to decide on a reinstall.
            long oldFlag = findFlagBean(pkg).getFlag();
            if (!needsFlagChange(oldFlag, configuredFlag)
                    && !SpManager.getBoolean(context, "vm_flag_config", "vm_cap_flag_remove_64bit_pkg_" + buildPref64Key(uid, pkg), false)) {
                sandboxManager.applyFlags(uid, pkg);
                return;
            }
            //需要重新安装应用，安装期间保留标记
            List<GameAppInfo> appList = InitialData.getInstance(context).getDownloadedAppList(-1, uid, false);
            for (GameAppInfo r : appList) {
                if (pkg.equals(r.getAppPackageName())) {
                    // The marker is written before installRecord and removed after it; if
                    // installRecord throws, the removal is skipped, so the marker stays and the
                    // next call reinstalls again.
                    SpManager.putBoolean3(context, "vm_flag_config", "vm_cap_flag_remove_64bit_pkg_" + buildPref64Key(uid, pkg), true);
                    ApkUtils.installRecord(context, r, false);
                    SpManager.removeKey(context, "vm_flag_config", "vm_cap_flag_remove_64bit_pkg_" + buildPref64Key(uid, pkg));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param uid app的uid
     * @param pkg app的包名
     */
    public void checkAndApplyFlag(int uid, String pkg) {
        LogUtil.i("VMCapFlagUtil", "checkFlagAndEffective:");
        long flagApplied = computeFlag(uid, pkg);
        // Only flags with bit 0 or bit 1 set go on to applyFlag; computeFlag returns 0 when
        // nothing was written, so that case stops here.
        if (hasLowFlags(flagApplied)) {
            applyFlag(uid, pkg, flagApplied);
        }
    }

    /**
     * 权限设置
     *
     * @param uid uid
     * @param pkg pkg
     */
    public long computeFlag(int uid, String pkg) {
        LogUtil.i("VMCapFlagUtil", "checkFlag:");
        if (!flagPulled) {
            return 0;
        }
        if (!ApkUtils.isSupported()) {
            return 0;
        }
        VMFlagBean flagBean = findFlagBean(pkg);
        long newFlag = flagBean.getFlag();
        boolean bit0Clear = isBit0Clear(newFlag);
        //清除低20位
        long keepFlag = newFlag & ~0xfffffL;
        // Package-specific bits are added only when bit 0 of the configured flag is clear.
        long lastFlag = bit0Clear ? keepFlag | checkUpdateSpecialPkg(context, uid, pkg) : keepFlag;
        // On success the configured flag goes back, so the caller's bit test sees its bits 0 and 1
        // (the admin-bit commands); 0 when nothing was updated.
        return updateFlag(uid, pkg, lastFlag) ? newFlag : 0;
    }

    /**
     * 沙箱设置
     */
    public void checkSandbox(int uid,String pkg){
        if (!flagPulled) {
            return;
        }
        if (!ApkUtils.isSupported()) {
            return;
        }
        //查询
        VMFlagBean flagBean = findFlagBean(pkg);
        int sandbox = flagBean.getSandbox();
        int sandboxType = AppInfoProvider.getInstance().getSandboxType(uid, pkg);
        LogUtil.i("VMCapFlagUtil","checkSandbox: uid = " + uid + " pkg = " + pkg + " type = " + sandboxType +"=>" + sandbox);
        // The sandbox type is written only when the stored value differs from the configured one.
        if (sandboxType != sandbox) {
            AppInfoProvider.getInstance().setSandboxType(uid, pkg, sandbox);
        }
    }

    private long checkUpdateSpecialPkg(Context context, int uid, String pkg) {
        long flag;
        // The branches are tested in order, so a package named in an earlier branch gets that
        // value even if it is also in BlackListConfig.blacklist.
        if (TextUtils.equals(pkg, "ctrip.android.view")) {
            flag = 549755813888L;
        } else if (TextUtils.equals(pkg, "com.yicong.ants")) {
            flag = 1048576L;
        } else if (TextUtils.equals(pkg, "com.tencent.tmgp.sgqyz")
                || TextUtils.equals(pkg, "com.tencent.tmgp.tstl")
                || TextUtils.equals(pkg, "com.sofunny.Sausage")) {
            flag = 9289301297725440L;
        } else if (TextUtils.equals(pkg, "com.lilithgames.rok.offical.cn")) {
            flag = 2207613190144L;
        } else if (BlackListConfig.blacklist.contains(pkg)) {
            //其他黑名单的通用处理
            flag = 2203318222848L;
        } else if (TextUtils.equals(pkg, "com.tgc.sky.android.test.gold")) {
            flag = 4294967296L;
        } else if (TextUtils.equals(pkg, "com.moutai.mall")) {
            flag = 17592186044416L;
        }else {
            flag = 0L;
        }
        try {
            ApplicationInfo applicationInfo = a.b(context, pkg);
            if (applicationInfo != null && PhoneInfo.isStubApp(applicationInfo)) {
                LogUtil.i("VMCapFlagUtil", "checkUpdateSpecialPkg: CAP_USER_KEEP_DATADIR " + pkg);
                // This bit is added on top of any branch value when the package resolves to a stub
                // app; if the lookup throws, the branch value is returned alone.
                flag |= 0x200000000L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    private boolean updateFlag(int uid, String pkg, long flag) {
        LogUtil.lazy("VMCapFlagUtil", () -> describeFlagUpdate(uid, pkg, flag));
        boolean result = false;
        // A zero flag is never written and counts as a failure, so computeFlag then returns 0.
        if (flag != 0L) {
            try {
                result = sandboxManager.updateFlags(uid, pkg, flag, false);
                LogUtil.i("VMCapFlagUtil", "updateFlag: result = " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String describeFlagUpdate(int uid, String pkg, long flag) {
        return "updateFlag: uid = " + uid + " pkg = " + pkg + " flag = " + flag + ":" + Long.toBinaryString(flag) + ":" + flagBitsToString(flag);
    }

    /**
     * Lists the set bit positions from lowest to highest; for example, 5 is "101", giving "[0,2]".
     * 0 gives "[]", and a negative value includes 63.
     */
    public static String flagBitsToString(long flag) {
        String s = Long.toBinaryString(flag);
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i;
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (i = 0; i < length; i++) {
            int index = length - i - 1;
            char c = chars[index];
            if (c != '1') {
                // 判断为0，不处理
            } else {
                // The highest '1' comes last, and it alone is written without a trailing comma.
                if (i != length - 1) {
                    sb.append(i).append(",");
                } else {
                    sb.append(i);
                }
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Is true if bit 0 of newFlag is set and oldFlag holds the 0x2000000000 bit, or if bit 1 is
     * set and oldFlag lacks it. For example, newFlag 1 with oldFlag 0x2000000000 gives true. With
     * neither low bit set, the result is false.
     */
    private boolean needsFlagChange(long oldFlag, long newFlag) {
        boolean result = false;
        //第0位为1时，判断原flag是否包含该位
        if (isBit0Set(newFlag)) {
            // The ~0xfffffL mask removes only bits below 20, so it doesn't change this test of a
            // higher bit.
            boolean oldContainsAdmin = (oldFlag & ~0xfffffL & 0x2000000000L) == 0x2000000000L;
            result = oldContainsAdmin;
        }
        if (isBit1Set(newFlag)) {
            //第1位为1时，判断原flag是否不包含该位
            result = ((~oldFlag & ~0xfffffL & 0x2000000000L) == 0x2000000000L) || result;
        }
        return result;
    }

    /**
     * Joins uid and package, such as "10_pkg", so each uid gets its own reinstall marker for the
     * same package.
     */
    private String buildPref64Key(int uid, String pkg) {
        return uid + "_" + pkg;
    }

    // 判断第0位，为1还是0
    private boolean isBit0Clear(long flag) {
        long bit0 = flag & TYPE_ONE;
        return bit0 != TYPE_ONE;
    }

    /**
     * Is true when bit 0 or bit 1 is set; for example, 2 gives true and 4 gives false.
     */
    private boolean hasLowFlags(long flag) {
        //判断第0，1位是否有一个是1
        long lowBits = flag & TYPE_THREE;
        return lowBits != TYPE_NONE;
    }

    private boolean isBit0Set(long flag) {
        long bit0 = flag & TYPE_ONE;
        return bit0 == TYPE_ONE;
    }


    private boolean isBit1Set(long flag) {
        long bit1 = flag & TYPE_TWO;
        return bit1 == TYPE_TWO;
    }
}
