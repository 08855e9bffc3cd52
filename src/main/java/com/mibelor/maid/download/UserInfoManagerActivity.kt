/*
 * Shows the user's name, phone number and registration time from a server, and lets the user save
 * them to a text file in the app cache and open it. onCreate binds the views and picks review mode
 * from the "title" extra. loadUserInfo then posts the saved user JSON, AES-encrypted to Base64,
 * with a UserInfoCallback. The callback decrypts the reply, fills the value views and stores name,
 * phone and time back into the activity through its setters. Those three lateinit fields must be
 * set before saveUserInfo writes the file or getUserInfoFilePath builds a file name from the
 * phone.
 */
package com.mibelor.maid.download

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.util.encrypt.AES
import com.mibelor.maid.ApkUtils
import com.mibelor.maid.BaseActivity
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ConfigHelper
import com.galtenor.kxqp.util.LogUtil
import com.nxkj.bb18.R
import org.json.JSONObject
import java.io.File

class UserInfoManagerActivity : BaseActivity(), View.OnClickListener {

    private lateinit var downloadInfoView: TextView

    /**
     * Set in onCreate when the title equals the review string; the callback then leaves the
     * download-info view untouched.
     */
    private var reviewMode: Boolean = false


    private lateinit var userName: String
    private lateinit var phoneName: String
    private lateinit var registerTime: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: ")
        setContentView(R.layout.activity_user_info_manager)
        val applyTextView: TextView = findViewById(R.id.tv_apply_download)
        applyTextView.setOnClickListener(this)

        downloadInfoView = findViewById(R.id.tv_download_info)
        downloadInfoView.setOnClickListener(this)

        // The companion's startActivity supplies this extra. A title matching the review string
        // hides both download controls, so the screen only displays data.
        val title = intent.getStringExtra("title")
        title?.let {
            findViewById<TextView>(com.qq.e.R.id.title).text = title
            if (title == getString(R.string.persional_info_review)) {
                applyTextView.visibility = View.GONE
                downloadInfoView.visibility = View.GONE

                reviewMode = true
            }
        }

        var back = findViewById<ImageView>(R.id.ib_back)
        back.setOnClickListener(this)

        var tv_title = findViewById<TextView>(com.qq.e.R.id.title)

        // In modes A, D and E, the back icon and the title text switch to dark variants.
        if (AdModeSwitch.isModeA() || AdModeSwitch.isModeD() || AdModeSwitch.isModeE()) {
            back.setImageResource(R.drawable.button_back_normal_black)
            tv_title.setTextColor(resources.getColor(R.color.color_333333))
        }

