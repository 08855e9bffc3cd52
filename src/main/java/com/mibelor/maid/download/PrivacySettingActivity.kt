/*
 * Shows the privacy settings screen, with one switch for personalized recommendations and a list
 * of rows that open web pages or other screens. onCreate sets the context, inflates the layout,
 * runs initViews and then reports event 122000 with param 1. Turning the switch reports param 2 or
 * 3, saves the flag to the app_info preferences and re-initializes CommonParams on a background
 * thread. onClick routes each row by view id: most web rows pick their URL by whether AdModeSwitch
 * is in mode G. The personal-info review and download rows go through checkUserInfoThen first.
 */
package com.mibelor.maid.download

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.mibelor.maid.BaseActivity
import com.mibelor.maid.CommonParams
import com.galtenor.kxqp.util.base.AppInfoUtil
import com.galtenor.kxqp.util.BackgroundExecutor
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ConfigHelper
import com.nxkj.bb18.R

class PrivacySettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * This holds the activity itself. The switch listener casts it back to PrivacySettingActivity.
     */
    private lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be assigned before initViews, because the preference read and the listeners
        // there use context.
        context = this
        setContentView(R.layout.ly_privacy_setting)
        initViews()
        EventTracker.getInstance()
            .builder()
            .eventId(122000)
            .param(1)
            .build()
            .report(context)
    }

    private fun initViews() {
        val ibBack: ImageView = findViewById(R.id.ib_back)
        val title: TextView = findViewById(com.qq.e.R.id.title)
        // In modes A, D and E the back icon and the title switch to their dark variants.
        if (AdModeSwitch.isModeA() || AdModeSwitch.isModeD() || AdModeSwitch.isModeE()) {
            ibBack.setImageResource(R.drawable.button_back_normal_black)
            title.setTextColor(resources.getColor(R.color.color_333333))
        }
        //推荐开关默认为开
        val personalRecommendSwitch: Switch = findViewById(R.id.personal_recommend_switch)
        // This reads the same app_info / privacy_setting_status key that the listener below
        // writes.
        val isChecked = SpManager.getBoolean(
            context,
            "app_info",
            "privacy_setting_status",
            true
        )
        // The saved state is applied before the listener is attached. Setting it here therefore
        // does not trigger a toast, a report or a write.
        personalRecommendSwitch.isChecked = isChecked
        personalRecommendSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            Log.d(TAG, "onCheckedChanged: isChecked=$isChecked")
            showGuideToast(
                context as PrivacySettingActivity,
                if (isChecked) R.string.has_open else R.string.has_closed
            )
            // Event 122000 uses param 2 for on and 3 for off; param 1 in onCreate marks opening
            // the screen.
            val id = if (isChecked) 2 else 3
            EventTracker.getInstance()
                .builder()
                .eventId(122000)
                .param(id)
                .build()
                .report(context)
            SpManager.putBoolean3(
                context,
                "app_info",
                "privacy_setting_status",
                isChecked
            )
            // This runs after the preference write is issued, off the main thread, and it also
            // sets the tab to 1.
            BackgroundExecutor.execute {
                CommonParams.getInstance().init(context)
                CommonParams.getInstance().setTab(1)
            }
        }
        findViewById<View>(R.id.ib_back).setOnClickListener(this)
        findViewById<View>(R.id.close_personal_tips)
        findViewById<View>(R.id.privacy_item_layout).setOnClickListener(this)
        findViewById<View>(R.id.privacy_summary_layout).setOnClickListener(this)
        findViewById<View>(R.id.third_party_item_layout).setOnClickListener(this)
        val permissionView = findViewById<View>(R.id.permission_item_layout)
        permissionView.setOnClickListener(this)
        // The permission row is made visible here whatever the layout declares.
        permissionView.visibility = View.VISIBLE
        findViewById<View>(R.id.rl_device_permission_list).setOnClickListener(this)
        findViewById<View>(R.id.rl_persional_info_list).setOnClickListener(this)
        Log.d(TAG, "initView: ")
        val reviewView = findViewById<View>(R.id.rl_persional_info_review)
        reviewView.setOnClickListener(this)
        val downloadView = findViewById<View>(R.id.rl_persional_info_download)
        downloadView.setOnClickListener(this)
        // In mode F the review and download rows are hidden, so their click cases cannot be
        // reached.
        if (AdModeSwitch.isModeF()) {
            reviewView.visibility = View.GONE
            downloadView.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        Log.d(TAG, "onClick: $v")
        when (v.id) {
            R.id.ib_back -> finish()
            R.id.permission_item_layout -> {
                startActivity(Intent(context, PermissionListActivity::class.java))
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }

            R.id.privacy_item_layout -> {
                val intent = Intent(context, WebViewActivity::class.java)
                val privacyUrl = CommonData.PRIVACY_URL
                val privacyUrl20 = CommonData.PRIVACY_20_URL
                val mainChId = AppInfoUtil.getMainChId(context)
                // Main channel 17060 gets PRIVACY_17_URL. Channel 17022 also gets it when the
                // sub-channel is 21; with any other sub-channel, such as 5, it gets
                // PRIVACY_20_URL, as do all other channels.
                val url = if (mainChId == 17060 || (mainChId == 17022 && AppInfoUtil.getSubChId(context) == 21)) {
                    CommonData.PRIVACY_17_URL
                } else {
                    privacyUrl20
                }
                intent.putExtra("click_url", url)
                intent.putExtra("from", "privacy")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }

            R.id.privacy_summary_layout -> {
                val intent = Intent(context, WebViewActivity::class.java)
                // Mode G shows PRIVACY_SUMMARY_URL and every other mode shows the MAJIA variant,
                // both tagged from=privacy.
                val summaryUrl =
                    if (AdModeSwitch.isModeG()) CommonData.PRIVACY_SUMMARY_URL else CommonData.PRIVACY_SUMMARY_MAJIA_URL
                intent.putExtra("click_url", summaryUrl)
                intent.putExtra("from", "privacy")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }

            R.id.third_party_item_layout -> {
                openUrlByRegion(CommonData.SDK_DESCRIPTION_URL, CommonData.MJB_SDK_DESCRIPTION_URL)
            }

            R.id.rl_device_permission_list -> {
                openUrlByRegion(CommonData.DEVICE_PERMISSION_URL, CommonData.MJB_DEVICE_PERMISSION_URL)
            }

            R.id.rl_persional_info_list -> {
                openUrlByRegion(CommonData.IN_COLLECTION_URL, CommonData.MJB_IN_COLLECTION_URL)
            }

            R.id.rl_persional_info_review -> {
                // Review and download open the same UserInfoManagerActivity and differ only in the
                // title string passed to it.
                checkUserInfoThen(context) {
                    UserInfoManagerActivity.startActivity(context, context.getString(R.string.persional_info_review))
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                }
            }

            R.id.rl_persional_info_download -> {
                checkUserInfoThen(context) {
                    UserInfoManagerActivity.startActivity(context, context.getString(R.string.persional_info_download))
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                }
            }

            else -> {}
        }
    }

    // Runs the action only for a logged-in user with a bound phone number
    private fun checkUserInfoThen(context: Context, onSuccess: () -> Unit) {
        val isUserInfoUsable = ConfigHelper.getInstance().isUserInfoUsable(context)
        Log.d(TAG, "checkUserInfoUsable: $isUserInfoUsable")
        // If the user info is not usable, the user is sent to LoginActivity with a login toast and
        // onSuccess is never called.
        if (isUserInfoUsable) {
            val userInfoPreferences = getSharedPreferences("USERINFO", MODE_PRIVATE)
            val telPhone = ConfigHelper.getInstance().getPreferenceValue(
                userInfoPreferences,
                CommonData.USER_PHONENUMBER
            )
            // TextUtils.isEmpty treats null and "" alike. A missing phone number sends the user to
            // BindPhoneActivity instead of running onSuccess.
            if (!TextUtils.isEmpty(telPhone)) {
                onSuccess.invoke()
            } else {
                startActivity(Intent(context, BindPhoneActivity::class.java))
                ToastUtil.show(context, R.string.please_bound_phone_number)
            }
        } else {
            val intent = Intent(context, LoginActivity::class.java)
            startActivity(intent)
            ToastUtil.show(context, R.string.login_tip)
        }
    }

    /**
     * The first URL is opened in mode G and the second otherwise, and callers pass their pages in
     * that order. Unlike the privacy rows, this sets no from extra.
     */
    private fun openUrlByRegion(privacyUrl: String, sdkUrl: String) {
        val intent = Intent(context, WebViewActivity::class.java)
        val url = if (AdModeSwitch.isModeG()) privacyUrl else sdkUrl
        intent.putExtra("click_url", url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
    }

    override fun onResume() {
        // In mode E only, refreshStatus(true) runs before super.onResume.
        if (AdModeSwitch.isModeE()) {
            refreshStatus(true)
        }
        super.onResume()
    }

    @SuppressLint("InflateParams")
    fun showGuideToast(context: Context, @StringRes resId: Int) {
        // The toast is built on the application context, while its custom view is inflated with
        // the given context. The view is inflated with no parent, which is why the lint warning is
        // suppressed.
        val toast = Toast.makeText(context.applicationContext, resId, Toast.LENGTH_SHORT)
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.text_guide_optimized_layout, null, false)
        val text = view.findViewById<TextView>(R.id.guide_text)
        val triangle = view.findViewById<View>(R.id.guide_triangle_view)
        // The triangle pointer is hidden, so only the text shows.
        triangle.visibility = View.GONE
        // The same string resource is set on the custom text view, because setView replaces the
        // toast's default layout.
        text.setText(resId)
        toast.setView(view)
        toast.show()
    }

    companion object {
        /**
         * This is the log tag for the Log.d calls in this activity.
         */
        private const val TAG = "PrivacySettingActivity"
    }
}
