package com.mibelor.maid.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.maid.CommonParams;
import com.mibelor.maid.FeatureSwitch;
import com.mibelor.maid.download.GameAppInfo;
import com.mibelor.maid.common.util.UrlBuilder;
import com.mibelor.maid.download.WebViewActivity;
import com.mibelor.maid.UidHelper;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.download.ToastUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.nxkj.bb18.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerConsultUtil {
    /**
     * Only shows a toast when none of the listed packages is installed; it does not stop the
     * caller.
     */
    public static void ensureQqInstalled(Context context){
        boolean needGame = FeatureSwitch.isQqCheckEnabled(context);
        if(!needGame){
            return;
        }

        boolean isInstalledQq = PackageUtils.isInstalled(context,
                "com.tencent.mobileqq") ||
                PackageUtils.isInstalled(context,
                        "com.tencent.minihd.qq") ||
                PackageUtils.isInstalled(context,
                        "com.tencent.mobileqqi") ||
                PackageUtils.isInstalled(context,
                        "com.tencent.eim") ||
                PackageUtils.isInstalled(context,
                        "com.tencent.qq.kddi") ||
                PackageUtils.isInstalled(context,
                        "com.tencent.tim")
            ||PackageUtils.isInstalled(context,
                        "com.tencent.qqlite");
        if(!isInstalledQq){
            ToastUtil.show(context,R.string.install_qq_first);
        }
    }

    /**
     * 加入qq群
     * @param context
     * @param from  1,聊天的模式。2，加入群模式，其他值使用本地处理的方式
     * @param qq   聊天模式下的qq号
     * @param groupKey   加入群模式下的群key
     */
    public static void joinQq(Context context,int from,String qq,String groupKey){
        // Value 3 and any unknown value both use the local group settings.
        switch (from){
            case 1:
                openQqChat(context,qq);
                break;
            case 2:
                openQqQrCode(context,groupKey);
                break;
            case 3:
            default:
                joinQqLocal(context);
                break;
        }
    }

    /**
     * 处理从后台获取的客服跳转网址链接
     * @param context
     * @param chatUrl
     */
    public static void dealChatUrl(Context context, String chatUrl){
        CommonParams params = CommonParams.getInstance();
        params.init(context);
        String partnerId = params.getPartnerId();
        // LinkedHashMap keeps partnerid ahead of params in the built URL.
        Map<String,String> others = new LinkedHashMap<>();
        others.put("partnerid",partnerId);
        try {
            // URLEncoder writes spaces as "+", replaced with %20 here. If encoding throws, params
            // is left out and only partnerid is sent.
            others.put("params", URLEncoder.encode(getParams(context),"UTF-8").replaceAll("\\+","%20"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String dialogUrl = UrlBuilder.appendParams(chatUrl,others);
        Log.d("CustomerConsultUtil", "dealChatUrl: dialogUrl="+dialogUrl);
        //本地intent跳转
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("click_url",dialogUrl);
        context.startActivity(intent);
    }

    /**
     * 获取参数
     * chid:
     * ver:主程序版本号-版本名-64/辅助程序版本号-版本名
     * pkg:包名
     * device:"品牌/型号"
     * os:Android-os_ver
     * aid：
     * rid：
     * apps:[应用名(个数),]
     * @param context
     * @return
     */
    public static String getParams(Context context){
        JSONObject jsonObject = new JSONObject();
        String model = AppInfoHelper.getModel();
        String vendor = AppInfoHelper.getBrand();
        int chid = PackageUtils.getInstance().getChannelId();
        String packageName = context.getPackageName();
        String mainName = DualaidApkInfoUser.getApkVersionName(context);
        int mainCode = DualaidApkInfoUser.getApkVersion(context);
        String assistantPkg = AssistantUtil.getAssistantPkgName(context);
        int assistantCode = PackageUtils.getVersionCode(context,assistantPkg);
        String assistantName = PackageUtils.getVersionName(context,assistantPkg);

        String activePid = "64";
        // Example: code 120, name "1.2.0" gives "120-1.2.0-64", extended to "120-1.2.0-64/35-2.1"
        // when the assistant reports a nonzero code.
        String versions = String.valueOf(mainCode).concat("-").concat(mainName).concat("-").concat(activePid);
        if(assistantCode != 0){
            versions = versions.concat("/").concat(String.valueOf(assistantCode)).concat("-").concat(assistantName);
        }


        String rid = ChannelHelper.getInstance().getRid(context);

        try {
            jsonObject.put("chid",chid);
            jsonObject.put("ver",versions);
            jsonObject.put("pkg",packageName);
            jsonObject.put("device",vendor.concat("/").concat(model));
            String os = "Android".concat("-").concat(Build.VERSION.RELEASE);
            jsonObject.put("os",os);
            String aid = AppInfoHelper.getAndroidId(context);
            jsonObject.put("aid",aid);
            jsonObject.put("rid",rid);

            //获取最大分身uid
            int maxUid = UidHelper.getMaxUid(context);

            Map<String,Integer> apps = new HashMap<>();
            Integer integer;
            //1.获取所有的uid
            for(int i=0;i<=maxUid;i++){
                //2.获取所用uid的安装列表
                List<GameAppInfo> downloadedAppList = InitialData.getInstance(context).getDownloadedAppList(-1, i);
                for(GameAppInfo app:downloadedAppList){
                    String packageN = app.getAppPackageName();
                    integer = apps.get(packageN);
                    if(integer == null){
                        integer = 1;
                    }else{
                        integer = integer + 1;
                    }

                    apps.put(packageN,integer);
                }
            }
            Log.d("CustomerConsultUtil", "getParams: "+apps);

            JSONArray appArray = new JSONArray();
            //3.获取安装列表名字（个数）string
            if(!apps.isEmpty()){
                // HashMap order is unspecified, so the array order can change between calls.
                Set<String> packageNames = apps.keySet();
                Iterator<String> iterator = packageNames.iterator();
                String name;
                while(iterator.hasNext()){
                    String next = iterator.next();
                    name = PackageUtils.getAppName(context,next);
                    // Each entry reads like "Name(2)".
                    name = name.concat("(").concat(String.valueOf(apps.get(next))).concat(")");
                    appArray.put(name);
                }
            }
            jsonObject.put("apps",appArray);
            LogUtil.d("CustomerConsultUtil","getParams: jsonObject="+jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("CustomerConsultUtil","获取参数异常");
        }
        return jsonObject.toString();
    }

    public static void joinQqLocal(Context context){
        SharedPreferences userInfoSp = context.getSharedPreferences("USERINFO", 0);
        SharedPreferences appS = context.getSharedPreferences("appsConfig", 0);
        // VIP keys are used only when the user is both marked VIP and currently active.
        boolean isVip = ChannelHelper.getInstance().isVipUser(userInfoSp, CommonData.USER_STATUS);
        isVip = isVip && ChannelHelper.getInstance().isVipActive(context);

        //这边逻辑参数appConfig的qgk参数 isVip为true取vip_qgk
        String qgk = appS.getString(isVip ? "vip_qgk" : "qgk", null);
        // An empty or missing preference falls back to the built-in string resource for the same
        // tier.
        if (qgk == null || qgk.length() == 0) {
            int id = isVip?R.string.vip_qq_group_key:R.string.qq_group_key;
            if (id > 0) {
                qgk = context.getResources().getString(id);
            }
        }

        String group = appS.getString(isVip ? "vip_qg" : "qg" , null);

        Log.d("CustomerConsultUtil", "joinQQLocal:qq_group_key="+qgk+", qq_group="+group);
        // The group value is copied before the network check, so it reaches the clipboard even
        // when offline.
        copyToClipboard(context, group);
        if (AppInfoHelper.isNetworkAvailable(context)) {
                openQqQrCode(context, qgk);
        } else {
            Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开qq聊天
     * @param context
     * @param qq
     */
    private static void openQqChat(Context context, String qq){
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent qqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets this start from a non-activity context; any failure, such as no app
            // handling the scheme, is only logged.
            qqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            qqIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(qqIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openQqQrCode(Context context, String qgk){
        Intent intent = new Intent();
        intent.setData(
                Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qgk));
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyToClipboard(Context context, String key) {
        if (TextUtils.isEmpty(key)){
            return;
        }
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", key);
        if (cmb != null) {
            cmb.setPrimaryClip(clipData);
        }

        // The toast is shown whenever key is non-empty, even if no clipboard service was returned.
        ToastUtil.show(context, R.string.copy_to_clipboard);
    }

}