        // Runs last, so every view that it and its callback touch is already bound.
        loadUserInfo(this)
    }

    /**
     * This is a nested class, not an inner one, so it reaches the activity only through the passed
     * reference. Kotlin still lets it call the activity's private setters and getters.
     */
    class UserInfoCallback(loadingDialog: LoadingDialog, context: Context, activity: UserInfoManagerActivity) :
        HttpClient.ResponseCallback {
        private val loadingDialog: LoadingDialog = loadingDialog
        private val context: Context = context
        private val activity: UserInfoManagerActivity = activity
        override fun onSuccess(responseInfo: String) {
            LogUtil.d(TAG, "success " + responseInfo)
            // The dialog is dismissed first, so every branch below, including those that finish
            // the activity, leaves no dialog showing.
            loadingDialog!!.dismiss()

            // An empty body leaves nothing to decrypt, so the screen closes.
            if (TextUtils.isEmpty(responseInfo)) {
                LogUtil.d(TAG, "server return empty")
                ToastUtil.show(context, "server exception")
                activity?.finish()
                return
            }

            // The reply is expected to be Base64 AES ciphertext under CommonData.AESKey, matching
            // the Base64 AES encoding of the request.
            val decryptResponse = AES.decryptFromBase64(responseInfo, CommonData.AESKey)
            LogUtil.d(TAG, "onSuccess: decryptResponse = $decryptResponse")

            // If the decrypted text is not valid JSON, the catch shows an error and closes the
            // activity.
            try {
                val jsonObject = JSONObject(decryptResponse)
                val data = jsonObject.optJSONObject("data")
                // If the data object is missing, the fields stay unset, so a later save returns
                // without writing.
                data?.let {
                    // optString returns an empty string for an absent key, not null, so each let
                    // block runs and a missing key yields an empty value.
                    val userName = it.optString("user_name")
                    userName?.let{
                        activity?.findViewById<TextView>(R.id.tv_user_name_value)?.text = userName
                        activity?.setUserName(userName)
                    }
                    val phoneNum = it.optString("phone_num")
                    phoneNum?.let{
                        activity?.findViewById<TextView>(R.id.tv_user_phone_value)?.text = phoneNum
                        activity?.setPhoneName(phoneNum)
                        // The phone is stored just above because getUserInfoFilePath names the
                        // file after it. Outside review mode, a file from an earlier save is shown
                        // with its path.
                        if(!activity.isReviewMode()){
                            val file = File(activity.getUserInfoFilePath(context))
                            if(file.exists()){
                                activity.getDownloadInfoView().visibility = View.VISIBLE
                                activity.getDownloadInfoView().text = file.absolutePath
                            }else{
                                activity.getDownloadInfoView().visibility = View.GONE
                            }
                        }
                    }
                    val regTime = it.optString("reg_time")
                    regTime?.let{
                        activity?.findViewById<TextView>(R.id.tv_user_register_time_value)?.text = regTime
                        activity?.setRegisterTime(regTime)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.d(TAG, "json exception")
                ToastUtil.show(context, "server exception")
                activity?.finish()
            }
        }

        /**
         * A request failure shows the reported message and closes the screen.
         */
        override fun onFailed(failInfo: String) {
            LogUtil.d(TAG, "failed = $failInfo")
            loadingDialog!!.dismiss()
            ToastUtil.show(context, failInfo)
            activity?.finish()
        }
    }

    /**
     * A missing saved user JSON is rejected before any request. Otherwise the JSON is encrypted
     * and posted, and UserInfoCallback dismisses the dialog.
     */
    private fun loadUserInfo(context: Context) {
        val dialog = LoadingDialog.getInstance()
        dialog.init(context)
        dialog.show(R.string.checking)

        val notLogin = ConfigHelper.getInstance().getLoginFlag(context)
        val file = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
        val userInfo: String? = UserUtil.getInstance().getSavedUserJson(file, context)

        if (TextUtils.isEmpty(userInfo)) {
            dialog.dismiss()
            ToastUtil.show(context, R.string.server_exception)
            finish()
            return
        }

        LogUtil.d(TAG, "getUserInfo = $userInfo")
        val encryptInfo = AES.encryptToBase64(userInfo)

        val userMode = ApkUtils.isUserMode(context)
        var result = false
        // result is true only when userMode is true, notLogin is false and the payment flag is
        // stored. For example, true, false and true give true; any other mix gives false.
        val hasPay = SpManager.getBoolean(context, "pay_pre_use_file", "user_pay_success", false)
        if (userMode && !notLogin && hasPay) {
            result = true
        }
        LogUtil.d(TAG, "getUserInfo: result = $result, isUserM = $userMode, login = $notLogin, hasPay = $hasPay")

        val url = CommonData.urluserInfoDown
        LogUtil.d(TAG, "getUserInfo: $url")
        HttpClient.getInstance().post(url, encryptInfo, UserInfoCallback(dialog, context, this))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ib_back -> {
                finish()
            }

            R.id.tv_apply_download -> {
                val context = v.context
                saveUserInfo(context)
            }

            // Opens the saved file in another app as text/plain.
            R.id.tv_download_info -> {
                val i = Intent(Intent.ACTION_VIEW)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.addCategory(Intent.CATEGORY_DEFAULT)
                val context = v.context
                val path = getUserInfoFilePath(context)
                val file = File(path)
                LogUtil.d(TAG, "onClick: file exist = ${file.exists()}, ${file.absolutePath}")
                val data: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val applicationContext = v.context.applicationContext
                    val realFileUri = ApkUtils.getUriForFile(applicationContext, file)
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    realFileUri
                } else {
                    Uri.fromFile(file)
                }
                i.setDataAndType(data, "text/plain")
                LogUtil.d(TAG, "onClick: url = $data, intent = $i")
                // If no app can view text, startActivity throws; the exception is caught and only
                // printed.
                try {
                    startActivity(i)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun saveUserInfo(context: Context) {
        // Only a successful callback fills all three fields; before that, a tap does nothing.
        if (!::userName.isInitialized || !::phoneName.isInitialized || !::registerTime.isInitialized) {
            return
        }
        // Builds three labeled lines (name, phone, registration time) separated by newlines, with
        // no trailing newline.
        val contentBuilder = StringBuilder()
            .append("用户名称：")
            .append(userName)
            .append("\n")
            .append("手机号：")
            .append(phoneName)
            .append("\n")
            .append("注册时间：")
            .append(registerTime)

        val file = File(getUserInfoFilePath(context))
        // Deleting the old file and creating any missing parent folders lets writeText replace an
        // earlier save for the same phone number.
        if(file.exists()){
            file.delete()
        }
        if(!file.parentFile.exists()){
            file.parentFile.mkdirs()
        }
        file.writeText(contentBuilder.toString())
        LogUtil.d(TAG, "writeUserInfoToLocal: ${file.readText()}")

        val text = context.getString(R.string.download_done)
        // download_done is a format string whose placeholder receives the absolute path.
        ToastUtil.showMessage(context, text.format(file.absolutePath))
        findViewById<TextView>(R.id.tv_download_info).apply {
            this.text = file.absolutePath
            visibility = View.VISIBLE
        }
    }

    /**
     * Builds <cacheDir>/Download/<phone>.txt; for example, phone 12345 gives
     * .../Download/12345.txt. Reading phoneName before it is set throws, so callers must run after
     * the callback has stored it.
     */
    private fun getUserInfoFilePath(context: Context): String {
        val path = StringBuilder()
            .append(context.cacheDir.absolutePath)
            .append(File.separator)
            .append("Download")
            .append(File.separator)
            .append(phoneName)
            .append(".txt")
            .toString()
        LogUtil.d(TAG, "getUserInfoFileName: $path")
        return path
    }

    private fun getDownloadInfoView():TextView{
        return downloadInfoView
    }

    private fun setPhoneName(phoneNumber:String){
        this.phoneName = phoneNumber
    }

    private fun setUserName(name:String){
        this.userName = name
    }

    private fun setRegisterTime(time:String){
        this.registerTime = time
    }

    private fun isReviewMode():Boolean{
        return reviewMode
    }

    /**
     * startActivity is the entry point that supplies the title extra read in onCreate.
     */
    companion object {
        private const val TAG: String = "UserInfoManagerActivity"

        @JvmStatic
        fun startActivity(context: Context, title: String) {
            Log.d(TAG, "startActivity: $title")
            val intent = Intent(context, UserInfoManagerActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
