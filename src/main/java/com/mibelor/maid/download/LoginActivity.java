/*
 * Hosts a login page and a register page as two fragments in one container, switched by two tabs,
 * the back key and a broadcast. showFragment is the single switch point: it records currentPage,
 * restyles the tabs, adds the target fragment once and hides the other one. A receiver registered
 * for the package name plus _action_login_switch calls it with the int extra type. When the
 * starting intent carries payPreToLogin, a notice dialog is shown and isBackClickable can lock
 * leaving the login page. The account name, the last account and the agreement checkbox state are
 * kept here behind getters and setters.
 */
package com.mibelor.maid.download;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mibelor.maid.BaseActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.PrivacyHelper;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.nxkj.bb18.R;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private View rootView;
    private TextView loginTab, registerTab;
    private FrameLayout contentLayout;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    /**
     * Always this activity; used as the context for resources, the receiver and system services.
     */
    private Context activity;
    /**
     * 0 means login and 1 means register. showFragment stores the raw value, so any other number
     * shows the login page yet makes the back key call showFragment(0).
     */
    private int currentPage = 0;
    private ImageView backButton;   // 返回键
    /**
     * The active tab uses normalColor for its text with the disabled icon below it; the other tab
     * uses disabledColor with the normal icon.
     */
    private int normalColor, disabledColor;
    private int normalIconRes, disabledIconRes;
    /**
     * Cleared to an empty string whenever the register tab or the broadcast switches pages.
     */
    private String lastAccount = "";
    private String accountName;
    private boolean protocolChecked = false;
    private boolean exitEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        rootView = ResourceUtil2.inflateLayout(LoginActivity.this, R.layout.activity_login_register);
        // initViews runs only when the layout inflated, since it looks every view up under
        // rootView.
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        showFragment(0);

        // Registered here and unregistered in onDestroy, so the two must stay paired over the
        // activity's lifetime.
        IntentFilter filter = new IntentFilter();
        filter.addAction(activity.getPackageName() + "_action_login_switch");
        activity.registerReceiver(loginSwitchReceiver, filter);
        Intent intent = getIntent();
        if (intent != null) {
            boolean payPreToLogin = intent.getBooleanExtra("payPreToLogin", false);
            if (payPreToLogin) {
                showPayPreDialog();
            }
        }
    }

    /**
     * Both buttons only dismiss the dialog; the left label is empty and the right one uses the
     * exit string. Touches outside are ignored, so the dialog closes only through a button, and it
     * is shown only if not already showing.
     */
    private void showPayPreDialog() {
        String content = ResourceUtil2.getString(activity, R.string.pay_pre_dialog_content1);
        String exit = ResourceUtil2.getString(activity, R.string.exit_dialog_yes);

        Dialog dialog = CustomNoticeDialogUtil.showNoticeDialog(activity, true, content,
                true, "", exit, new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, false, null);
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void initViews() {
        ViewFinder finder = ViewFinder.create(activity);
        backButton = finder.findView(R.id.iv_back, rootView);
        // Hides the soft keyboard for the back button's window before finishing the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputKeyBoard(backButton);
                exitActivity();
            }
        });

        loginTab = finder.findView(R.id.tv_sign_text_login, rootView);
        loginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab of the page already shown does nothing.
                if (currentPage != 0) {
                    showFragment(0);
                }
            }
        });

        registerTab = finder.findView(R.id.tv_sign_text_register, rootView);
        registerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage != 1) {
                    // Clears the remembered account before showing the register page.
                    setLastAccount("");
                    showFragment(1);
                }
            }
        });

        contentLayout = finder.findView(R.id.fl_content, rootView);
        normalIconRes = R.drawable.login_switch_normal;
        disabledIconRes = R.drawable.login_switch_disabled;
        disabledColor = ResourceUtil2.getColor(activity, R.color.button_bg_disable);
        normalColor = ResourceUtil2.getColor(activity, R.color.button_bg_nomal);
    }

    /**
     * The back button is made clickable first, so only the login case can lock it through
     * isBackClickable. Each case calls onShow on its fragment before the transaction that makes it
     * visible.
     */
    public void showFragment(int position) {
        Log.d(TAG, "showFragment:" + position);
        currentPage = position;

        if (backButton != null) {
            backButton.setClickable(true);
        }
        Fragment targetFragment;
        switch (position) {
            case 1: {// 注册
                loginTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, normalIconRes);
                registerTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, disabledIconRes);
                loginTab.setTextColor(disabledColor);
                registerTab.setTextColor(normalColor);
                loginTab.setEnabled(true);
                registerTab.setEnabled(false);
                targetFragment = getRegisterFragment();
                getRegisterFragment().onShow();
                break;
            }
            case 0:// 登录
            default: {
                loginTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, disabledIconRes);
                registerTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, normalIconRes);
                loginTab.setTextColor(normalColor);
                registerTab.setTextColor(disabledColor);
                loginTab.setEnabled(false);
                registerTab.setEnabled(true);
                targetFragment = getLoginFragment();
                getLoginFragment().onShow();

                if (backButton != null) {
                    backButton.setClickable(isBackClickable());
                }
                break;
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added to the container only the first time; afterwards both fragments
        // are hidden and the target shown, so each keeps its views between switches.
        // commitAllowingStateLoss lets the switch run even after state has been saved, for example
        // when the broadcast arrives in the background.
        if (!targetFragment.isAdded()) {
            transaction.add(contentLayout.getId(), targetFragment);
        }
        transaction.hide(getLoginFragment())
                .hide(getRegisterFragment())
                .show(targetFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back from the register page returns to login; on the login page it leaves only while the
        // back button is clickable.
        if (currentPage != 0) {
            showFragment(0);
        } else {
            if (backButton != null && !backButton.isClickable()) {
                return;
            }
            exitActivity();
        }
    }

    public void exitActivity() {
        finish();
        // No enter animation is used, and this screen slides out to the right.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginSwitchReceiver != null) {
            activity.unregisterReceiver(loginSwitchReceiver);
        }
    }

    /**
     * Reuses a LoginFragment the fragment manager already holds, such as one restored after
     * recreation, before making a new one, so two copies are not added. The match here is on the
     * exact class, while getRegisterFragment uses instanceof and would also accept a subclass.
     */
    private LoginFragment getLoginFragment() {
        if (loginFragment == null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f.getClass() == LoginFragment.class) {
                    loginFragment = (LoginFragment) f;
                }
            }
        }
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }
        return loginFragment;
    }

    private RegisterFragment getRegisterFragment() {
        if (registerFragment == null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof RegisterFragment) {
                    registerFragment = (RegisterFragment) f;
                }
            }
        }
        if (registerFragment == null) {
            registerFragment = new RegisterFragment();
        }
        return registerFragment;
    }

    public void setLastAccount(String account) {
        lastAccount = account;
    }

    public String getLastAccount() {
        return lastAccount;
    }

    public void setProtocolChecked(boolean isChecked) {
        this.protocolChecked = isChecked;
    }

    public boolean isProtocolChecked() {
        return protocolChecked;
    }

    public void setExitEnabled(boolean enabled) {
        this.exitEnabled = enabled;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * A null view is ignored; otherwise its window token tells the input method manager which
     * window's keyboard to close.
     */
    public void hideInputKeyBoard(View scrollView) {
        if (scrollView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
        }
    }

    private BroadcastReceiver loginSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(context.getPackageName() + "_action_login_switch", action)) {
                // The type extra defaults to 0, so a broadcast without it shows the login page.
                int type = intent.getIntExtra("type", 0);
                setLastAccount("");
                showFragment(type);
            }
        }
    };

    /**
     * Returns false only when the intent has payPreToLogin, the user_pay_success flag in
     * pay_pre_use_file is true, and ConfigHelper reports the USER_STATUS entry in USERINFO as not
     * set; a finished payment with no account status, for example, yields false. Every other case
     * returns true.
     */
    public boolean isBackClickable() {
        boolean clickable = true;
        Intent intent = getIntent();
        if (intent != null) {
            boolean payPreToLogin = intent.getBooleanExtra("payPreToLogin", false);
            if (payPreToLogin) {
                SharedPreferences sp = activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                boolean accountStatus = ConfigHelper.getInstance().isUserStatusSet(sp, CommonData.USER_STATUS);
                boolean payPreSuccess = SpManager.getBoolean(activity, "pay_pre_use_file", "user_pay_success", false);
                if (payPreSuccess && !accountStatus) {
                    clickable = false;
                }
            }
        }
        Log.d(TAG, "getBackClickable: clickable = " + clickable);
        return clickable;
    }

    /**
     * 设置用户协议
     */

    public void setProtocolText(TextView textView) {
        // Formats the notice with the app name; the spans below need the resulting text to contain
        // 《》 pairs and a full-width （） pair.
        String notice = activity.getString(R.string.protocol_note_majia, activity.getString(com.qq.e.R.string.app_name));

        SpannableString protocol = new SpannableString(notice);
        int color = getResources().getColor(R.color.button_bg_nomal);
        ClickableSpan user = PrivacyHelper.createUserSpan(activity, false, color);
        ClickableSpan content = PrivacyHelper.createAgreementSpan(activity, color);
        // The first 《…》 pair gets the privacy span and the last pair gets the user span. Each end
        // is taken one past 》 because the end index is exclusive, so the brackets are included,
        // and with only one pair both spans cover the same text.
        ClickableSpan policy = PrivacyHelper.createPolicySpan(activity, false, color);
        //隐私
        protocol.setSpan(policy, notice.indexOf("《"),
                notice.indexOf("》") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //用户
        protocol.setSpan(user,
                notice.lastIndexOf("《"),
                notice.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The agreement span starts one past （ and ends at ）, so those brackets stay outside it.
        protocol.setSpan(content,
                notice.indexOf("（") + 1,
                notice.indexOf("）"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what passes taps on the text to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(protocol);
        // Appends a zero-width space so the text ends with a character outside every span.
        textView.append("\u200B");
    }
}
