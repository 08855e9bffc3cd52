/*
 * Fetches a floating-entry configuration from a server, saves it to shared preferences, sets up
 * the third-party component for the requested type, and then builds, places and shows a draggable
 * 100dp overlay through the WindowManager. loadFlsConfigForType is the entry point. Its callback
 * either hides an already attached view or adds a new one, subject to the server switch, an
 * install-age gate and a per-day display counter that decides whether the close button appears.
 * Instance fields hold the view, its layout params and drag state, which addFloatView, the touch
 * listener, updateFloatPosition and showOrHideFloatView share. Static fields hold place ids, an
 * external result callback and a per-position red-dot cache used by needShowRedDot and hideRedDot.
 */
package com.mibelor.maid.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.RewardSceneCallBack;
import com.android.util.encrypt.AES;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.net.ServerUrl;
import com.mibelor.maid.download.AdModeSwitch;
import com.galtenor.kxqp.util.base.AppInfoUtil;
import com.mibelor.maid.download.DateUtil;
import com.mibelor.maid.download.DimenUtil;
import com.mibelor.maid.download.EventTracker;
import com.mibelor.maid.download.HttpClient;
import com.mibelor.maid.download.SpManager;
import com.galtenor.kxqp.baseinterface.XiaoManOperation;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.nxkj.bb18.R;

