package com.bytedance.applog.exposure

import org.json.JSONObject

/**
 * 曝光埋点数据
 */
data class ViewExposureData(
    val eventName: String? = null,
    val properties: JSONObject ? = null,
    var config: ViewExposureConfig ? = null
)
