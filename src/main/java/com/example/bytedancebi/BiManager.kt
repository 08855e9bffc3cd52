/*
 * Sets up the analytics library once at startup and then feeds it shared fields. init checks the
 * channel ids, builds an n configuration from a package-derived app id and a main_sub channel
 * string, and registers a logging callback and the ByteCipher encryption hook. It then starts the
 * library through a_2 and pushes A/B, oaid, version and abi values as common fields. Three seconds
 * later, on the main looper, it caches the ssid, did and iid values that a_2 returns.
 */
package com.example.bytedancebi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.bytedance.applog.a_2
import com.bytedance.applog.n
import com.bytedance.applog.p
import com.example.bytedancebi.crypto.ByteCipher
import org.json.JSONObject

object BiManager {
    @JvmStatic
    var ssid: String? = null
        private set

    private var did: String? = null

    private var iid: String? = null

    /**
     * Bound to the main looper, so the delayed id refresh runs on the UI thread whatever thread
     * called init.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    @JvmStatic
    @JvmOverloads
    fun init(application: Application, config: BiConfig?,
        activity: Activity? = null
    ) {
        Log.d("BiManager", "init: $application, $config")
        // A channel id of 0, the Builder default, aborts init before the library is touched, so no
        // field is sent.
        if (config == null || config.mainChannelId == 0  || config.subChannelId == 0 ) {
            Log.e("BiManager", "init: bad params")
            return
        }
        val log = false
        Log.d("BiManager", "init: 3 = $activity, log = $log")
        // The second argument joins the channel ids; for example, main 25022 and sub 24 give
        // "25022_24".
        val n = n(
            getAppId(
                application, config.mainChannelId,
                config.subChannelId
            ),
            "" + config.mainChannelId + "_" + config.subChannelId
        )
        n.b(log) //是否开启调试模式
        n.a(p.a("https://analytics.example", null))
        n.c(false)
        n.a { success,errorCode ->
            Log.d("BiManagerinit logger",
                "init: $success, ${errorCode?.message}, config.isLogEnable = ${n.U()}"
            )
            Log.d(
                "BiManagerinit logger",
                "init: ${errorCode?.stackTraceToString()}"
            )
        }
        // Every byte array the library hands over goes to ByteCipher.encrypt together with the
        // level it passes.
        n.d { bytes,level-> ByteCipher.encrypt(bytes,level)}
        a_2.a(true)
        n.a(true)
        if (activity != null) {
            a_2.a(application, n, activity)
        } else {
            a_2.a(application, n)
        }
        if (config.abField != null) {
            setAbTestGroup(config.abField!!)
        }
        if (config.oaid != null) {
            setUserCommonField("da_app_oaid", config.oaid)
        }
        // Each version code is sent twice, as an event field and as a user field, and is sent even
        // when left at 0.
        setEventCommonField("da_app_first_version_code", config.firstApkVersion)
        setUserCommonField("da_app_first_version_code", config.firstApkVersion)
        setEventCommonField("da_app_version_code", config.currentApkVersion)
        setUserCommonField("da_app_version_code", config.currentApkVersion)
        setEventCommonField("da_app_vm_version_code", config.compVersion)
        setUserCommonField("da_app_vm_version_code", config.compVersion)
        if (config.abi != null) {
            setUserCommonField("da_user_abi", config.abi)
        }
        // The ids are read 3000 ms after init rather than right away.
        mainHandler.postDelayed(Runnable { refreshIdsDelayed() }, 3000L)
    }

    @JvmStatic
    fun refreshIds() {
        // Each id is fetched only while it is null or empty, so once a non-empty value is cached,
        // later calls keep it.
        if (TextUtils.isEmpty(ssid)) {
            ssid = a_2.e()
        }
        if (TextUtils.isEmpty(did)) {
            did = a_2.c()
        }
        if (TextUtils.isEmpty(iid)) {
            iid = a_2.d()
        }
        Log.d(
            "BiManager",
            "ssid: $ssid, did: $did, iid:\t$iid"
        )
    }

    private fun refreshIdsDelayed() {
        refreshIds()
    }

    fun setAbTestGroup(abTest: String) {
        Log.d("BiManager", "setABTestGroup: $abTest")
        setUserCommonField("da_user_ab_test_group", abTest)
    }

    /**
     * Wraps the single pair in a JSONObject for one a_2.a call; setEventCommonField passes a
     * HashMap instead, which selects a different overload.
     */
    private fun setUserCommonField(key: String, data: Any?) {
        val jsonObject = JSONObject()
        jsonObject.put(key, data)
        Log.d("BiManager", "setUserCommonField: $key : $data , $jsonObject")
        a_2.a(jsonObject)
    }

    private fun setEventCommonField(key: String, data: Any?) {
        Log.d("BiManager", "setEventCommonField: $key : $data")
        val jsonObject = HashMap<String, Any?>()
        jsonObject[key] = data
        a_2.a(jsonObject)
    }

    @JvmStatic
    fun setRid(rid: String) {
        Log.d("BiManager", "setRid: $rid")
    }

    /**
     * Maps the package name to an app id string; a package not listed keeps the initial default,
     * which equals the id of the first case.
     */
    private fun getAppId(context: Context, mainChannel: Int, subChannel: Int): String {
        var appId = "10000011"
        val packageName: String? = context.packageName
        when (packageName) {
            "com.galtenor.dualaid" -> appId = "10000011"
            "com.weifx.wfx" -> appId = "10000008"
            "com.galtenor.dualaid.huawei" -> appId = "10000012"
            "com.mibelor.dualaid" -> appId = "10000013"
            "com.xyn.wskai" -> appId = "10000030"
            "com.mibelor.multiaid" -> appId = "10000015"
            "com.comn.muter" -> appId = "10000014"
            "com.mibelor.multiopen" -> appId = "10000016"
            "com.fanpu.wxdk" -> appId = "10000017"
            "com.mibelor.masteraid" -> appId = "10000018"
            "com.mibelor.masaid" -> appId = "10000019"
            "com.gna.weif" -> appId = "10000020"
            "com.zwang.clouds" -> {
                // Only this package looks at the channels: main 25022 with sub 24 selects the
                // first id, and any other pair, such as 25022 and 25, gets the second.
                appId = if (mainChannel == 25022 && subChannel == 24) {
                    "10000029"
                } else {
                    "10000021"
                }
            }
            "com.yunz.fsds" -> appId = "10000023"
            "com.mibelor.aid.wolf" -> appId = "10000024"
            "com.mibelor.maid" -> appId = "10000022"
            "com.bfire.da.nui" -> appId = "10000025"
            "com.cw.super" -> appId = "10000026"
            "com.yl.wxfs" -> appId = "10000027"
            "com.liang.dzang" -> appId = "10000028"
        }
        Log.d("BiManager", "getAppId: $appId")
        return appId
    }

    /**
     * Sent as a user field under its own key, separate from the string abi taken from BiConfig.
     */
    @JvmStatic
    fun setAssistantAbi(abi: Int) {
        Log.d("BiManager", "setAssistantAbi: $abi")
        setUserCommonField("da_user_assistant_abi", abi)
    }
}
