/*
 * Sends two fixed named events through a_2.a and logs before each one.
 */
package com.example.bytedancebi

import android.util.Log
import com.bytedance.applog.a_2
import org.json.JSONObject

class BiReporter {
    private val tag = "BiReport"
    private val jsonObject: JSONObject by lazy {
        Log.d(tag, ": jsonObject init")
        JSONObject() }


    companion object {
       @JvmStatic
       fun getInstance(): BiReporter {
           return BiReporter()
        }
    }

    fun applyActive() {
        Log.d(tag, "applyActive: ")
        a_2.a("da_app_activie");
    }

    fun applyWxloseSo() {
        Log.d(tag, "applyWxloseSo: ")
        a_2.a("da_wx_lose_so");
    }

}
