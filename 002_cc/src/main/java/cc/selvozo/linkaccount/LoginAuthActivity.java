/*
 * Shows a phone-number login page, built entirely in code from the shared AuthUIConfig and from
 * the phone number and operator type carried by an intent. onCreate sets the status-bar mode, then
 * applyIntentConfig reads the intent, decides between portrait and landscape, and calls
 * buildLayout. The same path runs again when an update broadcast arrives, and buildLayout alone
 * runs again on a configuration change. User actions go out as local broadcasts on the main action
 * with a "code" extra. A receiver registered in onCreate and removed in onDestroy listens on the
 * login action for quit, close-loading and update codes.
 */
package cc.selvozo.linkaccount;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.selvozo.linkaccount.auth.PrivacyDialog;
import cc.selvozo.linkaccount.common.ActionCodes;
import cc.selvozo.linkaccount.common.CustomView;
import cc.selvozo.linkaccount.common.SdkConstants;
import cc.selvozo.linkaccount.logging.DeviceUtils;
import cc.selvozo.linkaccount.logging.Logger;
import cc.selvozo.linkaccount.v4.content.ContextCompat;
import cc.selvozo.linkaccount.v4.content.LocalBroadcastManager;

import java.util.List;

public class LoginAuthActivity extends Activity {
    /**
     * Defaults used when the matching config value is UNSET_VALUE. The text sizes are passed to
     * TextView.setTextSize, which reads them as sp. The height of 48 is converted from dp with
     * DeviceUtils.dpToPx and is used for both the nav bar and the login button.
     */
    public static final int DEFAULT_OPERATOR_TYPE = 0;
    public static final int DEFAULT_NUMBER_TEXT_SIZE = 22;
    public static final int DEFAULT_NAV_BUTTON_HEIGHT = 48;
    public static final int DEFAULT_LOGIN_BUTTON_TEXT_SIZE = 16;
    public static final int DEFAULT_SLOGAN_TEXT_SIZE = 12;
    public static final int DEFAULT_SWITCH_TEXT_SIZE = 14;
    public static final int DEFAULT_PRIVACY_TEXT_SIZE = 11;
    /**
     * Offset in dp from the top and right edges for the close icon in dialog mode when no
     * back-icon offsets are configured.
     */
    public static final int DEFAULT_BACK_OFFSET = 12;
    /**
     * Sentinel for "not configured". Many checks in this class compare against Integer.MIN_VALUE
     * directly, which is this same value.
     */
    public static final int UNSET_VALUE = Integer.MIN_VALUE;

    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver loginReceiver;
    /**
     * Taken from the "mobile" extra and shown as the number text. If it is empty, the page reports
     * an error and finishes.
     */
    private String phoneNumber;
    /**
     * Operator values shown in the slogan and in the first agreement link. They stay at these
     * values unless the intent names one of the two other operator codes.
     */
    private String operatorName = "中国联通";
    private String protocolTitle = "联通统一认证服务条款";
    /**
     * Address opened in PrivacyDialog, or handed to the operator privacy clicker, when the
     * operator agreement link is tapped.
     */
    private String protocolUrl = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
    /**
     * The root, content, scroll and progress containers are created once and cleared on each
     * rebuild. Without that, a rebuild would stack new children onto the old ones.
     */
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private ScrollView scrollView;
    private RelativeLayout progressLayout;

    // 处理尺寸 默认值 单位转换
    private int resolveDimension(Context context, int value, int defaultValue) {
        if (value == UNSET_VALUE) {
            value = defaultValue;
        }
        return DeviceUtils.dpToPx(context, value);
    }

