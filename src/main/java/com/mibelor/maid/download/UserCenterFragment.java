/*
 * Builds the personal-center screen: a header with avatar, nickname and VIP badge, a group of
 * fixed layouts (share, repair, notifications, lock manager, tickets, settings, help) and a
 * RecyclerView of setting rows. onAttach stores the host context, onCreate opens preferences,
 * loads push messages and attaches the shared loading dialog, and onCreateView inflates the
 * layout, wires the views in initViews and then fills them through refreshUserInfo, which onResume
 * repeats while the host drawer is open. Row state lives in UserSettingBean objects held by the
 * adapter; refresh methods change those objects, add or remove the money and customer-service
 * rows, and then notify the adapter. Update checks run on a worker thread and report back through
 * a main-looper Handler, which can open an update dialog whose confirm button registers a download
 * receiver that onDestroy unregisters. Taps on layouts and on rows share one 300 ms debounce.
 */
package com.mibelor.maid.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.spush.PushMessageCenter;
import com.android.util.encrypt.AES;
import com.mibelor.maid.AppCloneManager;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ad.banner.BaseViewHolder;
import com.mibelor.maid.ad.banner.BitmapUtil;
import com.mibelor.maid.ad.banner.EngineChecker;
import com.mibelor.maid.ad.banner.FlsAdManager;
import com.mibelor.maid.ad.banner.FlsFloatView;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.mibelor.maid.ad.banner.HeaderFooterAdapter;
import com.mibelor.maid.download.banner.SharePrizeActivity;
import com.galtenor.kxqp.baseinterface.XiaoManOperation;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.nxkj.bb18.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "UserCenterFragment";
    private View rootView;
    private ImageView avatarView;
    private TextView nicknameView;
    private RelativeLayout sharePrizeLayout;
    private RelativeLayout shareFriendLayout;
    private RelativeLayout oneKeyRepairLayout;
    private FrameLayout notificationCenterLayout;
    private ImageView notificationDot;
    private RelativeLayout lockManagerLayout;
    private ImageView accountSettingIcon;
    private ImageView vipIcon;
    private RelativeLayout myTicketLayout;
    private TextView ticketDetailView;
    private RelativeLayout moreSettingsLayout;
    private RelativeLayout notifyManageLayout;
    private RelativeLayout helpFeedbackLayout;
    /**
     * Host context saved in onAttach; other code casts it to Activity for transitions and dialogs
     * and checks it against MainActivity in onResume, so this fragment expects an Activity host.
     */
    private Context context;
    /**
     * The "USERINFO" preferences opened in onCreate; they hold the login flag, nickname, phone
     * number and the per-uid due values that refreshUserInfo and onOpenVipClick read.
     */
    private SharedPreferences preferences;
    /**
     * Written by the update-check worker thread when update info arrives, and read later by
     * startDownload after the user confirms the update dialog.
     */
    private String downloadUrl;
    private String versionName;
    /**
     * Runs on the main looper. Every message first dismisses the loading dialog, so both outcomes
     * end the "checking" state. what 1 carries the parsed update bundle; what 0 means the request
     * threw or gave no update info.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // Dismissing before the switch means both a result and an error end the checking
            // dialog, whatever the message holds.
            loadingDialog.dismiss();
            switch (msg.what) {
                case 1:
                    // The same "already latest" text serves two cases: a server version that is
                    // not greater, and a missing server version code.
                    String text = (String) context.getResources().getText(R.string.now_is_new_version);
                    Bundle bundle = msg.getData();
                    String serverVersionCode = (String) bundle.get("serverVersionCode");
                    if (!TextUtils.isEmpty(serverVersionCode)) {
                        // The comparison result is saved as "isNewVersion", which refreshUserInfo
                        // reads later to decide the update row's red dot without running a new
                        // check.
                        int versionCode = AppUpdateChecker.getInstance(context).getAppVersionCode();
                        Boolean isGreaterThan
                                = AppUpdateChecker.getInstance(context).isGreaterThan(versionCode, Integer.parseInt(serverVersionCode));
                        SpUtil.getInstance(context).putBoolean("isNewVersion", isGreaterThan);
                        if (isGreaterThan) {
                            float size = bundle.getFloat("size", 0f);
                            showUpdateDialog(bundle);
                            Intent intent = new Intent();
                            // Broadcasts "HaveNewVersion" with from=usercenter so that any
                            // receiver in the app can react to the update found here.
                            intent.setAction("HaveNewVersion");
                            intent.putExtra("msg", "msg");
                            intent.putExtra("from", "usercenter");
                            context.sendBroadcast(intent);
                        } else {
                            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A bundle without a server version code is reported to the user as
                        // already up to date, not as an error.
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0:
                    // what 0 comes from a thrown exception or a null parse result in
                    // checkNewVersion; both show the network error text.
                    String error = (String) context.getResources().getText(R.string.network_error_retry);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Slot 0 holds the previous tap time and slot 1 the latest, in milliseconds. Both onClick and
     * the row clicks shift this same array, so a layout tap and a row tap within 300 ms of each
     * other also debounce. Example: taps at 1000, 1250 and 1500 ms; the second tap is 250 ms after
     * the first and is dropped, yet it still becomes the latest time, so the third tap (250 ms
     * later) is dropped too.
     */
    private final long[] clickTimes = new long[2];

    private RecyclerView settingsRecycler;
    private HeaderFooterAdapter<UserSettingBean> settingsAdapter;
    /**
     * Null until getMoneyItem builds it. Later calls return the same instance, and the list finds
     * and removes it by identity because UserSettingBean does not override equals.
     */
    private UserSettingBean moneyItem;
    /**
     * The first row that buildSettingItems adds, which is why refreshUserInfo notifies adapter
     * position 0 after changing its expiration text.
     */
    private UserSettingBean openVipItem;
    private UserSettingBean updateItem;
    /**
     * Built on every buildSettingItems call but placed in the list only while NetworkUtil allows
     * customer service; refreshCustomerItem adds or removes it later.
     */
    private UserSettingBean customerServiceItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fragment lifecycle calls onAttach before onCreate, so the context saved here is set by
        // the time onCreate opens preferences through it.
        this.context = context;
    }

    private LoadingDialog loadingDialog;
    /**
     * Registered in startDownload and unregistered either there, when a new one replaces it, or in
     * onDestroy.
     */
    private DownloadReceiver downloadReceiver;
    /**
     * Kept so onDestroyView can tell whether the static FlsFloatView.resultCallback still holds
     * this fragment's callback and not one set by another instance.
     */
    private HttpClient.ResponseCallback placeIdCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here rather than in onCreateView because the push callback and later lifecycle
        // steps read the same preferences.
        preferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        Log.d(TAG, "user_vip_unlogin = " + ConfigHelper.getInstance().getBoolean(preferences, "USER_VIP_FIRST_CLICK"));
        EngineChecker.isReady(context);
        // Counts messages whose status is 0; one or more shows the notification dot and none hides
        // it. A null list leaves the dot as it is. The null checks cover a callback that arrives
        // before initViews has found the dot.
        PushMessageCenter.getInstance().loadMessages(context, new PushMessageCenter.MessagesCallback() {
            @Override
            public void onMessagesLoaded(List<PushMessage> messages) {
                if (messages != null) {
                    int count = 0;
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getStatus() == 0) {
                            count++;
                        }
                    }
                    if (notificationDot != null && count > 0) {
                        notificationDot.setVisibility(View.VISIBLE);
                    } else if (notificationDot != null) {
                        notificationDot.setVisibility(View.GONE);
                    }
                }
            }
        });

        // This dialog instance is used by the update check and dismissed by handler;
        // checkNewVersion attaches it again before each use.
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.attach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When inflation gives no view, initViews and refreshUserInfo are skipped and the null is
        // returned as the fragment view.
        rootView = ResourceUtil2.inflate(context, R.layout.activity_user_center);
        if (rootView != null) {
            initViews();
            // initViews must run first: refreshUserInfo writes to the views and to openVipItem,
            // updateItem and settingsAdapter, all of which initViews sets.
            refreshUserInfo();
        }
        Log.d(TAG, "onCreateView: ");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a callback this fragment registered is cleared. The static field would otherwise
        // keep the anonymous callback, and through it this fragment, reachable after the view is
        // gone.
        if (FlsFloatView.resultCallback == placeIdCallback) {
            FlsFloatView.resultCallback = null;
        }
        placeIdCallback = null;
        Log.d(TAG, "onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        // Setting the field to null after unregistering keeps startDownload or a later call from
        // unregistering the same receiver a second time.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        super.onDestroy();
    }

    private void requestTicketInfo() {
        // Without a network the ticket text is left unchanged and no toast is shown.
        if (!NetworkUtil.hasNetwork(context)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String userJson = UserUtil.getInstance().getSavedUserJson(sp, context);
        Log.d(TAG, "requestParams = " + userJson);
        // An empty saved user JSON gets the server-exception toast and no request, since the
        // request body is built from that JSON.
        if (TextUtils.isEmpty(userJson)) {
            String exceptionText = ResourceUtil2.getString(context, R.string.server_exception);
            ToastUtil.show(context, exceptionText);
            return;
        }
        // The user JSON is sent as an AES-encrypted Base64 body; the response is decrypted below
        // with CommonData.AESKey.
        String content = AES.encryptToBase64(userJson);
        Log.d(TAG, "content = " + content);

        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, content, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response = " + response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    String rawContent = EngineChecker.decrypt(response, CommonData.AESKey, "utf-8");
                    Log.d(TAG, "content = " + rawContent);
                    JSONObject contentObj = new JSONObject(rawContent);
                    int endTime = contentObj.optInt("endtime");
                    int ticketTime = contentObj.optInt("ticketTime");
                    String url = contentObj.optString("url");
                    Log.d(TAG, "url = " + url);
                    int cdate = contentObj.optInt("cdate");
                    JSONArray discountArr = contentObj.optJSONArray("discount");
                    // Picks the ticket text from the decrypted fields. A non-empty discount array
                    // with ticketTime above 0 gives ticket_will_lose. Otherwise a non-empty url
                    // with endtime above 0 and a discount array that is absent or empty gives
                    // join_for_ticket. Example: discount [], endtime 100, url set gives
                    // join_for_ticket. Anything else clears the text.
                    if (discountArr != null && discountArr.length() > 0 && ticketTime > 0) {
                        if (ticketDetailView != null) {
                            ticketDetailView.setText(ResourceUtil2.getString(context, R.string.ticket_will_lose));
                        }
                    } else if (!TextUtils.isEmpty(url) && discountArr == null && endTime > 0
                            || (discountArr != null && discountArr.length() == 0 && endTime > 0 && !TextUtils.isEmpty(url))) {
                        if (ticketDetailView != null) {
                            ticketDetailView.setText(ResourceUtil2.getString(context, R.string.join_for_ticket));
                        }
                    } else {
                        ticketDetailView.setText("");
                    }
                } catch (Exception ex) {
                    // A decrypt or JSON parse failure is only logged, so the ticket text keeps
                    // whatever it showed before.
                    ex.printStackTrace();
                    Log.d(TAG, "exception = " + ex.getMessage());
                }
            }

            @Override
            public void onFailed(String httpErrorMessage) {
                // A failed request is only logged; the server-exception string is fetched and
                // logged but not shown to the user.
                Log.d(TAG, "onfalied = " + httpErrorMessage);
                String text = ResourceUtil2.getString(context, R.string.server_exception);
                Log.d(TAG, text);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume: " + context);
        // The refresh and the exposure report happen only when the host is MainActivity with its
        // drawer open, which is where this fragment's view is visible.
        if (context instanceof MainActivity) {
            boolean open = ((MainActivity) context).isDrawerOpen();
            LogUtil.debug(TAG, "onResume: " + open);
            if (open) {
                refreshUserInfo();
                if (settingsAdapter != null) {
                    List<UserSettingBean> data = settingsAdapter.getData();
                    // Exposure is reported only while the money row is in the list and the place
                    // ID is usable; the ID can hold the literal text "null", which is excluded in
                    // any letter case.
                    if (data.contains(moneyItem)
                            && !TextUtils.isEmpty(FlsFloatView.grPlaceId)
                            && !"null".equalsIgnoreCase(FlsFloatView.grPlaceId)) {
                        Log.d(TAG, "onResume: exposure");
                        // The place ID is parsed as a number for the event value, so a non-numeric
                        // ID would throw here.
                        int unionId = Integer.parseInt(FlsFloatView.grPlaceId);
                        EventTracker.getInstance().builder()
                                .setLabel("我的-天天赚钱入口展示")
                                .setEventId(120000)
                                .setSlot(3)
                                .setSource(2)
                                .setValue(unionId)
                                .build()
                                .report(context);
                        FlsAdManager.reportExposure(context,
                                CommonParams.getInstance().getUid(), FlsFloatView.grPlaceId);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    public void refreshUserInfo() {
        // Returns early when called before onAttach, since every step below reads preferences or
        // resources through the context.
        if (context == null) {
            return;
        }
        boolean loginStatus = ConfigHelper.getInstance().getBoolean(preferences, CommonData.USER_STATUS);
        SharedPreferences alipayPrefs = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        String uid = ConfigHelper.getInstance().getUserId(context);
        // The share flag is stored per user under "share_sign" plus uid, defaulting to -1; a value
        // of 12, or an unsupported platform, swaps the share-prize layout for the share-friend
        // layout.
        int shareStatus = alipayPrefs.getInt("share_sign" + uid, -1);
        // The ticket request starts on every refresh, whether the user is logged in or not.
        requestTicketInfo();
        if (loginStatus == true) {
            avatarView.setTag(9);
            Bitmap bitmap = null;
            Bitmap decodedBitmap = null;
            // Loads the cached avatar file "usericon" plus uid from the icon directory, sampled
            // down to about 400x400 and then center-cropped; with no file the default logged-in
            // icon is shown.
            bitmap = BitmapUtil.decodeSampled(BitmapUtil.getIconDir(context)
                    + File.separator + "usericon" + uid, 400, 400);
            if (bitmap != null) {
                Log.d(TAG, "头像已存在，直接设置");
                decodedBitmap = BitmapUtil.cropCenter(bitmap, 400, 400, 0, 0);
                avatarView.setImageBitmap(decodedBitmap);
            } else {
                avatarView.setImageResource(R.drawable.icon_login);
            }
            // The nickname wins; without it the phone number is shown masked, and without both the
            // generic "logged in" text.
            String name = ConfigHelper.getInstance().getString(preferences, CommonData.USER_NICKNAME);
            if (!TextUtils.isEmpty(name)) {
                nicknameView.setText(ConfigHelper.getInstance().getString(preferences, CommonData.USER_NICKNAME));
            } else {
                String phoneNum = ConfigHelper.getInstance().getString(preferences, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(phoneNum)) {
                    // Keeps the first 3 and last characters from index 7 on. Example:
                    // "12345678901" becomes "123****8901". It assumes a number of at least 7
                    // characters.
                    phoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
                    nicknameView.setText(phoneNum);
                } else {
                    nicknameView.setText(R.string.has_login);
                }
            }

            if (((shareStatus != 12) && EngineChecker.isPlatformSupported(context))) {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            } else {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            }
            String phoneNumber = ConfigHelper.getInstance().getString(preferences, CommonData.USER_PHONENUMBER);
            // The account-setting icon shows only for a logged-in user who has no saved phone
            // number.
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.VISIBLE : View.GONE);
            }
            // Both values are stored per uid. Example: DUE_321_TIME 15 and HASEXPIRATION 1 give
            // "15" followed by the least_day text. Either value at 0 gives an empty text.
            // DUE_321_TIME 4 with due type 4 gives the has_due_time text instead.
            int due321Time = preferences.getInt(uid + "DUE_321_TIME", 0);
            int hasDueTime = preferences.getInt(uid + "HASEXPIRATION", 0);
            Log.d(TAG, "dueTime = " + due321Time + ", hasExpiration = " + hasDueTime);
            //显示vip到期时间
            if (due321Time == 4 && ConfigHelper.getInstance().getDueType(context) == 4) {
                String hasDueText = getString(R.string.has_due_time);
                openVipItem.expirationText = hasDueText;
            } else if (due321Time == 0 || hasDueTime == 0) {
                openVipItem.expirationText = "";
            } else {
                String text = getString(R.string.least_day);
                openVipItem.expirationText = due321Time + text;
            }
            settingsAdapter.notifyItemChanged(0);
        } else {
            // The logged-out branch resets the avatar, name, VIP expiration text and account icon,
            // so no data from a previous login stays on screen.
            avatarView.setImageResource(R.drawable.icon_unlogin);
            nicknameView.setText(ResourceUtil2.getString(context, R.string.user_unlogin));
            avatarView.setTag(10);

            openVipItem.expirationText = "";
            settingsAdapter.notifyItemChanged(0);

            if ((shareStatus != 12) && EngineChecker.isPlatformSupported(context)) {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            } else {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            }
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(View.GONE);
            }
        }

        //显示vip小图标
        int userV001 = ConfigHelper.getInstance().getInt(preferences, "USER_V001");
        // The VIP badge shows for any positive USER_V001 except 4.
        if (userV001 > 0 && userV001 != 4) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
        // "isNewVersion" comes from the last update check. When it is set, the red dot shows
        // unless the user ignored the update; an ignored update leaves the dot unchanged. When it
        // is not set, the dot is cleared.
        boolean showNewUpdate = SpUtil.getInstance(context).getBoolean("isNewVersion", false);
        if (updateItem != null) {
            if (showNewUpdate) {
                Boolean withoutUpdate = SpUtil.getInstance(context).getBoolean("update_ignore", false);
                Log.d(TAG, "ignore = " + withoutUpdate);
                if (!withoutUpdate) {
                    updateItem.showRedPoint = true;
                    settingsAdapter.notifyDataSetChanged();
                }
            } else {
                updateItem.showRedPoint = false;
                settingsAdapter.notifyDataSetChanged();
            }
        }
        // Until the place ID is known, the money row stays hidden and a one-shot callback is
        // parked on the static FlsFloatView.resultCallback. Both outcomes clear it, so it
        // fires at most once. A later refresh that still lacks the ID replaces it.
        if (TextUtils.isEmpty(FlsFloatView.grPlaceId)) {
            setMoneyItemVisible(false);
            // 等待获得ID才显示
            FlsFloatView.resultCallback = placeIdCallback = new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "onSuccess: checkXiaoManShow");
                    checkXiaoManShow();
                    FlsFloatView.resultCallback = null;
                }

                @Override
                public void onFailed(String httpErrorMessage) {
                    FlsFloatView.resultCallback = null;
                }
            };
        } else {
            // The place ID is already known, so the money row's visibility is decided right away
            // with no callback.
            checkXiaoManShow();
        }
        // Runs last so the customer-service row's index is worked out from the final list, after
        // the money row has been added or removed.
        refreshCustomerItem();
    }

    private void checkXiaoManShow() {
        // The server switch defaults to false, so the money row stays hidden until
        // "fls_sdk_switch" has been stored as true.
        boolean flsSdkSwitch = SpManager.getBoolean(context, "app_info",
                "fls_sdk_switch", false);
        LogUtil.debug(TAG, "checkXiaoManShow: flsSwitch=" + flsSdkSwitch);
        // The row shows only when all five conditions hold: an operation object exists, the ad
        // manager is enabled, the switch is on, and neither network nor region is restricted.
        setMoneyItemVisible(FlsAdManager.getOperation(context) != null
                && FlsAdManager.isEnabled() && flsSdkSwitch
                && !NetworkUtil.isNetworkRestricted(context)
                && !NetworkUtil.isRegionRestricted(context));
    }

    /**
     * Does nothing before initViews has created the adapter. It changes the adapter's own list and
     * then hands it back through setData.
     */
    private void setMoneyItemVisible(boolean visible) {
        if (settingsAdapter != null) {
            List<UserSettingBean> data = settingsAdapter.getData();
            if (!visible) {
                data.remove(moneyItem);
            } else {
                if (!data.contains(moneyItem)) {
                    // Index 1 places the money row right after the open-VIP row. The contains
                    // check stops a repeat refresh from adding it twice.
                    data.add(1, getMoneyItem());
                }
            }
            settingsAdapter.setData(data);
            settingsAdapter.notifyItemChanged(1);
        }
    }

    private void initViews() {
        // Views read through the finder are null-checked wherever they are used later; views read
        // through findViewById are used directly.
        ViewFinder finder = ViewFinder.from(context);
        avatarView = finder.find(R.id.iv_icon, rootView);
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
        nicknameView = rootView.findViewById(R.id.tv_user_name);
        // Adds the fake-bold flag to the existing paint flags, so flags already set on the paint
        // are kept.
        nicknameView.getPaint().setFlags(nicknameView.getPaint().getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        settingsRecycler = rootView.findViewById(R.id.user_setting_recycler);
        settingsRecycler.setLayoutManager(new LinearLayoutManager(context));
        List<UserSettingBean> items = buildSettingItems();
        // The rows come from buildSettingItems; the overrides below send creation and binding to
        // the adapter's own createHolder and bindItem.
        settingsAdapter = new HeaderFooterAdapter<UserSettingBean>(context, R.layout.item_user_setting, items) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItem((BaseViewHolder) holder, position);
            }

            @Override
            public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
                BaseViewHolder holder = super.createHolder(parent, viewType);
                // Attaches the click listener once per holder at creation; the item is looked up
                // at click time, so recycled holders dispatch to the row they currently show.
                holder.itemView.setOnClickListener(v -> {
                    onItemClick(holder, v);
                });
                return holder;
            }

            private void onItemClick(BaseViewHolder holder, View v) {
                // Uses the same clickTimes array as onClick, so row taps and layout taps share one
                // 300 ms window.
                clickTimes[0] = clickTimes[1];
                clickTimes[1] = System.currentTimeMillis();
                if (clickTimes[1] - clickTimes[0] < 300) {
                    return;
                }
                // Only a non-negative data position is dispatched, and the row's own listener
                // decides what the tap does.
                int position = getDataPosition(holder);
                if (position >= 0) {
                    UserSettingBean item = getData().get(position);
                    item.listener.onClick(v);
                }
            }

            @Override
            public void bindItem(BaseViewHolder holder, int position) {
                ImageView drawableView = (ImageView) holder.getView(R.id.setting_icon);
                ImageView redDotView = (ImageView) holder.getView(R.id.notification_img);
                TextView titleView = (TextView) holder.getView(R.id.setting_title);
                TextView expirationView = (TextView) holder.getView(R.id.tv_expiration_time);
                // The data index comes from the holder and not from the raw adapter position; a
                // negative index leaves the recycled views as they were.
                int dataPosition = getDataPosition(holder);
                if (dataPosition >= 0) {
                    UserSettingBean bean = getData().get(dataPosition);
                    Log.d(TAG, "onBindViewHolder: " + dataPosition + ", " + bean);
                    if (bean != null) {
                        drawableView.setImageResource(bean.drawableId);
                        titleView.setText(bean.textId);
                        redDotView.setVisibility(bean.showRedPoint ? View.VISIBLE : View.GONE);
                        // An empty expiration text clears the view.
                        if (!TextUtils.isEmpty(bean.expirationText)) {
                            expirationView.setText(bean.expirationText);
                        } else {
                            expirationView.setText("");
                        }
                    }
                }
            }
        };
        settingsRecycler.setAdapter(settingsAdapter);

        sharePrizeLayout = rootView.findViewById(R.id.rl_share_prize);
        sharePrizeLayout.setOnClickListener(this);
        shareFriendLayout = rootView.findViewById(R.id.rl_share_friend);
        shareFriendLayout.setOnClickListener(this);

        oneKeyRepairLayout = rootView.findViewById(R.id.rl_one_key_repair);
        oneKeyRepairLayout.setOnClickListener(this);

        notificationCenterLayout = rootView.findViewById(R.id.rl_notification_center);
        notificationCenterLayout.setOnClickListener(this);
        notificationDot = finder.find(R.id.iv_has_notification, rootView);
        lockManagerLayout = rootView.findViewById(R.id.rl_lock_manager);
        lockManagerLayout.setOnClickListener(this);
        // ApkUtils decides once here whether the lock-manager entry is shown; refreshUserInfo does
        // not change it.
        if (ApkUtils.shouldHideLockManager(context)) {
            lockManagerLayout.setVisibility(View.GONE);
        } else {
            lockManagerLayout.setVisibility(View.VISIBLE);
        }
        // This icon and the VIP icon are only found here; refreshUserInfo sets whether they are
        // visible.
        accountSettingIcon = finder.find(R.id.iv_accout_setting, rootView);
        vipIcon = finder.find(R.id.iv_vip_icon, rootView);

        myTicketLayout = rootView.findViewById(R.id.rl_my_ticket);
        myTicketLayout.setOnClickListener(this);
        ticketDetailView = finder.find(R.id.tv_content_detail, rootView);
        moreSettingsLayout = rootView.findViewById(R.id.rl_more_settings);
        moreSettingsLayout.setOnClickListener(this);
        notifyManageLayout = rootView.findViewById(R.id.rl_notify_manage);
        notifyManageLayout.setOnClickListener(this);
        helpFeedbackLayout = rootView.findViewById(R.id.rl_help_feedback);
        helpFeedbackLayout.setOnClickListener(this);
    }

    /**
     * Builds the rows in display order: open VIP, memory clean, task clean, customer service (only
     * when allowed), update, about, privacy. refreshCustomerItem relies on the last three staying
     * update, about and privacy.
     */
    private ArrayList<UserSettingBean> buildSettingItems() {
        ArrayList<UserSettingBean> items = new ArrayList<>();
        // The anonymous listeners call private handlers through this fragment reference.
        UserCenterFragment that = this;
        items.add(openVipItem = new UserSettingBean(R.drawable.user_center_open_vip, R.string.open_vip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                that.onOpenVipClick(v);
            }
        }));
        items.add(new UserSettingBean(R.drawable.user_center_cache_manager, R.string.memory_clean, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                that.onMemoryCleanClick(v);
            }
        }));
        items.add(new UserSettingBean(R.drawable.ic_onekey_speed, R.string.task_clean, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTaskCleanClick(v);
            }
        }));
        customerServiceItem = new UserSettingBean(R.drawable.user_center_contact_us, R.string.consult_customer_service, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                that.onConsultClick(v);
            }
        });
        // The customer-service decision made here is checked again on each refresh by
        // refreshCustomerItem.
        if (NetworkUtil.shouldShowCustomerService(context, false)) {
            items.add(customerServiceItem);
        }
        items.add(updateItem = new UserSettingBean(R.drawable.user_center_update, R.string.new_version_publish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                that.onCheckUpdateClick(v);
            }
        }));

        items.add(new UserSettingBean(R.drawable.user_center_about_multi, R.string.about, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                that.onAboutClick(v);
            }
        }));
        items.add(new UserSettingBean(R.drawable.icon_privacy_setting, R.string.privacy_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                that.onPrivacyClick(v);
            }
        }));
        return items;
    }

    /**
     * Chooses the report source from the due values. Example: DUE_321_TIME 4 with due type 4 gives
     * source 1; DUE_321_TIME 15 gives 2; 0 or below gives 3. Every path then opens the coupon
     * page.
     */
    private void onOpenVipClick(View v) {
        String uid = ConfigHelper.getInstance().getUserId(context);
        int due321Time = preferences.getInt(uid + "DUE_321_TIME", 0);
        int source = 3;
        if (due321Time == 4 && ConfigHelper.getInstance().getDueType(context) == 4) {
            source = 1;
        } else if (due321Time > 0) {
            source = 2;
        }
        EventTracker.getInstance().builder()
                .setEventId(121000)
                .setSlot(7)
                .setSource(source)
                .build()
                .report(context);
        openCouponPage();
    }

    private void onMemoryCleanClick(View v) {
        EventTracker.getInstance().builder()
                .setPageId(105)
                .setEventId(1)
                .setTypeC()
                .report(context);
        Intent intent = new Intent(context, MemoryCleanActivity.class);
        context.startActivity(intent);
        overridePageTransition();
    }

    private void onTaskCleanClick(View v) {
        CleanHelper cleanHelper = CleanHelper.getInstance(context);
        // A local dialog, not the loadingDialog field; it is attached with the "cleaning" message
        // before the background work starts.
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.attach(context);
        loadingDialog.setMessage(R.string.cleaning);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppInfoProvider infoProvider = AppInfoProvider.getInstance();
                    // Visits every space uid from 0 up to and including the max; for each app
                    // entry, a package that CleanHelper does not keep for that uid is removed from
                    // AppInfoProvider.
                    int maxSpaceUid = AppCloneManager.getMaxUid(context);
                    for (int spaceUid = 0; spaceUid <= maxSpaceUid; spaceUid++) {
                        SparseArray<HashMap<String, Object>> infoMap = infoProvider.getAppsForUid(spaceUid);
                        for (int i = 0; i < infoMap.size(); i++) {
                            HashMap<String, Object> infoObj = infoMap.get(infoMap.keyAt(i));
                            String pkgName = infoObj.get("pkg").toString();
                            if (!cleanHelper.isKeep(pkgName, spaceUid)) {
                                infoProvider.remove(spaceUid, pkgName);
                            }
                        }
                    }
                    // The commit runs after all removals, and the dialog is dismissed only after
                    // it; an exception on the way skips both and is only logged.
                    cleanHelper.commit();
                    loadingDialog.dismiss();
                    ToastUtil.show(context, ResourceUtil2.getString(context, R.string.clean_complete));
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    private void onConsultClick(View v) {
        Intent intent = new Intent(context, CustomerConsultActivity.class);
        startActivity(intent);
        overridePageTransition();
    }

    private void onCheckUpdateClick(View v) {
        checkNewVersion();
    }

    private void onAboutClick(View v) {
        EventTracker.getInstance().builder()
                .setPageId(105)
                .setEventId(1)
                .setTypeE()
                .report(context);
        // An implicit "show_about" intent limited to this app's package, so only an activity of
        // this app handles it; NEW_TASK is set as well.
        Intent intent = new Intent("show_about");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        overridePageTransition();
    }

    private void onPrivacyClick(View v) {
        Intent intent = new Intent(context, PrivacySettingActivity.class);
        startActivity(intent);
        overridePageTransition();
    }

    private void refreshCustomerItem() {
        // Same pattern as setMoneyItemVisible: it changes the adapter's list and hands it back
        // through setData, and does nothing before the adapter exists.
        boolean able = NetworkUtil.shouldShowCustomerService(context, false);
        if (settingsAdapter != null) {
            List<UserSettingBean> data = settingsAdapter.getData();
            if (!able) {
                data.remove(customerServiceItem);
            } else {
                if (!data.contains(customerServiceItem)) {
                    // Inserts before the last three rows (update, about, privacy). Example: six
                    // rows give index 3, right before update; with the money row present, seven
                    // rows give index 4.
                    data.add(data.size() - 3, customerServiceItem);
                }
            }
            settingsAdapter.setData(data);
            settingsAdapter.notifyItemInserted(data.size() - 3);
        }
    }

    private UserSettingBean getMoneyItem() {
        // Built lazily and kept, so setMoneyItemVisible's contains and remove checks match the
        // same instance.
        if (moneyItem == null) {
            UserCenterFragment that = this;
            moneyItem = new UserSettingBean(R.drawable.icon_user_center_money, R.string.make_money_per_day, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    that.onMakeMoneyClick(v);
                }
            });
        }
        return moneyItem;
    }

    private void onMakeMoneyClick(View v) {
        XiaoManOperation xiaoManOperation = FlsAdManager.getOperation(context);
        Log.d(TAG, "onClick: xiaoManOperation=" + xiaoManOperation);
        // Launches only with an operation object and a usable place ID that is neither empty nor
        // the text "null".
        if (xiaoManOperation != null && !TextUtils.isEmpty(FlsFloatView.grPlaceId)
                && !"null".equalsIgnoreCase(FlsFloatView.grPlaceId)) {
            xiaoManOperation.LaunchXiaoMan((Activity) context,
                    CommonParams.getInstance().getUid(), FlsFloatView.grPlaceId,
                    "3", "", "");
            // The click is reported after the launch, with the place ID parsed as the event value.
            int unionId = Integer.parseInt(FlsFloatView.grPlaceId);
            EventTracker.getInstance().builder()
                    .setLabel("我的-天天赚钱入口点击")
                    .setEventId(120000)
                    .setSlot(4)
                    .setSource(2)
                    .setValue(unionId)
                    .build()
                    .report(context);
        }
    }

    private void overridePageTransition() {
        // Casts the context, so every caller needs an Activity host.
        Activity activity = (Activity) context;
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Debounce shared with the row clicks through clickTimes; a tap within 300 ms of the
        // previous tap on a layout or row is ignored.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_share_prize:
                EventTracker.getInstance().builder()
                        .setPageId(105)
                        .setEventId(1)
                        .setTypeA()
                        .report(context);
                VipReporter.report(context, 7);
                Intent fetchIntent = new Intent(context, SharePrizeActivity.class);
                context.startActivity(fetchIntent);
                overridePageTransition();
                break;
            // A logged-in user goes to user info and a logged-out one to login, each with a
            // different event type.
            case R.id.iv_icon:
                if (ConfigHelper.getInstance().getBoolean(preferences, CommonData.USER_STATUS)) {
                    EventTracker.getInstance().builder()
                            .setPageId(105)
                            .setEventId(1)
                            .setTypeF()
                            .report(context);
                    openUserInfo();
                } else {
                    openLogin();
                    EventTracker.getInstance().builder()
                            .setPageId(105)
                            .setEventId(1)
                            .setTypeG()
                            .report(context);
                }
                break;
            case R.id.rl_share_friend:
                EventTracker.getInstance().builder()
                        .setPageId(105)
                        .setEventId(2)
                        .build()
                        .report(context);

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // An explicit component by class name inside this app's package; the flags add a
                // new task and read-URI permission.
                intent.setComponent(new ComponentName(context.getPackageName(),
                        "com.mibelor.maid.ShareActivity"));
                context.startActivity(intent);
                break;
            case R.id.rl_one_key_repair:
                EventTracker.getInstance().builder()
                        .setPageId(105)
                        .setEventId(2)
                        .setTypeB()
                        .report(context);
                Log.d(TAG, "一键修复");
                // repairDialog is set before runOneKeyRepair starts, because the worker's
                // UI-thread step dismisses and detaches this same field.
                repairDialog = LoadingDialog.getInstance();
                repairDialog.attach(context);
                repairDialog.setMessage(R.string.repairing);
                runOneKeyRepair();
                break;
            case R.id.rl_notification_center:
                EventTracker.getInstance().builder()
                        .setPageId(105)
                        .setEventId(2)
                        .setTypeC()
                        .report(context);
                openNotificationCenter();
                break;
            case R.id.rl_lock_manager:
                EventTracker.getInstance().builder()
                        .setPageId(105)
                        .setEventId(2)
                        .setTypeD()
                        .report(context);
                // The lock screen opens only when the engine is ready or locking is supported;
                // otherwise the tap does nothing beyond the event report.
                if (EngineChecker.isReady(context) || EngineChecker.isLockSupported(context)) {
                    Intent lockIntent = new Intent("show_lock_app");
                    lockIntent.setPackage(context.getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putString("targetActivity", "com.mibelor.maid.icg52ewf.obg65wu72tthv");
                    lockIntent.putExtras(bundle);
                    context.startActivity(lockIntent);
                }
                break;
            case R.id.rl_more_settings:
                Intent settingIntent = new Intent(context, MoreSettingsActivity.class);
                context.startActivity(settingIntent);
                overridePageTransition();
                break;
            case R.id.rl_my_ticket:
                Intent ticketIntent = new Intent(context, MyTicketActivity.class);
                context.startActivity(ticketIntent);
                overridePageTransition();
                break;
            case R.id.rl_notify_manage:
                startActivity(new Intent(context, NotifyManageActivity.class));
                overridePageTransition();
                break;
            case R.id.rl_help_feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                overridePageTransition();
                break;
        }
    }

    private void openCouponPage() {
        EventTracker.getInstance().builder()
                .setPageId(105)
                .setEventId(2)
                .setTypeA()
                .report(context);
        Intent intent = new Intent(context, PayMoreCountsActivity.class);
        context.startActivity(intent);
        overridePageTransition();
    }

    private void openNotificationCenter() {
        Intent intent = new Intent(context, NotificationCenterActivity.class);
        context.startActivity(intent);
        overridePageTransition();
        // The dot is hidden as soon as the notification center opens; it shows again only when
        // onCreate's message count finds messages with status 0.
        if (notificationDot != null) {
            notificationDot.setVisibility(View.GONE);
        }
    }

    private void openUserInfo() {
        Intent intent = new Intent(context, UserInfoManagerActivity.class);
        context.startActivity(intent);
        overridePageTransition();
    }

    private LoadingDialog repairDialog;

    private void runOneKeyRepair() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Collects space 0 apps, apps of spaces 1 through the max uid, and type-1 apps,
                // then rebuilds caches for each. doResult is OR-ed, so one successful rebuild is
                // enough for the success toast.
                boolean doResult = false;
                boolean result = false;
                InitialData initialData = InitialData.getInstance(context);
                //获取应用的list
                ArrayList<GameAppInfo> recInnerAppList = initialData.getDownloadedAppList(-1, 0);
                ArrayList<GameAppInfo> appCloneList = new ArrayList<>();
                ArrayList<GameAppInfo> appPluginList = InitialData.getInstance(context).getAppsByType(1);

                int maxSpaceUid = AppCloneManager.getMaxUid(context);
                //cloneApps
                for (int spaceUid = 1; spaceUid < maxSpaceUid + 1; spaceUid++) {
                    List<GameAppInfo> simpleCloneList = InitialData.getInstance(context).getDownloadedAppList(-1, spaceUid);
                    appCloneList.addAll(simpleCloneList);
                }
                appCloneList.addAll(recInnerAppList);
                int size = appCloneList.size();
                int pluginSize = (appPluginList == null) ? 0 : appPluginList.size();

                for (int i = 0; i < size; i++) {
                    GameAppInfo element = appCloneList.get(i);
                    if (element != null && element.getAppPackageName() != null) {
                        // Each clone app's cache is rebuilt for its own uid, using the real
                        // package name from ApkUtils; entries or package names that are null are
                        // skipped.
                        doResult |= AppCloneManager.getInstance().makeAppCacheForUid(context, ApkUtils.init().getRealPackageName(context, element.getAppPackageName()), false, element.getUid());
                    }
                }

                for (int j = 0; j < pluginSize; j++) {
                    GameAppInfo pluginElement = appPluginList.get(j);
                    if (pluginElement != null && pluginElement.getAppPackageName() != null) {
                        // Type-1 apps use the standby cache call with true, not the per-uid call
                        // above.
                        doResult |= AppCloneManager.getInstance().makeAppCacheStandby(context, ApkUtils.init().getRealPackageName(context, pluginElement.getAppPackageName()), true);
                    }
                }

                Log.d(TAG, "POP_TYPE_HANDLE ret = " + doResult);
                if (doResult) {
                    result = true;
                }

                if (result) {
                    String text = ResourceUtil2.getString(context, R.string.repair_success);
                    if (!TextUtils.isEmpty(text)) {
                        ToastUtil.show(context, text);
                    }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (repairDialog != null) {
                            repairDialog.dismiss();
                            repairDialog.attach(null);
                        }
                    }
                });
            }
        }).start();
    }

    private void openLogin() {
        Intent registerIntent = new Intent(context, LoginActivity.class);
        context.startActivity(registerIntent);
        overridePageTransition();
    }

    /**
     * One row of the setting list. Only openVipItem receives expiration text, and showRedPoint is
     * used by updateItem; bindItem reads all fields on each bind.
     */
    static class UserSettingBean {

        int drawableId;
        int textId;
        boolean showRedPoint;
        String expirationText;

        @Override
        public String toString() {
            return "UserSettingBean{" +
                    "drawableId=" + drawableId +
                    ", itemTextId=" + textId +
                    ", mListener=" + listener +
                    ", showRedPoint=" + showRedPoint +
                    ", expirationTime='" + expirationText + '\'' +
                    '}';
        }

        /**
         * Called by the adapter's onItemClick after the debounce and position checks pass.
         */
        View.OnClickListener listener;

        public UserSettingBean(int drawableId, int textId, View.OnClickListener listener) {
            this.drawableId = drawableId;
            this.textId = textId;
            this.listener = listener;
        }
    }

    /**
     * Reuses the shared dialog of onCreate, attached again here since other screens (and the
     * repair row) attach it elsewhere. The network work runs on a new thread, and results return
     * through handler.
     */
    public void checkNewVersion() {
        // The message is set after attaching so it applies to the dialog bound to the current
        // context.
        loadingDialog.attach(context);
        loadingDialog.setMessage(R.string.now_check);
        new Thread(new Runnable() {
            public void run() {
                String requestUrl = AppUpdateChecker.getInstance(context).buildVersionCheckUrl();
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(requestUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // With 5 s connect and read timeouts, a slow server ends up in the catch block
                    // and posts what 0.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.connect();
                    InputStream inputStream = conn.getInputStream();

                    // ----解析服务器返回的数据 -------
                    UpdateInfo updateInfo = UpdateInfoParser.getInstance().parse(inputStream);
                    if (updateInfo != null) {
                        String serverVersionCode = updateInfo.getVersionCode();
                        // These fields are set on the worker thread and read on the main thread
                        // once the user confirms the download.
                        downloadUrl = updateInfo.getDownloadUrl();
                        versionName = updateInfo.getVersionName();
                        String md5 = updateInfo.getMd5();
                        String content = updateInfo.getContent();
                        // MD5, version name and server version code are stored in SpUtil under
                        // "MD5", "mVerName" and "mVerCose" before the message is posted.
                        SpUtil.getInstance(context).putString("MD5", md5);
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("serverVersionCode", serverVersionCode);
                        if (!TextUtils.isEmpty(versionName)) {
                            bundle.putString("verName", versionName);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            bundle.putString("content", content);
                        }
                        String apkSize = updateInfo.getSize();
                        if (apkSize != null && apkSize.length() > 0) {
                            try {
                                // The size is parsed as an int and stored as a float; a size that
                                // does not parse is left out, so readers get their own default.
                                bundle.putFloat("size", Integer.parseInt(apkSize));

                            } catch (Exception e) {
                            }
                        }
                        SpUtil.getInstance(context).putString("mVerName", versionName);
                        SpUtil.getInstance(context).putString("mVerCose", serverVersionCode);
                        message.setData(bundle);
                        message.what = 1;
                        // what 1 tells handler to compare the version and maybe show the dialog.
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                } finally {
                    //最后关闭连接
                    if (conn != null) {
                        // Disconnects on success and on failure.
                        conn.disconnect();
                    }
                }

            }

        }).start();

    }

    private void showUpdateDialog(Bundle bundle) {
        // A newly found version clears any earlier ignore flag and shows the red dot again.
        if (updateItem != null) {
            SpUtil.getInstance(context).remove("update_ignore");
            updateItem.showRedPoint = true;
            settingsAdapter.notifyDataSetChanged();
        }
        Dialog noticeDialog = UpdateDialogUtil.createDialog(context, bundle, new CustomNoticeDialogUtil.ClickListener() {
            @Override
            public void onClickLeft(Dialog d) {
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
                if (updateItem != null) {
                    SpUtil.getInstance(context).putBoolean("update_ignore", true);
                    updateItem.showRedPoint = false;
                    settingsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onClickRight(Dialog d) {
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
                startDownload();
            }
        });

        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        // Shown only while the host Activity is not finishing. It cannot be cancelled, so the user
        // must choose one of the two buttons.
        if (noticeDialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            noticeDialog.setCancelable(false);
            noticeDialog.show();
        }
    }

    protected void startDownload() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // Unregisters any earlier receiver first, so repeated confirmations never leave two
        // receivers registered.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new DownloadReceiver();
        context.registerReceiver(downloadReceiver, intentFilter);
        // The receiver is registered even when the URL is empty; only the download call is
        // skipped.
        if (!TextUtils.isEmpty(downloadUrl) && downloadUrl != null) {
            UpdateDialogUtil.downloadApk(context, downloadUrl);
        }
    }

}
