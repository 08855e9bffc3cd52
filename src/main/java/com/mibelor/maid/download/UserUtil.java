package com.mibelor.maid.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.base.NetworkUtil;

import org.json.JSONObject;

/**
 * The saved account in USERINFO: the JSON the account requests send, and clearing it on logout.
 */
public class UserUtil {
    private static final UserUtil INSTANCE = new UserUtil();

    public static UserUtil getInstance() {
        return INSTANCE;
    }

    /** The saved account as request JSON, "" when no account is saved. */
    public String getSavedUserJson(SharedPreferences sp, Context context) {
        ConfigHelper helper = ConfigHelper.getInstance();
        String uid = helper.getString(sp, CommonData.USER_ID);
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("username", helper.getString(sp, CommonData.USER_NAME));
            json.put("password", helper.getString(sp, CommonData.USER_PWD));
            json.put("phone", helper.getString(sp, CommonData.USER_PHONENUMBER));
            json.put("pkg", context.getPackageName());
            json.put("aid", NetworkUtil.getAndroidId(context));
        } catch (Exception e) {
            return "";
        }
        return json.toString();
    }

    public String buildRequestParams(SharedPreferences sp, Context context) {
        return getSavedUserJson(sp, context);
    }

    /** Logs out: the whole USERINFO file, VIP fields included, is cleared. */
    public void clearLocalUserInfo(SharedPreferences sp, Context context) {
        sp.edit().clear().commit();
    }
}