    // 处理尺寸 默认值 比例 单位转换 -1 -2
    private int resolveScaledDimension(Context context, int sizeDp, int defaultSize, boolean isLandscape, float landscapeRatio) {
        int sizePx;
        if (sizeDp == Integer.MIN_VALUE) {
            if (defaultSize == Integer.MIN_VALUE) {
                sizePx = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else {
                // Worked example: the login button height is unset with default 48 and ratio 0.85.
                // In landscape that gives (int)(48 × 0.85) = 40 dp; in portrait it stays 48 dp
                // before conversion.
                int scaledDp = scaleByOrientation(isLandscape, defaultSize, landscapeRatio);
                sizePx = DeviceUtils.dpToPx(context, scaledDp);
            }
        } else if (sizeDp == RelativeLayout.LayoutParams.MATCH_PARENT) {
            sizePx = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else if (sizeDp == RelativeLayout.LayoutParams.WRAP_CONTENT) {
            sizePx = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            sizePx = DeviceUtils.dpToPx(context, sizeDp);
        }
        return sizePx;
    }

    // 比例处理
    private int scaleByOrientation(boolean isLandscape, int baseValue, float landscapeRatio) {
        // The int cast truncates. The default number size 22 × 0.75 = 16.5 becomes 16, and the
        // slogan's 12 × 0.75 becomes 9. Portrait always returns the base value unchanged.
        return isLandscape ? (int) (baseValue * landscapeRatio) : baseValue;
    }

    @Override
    public void onBackPressed() {
        // The default back handling closes the page first. The cancel code is then broadcast so
        // the main side learns that the user backed out.
        super.onBackPressed();
        sendCancelBroadcast();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the whole page for the new orientation. The orientation comes straight from the
        // new configuration instead of the display-size check that applyIntentConfig uses.
        buildLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any layout is built. buildLayout later sets the status bar color, which
        // clears the translucent-status flag added by this call.
        setStatusBarLightMode(LinkAccount.getInstance().getAuthUIConfig().isStatusBarLight());
        // First build, from the launch intent.
        applyIntentConfig(getIntent());
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // A null intent is ignored. A missing "code" extra becomes CODE_NONE, which
                // matches no case and is also ignored.
                if (intent == null) {
                    return;
                }
                switch (intent.getIntExtra("code", ActionCodes.CODE_NONE)) {
                    case ActionCodes.CODE_QUIT_AUTH_PAGE:
                        // Each action is posted with runOnUiThread, so finishing and touching
                        // views happen on the main thread whichever thread delivers the broadcast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        break;
                    case ActionCodes.CODE_CLOSE_LOADING:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Undoes what the login click set up: hides the progress overlay
                                // and re-enables the button that the click disabled.
                                findViewById(R.id.linkaccount_progress_view).setVisibility(View.GONE);
                                findViewById(R.id.linkaccount_login_btn).setEnabled(true);
                            }
                        });
                        break;
                    case ActionCodes.CODE_UPDATE_AUTH_PAGE:    // 动态更新
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.log("更新 Auth Activity");
                                // A full rebuild with the new number and operator. The intent
                                // parameter is final so this Runnable can capture it.
                                applyIntentConfig(intent);
                            }
                        });
                        break;
                }
            }
        };
        IntentFilter loginFilter = new IntentFilter();
        // The filter has only the login action. This page's own outgoing messages use the main
        // action, so they never come back to this receiver.
        loginFilter.addAction("cc.linkedme.linkaccount.LOGIN_ACTION");
        // Registered on the manager for the application context. onDestroy must unregister through
        // the same manager.
        LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).registerReceiver(loginReceiver, loginFilter);
    }

    // 动态更新
    private void applyIntentConfig(Intent intent) {
        // A null intent keeps the current number and operator fields and only rebuilds the layout.
        if (intent != null) {
            // Overwritten on every call. An update intent without "mobile" therefore empties the
            // number and triggers the error path below.
            phoneNumber = intent.getStringExtra("mobile");
            // Other types leave the fields as they are: the defaults set at declaration, or the
            // previous operator's values after an update.
            int operatorType = intent.getIntExtra("operatorType", DEFAULT_OPERATOR_TYPE);
            if (operatorType == SdkConstants.OPERATOR_TYPE_CMCC_CODE) {
                operatorName = "中国移动";
                protocolTitle = "中国移动认证服务条款";
                protocolUrl = "https://wap.cmpassport.com/resources/html/contract.html";
            } else if (operatorType == SdkConstants.OPERATOR_TYPE_CT_CODE) {
                operatorName = "中国电信";
                protocolTitle = "天翼账号服务与隐私协议";
                protocolUrl = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
            }
        }

        // With no number, the page sends CODE_PRE_GET_REQUIRED on the main action and then calls
        // finish.
        if (TextUtils.isEmpty(phoneNumber)) {
            Intent cancelIntent = new Intent();
            cancelIntent.setAction("cc.linkedme.linkaccount.MAIN_ACTION");
            cancelIntent.putExtra("code", ActionCodes.CODE_PRE_GET_REQUIRED);
            LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).sendBroadcast(cancelIntent);
            finish();
        }

        boolean isLandscape = false;
        // A requested landscape or reverse-landscape orientation decides directly. Otherwise the
        // current display is compared: for example, 2340 × 1080 px is wider than tall, so it
        // counts as landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            isLandscape = true;
        } else {
            WindowManager wm = this.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            isLandscape = dm.widthPixels > dm.heightPixels;
        }

        buildLayout(isLandscape);
    }

    /**
     * Rebuilds every view from the current AuthUIConfig and the number and operator fields, then
     * installs rootLayout as the content view. Each call clears and refills the cached containers.
     */
    private void buildLayout(boolean isLandscape) {
        // 弹窗窗口
        applyDialogWindow();
        final AuthUIConfig authUIConfig = LinkAccount.getInstance().getAuthUIConfig();
        // The color resources are resolved before comparing, so two different ids with the same
        // color value also count as a clash. A match with the background for any of the number,
        // slogan, privacy or base color sends CODE_COLOR_CONFLICT and calls finish.
        if (ContextCompat.getColor(this, authUIConfig.getNumberColor()) == ContextCompat.getColor(this, authUIConfig.getBackgroundColor())
                || ContextCompat.getColor(this, authUIConfig.getSloganTextColor()) == ContextCompat.getColor(this, authUIConfig.getBackgroundColor())
                || ContextCompat.getColor(this, authUIConfig.getPrivacyColor()) == ContextCompat.getColor(this, authUIConfig.getBackgroundColor())
                || ContextCompat.getColor(this, authUIConfig.getBaseColor()) == ContextCompat.getColor(this, authUIConfig.getBackgroundColor())) {
            sendConfigErrorBroadcast();
            finish();
        }

        if (rootLayout == null) {
            rootLayout = new RelativeLayout(this);
        } else {
            rootLayout.removeAllViews();
        }
        // 背景图片
        if (authUIConfig.getBackgroundImgDrawable() != null) {
            // setBackground exists from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootLayout.setBackground(authUIConfig.getBackgroundImgDrawable());
            } else {
                rootLayout.setBackgroundDrawable(authUIConfig.getBackgroundImgDrawable());
            }
        } else if (!TextUtils.isEmpty(authUIConfig.getBackgroundImgPath())) {
            int resID = getResources().getIdentifier(authUIConfig.getBackgroundImgPath(), "drawable", getPackageName());
            rootLayout.setBackgroundResource(resID);
        } else {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, authUIConfig.getBackgroundColor()));
        }
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // StatusBar 状态栏颜色
        setStatusBarColorRes(authUIConfig.getStatusBarColor());
        // 底部导航栏设置
        applyNavigationBarColors(authUIConfig);
        RelativeLayout navLayout = new RelativeLayout(this);
        navLayout.setId(R.id.linkaccount_toolbar_view);
        // The nav bar is 48 dp tall. It is pushed down by the status-bar height because the window
        // lays out full-screen behind the status bar; in dialog mode that height is 0.
        RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this, DEFAULT_NAV_BUTTON_HEIGHT));
        navParams.setMargins(0, getStatusBarHeight(), 0, 0);
        // 导航栏背景色 透明设置
        navLayout.setBackgroundColor(authUIConfig.isNavTransparent() ? Color.TRANSPARENT : ContextCompat.getColor(this, authUIConfig.getNavColor()));
        TextView navText = new TextView(this);
        RelativeLayout.LayoutParams navTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        navTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        navText.setText(authUIConfig.getNavText());
        navText.setTextSize(authUIConfig.getNavTextSize());
        navText.setTextColor(ContextCompat.getColor(this, authUIConfig.getNavTextColor()));
        ImageView navBack = new ImageView(this);
        // Unset back-icon sizes go through resolveDimension with a default of -2.
        RelativeLayout.LayoutParams navBackParams = new RelativeLayout.LayoutParams(resolveDimension(this, authUIConfig.getNavBackWidth(), -2), resolveDimension(this, authUIConfig.getNavBackHeight(), -2));
        if (authUIConfig.getNavBackImgDrawable() != null) {
            navBack.setImageDrawable(authUIConfig.getNavBackImgDrawable());
        } else {
            String navBackIcon = authUIConfig.getNavBackImgPath();
            // In dialog mode, only the default back icon name is replaced by the close icon. A
            // custom icon name is kept as it is.
            if (authUIConfig.isDialog() && TextUtils.equals(navBackIcon, "linkaccount_back")) {
                navBackIcon = "linkaccount_close";
            }
            int resID = getResources().getIdentifier(navBackIcon, "drawable", getPackageName());
            navBack.setImageResource(resID);
        }
        navBack.setVisibility(authUIConfig.isNavBackHidden() ? View.GONE : View.VISIBLE);
        // Tapping the icon sends the cancel code and then finishes, the same outcome as the system
        // back key.
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCancelBroadcast();
                finish();
            }
        });
        // Only the title goes into navLayout. navBack is added to rootLayout later, so its offsets
        // are measured against the whole page rather than the bar.
        navLayout.addView(navText, navTextParams);
        navLayout.setVisibility(authUIConfig.isNavHidden() ? View.GONE : View.VISIBLE);

        if (scrollView == null) {
            scrollView = new ScrollView(this);
            scrollView.setVerticalScrollBarEnabled(false);
        } else {
            scrollView.removeAllViews();
        }
        // fillViewport stretches contentLayout to the visible height. That lets center-vertical
        // and align-bottom rules refer to the screen area even when the content is short.
        scrollView.setFillViewport(true);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (contentLayout == null) {
            contentLayout = new RelativeLayout(this);
        } else {
            contentLayout.removeAllViews();
        }

        RelativeLayout logoLayout = new RelativeLayout(this);
        logoLayout.setId(R.id.linkaccount_logo_view);
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // An unset padding gives 0 in both orientations, because scaling 0 by 0.5 is still 0.
        int paddingTop = authUIConfig.getLogoPaddingTop() == Integer.MIN_VALUE ? scaleByOrientation(isLandscape, 0, 0.5f) : authUIConfig.getLogoPaddingTop();
        int paddingBottom = authUIConfig.getLogoPaddingBottom() == Integer.MIN_VALUE ? scaleByOrientation(isLandscape, 0, 0.5f) : authUIConfig.getLogoPaddingBottom();
        logoLayout.setPadding(0, DeviceUtils.dpToPx(this, paddingTop), 0, DeviceUtils.dpToPx(this, paddingBottom));
        ImageView logo = new ImageView(this);
        // Logo
        int logoWidth = authUIConfig.getLogoWidth() > 0 ? DeviceUtils.dpToPx(this, authUIConfig.getLogoWidth()) : (isLandscape ? DeviceUtils.dpToPx(this, 60) : RelativeLayout.LayoutParams.WRAP_CONTENT);
        int logoHeight = authUIConfig.getLogoHeight() > 0 ? DeviceUtils.dpToPx(this, authUIConfig.getLogoHeight()) : (isLandscape ? DeviceUtils.dpToPx(this, 60) : RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
        // A configured Drawable takes priority over the drawable resource named by getLogoImgPath.
        if (authUIConfig.getLogoImgDrawable() != null) {
            logo.setImageDrawable(authUIConfig.getLogoImgDrawable());
        } else {
            int resID = getResources().getIdentifier(authUIConfig.getLogoImgPath(), "drawable", getPackageName());
            logo.setImageResource(resID);
        }
        logo.setVisibility(authUIConfig.isLogoHidden() ? View.GONE : View.VISIBLE);
        logoLayout.addView(logo, logoParams);

        // 手机号码
        RelativeLayout phoneLayout = new RelativeLayout(this);
        phoneLayout.setId(R.id.linkaccount_phone_view);
        RelativeLayout.LayoutParams phoneLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView phone = new TextView(this);
        // 手机号码宽高
        int phoneWidth = authUIConfig.getNumberWidth() > 0 ? DeviceUtils.dpToPx(this, authUIConfig.getNumberWidth()) : RelativeLayout.LayoutParams.WRAP_CONTENT;
        int phoneHeight = authUIConfig.getNumberHeight() > 0 ? DeviceUtils.dpToPx(this, authUIConfig.getNumberHeight()) : RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(phoneWidth, phoneHeight);
        phone.setText(phoneNumber);
        phone.setTextColor(ContextCompat.getColor(this, authUIConfig.getNumberColor()));
        // An unset number size gives 22 in portrait and 16 in landscape.
        phone.setTextSize(authUIConfig.getNumberSize() == Integer.MIN_VALUE ? scaleByOrientation(isLandscape, DEFAULT_NUMBER_TEXT_SIZE, 0.75f) : authUIConfig.getNumberSize());
        phoneLayout.addView(phone, phoneParams);

        // 文案
        RelativeLayout sloganLayout = new RelativeLayout(this);
        sloganLayout.setId(R.id.linkaccount_slogan_view);
        RelativeLayout.LayoutParams sloganLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView slogan = new TextView(this);
        RelativeLayout.LayoutParams sloganParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The slogan text is built from operatorName, so it changes when an update switches
        // operator.
        slogan.setText(String.format("%s提供认证服务", operatorName));
        slogan.setTextColor(ContextCompat.getColor(this, authUIConfig.getSloganTextColor()));
        slogan.setTextSize(authUIConfig.getSloganSize() == Integer.MIN_VALUE ? scaleByOrientation(isLandscape, DEFAULT_SLOGAN_TEXT_SIZE, 0.75f) : authUIConfig.getSloganSize());
        if (authUIConfig.getSloganPaintFlags() != null) {
            // The configured flags are OR-ed onto the existing paint flags, so they add to them
            // and never clear any.
            slogan.setPaintFlags(slogan.getPaintFlags() | authUIConfig.getSloganPaintFlags());
        }
        sloganLayout.addView(slogan, sloganParams);

        // The progress overlay starts hidden on every rebuild. The login click shows it and
        // CODE_CLOSE_LOADING hides it.
        if (progressLayout == null) {
            progressLayout = new RelativeLayout(this);
        } else {
            progressLayout.removeAllViews();
        }
        progressLayout.setId(R.id.linkaccount_progress_view);
        progressLayout.setVisibility(View.GONE);
        progressLayout.bringToFront();
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // With no custom loading view, a default spinner is used, tinted with nav_bg on Lollipop
        // and above. With a custom view, the overlay wraps its content and is centered in the
        // page.
        if (authUIConfig.getLoadingView() == null) {
            ProgressBar progressBar = new ProgressBar(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.nav_bg)));
            }
            progressLayout.addView(progressBar, progressParams);
        } else {
            progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // 自定义
            View customLoadingView = authUIConfig.getLoadingView();
            // A View can have only one parent, so the custom view is detached first. The cast
            // assumes that its parent is a RelativeLayout.
            if (customLoadingView.getParent() != null) {
                RelativeLayout customLoadingParent = (RelativeLayout) customLoadingView.getParent();
                customLoadingParent.removeView(customLoadingView);
            }
            progressLayout.addView(customLoadingView, progressParams);
        }

        RelativeLayout loginLayout = new RelativeLayout(this);
        loginLayout.setId(R.id.linkaccount_login_view);
        // The login width falls back to MATCH_PARENT. The height falls back to 48 dp, or 40 dp in
        // landscape, as traced in resolveScaledDimension.
        RelativeLayout.LayoutParams loginLayoutParams = new RelativeLayout.LayoutParams(
                // 登录按钮宽高
                resolveScaledDimension(this, authUIConfig.getLogBtnWidth(), Integer.MIN_VALUE, isLandscape, 1.0f),
                resolveScaledDimension(this, authUIConfig.getLogBtnHeight(), DEFAULT_NAV_BUTTON_HEIGHT, isLandscape, 0.85f));
        final Button login = new Button(this);
        login.setId(R.id.linkaccount_login_btn);
        RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loginParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Background priority: a configured Drawable, otherwise the drawable resource named by
        // getLogBtnBackgroundPath.
        if (authUIConfig.getLogBtnBackgroundDrawable() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                login.setBackground(authUIConfig.getLogBtnBackgroundDrawable());
            } else {
                login.setBackgroundDrawable(authUIConfig.getLogBtnBackgroundDrawable());
            }
        } else {
            int loginBgResID = getResources().getIdentifier(authUIConfig.getLogBtnBackgroundPath(), "drawable", getPackageName());
            login.setBackgroundResource(loginBgResID);
        }
        login.setText(authUIConfig.getLogBtnText());
        // An unset button text size gives 16 in portrait and 12 in landscape.
        login.setTextSize(authUIConfig.getLogBtnTextSize() == Integer.MIN_VALUE ? scaleByOrientation(isLandscape, DEFAULT_LOGIN_BUTTON_TEXT_SIZE, 0.75f) : authUIConfig.getLogBtnTextSize());
        login.setTextColor(ContextCompat.getColor(this, authUIConfig.getLogBtnTextColor()));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no ready SIM, only CODE_NO_SIM is sent. The button stays enabled and no
                // progress is shown.
                if (!DeviceUtils.isSimReady(LoginAuthActivity.this)) {
                    sendNoSimBroadcast();
                } else {
                    // Found by id. The checkbox is always added by buildLayout, even when hidden,
                    // so this lookup has a target.
                    CheckBox checkBox = findViewById(R.id.linkaccount_privacy_checkbox);
                    if (checkBox.isChecked()) {
                        // Disabling the button stops repeated taps from sending CODE_START_LOGIN
                        // more than once, until CODE_CLOSE_LOADING re-enables it.
                        login.setEnabled(false);
                        if (authUIConfig.getLoginClicker() != null) {
                            // The host callback runs before the progress overlay is shown and
                            // before the start-login broadcast goes out.
                            authUIConfig.getLoginClicker().onClick(v);   // 执行点击回调
                        }
                        if (!authUIConfig.isDisableLoadingView()) {
                            progressLayout.setVisibility(View.VISIBLE);
                        }
                        Intent intent = new Intent();
                        intent.setAction("cc.linkedme.linkaccount.MAIN_ACTION");
                        intent.putExtra("code", ActionCodes.CODE_START_LOGIN);
                        LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).sendBroadcast(intent);
                    } else {
                        // The toast is created with fixed text, and its duration and text are then
                        // replaced from config. Gravity is applied only when set, and margins only
                        // when a horizontal margin is set.
                        Toast toast = Toast.makeText(LinkAccount.getInstance().getApplicationContext(), "请先同意条款", Toast.LENGTH_SHORT);
                        toast.setDuration(authUIConfig.getToastDuration());
                        if (authUIConfig.getToastGravity() != null) {
                            toast.setGravity(authUIConfig.getToastGravity(), authUIConfig.getToastXOffset(), authUIConfig.getToastYOffset());
                        }
                        if (authUIConfig.getToastHorizontalMargin() != null) {
                            toast.setMargin(authUIConfig.getToastHorizontalMargin(), authUIConfig.getToastVerticalMargin());
                        }
                        toast.setText(authUIConfig.getUncheckToastText());
                        toast.show();
                    }
                }
            }
        });
        loginLayout.addView(login, loginParams);

        RelativeLayout otherLoginLayout = new RelativeLayout(this);
        otherLoginLayout.setId(R.id.linkaccount_other_view);
        RelativeLayout.LayoutParams otherLoginLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final TextView otherLoginText = new TextView(this);
        RelativeLayout.LayoutParams otherLoginTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        otherLoginTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLoginText.setText(authUIConfig.getSwitchText());
        otherLoginText.setTextColor(ContextCompat.getColor(this, authUIConfig.getSwitchTextColor()));
        // The host callback receives the TextView itself. Then CODE_USER_SWITCH_METHOD is
        // broadcast and the page finishes.
        otherLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (authUIConfig.getSwitchClicker() != null) {
                    authUIConfig.getSwitchClicker().onClick(otherLoginText);
                }

                Intent intent = new Intent();
                intent.setAction("cc.linkedme.linkaccount.MAIN_ACTION");
                intent.putExtra("code", ActionCodes.CODE_USER_SWITCH_METHOD);
                LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).sendBroadcast(intent);
                finish();
            }
        });
        otherLoginText.setTextSize(authUIConfig.getSwitchTextSize() == Integer.MIN_VALUE ? scaleByOrientation(isLandscape, DEFAULT_SWITCH_TEXT_SIZE, 0.75f) : authUIConfig.getSwitchTextSize());
        otherLoginText.setVisibility(authUIConfig.isSwitchHidden() ? View.GONE : View.VISIBLE);
        otherLoginLayout.addView(otherLoginText, otherLoginTextParams);

        RelativeLayout privacyLayout = new RelativeLayout(this);
        privacyLayout.setId(R.id.linkaccount_privacy_view);
        RelativeLayout.LayoutParams privacyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        privacyLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        CheckBox privacyBox = new CheckBox(this);
        privacyBox.setId(R.id.linkaccount_privacy_checkbox);
        // The checkbox drawable is looked up by name in the host package, like the other image
        // paths.
        int privacyBoxResID = getResources().getIdentifier(authUIConfig.getCheckboxDrawable(), "drawable", getPackageName());
        privacyBox.setButtonDrawable(ContextCompat.getDrawable(LinkAccount.getInstance().getApplicationContext(), privacyBoxResID));
        RelativeLayout.LayoutParams privacyBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligns the checkbox with the first line of the agreement text, which sits to its right.
        privacyBoxParams.addRule(RelativeLayout.ALIGN_TOP, R.id.linkaccount_privacy_textview);
        // A hidden checkbox is forced to checked, so the login click's agreement check passes
        // without any user action.
        if (authUIConfig.isCheckboxHidden()) {
            privacyBox.setChecked(true);
            privacyBox.setVisibility(View.GONE);
        } else {
            privacyBox.setVisibility(View.VISIBLE);
            privacyBox.setChecked(authUIConfig.isCheckboxChecked());
        }
        TextView privacy = new TextView(this);
        privacy.setId(R.id.linkaccount_privacy_textview);
        // Provisional size. The configured size, or the default of 11, is applied once the text
        // has been set.
        privacy.setTextSize(10);
        privacy.setGravity(Gravity.CENTER_HORIZONTAL);
        privacy.setPadding(DeviceUtils.dpToPx(this, 2), 0, 0, 0);
        RelativeLayout.LayoutParams privacyTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        privacyTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.linkaccount_privacy_checkbox);
        // Each agreement title is wrapped in two book-title brackets, and only the bracketed part
        // becomes a link.
        String protocol = "《" + protocolTitle + "》";
        String custom1 = "《" + authUIConfig.getPrivacyOneName() + "》";
        String custom2 = "《" + authUIConfig.getPrivacyTwoName() + "》";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String firstDecorator = authUIConfig.getFirstDecorator();
        String secondDecorator = authUIConfig.getSecondDecorator();   // 符号 2 自定义协议 1
        String thirdDecorator = authUIConfig.getThirdDecorator();    // 符号 3 自定义协议 2
        String fourthDecorator = authUIConfig.getFourthDecorator();    // 符号 4
        String custom1Text = "";
        String custom2Text = "";
        // The brackets add 2 characters, so the check passes once the name adds at least one.
        // Otherwise custom1Text stays empty and adds nothing to the text or to the offsets below.
        if (custom1.length() > 2) {
            custom1Text = secondDecorator + custom1;   // 链接符号
        }
        if (custom2.length() > 2) {
            custom2Text = thirdDecorator + custom2;    // 链接符号
        }
        // Without a fourth decorator, the tail says that the host app, named through
        // DeviceUtils.getAppName, is authorized to get the phone number.
        String authText = TextUtils.isEmpty(fourthDecorator)
                ? "并授权" + DeviceUtils.getAppName() + "获取本机号码"
                : fourthDecorator;

        // The order is: first decorator, operator agreement, optional second decorator plus custom
        // agreement 1, optional third decorator plus custom agreement 2, tail. The span offsets
        // below depend on exactly this order.
        spannableStringBuilder.append(firstDecorator).append(protocol).append(custom1Text).append(custom2Text).append(authText);

        ClickableSpan protocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // When show-by-app is on and a clicker is set, only the clicker handles the
                // address. In every other case a non-empty address opens PrivacyDialog, styled
                // with the nav colors and back icon, and the clicker, if any, is then notified.
                if (authUIConfig.isShowByApp()) {
                    if (authUIConfig.getOperatorPrivacyClicker() != null) {
                        authUIConfig.getOperatorPrivacyClicker().onClick(widget, protocolUrl);
                    } else {
                        // 弹窗
                        if (!TextUtils.isEmpty(protocolUrl)) {
                            PrivacyDialog dialog = new PrivacyDialog(LoginAuthActivity.this, protocolUrl, authUIConfig.getNavColor(), authUIConfig.getNavBackImgPath(), authUIConfig.getNavBackImgDrawable(), authUIConfig.getNavTextColor());
                            dialog.show();
                            if (authUIConfig.getOperatorPrivacyClicker() != null) {
                                authUIConfig.getOperatorPrivacyClicker().onClick(widget, protocolUrl);
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(protocolUrl)) {
                        // 弹窗
                        PrivacyDialog dialog = new PrivacyDialog(LoginAuthActivity.this, protocolUrl, authUIConfig.getNavColor(), authUIConfig.getNavBackImgPath(), authUIConfig.getNavBackImgDrawable(), authUIConfig.getNavTextColor());
                        dialog.show();
                        if (authUIConfig.getOperatorPrivacyClicker() != null) {
                            authUIConfig.getOperatorPrivacyClicker().onClick(widget, protocolUrl);
                        }
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去除下划线
                ds.setColor(ContextCompat.getColor(LoginAuthActivity.this, authUIConfig.getPrivacyColor()));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacy1Span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A configured clicker replaces the built-in dialog completely. The dialog opens
                // only when there is no clicker and the address is non-empty.
                if (authUIConfig.getAppPrivacyOneClicker() != null) {
                    authUIConfig.getAppPrivacyOneClicker().onClick(widget, authUIConfig.getPrivacyOneUrl());
                } else {
                    if (!TextUtils.isEmpty(authUIConfig.getPrivacyOneUrl())) {
                        // 弹窗
                        PrivacyDialog dialog = new PrivacyDialog(LoginAuthActivity.this, authUIConfig.getPrivacyOneUrl(), authUIConfig.getNavColor(), authUIConfig.getNavBackImgPath(), authUIConfig.getNavBackImgDrawable(), authUIConfig.getNavTextColor());
                        dialog.show();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去除下划线
                ds.setColor(ContextCompat.getColor(LoginAuthActivity.this, authUIConfig.getPrivacyColor()));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacy2Span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same rule as the first custom agreement, using the second name, address and
                // clicker.
                if (authUIConfig.getAppPrivacyTwoClicker() != null) {
                    authUIConfig.getAppPrivacyTwoClicker().onClick(widget, authUIConfig.getPrivacyTwoUrl());
                } else {
                    if (!TextUtils.isEmpty(authUIConfig.getPrivacyTwoUrl())) {
                        // 弹窗
                        PrivacyDialog dialog = new PrivacyDialog(LoginAuthActivity.this, authUIConfig.getPrivacyTwoUrl(), authUIConfig.getNavColor(), authUIConfig.getNavBackImgPath(), authUIConfig.getNavBackImgDrawable(), authUIConfig.getNavTextColor());
                        dialog.show();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去除下划线
                ds.setColor(ContextCompat.getColor(LoginAuthActivity.this, authUIConfig.getPrivacyColor()));
                ds.setUnderlineText(false);
            }
        };
        // 运营商协议
        int spanStart = firstDecorator.length();
        int spanEnd = firstDecorator.length() + protocol.length();
        // 自定义协议 1
        int spanStart1 = firstDecorator.length() + secondDecorator.length() + protocol.length();
        int spanEnd1 = firstDecorator.length() + protocol.length() + custom1Text.length();
        // 自定义协议 2
        int spanStart2 = firstDecorator.length() + protocol.length() + custom1Text.length() + thirdDecorator.length();
        int spanEnd2 = firstDecorator.length() + protocol.length() + custom1Text.length() + custom2Text.length();
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(LoginAuthActivity.this, authUIConfig.getPrivacyColor()));    // 协议颜色状态
        // Spans are set only for the parts that are present. When a custom part is absent, its
        // start and end fall back to the same position.
        if (custom2.length() > 2) {
            spannableStringBuilder.setSpan(privacy2Span, spanStart2, spanEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(foregroundColorSpan, spanStart2, spanEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (custom1.length() > 2) {
            spannableStringBuilder.setSpan(privacy1Span, spanStart1, spanEnd1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(foregroundColorSpan, spanStart1, spanEnd1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableStringBuilder.setSpan(protocolSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(foregroundColorSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacy.setText(spannableStringBuilder);
        // The base color applies to all non-link text: the decorators and the tail.
        privacy.setTextColor(ContextCompat.getColor(this, authUIConfig.getBaseColor()));
        // A transparent highlight stops a colored block from flashing behind a link when it is
        // tapped.
        privacy.setHighlightColor(this.getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod is what dispatches taps to the ClickableSpan onClick methods. Without
        // it, the links would show but never respond.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.setText(spannableStringBuilder);
        if (authUIConfig.isPrivacyGravityLeft()) {
            privacy.setGravity(Gravity.LEFT);
        }
        // The privacy text does not shrink in landscape; an unset size is 11 in both orientations.
        privacy.setTextSize(authUIConfig.getPrivacyTextSize() == Integer.MIN_VALUE ? DEFAULT_PRIVACY_TEXT_SIZE : authUIConfig.getPrivacyTextSize());
        privacyLayout.addView(privacyBox, privacyBoxParams);
        privacyLayout.addView(privacy, privacyTextParams);
        contentLayout.addView(logoLayout, logoLayoutParams);
        contentLayout.addView(phoneLayout, phoneLayoutParams);
        contentLayout.addView(sloganLayout, sloganLayoutParams);
        contentLayout.addView(loginLayout, loginLayoutParams);
        contentLayout.addView(otherLoginLayout, otherLoginLayoutParams);
        // All six blocks must be in contentLayout before the offset pass below. applyOffsetLayout
        // copies each view's current layout params, so a view with no params at that point could
        // not be placed.
        contentLayout.addView(privacyLayout, privacyLayoutParams);
        // logo offset布局
        applyOffsetLayout(this, logoLayout, resolveDimension(this, authUIConfig.getLogoWidth(), -2), resolveDimension(this, authUIConfig.getLogBtnHeight(), -2),
                authUIConfig.getLogoOffsetX(), authUIConfig.getLogoOffsetY(), authUIConfig.getLogoOffsetRightX(), authUIConfig.getLogoOffsetBottomY());
        // 电话号码 offset布局
        applyOffsetLayout(this, phoneLayout, resolveDimension(this, authUIConfig.getNumberWidth(), -2), resolveDimension(this, authUIConfig.getNumberHeight(), -2),
                authUIConfig.getNumberOffsetX(), authUIConfig.getNumberOffsetY(), authUIConfig.getNumberOffsetRightX(), authUIConfig.getNumberOffsetBottomY());
        // 文案 offset布局
        applyOffsetLayout(this, sloganLayout, resolveDimension(this, Integer.MIN_VALUE, -2), resolveDimension(this, Integer.MIN_VALUE, -2),
                authUIConfig.getSloganOffsetX(), authUIConfig.getSloganOffsetY(), authUIConfig.getSloganOffsetRightX(), authUIConfig.getSloganOffsetBottomY());
        // 登录 offset布局
        applyOffsetLayout(this, loginLayout, resolveDimension(this, authUIConfig.getLogBtnWidth(), -2), resolveDimension(this, authUIConfig.getLogBtnHeight(), -2),
                authUIConfig.getLogBtnOffsetX(), authUIConfig.getLogBtnOffsetY(), authUIConfig.getLogBtnOffsetRightX(), authUIConfig.getLogBtnOffsetBottomY());
        // 其它登录方式 offset布局
        applyOffsetLayout(this, otherLoginLayout, resolveDimension(this, Integer.MIN_VALUE, -2), resolveDimension(this, Integer.MIN_VALUE, -2),
                authUIConfig.getSwitchOffsetX(), authUIConfig.getSwitchOffsetY(), authUIConfig.getSwitchOffsetRightX(), authUIConfig.getSwitchOffsetBottomY());
        // 隐私政策 offset布局
        applyOffsetLayout(this, privacyLayout, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                authUIConfig.getPrivacyOffsetX(), authUIConfig.getPrivacyOffsetY(), authUIConfig.getPrivacyOffsetRightX(), authUIConfig.getPrivacyOffsetBottomY());

        // 自定义视图 添加
        List<CustomView> customViews = authUIConfig.getCustomViewList();
        // Custom views are added after the built-in blocks and before the progress overlay, so the
        // overlay draws above them.
        if (customViews != null && customViews.size() > 0) {
            for (int i = 0; i < customViews.size(); i++) {
                CustomView customView = customViews.get(i);
                final View view = customView.getView();
                // This detaches the view from any previous parent, such as the content layout of
                // an earlier build. The cast assumes that parent is a RelativeLayout.
                if (view.getParent() != null) {
                    RelativeLayout parent = (RelativeLayout) view.getParent();
                    parent.removeView(view);
                }
                final View.OnClickListener listener = customView.getClickListener();
                // The wrapper makes the view clickable even when no listener is configured; a tap
                // then does nothing.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
                // Added without explicit params, so each custom view is placed by the layout
                // params it already carries.
                contentLayout.addView(view);
            }
        }
        // Added last, so the progress overlay draws above the login button and the custom views.
        contentLayout.addView(progressLayout, progressLayoutParams);
        // The default spinner overlay is stretched to the login block's top and bottom, so it
        // covers the button. The rules still apply after addView because the layout keeps this
        // same params object.
        if (authUIConfig.getLoadingView() == null) {
            progressLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.linkaccount_login_view);
            progressLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.linkaccount_login_view);
        }
        // The hierarchy is root → scroll → content, with the nav bar and then the back icon added
        // over the root. The icon comes last so it draws above the bar.
        scrollView.addView(contentLayout);
        rootLayout.addView(scrollView, scrollViewParams);
        rootLayout.addView(navLayout, navParams);
        rootLayout.addView(navBack, navBackParams);

        // Dialog mode with all four back-icon offsets unset places the icon 12 dp from the top and
        // right edges. Y set with bottom unset gives align-top; X unset with right set gives
        // align-right.
        if (authUIConfig.isDialog() && authUIConfig.getNavBackOffsetX() == UNSET_VALUE && authUIConfig.getNavBackOffsetY() == UNSET_VALUE &&
                authUIConfig.getNavBackOffsetRightX() == UNSET_VALUE && authUIConfig.getNavBackOffsetBottomY() == UNSET_VALUE) {
            applyOffsetLayout(this, navBack, resolveDimension(this, authUIConfig.getNavBackWidth(), -2), resolveDimension(this, authUIConfig.getNavBackWidth(), -2),
                    UNSET_VALUE, DEFAULT_BACK_OFFSET, DEFAULT_BACK_OFFSET, UNSET_VALUE);
        } else {
            int navBackOffsetY = authUIConfig.getNavBackOffsetY();
            // In full-screen mode with a visible nav bar, the status-bar height is converted to dp
            // and added to the configured Y. For example, a 24 dp bar and an offset of 10 give 34.
            // This keeps the icon below the status bar.
            if (!authUIConfig.isDialog() && !authUIConfig.isNavHidden() && navBackOffsetY != UNSET_VALUE) {
                // 全屏适配
                navBackOffsetY += DeviceUtils.pxToDp(this, getStatusBarHeight());
            }
            applyOffsetLayout(this, navBack, resolveDimension(this, authUIConfig.getNavBackWidth(), -2), resolveDimension(this, authUIConfig.getNavBackWidth(), -2),
                    authUIConfig.getNavBackOffsetX(), navBackOffsetY, authUIConfig.getNavBackOffsetRightX(), authUIConfig.getNavBackOffsetBottomY());
        }

        // The scroll area starts under the toolbar. Like the progress rules, this rule is added
        // after addView and takes effect because the params object is shared.
        scrollViewParams.addRule(RelativeLayout.BELOW, R.id.linkaccount_toolbar_view);
        // On a rebuild, the same cleared and refilled rootLayout is installed again as the content
        // view.
        setContentView(rootLayout, rootParams);
    }

    /**
     * Sends CODE_USER_CANCEL on the main action; both the system back key and the back icon use
     * it.
     */
    private void sendCancelBroadcast() {
        Intent cancelIntent = new Intent();
        cancelIntent.setAction("cc.linkedme.linkaccount.MAIN_ACTION");
        cancelIntent.putExtra("code", ActionCodes.CODE_USER_CANCEL);
        LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).sendBroadcast(cancelIntent);
    }

    // 导航栏背景色、分割线颜色
    private void applyNavigationBarColors(AuthUIConfig authUIConfig) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (authUIConfig.getNavigationBarColor() != null) {
                window.setNavigationBarColor(ContextCompat.getColor(this, authUIConfig.getNavigationBarColor()));
            }
            if (authUIConfig.getNavigationBarDividerColor() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.setNavigationBarDividerColor(ContextCompat.getColor(this, authUIConfig.getNavigationBarDividerColor()));
                }
            }
        }
    }

    private void setStatusBarLightMode(boolean isLightMode) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears both translucent flags and lays the content out full-screen behind the status
            // bar. That is why other code offsets by the status-bar height.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Marshmallow and above, light mode adds the flag for dark status-bar icons.
                // Otherwise only the full-screen flag is kept.
                if (isLightMode) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
            // Translucent status is added back here. setStatusBarColorRes, run later from
            // buildLayout, clears it again so the solid color shows.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void setStatusBarColorRes(int colorRes) {
        Window window = getWindow();
        // Only on Lollipop and above; on older devices the status bar keeps the state set by
        // setStatusBarLightMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /**
     * Returns 0 in dialog mode and before Lollipop. Otherwise it returns the system
     * status_bar_height dimension in px, or 0 if that resource is missing.
     */
    private int getStatusBarHeight() {
        AuthUIConfig authUIConfig = LinkAccount.getInstance().getAuthUIConfig();
        int result = 0;
        if (!authUIConfig.isDialog() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = LoginAuthActivity.this.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = LoginAuthActivity.this.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Turns dp offsets into margins and alignment rules. Each of the four offsets may be
     * UNSET_VALUE, and an unset offset gives a 0 px margin.
     */
    public void applyOffsetLayout(Context context, View view, int width, int height, int offsetX, int offsetY, int offsetRightX, int offsetBottomY) {
        int left = resolveDimension(context, offsetX, 0);
        // When the nav bar is hidden, the top margin also includes the status-bar height so the
        // view stays clear of it in full-screen mode.
        int top = resolveDimension(context, offsetY, 0) + (LinkAccount.getInstance().getAuthUIConfig().isNavHidden() ? getStatusBarHeight() : 0);
        int right = resolveDimension(context, offsetRightX, 0);
        int bottom = resolveDimension(context, offsetBottomY, 0);

        // Copying the current params keeps the width and height given at addView; the view must
        // already have layout params.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
        layoutParams.setMargins(left, top, right, bottom);
        // Vertical rule: neither Y nor bottom set gives center-vertical; only Y set gives
        // align-top; only bottom set gives align-bottom.
        if (offsetBottomY == Integer.MIN_VALUE) {
            if (offsetY == Integer.MIN_VALUE) {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        } else {
            if (offsetY == Integer.MIN_VALUE) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (top != bottom) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        }

        // Horizontal rule: neither set gives center-horizontal. Both set with equal px margins
        // gives center-horizontal, as with left 20 and right 20 dp. Both set but unequal gives
        // align-left. Only left set gives align-left, and only right set gives align-right.
        if (offsetX == Integer.MIN_VALUE && offsetRightX == Integer.MIN_VALUE) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (offsetX != Integer.MIN_VALUE && offsetRightX != Integer.MIN_VALUE) {
            if (left == right) {
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        } else if (offsetX != Integer.MIN_VALUE && offsetRightX == Integer.MIN_VALUE) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置弹窗
     */
    private void applyDialogWindow() {
        AuthUIConfig authUIConfig = LinkAccount.getInstance().getAuthUIConfig();
        // Only in dialog mode. The window is resized and positioned by its attributes, while the
        // page content is built the same way in both modes.
        if (authUIConfig.isDialog()) {
            Window window = this.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            WindowManager wm = this.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            // 计算宽高
            int autoWidth = (int) (dm.widthPixels * 0.8);
            int autoHeight = (int) (dm.heightPixels * 0.7);

            // Configured dialog sizes are assigned directly to the window, which reads them as
            // pixels, not dp.
            layoutParams.width = authUIConfig.getDialogWidth() != Integer.MIN_VALUE ? authUIConfig.getDialogWidth() : autoWidth;
            layoutParams.height = authUIConfig.getDialogHeight() != Integer.MIN_VALUE ? authUIConfig.getDialogHeight() : autoHeight;
            layoutParams.x = authUIConfig.getDialogOffsetX();
            layoutParams.y = authUIConfig.getDialogOffsetY();
            layoutParams.gravity = authUIConfig.getDialogGravity();
            // FLAG_DIM_BEHIND is needed for dimAmount to darken what lies behind the dialog.
            layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = authUIConfig.getDialogDimAmount();
            window.setAttributes(layoutParams);

        }
    }

    /**
     * Sent from the login click when DeviceUtils reports that no SIM is ready.
     */
    private void sendNoSimBroadcast() {
        Intent noSimIntent = new Intent();
        noSimIntent.setAction("cc.linkedme.linkaccount.MAIN_ACTION");
        noSimIntent.putExtra("code", ActionCodes.CODE_NO_SIM);
        LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).sendBroadcast(noSimIntent);
    }

    /**
     * Sent from buildLayout when a text color resolves to the same value as the background.
     */
    private void sendConfigErrorBroadcast() {
        Intent colorConflictIntent = new Intent();
        colorConflictIntent.setAction("cc.linkedme.linkaccount.MAIN_ACTION");
        colorConflictIntent.putExtra("code", ActionCodes.CODE_COLOR_CONFLICT);
        LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).sendBroadcast(colorConflictIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate, so no further quit, loading or update codes
        // reach a destroyed page.
        LocalBroadcastManager.getInstance(LinkAccount.getInstance().getApplicationContext()).unregisterReceiver(loginReceiver);
    }
}
