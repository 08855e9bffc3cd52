package com.galtenor.kxqp.util;

import android.content.Context;

import com.mibelor.maid.ServiceHelper;

import org.json.JSONObject;

public class ParamsUtil {

    /** The common request parameters as JSON, built as VmLoader builds them. */
    public static JSONObject getParams(Context context) {
        return ServiceHelper.toJsonObject(ServiceHelper.getRequestParams(context));
    }
}
