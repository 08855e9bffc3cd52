/*
 * Holds optional per-view exposure settings: an area ratio and a visual-diagnosis switch.
 */
package com.bytedance.applog.exposure

data class ViewExposureConfig (
    val areaRatio: Float? = null,

    val visualDiagnosis: Boolean? = false

)
