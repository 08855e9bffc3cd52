package com.mibelor.maid.download;

import android.content.Context;

import com.android.util.encrypt.AES;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ServiceHelper;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Loads the VIP rights overlay data from the VIP rights server. Without an answer the overlay still
 * shows, with empty server data.
 */
public class VipRightsLoader {

    public static void load(Context context, final VipRightsCallback callback) {
        Map<String, Object> params = CommonParams.getParams(context);
        params.put("showType", 1);
        String body = AES.encryptToBase64(ServiceHelper.toJson(params).toString());
        HttpClient.getInstance().post(CommonData.VIP_RIGHTS_DIALOG_URL, body, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                VipRightDialogInfo info = null;
                try {
                    ResponseData<VipRightDialogInfo> data = new Gson().fromJson(response,
                            new TypeToken<ResponseData<VipRightDialogInfo>>() {}.getType());
                    if (data != null && data.code == 1) {
                        info = data.data;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onLoaded(info != null ? info : new VipRightDialogInfo());
            }

            @Override
            public void onFailed(String message) {
                callback.onLoaded(new VipRightDialogInfo());
            }
        });
    }

    public interface VipRightsCallback {
        void onLoaded(VipRightDialogInfo info);
    }
}