import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FlsFloatView {

    private ViewGroup floatView;
    private WindowManager.LayoutParams layoutParams;
    private int downRawX;
    private int downRawY;
    private int touchRawX;
    private int touchRawY;
    private int viewHalfWidth;
    private int viewHalfHeight;
    private int screenWidth;
    private int screenHeight;
    private int halfScreenWidth;
    /**
     * Side the view is docked to after a drag: 2 for the right half, 1 for the left. It starts at
     * 2 because addFloatView first places the view near the right edge.
     */
    private int dockSide = 2;
    /**
     * Time in milliseconds of the last accepted image click, used for the one-second debounce in
     * the click listener.
     */
    private long lastClickTime;
    /**
     * Set by loadFlsConfigForType and read by the response callback, addFloatView, the click
     * listener and showOrHideFloatView to pick the branch for types 1, 2 or 3.
     */
    private int thirdPartyType;
    /**
     * View-local touch coordinates at ACTION_DOWN. Later events are compared against them and the
     * touch slop to tell a drag from a tap.
     */
    float downX = 0;
    float downY = 0;
    /**
     * Each config response overwrites these for types 2 and 3. grPlaceId is only set for type 2,
     * and type 1 leaves all three unchanged.
     */
    public static String xfPlaceId;
    public static String grPlaceId;
    public static String tabPlaceId;
    /**
     * Receives the raw response after preferences are written and the component is set up, and
     * receives failure info unchanged. It is not called when the response is empty or has no
     * "data" object.
     */
    public static HttpClient.ResponseCallback resultCallback;
    /**
     * Index is the red-dot position, so callers must pass 0 to 3. -1 means not yet decided since
     * the last daily reset, 1 means shown and 0 means hidden. The cache lasts for the process, so
     * a restart makes the decision again from the stored counters.
     */
    public static int[] redDotStates = new int[]{-1, -1, -1, -1};//记录当天本次有没有显示红点

    /**
     * Defaults to type 3. Because of this, showOrHideFloatView's fallback reload always switches
     * thirdPartyType to 3.
     */
    public void loadFlsConfig(Context context, boolean showOrHide){
        loadFlsConfigForType(context, showOrHide, 3);
    }

    /**
     * Builds the common params plus third_party_type, encrypts the JSON to Base64 with AES and
     * posts it. The view is added or removed inside the asynchronous callback, so callers cannot
     * rely on it being attached when this returns.
     */
    public void loadFlsConfigForType(final Context context, final boolean showOrHide, final int type) {
        thirdPartyType = type;
        Map<String, Object> map = CommonParams.getCommonParams(context);
        map.put("third_party_type", type);
        JSONObject jsonObject = ServiceHelper.toJson(map);
        LogUtil.debug("FLSUiUtil", "getFLSConfig: " + jsonObject.toString());
        String data = AES.encryptToBase64(jsonObject.toString());
        LogUtil.debug("FLSUiUtil", "getFLSConfig: " + data);
        String url = ServerUrl.getUrl(CommonData.FLS_CONFIG_URL);
        LogUtil.debug("FLSUiUtil", "getFLSConfig: url=" + url);
        // A server round trip happens only when showing is requested or no view exists yet. A hide
        // request for an existing view goes straight to the else branch and removes it.
        if (showOrHide || floatView == null) {
            HttpClient.getInstance().post(url, data, new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.debug("FLSUiUtil", "getFLSConfig onSuccess");
                    // An empty response is ignored silently: nothing is saved and resultCallback
                    // is not told.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            JSONObject json = responseJson.optJSONObject("data");
                            // A missing "data" object ends processing before any preference is
                            // written.
                            if (json == null) {
                                return;
                            }
                            String status = json.optString("status");
                            String closeNum = json.optString("close_num");
                            String picture = json.optString("picture");
                            String appKey = json.optString("app_key");
                            String appSecret = json.optString("app_secret");
                            int redNum = json.optInt("red_dot_num");
                            String redDotText = json.optString("red_dot_text");
                            String redDotType = json.optString("red_dot_type");
                            // The server sends seconds, so multiplying by 1000 gives milliseconds.
                            // For example, 100 becomes 100000. A missing timestamp gives 0, which
                            // never passes the daily-reset check below.
                            long curTime = json.optLong("timestamp") * 1000;
                            int adDay = json.optInt("ad_show_day");
                            // Only the exact string "1" turns the entry on. Anything else,
                            // including an empty status, counts as off.
                            boolean resultSwitch = TextUtils.equals("1",status);
                            // Warms Glide's cache so that addFloatView can show the picture
                            // quickly later.
                            Glide.with(context).load(ServerUrl.local(picture)).preload();
                            // These keys are read back by addFloatView (red_dot_type,
                            // red_dot_text) and needShowRedDot (red_dot_num).
                            SpManager.putBoolean(context, "app_info", "fls_sdk_switch", resultSwitch);
                            SpManager.putString(context, "app_info", "fls_app_key", appKey);
                            SpManager.putString(context, "app_info", "fls_app_secret", appSecret);
                            SpManager.putString(context, "app_info", "red_dot_type", redDotType);
                            SpManager.putInt(context, "app_info", "red_dot_num", redNum);
                            SpManager.putString(context, "app_info", "red_dot_text", redDotText);
                            // Type 2 reads three place ids and sets up its component with both key
                            // and secret. Type 3 reads two place ids and sets up the factory with
                            // the key only. Type 1 sets up neither.
                            if (thirdPartyType == 2) {
                                xfPlaceId = json.optString("place_id_xf");
                                grPlaceId = json.optString("place_id_gr");
                                tabPlaceId = json.optString("place_id_tab");
                                SpManager.putString(context, "app_info", "place_id_tab", tabPlaceId);
                                FlsAdManager.initXiaoMan(context, appKey, appSecret);
                            }

                            if (thirdPartyType == 3) {
                                xfPlaceId = json.optString("place_id_xf");
                                tabPlaceId = json.optString("place_id_tab");
                                SpManager.putString(context, "app_info", "place_id_tab", tabPlaceId);
                                AvdsFactory avdsFactory = FlsAdManager.getAvdsFactory(context);
                                FlsAdManager.initAvds(context, avdsFactory, appKey);
                            }

                            if (resultCallback != null) {
                                resultCallback.onSuccess(response);
                            }
                            LogUtil.debug("FLSUiUtil", "onSuccess: mFloatView=" + floatView+", " + showOrHide);
                            // If a view is already attached, it stays only when the switch is on
                            // and showing was asked for; otherwise it is removed. The return then
                            // skips the daily counter and the stored midnight.
                            if (floatView != null && floatView.getParent() != null) {
                                if (resultSwitch && showOrHide) {
                                } else {
                                    showOrHideFloatView(context, false);
                                }
                                return;
                            }
                            boolean afterTwoDays = false;
                            // In primary or secondary mode, the view waits until adDay + 1 days
                            // have passed since install. For example, ad_show_day 1 needs 2 days.
                            // Other modes skip the gate.
                            if (AdModeSwitch.isPrimaryMode() || AdModeSwitch.isSecondaryMode()) {
                                afterTwoDays = DateUtil.isDaysPassed(AppInfoUtil.getInstallTime(context), adDay + 1);
                            } else {
                                afterTwoDays = true;
                            }
                            LogUtil.debug("FLSUiUtil", "onSuccess: afterTwoDays="+afterTwoDays);
                            if (resultSwitch && showOrHide && afterTwoDays) {
                                boolean showFloatView;
                                long nextZeroTime = SpManager.getLong(context, "app_info", "fls_float_next_zero_time", 0L);
                                int showFloatTime = SpManager.getInt(context, "app_info", "show_fls_float_time", 0);
                                // Daily reset: once the server time passes the stored next
                                // midnight, today's display count starts again at 0.
                                if (curTime > nextZeroTime) {
                                    SpManager.putInt(context, "app_info", "show_fls_float_time", 0);
                                    showFloatTime = 0;
                                }
                                LogUtil.debug("FLSUiUtil", "onSuccess: showFloatTime="+showFloatTime);
                                // The result becomes addFloatView's showCloseBtn. With close_num
                                // "2", counts 0 and 1 add the view without a close button, and
                                // count 2 onward shows it. A close_num that is empty or not a
                                // number gives false, so there is no close button.
                                try {
                                    showFloatView = showFloatTime >= Integer.parseInt(closeNum);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showFloatView = false;
                                }
                                addFloatView(context, picture, showFloatView);
                                // Counted after each add, so the next call in the same day sees
                                // one more display.
                                SpManager.putInt(context, "app_info", "show_fls_float_time", (showFloatTime + 1));
                            }
                            // Runs whether or not a view was added in this branch, but not on the
                            // attached-view return path above.
                            saveNextZeroTime(context, curTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(String info) {
                    LogUtil.debug("FLSUiUtil", "onFailed: info="+info);
                    if (resultCallback != null) {
                        resultCallback.onFailed(info);
                    }
                }
            });
        } else {
            showOrHideFloatView(context, false);
        }
    }

    /**
     * Finds the next local midnight by shifting to local time with the raw offset, taking the time
     * since midnight and adding one day. Because getRawOffset excludes daylight saving, the result
     * is off by the DST shift while DST is active. Example with an 8-hour offset: a time that is
     * 23:00 local gives sinceMidnight 82,800,000, so the result is time + 3,600,000.
     */
    public static long nextMidnight(long curTime) {
        // A curTime of 0 means use the device clock.
        long time = curTime != 0 ? curTime : System.currentTimeMillis();
        long rawOffset = TimeZone.getDefault().getRawOffset();
        long sinceMidnight = (rawOffset + time) % (1000 * 60 * 60 * 24);
        return time - sinceMidnight + (1000 * 60 * 60 * 24);
    }

    private void saveNextZeroTime(Context context, long curTime) {
        // The curTime argument is not used. nextMidnight(0) takes the device clock instead of the
        // server timestamp.
        SpManager.putLong(context, "app_info", "fls_float_next_zero_time", nextMidnight(0));
    }

    /**
     * Each call replaces floatView and layoutParams. Later show, hide, drag and close actions act
     * only on the newest view. The view is attached at the end through showOrHideFloatView.
     */
    public void addFloatView(final Context context, String url, boolean showCloseBtn) {
        if (context == null) return;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen size is cached here for docking in ACTION_UP. halfScreenWidth splits the left and
        // right docking zones.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        halfScreenWidth = screenWidth / 2;

        DisplayMetrics dm = new DisplayMetrics();
        floatView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fls_float_layout, null);
        FrameLayout flFlsFloat = floatView.findViewById(R.id.float_icon_layout);

        final ImageView floatImg = floatView.findViewById(R.id.fls_float_img);
        ImageView closeImg = floatView.findViewById(R.id.fls_close_img);
        TextView redDotText = floatView.findViewById(R.id.red_dot);
        // Position 0's red dot applies when red_dot_type contains the character "1", so values
        // such as "1,3" or "12" both enable it.
        boolean isShowRedDotPosition = SpManager.getString(context, "app_info", "red_dot_type", "").contains(String.valueOf(1));
        if (isShowRedDotPosition) {
            // needShowRedDot may also store the next midnight for position 0, as a side effect of
            // deciding.
            boolean show = needShowRedDot(context, 0);
            redDotText.setVisibility(show ? View.VISIBLE : View.GONE);
            String text = SpManager.getString(context, "app_info", "red_dot_text", "");
            if (show) {
                // With text, the dot becomes a wrap-content pill showing that text. Without text,
                // it keeps the layout's own size and look.
                if (!TextUtils.isEmpty(text)) {
                    redDotText.setBackgroundResource(R.drawable.new_tab_red_point);
                    redDotText.setText(text);
                    ViewGroup.LayoutParams layoutParams = redDotText.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                // A visible red dot hides the close button no matter what the daily counter
                // decided.
                showCloseBtn = false;
            }
        }
        closeImg.setVisibility(showCloseBtn ? View.VISIBLE : View.GONE);
        // For type 3, the ad component loads into the frame, and floatImg gets no click listener.
        // Taps that reach performClick then do nothing, and clicks are reported only when
        // onAdHandle receives code 1004.
        if (thirdPartyType == 3) {
            FlsAdManager.loadFloatAd(context, flFlsFloat, xfPlaceId, new RewardSceneCallBack() {
                @Override
                public void onAdHandle(int i, Map<String, Object> map) {
                    Log.d("FLSUiUtil", "onAdHandle: "+i);
                    if (i == 1004) {
                        EventTracker.getInstance().newBuilder()
                                .setName("\u4e3b\u754c\u9762\u798f\u5229\u793e\u60ac\u6d6e\u7403\u5165\u53e3\u70b9\u51fb")
                                .setPageId(120000)
                                .setAction(2)
                                .setThirdPartyType(thirdPartyType)
                                .build()
                                .report(context);
                    }
                }
            });
        } else {
            ((RequestBuilder) Glide.with(context.getApplicationContext()).load(ServerUrl.local(url)).placeholder(R.drawable.default_icon)).into(floatImg);
            // Debounce: a click within 1000 ms of the last accepted one is dropped. For example,
            // clicks at 1500 and 2200 ms accept only the first.
            floatImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = currentTime;
                    switch (thirdPartyType) {
                        // Type 2 marks the red dot as seen and hides it, then launches only when
                        // both the operation and a place id exist. The context is cast to
                        // Activity, and the place id must be numeric for the report to parse it.
                        case 2:
                            hideRedDot(context, 0);
                            redDotText.setVisibility(View.GONE);
                            XiaoManOperation xiaoManOperation = FlsAdManager.getOperation(context);
                            Log.d("FLSUiUtil", "onClick: xiaoManOperation="+xiaoManOperation);
                            if (xiaoManOperation != null && !TextUtils.isEmpty(xfPlaceId)) {
                                xiaoManOperation.LaunchXiaoMan((Activity) context, CommonParams.getInstance().getUserId(), xfPlaceId, "5", "", "");
                                EventTracker.getInstance().newBuilder()
                                        .setName("\u4e3b\u754c\u9762\u5c0f\u6ee1\u60ac\u6d6e\u7403\u5165\u53e3\u70b9\u51fb")
                                        .setPageId(120000)
                                        .setAction(2)
                                        .setThirdPartyType(thirdPartyType)
                                        .setPlaceId(Integer.parseInt(xfPlaceId))
                                        .build()
                                        .report(context);
                            }
                            break;
                        // Type 1 launches without checking any place id. Other values fall through
                        // the switch and do nothing.
                        case 1:
                            FlsAdManager.launchFls(context);
                            EventTracker.getInstance().newBuilder()
                                    .setName("\u4e3b\u754c\u9762\u798f\u5229\u793e\u60ac\u6d6e\u7403\u5165\u53e3\u70b9\u51fb")
                                    .setPageId(120000)
                                    .setAction(2)
                                    .setThirdPartyType(thirdPartyType)
                                    .build()
                                    .report(context);
                            break;
                    }
                }
            });
        }
        // Removes the view but keeps floatView, so a later showOrHideFloatView(context, true) can
        // attach the same view again.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug("FLSUiUtil", "onClick: ");
                windowManager.removeViewImmediate(floatView);
            }
        });
        // Fills dm, which is used only for the first position below.
        windowManager.getDefaultDisplay().getMetrics(dm);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.width = DimenUtil.dpToPx(context, 100);
        layoutParams.height = DimenUtil.dpToPx(context, 100);
        LogUtil.debug("FLSUiUtil", "addViewInWindow: width = "+layoutParams.width +", "+layoutParams.height);
        // Places the view 10dp from the right edge. For example, a 1080 px wide display at 3x
        // density gives 1080 - 300 - 30 = 750.
        layoutParams.x = dm.widthPixels - layoutParams.width - DimenUtil.dpToPx(context, 10);
        // The navigation bar height is only logged; it does not affect the position.
        int dimenValue = DimenUtil.getNavigationBarHeight(context);
        // The bottom margin is 150dp in primary mode and 100dp otherwise. At 3x density, 100dp on
        // a 2340 px tall display gives y = 2340 - 300 - 300 = 1740.
        int bottomY = AdModeSwitch.isPrimaryMode()?150:100;
        layoutParams.y = dm.heightPixels - layoutParams.height - DimenUtil.dpToPx(context, bottomY);
        LogUtil.debug("FLSUiUtil", "addViewInWindow: y = "+layoutParams.y +", "+layoutParams.x +", "+ dm.heightPixels+", "+dimenValue);
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE sends key input to the window underneath, NOT_TOUCH_MODAL lets touches
        // outside the view pass through, and NO_LIMITS lets the window extend past the screen
        // edges. No window type is set, so the platform default type applies.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        floatImg.setOnTouchListener(new View.OnTouchListener() {
            // Kept across the events of one gesture so ACTION_UP knows whether any ACTION_MOVE
            // passed the slop. ACTION_UP and ACTION_CANCEL reset it.
            boolean isMove = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("FLSUiUtil", "ontouch");
                touchRawX = (int)event.getRawX();
                // Raw Y minus the status bar height, so the value is measured below the status bar
                // and compared against the window's y position.
                touchRawY = (int)(event.getRawY() - ResourceUtil.getStatusBarHeight(context));
                // Half sizes are read on every event. They are 0 until the view has been measured.
                viewHalfWidth = floatView.getMeasuredWidth() / 2;
                viewHalfHeight = floatView.getMeasuredHeight() / 2;
                Log.v("FLSUiUtil", "xInView>>>" + viewHalfWidth + ",yInView>>>" + viewHalfHeight + ", yInScreen = " + touchRawY);

                int slop = ViewConfiguration.get(context).getScaledTouchSlop();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = touchRawX;
                        downRawY = touchRawY;
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging starts only once the finger moves more than the system touch
                        // slop from the down point, either horizontally or vertically.
                        if (Math.abs(downX - event.getX()) > slop || Math.abs(downY - event.getY()) > slop) {
                            updateFloatPosition(context);
                            isMove = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isMove = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Returning true consumes every event, so a tap reaches the click listener
                        // only through performClick in the else branch. A drag instead docks the
                        // view to the nearer side.
                        if (Math.abs(downX - event.getX()) > slop || Math.abs(downY - event.getY()) > slop || isMove) {
                            //处理贴边
                            if (touchRawX >= halfScreenWidth && touchRawX <= screenWidth) {
                                layoutParams.x = screenWidth - viewHalfWidth * 2;//marginRight
                                if (touchRawY - viewHalfHeight <= ResourceUtil.getStatusBarHeight(context)) {
                                    layoutParams.y = ResourceUtil.getStatusBarHeight(context);
                                    touchRawY = ResourceUtil.getStatusBarHeight(context);
                                } else {
                                    layoutParams.y = touchRawY - viewHalfHeight;
                                }
                                if (layoutParams.y > screenHeight - viewHalfHeight*1.8) {
                                    layoutParams.y = (int) (screenHeight - viewHalfHeight*1.8);
                                }
                                dockSide = 2;
                            } else if (touchRawX < halfScreenWidth && touchRawX >= 0) {
                                // Left half uses the same vertical clamps, with x at 0.
                                layoutParams.x = 0;//marginLeft
                                if (touchRawY - viewHalfHeight <= ResourceUtil.getStatusBarHeight(context)) {
                                    layoutParams.y = ResourceUtil.getStatusBarHeight(context);
                                    touchRawY = ResourceUtil.getStatusBarHeight(context);
                                } else {
                                    layoutParams.y = touchRawY - viewHalfHeight;
                                }
                                if (layoutParams.y > screenHeight - viewHalfHeight*1.8) {
                                    layoutParams.y = (int) (screenHeight - viewHalfHeight*1.8);
                                }
                                dockSide = 1;
                            }
                            // Errors are printed and ignored, for example when the view is no
                            // longer attached.
                            try {
                                windowManager.updateViewLayout(floatView, layoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // When the drag ended near its start, this only logs the dock side.
                            if (touchRawX - downRawX < 10 && touchRawY - downRawY < 10) {
                                if (dockSide == 1) { //左

                                }
                                if (dockSide == 2){ //右

                                }
                                Log.d("FLSUiUtil", "onTouchEvent: "+dockSide);
                            }
                        } else {
                            v.performClick();
                        }
                        isMove = false;
                        break;
                }
                return true;
            }
        });
        try {
            showOrHideFloatView(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新悬浮框位置
     */
    private void updateFloatPosition(Context context) {
        // Does nothing until addFloatView has created the layout params.
        if (layoutParams == null) {
            return;
        }
        //悬浮框中心跟随手指，且不高于状态栏
        layoutParams.x = touchRawX - viewHalfWidth;
        if (touchRawY - viewHalfHeight < ResourceUtil.getStatusBarHeight(context)) {
            layoutParams.y = ResourceUtil.getStatusBarHeight(context);
        } else {
            layoutParams.y = touchRawY - viewHalfHeight;
        }
        try {
            // Errors are printed and swallowed, and the update is skipped when no view exists.
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (floatView != null) {
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示或隐藏Fls悬浮框
     */
    public void showOrHideFloatView(Context context, boolean add) {
        LogUtil.debug("FLSUiUtil", "makeFlsFloatView: mFloatView=" + floatView+", " + add);
        // With no view yet, an add request fetches the config again instead of adding now, but
        // only when the component factory is available. That reload uses type 3 and adds the view
        // asynchronously; otherwise nothing happens.
        if (floatView == null && FlsAdManager.getAvdsFactory(context) != null && add) {
            loadFlsConfig(context, true);
            return;
        }
        if (floatView != null) {
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (add) {
                    LogUtil.debug("FLSUiUtil", "makeFlsFloatView: context=" + context);
                    // addView throws if the view is already attached. The catch below logs the
                    // error, and the display event is then not reported.
                    windowManager.addView(floatView, layoutParams);
                    // The reported place id is 0 unless the type is 2 with a place id set. A
                    // non-numeric id makes parseInt throw into the catch.
                    int xfplaceId = 0;
                    if (thirdPartyType == 2 && !TextUtils.isEmpty(xfPlaceId)) {
                        xfplaceId = Integer.parseInt(xfPlaceId);
                    }
                    EventTracker.getInstance().newBuilder()
                            .setName("\u4e3b\u754c\u9762\u5c0f\u6ee1\u60ac\u6d6e\u7403\u5165\u53e3\u5c55\u793a")
                            .setPageId(120000)
                            .setAction(1)
                            .setThirdPartyType(thirdPartyType)
                            .setPlaceId(xfplaceId)
                            .build()
                            .report(context);
                    if (thirdPartyType == 2 && !TextUtils.isEmpty(xfPlaceId)) {
                        FlsAdManager.reportExposure(context, CommonParams.getInstance().getUserId(), xfPlaceId);
                    }
                } else {
                    // Throws if the view is not attached; the catch below logs it and the state is
                    // left unchanged.
                    windowManager.removeViewImmediate(floatView);
                }
            } catch (Exception e) {
                LogUtil.error("FLSUiUtil", "removeViewInWindow: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Decides once per position per day, using a persistent show count and a per-position
     * next-midnight key. For example, with red_dot_num 2 and a stored count of 1, the state
     * becomes 1 and the dot shows. With a count of 2, the state becomes 0. A never-saved
     * red_dot_num counts as 1.
     */
    public static boolean needShowRedDot(Context context, int showRedPosition) {
        int showTime = SpManager.getInt(context, "app_info", "red_dot_show_time".concat("_"+showRedPosition), 0);
        int redDotNum = SpManager.getInt(context, "app_info", "red_dot_num", 1);
        String keyNextZeroTime = "fls_float_next_zero_time_" + showRedPosition;
        long nextZeroTime = SpManager.getLong(context, "app_info", keyNextZeroTime, 0L);
        long curTime = System.currentTimeMillis();
        // The first call ever sees a stored midnight of 0, so it always resets here.
        if (curTime > nextZeroTime) {
            redDotStates[showRedPosition] = -1;//跨天重新显示
            SpManager.putInt(context, "app_info", "red_dot_show_time".concat("_"+showRedPosition), 0);
            showTime = 0;
        }
        LogUtil.debug("FLSUiUtil", "needShowRedDot: showRedBot=" + redDotStates[showRedPosition]+", "+showTime+", "+redDotNum+", "+nextZeroTime+", "+showRedPosition);
        // Once decided, later calls reuse the cached state without reading the counter again until
        // the next daily reset.
        if (redDotStates[showRedPosition] == -1) {//是否继续显示
            redDotStates[showRedPosition] = showTime < redDotNum ? 1 : 0;
            if (redDotStates[showRedPosition] == 1) {
                // The midnight is stored only when the dot will show, which stops the reset above
                // from clearing the count again before the next midnight.
                SpManager.putLong(context, "app_info", keyNextZeroTime, nextMidnight(curTime));
            }
        }
        LogUtil.debug("FLSUiUtil", "needShowRedDot: "+redDotStates[showRedPosition]);
        return redDotStates[showRedPosition] != 0;
    }

    /**
     * Only a dot currently shown (state 1) adds one to the persistent count and is marked hidden
     * for the rest of the day. For states 0 or -1 the call does nothing.
     */
    public static void hideRedDot(Context context, int showRedPosition) {
        int showTime = SpManager.getInt(context, "app_info", "red_dot_show_time".concat("_"+showRedPosition), 0);
        LogUtil.debug("FLSUiUtil", "hideRedDot: showRedBot[positionType]="+redDotStates[showRedPosition]);
        if (redDotStates[showRedPosition] == 1) {
            SpManager.putInt(context, "app_info", "red_dot_show_time".concat("_"+showRedPosition), (showTime + 1));
            redDotStates[showRedPosition] = 0;
        }
    }
}
