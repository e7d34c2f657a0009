/*
 * Stores the look and behaviour settings of an authorization page as one snapshot: status bar,
 * navigation bar, background, logo, number, slogan, login button, privacy clause, switch text,
 * custom views, dialog mode and toast. Callers chain Builder setters, each of which overwrites one
 * or a few builder fields and returns the builder, then call create(). The private constructor
 * then copies every builder field into the matching outer field. Many size and offset fields start
 * at Integer.MIN_VALUE, and colors start as R.color resource ids. The outer class has only
 * getters, so its fields never change after construction.
 */
package cc.selvozo.linkaccount;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cc.selvozo.linkaccount.callback.PrivacyClickListener;
import cc.selvozo.linkaccount.common.CustomView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only Builder.create() can make an instance, because the constructor is private. A getter returns
 * the value the builder held when create() ran. Objects such as the custom view list, Drawables,
 * Views and listeners are held by reference, not copied.
 */
public final class AuthUIConfig {

    /**
     * When left at the Builder defaults, the int color fields in this class hold R.color resource
     * ids, not packed ARGB values; statusBarColor, for example, starts as R.color.translucent.
     */
    private int statusBarColor;
    private boolean statusBarLight;

    /**
     * The background can be given as a Drawable, as a name string, or as backgroundColor. The
     * Builder leaves the first two null, so only the color has a default.
     */
    private Drawable backgroundImgDrawable;
    private String backgroundImgPath;
    private int backgroundColor;

    /**
     * navTextSize defaults to 20, unlike most sizes here. The back button's width, height and four
     * offsets default to Integer.MIN_VALUE.
     */
    private String navText;
    private int navTextSize;
    private int navColor;
    private int navTextColor;
    private String navBackImgPath;
    private Drawable navBackImgDrawable;
    private boolean navBackHidden;
    /**
     * Filled from the builder field navBackWidh, which has a different spelling; setNavBackWidh is
     * the only way to change it.
     */
    private int navBackWidth;
    private int navBackHeight;
    private int navBackOffsetX;
    private int navBackOffsetY;
    private int navBackOffsetRightX;
    private int navBackOffsetBottomY;
    private boolean navHidden;
    private boolean navTransparent;

    /**
     * logoWidth and logoHeight default to 0, while the logo paddings and offsets default to
     * Integer.MIN_VALUE, so the two groups have different unset values.
     */
    private String logoImgPath;
    private Drawable logoImgDrawable;
    private boolean logoHidden;
    private int logoPaddingTop;
    private int logoPaddingBottom;
    private int logoWidth;
    private int logoHeight;
    private int logoOffsetX;
    private int logoOffsetY;
    private int logoOffsetRightX;
    private int logoOffsetBottomY;

    /**
     * numberSize is filled from the builder field numberTextSize. numberWidth and numberHeight
     * default to 0 rather than Integer.MIN_VALUE.
     */
    private int numberColor;
    private int numberSize;
    private int numberWidth;
    private int numberHeight;
    private int numberOffsetX;
    private int numberOffsetY;
    private int numberOffsetRightX;
    private int numberOffsetBottomY;

    /**
     * sloganSize is filled from the builder field sloganTextSize, which setSloganTextSize writes.
     */
    private int sloganTextColor;
    private int sloganSize;
    private int sloganOffsetX;
    private int sloganOffsetY;
    private int sloganOffsetRightX;
    private int sloganOffsetBottomY;

    /**
     * Every size and offset of the login button defaults to Integer.MIN_VALUE. The background has
     * a default name string and a Drawable that stays null unless set.
     */
    private String logBtnText;
    private int logBtnTextColor;
    private int logBtnTextSize;
    private int logBtnWidth;
    private int logBtnHeight;
    private String logBtnBackgroundPath;
    private Drawable logBtnBackgroundDrawable;
    private int logBtnOffsetX;
    private int logBtnOffsetY;
    private int logBtnOffsetRightX;
    private int logBtnOffsetBottomY;

    /**
     * The privacy names and URLs start as empty strings in the Builder, not null. A
     * setAppPrivacyOne or setAppPrivacyTwo call with null arguments stores null.
     */
    private String privacyOneName;
    private String privacyOneUrl;
    private String privacyTwoName;
    private String privacyTwoUrl;
    private int baseColor;
    private int privacyColor;
    private int privacyOffsetX;
    private int privacyOffsetY;
    private int privacyOffsetRightX;
    private int privacyOffsetBottomY;
    private boolean checkboxHidden;
    private boolean checkboxChecked;
    private boolean privacyGravityLeft;
    private int privacyTextSize;
    /**
     * The Builder gives the first three decorators non-null defaults and leaves fourthDecorator
     * null. setPrivacyDecorator is their only setter.
     */
    private String firstDecorator;
    private String secondDecorator;
    private String thirdDecorator;
    private String fourthDecorator;

    private boolean switchHidden;
    private String switchText;
    private int switchTextColor;
    private int switchTextSize;
    private View.OnClickListener switchClicker;
    private String checkboxDrawable;
    private int switchOffsetX;
    private int switchOffsetY;
    private int switchOffsetRightX;
    private int switchOffsetBottomY;

    /**
     * Stays null unless Builder.addCustomView ran at least once; otherwise holds the builder's
     * list object itself.
     */
    private List<CustomView> customViewList;

    private View loadingView;

    /**
     * Dialog settings keep separate defaults: width and height Integer.MIN_VALUE, dim amount 0.3f,
     * gravity Gravity.CENTER and both offsets 0.
     */
    private boolean isDialog;
    private int dialogWidth;
    private int dialogHeight;
    private float dialogDimAmount;
    private int dialogGravity;
    private int dialogOffsetX;
    private int dialogOffsetY;

    /**
     * Three privacy click listeners, each null unless set. showByApp is written only together with
     * operatorPrivacyClicker, by setOperatorPrivacyClicker.
     */
    private PrivacyClickListener appPrivacyOneClicker;
    private PrivacyClickListener appPrivacyTwoClicker;
    private PrivacyClickListener operatorPrivacyClicker;
    private boolean showByApp;

    /**
     * These boxed fields use null for a value never given. sloganPaintFlags, both navigation bar
     * colors, toastGravity and both toast margins start null. toastDuration and the toast offsets
     * start non-null, but their setters can store null.
     */
    private Integer sloganPaintFlags;
    private Integer navigationBarColor;
    private Integer navigationBarDividerColor;
    /**
     * loginClicker and disableLoadingView are always written together by setLoginClicker, so one
     * cannot change without the other.
     */
    private View.OnClickListener loginClicker;
    private boolean disableLoadingView;
    private Integer toastDuration;
    private Integer toastGravity;
    private Integer toastXOffset;
    private Integer toastYOffset;
    private Float toastHorizontalMargin;
    private Float toastVerticalMargin;
    private CharSequence uncheckToastText;

    public PrivacyClickListener getAppPrivacyOneClicker() {
        return appPrivacyOneClicker;
    }

    public PrivacyClickListener getAppPrivacyTwoClicker() {
        return appPrivacyTwoClicker;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Drawable getBackgroundImgDrawable() {
        return backgroundImgDrawable;
    }

    public String getBackgroundImgPath() {
        return backgroundImgPath;
    }

    public int getBaseColor() {
        return baseColor;
    }

    public String getCheckboxDrawable() {
        return checkboxDrawable;
    }

    /**
     * Returns the same list object the builder filled, in the order addCustomView was called, or
     * null when no custom view was added.
     */
    public List<CustomView> getCustomViewList() {
        return customViewList;
    }

    public float getDialogDimAmount() {
        return dialogDimAmount;
    }

    public int getDialogGravity() {
        return dialogGravity;
    }

    /**
     * Integer.MIN_VALUE unless setDialogSize received a non-null height.
     */
    public int getDialogHeight() {
        return dialogHeight;
    }

    /**
     * Defaults to 0, not Integer.MIN_VALUE like the dialog size.
     */
    public int getDialogOffsetX() {
        return dialogOffsetX;
    }

    public int getDialogOffsetY() {
        return dialogOffsetY;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    public String getFirstDecorator() {
        return firstDecorator;
    }

    /**
     * Null unless setPrivacyDecorator received a non-null fourth argument; the other decorators
     * always have a value unless set through that same method.
     */
    public String getFourthDecorator() {
        return fourthDecorator;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public Drawable getLogBtnBackgroundDrawable() {
        return logBtnBackgroundDrawable;
    }

    public String getLogBtnBackgroundPath() {
        return logBtnBackgroundPath;
    }

    /**
     * Integer.MIN_VALUE unless setLogBtnHeight stored another value.
     */
    public int getLogBtnHeight() {
        return logBtnHeight;
    }

    public int getLogBtnOffsetBottomY() {
        return logBtnOffsetBottomY;
    }

    public int getLogBtnOffsetRightX() {
        return logBtnOffsetRightX;
    }

    public int getLogBtnOffsetX() {
        return logBtnOffsetX;
    }

    public int getLogBtnOffsetY() {
        return logBtnOffsetY;
    }

    public String getLogBtnText() {
        return logBtnText;
    }

    public int getLogBtnTextColor() {
        return logBtnTextColor;
    }

    public int getLogBtnTextSize() {
        return logBtnTextSize;
    }

    public int getLogBtnWidth() {
        return logBtnWidth;
    }

    /**
     * Null unless setLoginClicker was called; the flag from that same call is returned by
     * isDisableLoadingView.
     */
    public View.OnClickListener getLoginClicker() {
        return loginClicker;
    }

    /**
     * Returns 0 when never set, unlike the logo offsets, which return Integer.MIN_VALUE.
     */
    public int getLogoHeight() {
        return logoHeight;
    }

    public Drawable getLogoImgDrawable() {
        return logoImgDrawable;
    }

    public String getLogoImgPath() {
        return logoImgPath;
    }

    public int getLogoOffsetBottomY() {
        return logoOffsetBottomY;
    }

    public int getLogoOffsetRightX() {
        return logoOffsetRightX;
    }

    public int getLogoOffsetX() {
        return logoOffsetX;
    }

    public int getLogoOffsetY() {
        return logoOffsetY;
    }

    public int getLogoPaddingBottom() {
        return logoPaddingBottom;
    }

    public int getLogoPaddingTop() {
        return logoPaddingTop;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public int getNavBackHeight() {
        return navBackHeight;
    }

    public Drawable getNavBackImgDrawable() {
        return navBackImgDrawable;
    }

    public String getNavBackImgPath() {
        return navBackImgPath;
    }

    public int getNavBackOffsetBottomY() {
        return navBackOffsetBottomY;
    }

    public int getNavBackOffsetRightX() {
        return navBackOffsetRightX;
    }

    public int getNavBackOffsetX() {
        return navBackOffsetX;
    }

    public int getNavBackOffsetY() {
        return navBackOffsetY;
    }

    /**
     * Holds whatever setNavBackWidh stored, or Integer.MIN_VALUE by default.
     */
    public int getNavBackWidth() {
        return navBackWidth;
    }

    public int getNavColor() {
        return navColor;
    }

    public String getNavText() {
        return navText;
    }

    public int getNavTextColor() {
        return navTextColor;
    }

    public int getNavTextSize() {
        return navTextSize;
    }

    /**
     * Null until setNavigationBarColor stores a value; calling that setter with null brings it
     * back to null.
     */
    public Integer getNavigationBarColor() {
        return navigationBarColor;
    }

    public Integer getNavigationBarDividerColor() {
        return navigationBarDividerColor;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public int getNumberHeight() {
        return numberHeight;
    }

    public int getNumberOffsetBottomY() {
        return numberOffsetBottomY;
    }

    public int getNumberOffsetRightX() {
        return numberOffsetRightX;
    }

    public int getNumberOffsetX() {
        return numberOffsetX;
    }

    public int getNumberOffsetY() {
        return numberOffsetY;
    }

    /**
     * Set through Builder.setNumberTextSize; Integer.MIN_VALUE by default.
     */
    public int getNumberSize() {
        return numberSize;
    }

    /**
     * Returns 0 when never set.
     */
    public int getNumberWidth() {
        return numberWidth;
    }

    /**
     * Read together with isShowByApp, since both come from one setOperatorPrivacyClicker call.
     */
    public PrivacyClickListener getOperatorPrivacyClicker() {
        return operatorPrivacyClicker;
    }

    public int getPrivacyColor() {
        return privacyColor;
    }

    public int getPrivacyOffsetBottomY() {
        return privacyOffsetBottomY;
    }

    public int getPrivacyOffsetRightX() {
        return privacyOffsetRightX;
    }

    public int getPrivacyOffsetX() {
        return privacyOffsetX;
    }

    public int getPrivacyOffsetY() {
        return privacyOffsetY;
    }

    /**
     * An empty string by default, or whatever setAppPrivacyOne stored, null included.
     */
    public String getPrivacyOneName() {
        return privacyOneName;
    }

    public String getPrivacyOneUrl() {
        return privacyOneUrl;
    }

    public int getPrivacyTextSize() {
        return privacyTextSize;
    }

    public String getPrivacyTwoName() {
        return privacyTwoName;
    }

    public String getPrivacyTwoUrl() {
        return privacyTwoUrl;
    }

    public String getSecondDecorator() {
        return secondDecorator;
    }

    public int getSloganOffsetBottomY() {
        return sloganOffsetBottomY;
    }

    public int getSloganOffsetRightX() {
        return sloganOffsetRightX;
    }

    public int getSloganOffsetX() {
        return sloganOffsetX;
    }

    public int getSloganOffsetY() {
        return sloganOffsetY;
    }

    /**
     * Null by default; any Integer given to setSloganPaintFlags is returned unchanged.
     */
    public Integer getSloganPaintFlags() {
        return sloganPaintFlags;
    }

    /**
     * Set through Builder.setSloganTextSize; Integer.MIN_VALUE by default.
     */
    public int getSloganSize() {
        return sloganSize;
    }

    public int getSloganTextColor() {
        return sloganTextColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public View.OnClickListener getSwitchClicker() {
        return switchClicker;
    }

    public int getSwitchOffsetBottomY() {
        return switchOffsetBottomY;
    }

    public int getSwitchOffsetRightX() {
        return switchOffsetRightX;
    }

    public int getSwitchOffsetX() {
        return switchOffsetX;
    }

    public int getSwitchOffsetY() {
        return switchOffsetY;
    }

    public String getSwitchText() {
        return switchText;
    }

    public int getSwitchTextColor() {
        return switchTextColor;
    }

    public int getSwitchTextSize() {
        return switchTextSize;
    }

    public String getThirdDecorator() {
        return thirdDecorator;
    }

    /**
     * Toast.LENGTH_SHORT by default, but null when setToastDuration was given null.
     */
    public Integer getToastDuration() {
        return toastDuration;
    }

    /**
     * Null until setToastGravity runs; that call also replaces both toast offsets.
     */
    public Integer getToastGravity() {
        return toastGravity;
    }

    public Float getToastHorizontalMargin() {
        return toastHorizontalMargin;
    }

    public Float getToastVerticalMargin() {
        return toastVerticalMargin;
    }

    /**
     * 0 by default; becomes whatever setToastGravity passed, null included.
     */
    public Integer getToastXOffset() {
        return toastXOffset;
    }

    public Integer getToastYOffset() {
        return toastYOffset;
    }

    /**
     * A fixed default text unless setUncheckToastText stored another CharSequence, null included.
     */
    public CharSequence getUncheckToastText() {
        return uncheckToastText;
    }

    public boolean isCheckboxChecked() {
        return checkboxChecked;
    }

    public boolean isCheckboxHidden() {
        return checkboxHidden;
    }

    /**
     * Written by Builder.setShowDialog; false by default.
     */
    public boolean isDialog() {
        return isDialog;
    }

    /**
     * Comes from the boolean argument of setLoginClicker; false by default.
     */
    public boolean isDisableLoadingView() {
        return disableLoadingView;
    }

    public boolean isLogoHidden() {
        return logoHidden;
    }

    public boolean isNavBackHidden() {
        return navBackHidden;
    }

    public boolean isNavHidden() {
        return navHidden;
    }

    public boolean isNavTransparent() {
        return navTransparent;
    }

    public boolean isPrivacyGravityLeft() {
        return privacyGravityLeft;
    }

    /**
     * False unless setOperatorPrivacyClicker was called with true.
     */
    public boolean isShowByApp() {
        return showByApp;
    }

    public boolean isStatusBarLight() {
        return statusBarLight;
    }

    public boolean isSwitchHidden() {
        return switchHidden;
    }

    /**
     * Collects the settings and their defaults. Every setter except setOperatorPrivacyClicker
     * returns this, so calls chain. Setters can run in any order and any number of times, and the
     * last call wins. The builder stays usable after create(), and later changes do not reach
     * configs already made, except through the shared custom view list.
     */
    public static class Builder {

        /**
         * Colors in the builder default to R.color resource ids; setBackgroundColor's Javadoc asks
         * for the same kind of value.
         */
        private int statusBarColor = R.color.translucent;
        private boolean statusBarLight = false;

        private Drawable backgroundImgDrawable;
        private String backgroundImgPath;

        /**
         * navText, logBtnText, switchText, uncheckToastText and the first three decorators default
         * to fixed strings written as Unicode escapes.
         */
        private String navText = "\u6b22\u8fce\u767b\u5f55";
        private int navTextSize = 20;
        private int navColor = R.color.nav_bg;
        private int navTextColor = R.color.white;
        /**
         * Default name string for the back image. navBackImgDrawable stays null unless
         * setNavBackImgDrawable is called.
         */
        private String navBackImgPath = "linkaccount_back";
        private Drawable navBackImgDrawable;
        /**
         * The field is spelled navBackWidh; create() copies it into the outer field navBackWidth.
         */
        private int navBackWidh = Integer.MIN_VALUE;
        private int navBackHeight = Integer.MIN_VALUE;
        private boolean navBackHidden = false;
        /**
         * Integer.MIN_VALUE marks an offset never set, which keeps it apart from an explicit 0
         * passed by a caller.
         */
        private int navBackOffsetX = Integer.MIN_VALUE;
        private int navBackOffsetY = Integer.MIN_VALUE;
        private int navBackOffsetRightX = Integer.MIN_VALUE;
        private int navBackOffsetBottomY = Integer.MIN_VALUE;
        private boolean navHidden = false;
        private boolean navTransparent = false;

        private int backgroundColor = R.color.white_bg;
        private String logoImgPath = "linkaccount_logo";
        /**
         * No initializer, so logoWidth and logoHeight start at 0.
         */
        private int logoWidth;
        private int logoHeight;
        private Drawable logoImgDrawable;
        private boolean logoHidden = false;
        private int logoPaddingTop = Integer.MIN_VALUE;
        private int logoPaddingBottom = Integer.MIN_VALUE;
        private int logoOffsetX = Integer.MIN_VALUE;
        private int logoOffsetY = Integer.MIN_VALUE;
        private int logoOffsetRightX = Integer.MIN_VALUE;
        private int logoOffsetBottomY = Integer.MIN_VALUE;

        /**
         * numberTextSize ends up in the outer field numberSize. numberWidth and numberHeight start
         * at 0.
         */
        private int numberTextSize = Integer.MIN_VALUE;
        private int numberWidth;
        private int numberHeight;
        private int numberColor = R.color.black;
        private int numberOffsetX = Integer.MIN_VALUE;
        private int numberOffsetY = Integer.MIN_VALUE;
        private int numberOffsetRightX = Integer.MIN_VALUE;
        private int numberOffsetBottomY = Integer.MIN_VALUE;

        private int sloganTextColor = R.color.slogan;
        private int sloganTextSize = Integer.MIN_VALUE;
        private int sloganOffsetX = Integer.MIN_VALUE;
        private int sloganOffsetY = Integer.MIN_VALUE;
        private int sloganOffsetRightX = Integer.MIN_VALUE;
        private int sloganOffsetBottomY = Integer.MIN_VALUE;

        private String logBtnText = "\u4e00\u952e\u767b\u5f55";
        private int logBtnTextColor = R.color.white;
        private int logBtnTextSize = Integer.MIN_VALUE;
        private int logBtnWidth = Integer.MIN_VALUE;
        private int logBtnHeight = Integer.MIN_VALUE;
        private String logBtnBackgroundPath = "linkaccount_login";
        private Drawable logBtnBackgroundDrawable;
        private int logBtnOffsetX = Integer.MIN_VALUE;
        private int logBtnOffsetY = Integer.MIN_VALUE;
        private int logBtnOffsetRightX = Integer.MIN_VALUE;
        private int logBtnOffsetBottomY = Integer.MIN_VALUE;

        /**
         * Empty strings, not null, until setAppPrivacyOne or setAppPrivacyTwo overwrite them.
         */
        private String privacyOneName = "";
        private String privacyOneUrl = "";
        private String privacyTwoName = "";
        private String privacyTwoUrl = "";
        private int baseColor = R.color.privacy_base_color;
        private int privacyColor = R.color.privacy_color;
        private int privacyOffsetX = Integer.MIN_VALUE;
        private int privacyOffsetY = Integer.MIN_VALUE;
        private int privacyOffsetRightX = Integer.MIN_VALUE;
        private int privacyOffsetBottomY = Integer.MIN_VALUE;
        /**
         * Default name string for the checkbox image, replaced by setCheckboxDrawable.
         */
        private String checkboxDrawable = "linkaccount_check";
        private boolean checkboxHidden = false;
        private boolean checkboxChecked = false;
        private boolean privacyGravityLeft = false;
        private int privacyTextSize = Integer.MIN_VALUE;

        private String firstDecorator = "\u540c\u610f";
        private String secondDecorator = "\u3001";
        private String thirdDecorator = "\u3001";
        /**
         * No default, unlike the three decorators above; only a non-null fourth argument to
         * setPrivacyDecorator gives it a value.
         */
        private String fourthDecorator;

        private boolean switchHidden = false;
        private String switchText = "\u5207\u6362\u5176\u5b83\u767b\u5f55\u65b9\u5f0f";
        private int switchTextColor = R.color.switch_text_color;
        private int switchTextSize = Integer.MIN_VALUE;
        private View.OnClickListener switchClicker;
        private int switchOffsetX = Integer.MIN_VALUE;
        private int switchOffsetY = Integer.MIN_VALUE;
        private int switchOffsetRightX = Integer.MIN_VALUE;
        private int switchOffsetBottomY = Integer.MIN_VALUE;

        /**
         * Size uses Integer.MIN_VALUE as its unset value, but the offsets start at 0.
         */
        private int dialogWidth = Integer.MIN_VALUE;
        private int dialogHeight = Integer.MIN_VALUE;
        private float dialogDimAmount = 0.3f;
        private int dialogGravity = Gravity.CENTER;
        private int dialogOffsetX = 0;
        private int dialogOffsetY = 0;

        /**
         * Created lazily by the first addCustomView call, so it is null when no custom view is
         * added.
         */
        private List<CustomView> customViewList;

        private View loadingView;

        private boolean isDialog;

        private PrivacyClickListener appPrivacyOneClicker;
        private PrivacyClickListener appPrivacyTwoClicker;
        private PrivacyClickListener operatorPrivacyClicker;
        private boolean showByApp = false;

        private Integer sloganPaintFlags;
        private Integer navigationBarColor;
        private Integer navigationBarDividerColor;
        private View.OnClickListener loginClicker;
        private boolean disableLoadingView = false;
        /**
         * Starts at Toast.LENGTH_SHORT. The toast offsets start at 0 and the gravity and margins
         * start null.
         */
        private Integer toastDuration = Toast.LENGTH_SHORT;
        private Integer toastGravity;
        private Integer toastXOffset = 0;
        private Integer toastYOffset = 0;
        private Float toastHorizontalMargin;
        private Float toastVerticalMargin;
        private CharSequence uncheckToastText = "\u8bf7\u5148\u540c\u610f\u6761\u6b3e";

        /**
         * Wraps the view and its click listener in a new CustomView and appends it to the list.
         * Nothing is checked for duplicates, so adding the same view twice gives two entries.
         */
        public Builder addCustomView(View customView, View.OnClickListener customViewClicker) {
            if (customViewList == null) {
                // The list is made only on first use, which is why customViewList and its getter
                // can be null.
                customViewList = new ArrayList<>();
            }
            CustomView aView = new CustomView();
            aView.setView(customView);
            aView.setOnClickListener(customViewClicker);

            // Entries keep call order: addCustomView(a, x) then addCustomView(b, y) gives a list
            // of [a, b].
            customViewList.add(aView);
            return this;
        }

        /**
         * Each call builds a new config from the builder's current fields. Configs made from one
         * builder hold the same customViewList object.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }

        /**
         * 协议基色设置
         */
        public Builder setAppPrivacyColor(int base, int privacyColor) {
            // Both colors are stored together, so setting only one means passing the current value
            // of the other again.
            this.baseColor = base;
            this.privacyColor = privacyColor;
            return this;
        }

        /**
         * 自定义协议栏1展示文字及点击跳转的URL，可以用用于用户协议类内容
         *
         * @param name 用户协议用语（例如《xx用户服务协议》）
         * @param url  用户协议URL
         */
        public Builder setAppPrivacyOne(String name, String url) {
            // Both values are stored as given, with no check; a null argument replaces the
            // empty-string default with null.
            this.privacyOneName = name;
            this.privacyOneUrl = url;
            return this;
        }

        /**
         * Stored by reference and read back by getAppPrivacyOneClicker; null clears an earlier
         * listener.
         */
        public Builder setAppPrivacyOneClicker(PrivacyClickListener clicker) {
            this.appPrivacyOneClicker = clicker;
            return this;
        }

        /**
         * 自定义协议栏2展示文字及点击跳转的URL，可以用用于隐私协议类内容
         *
         * @param name 隐私协议用语（例如《xx隐私协议》）
         * @param url  隐私协议URL
         */
        public Builder setAppPrivacyTwo(String name, String url) {
            // Same rules as setAppPrivacyOne, for the second pair of fields.
            this.privacyTwoName = name;
            this.privacyTwoUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwoClicker(PrivacyClickListener clicker) {
            this.appPrivacyTwoClicker = clicker;
            return this;
        }

        /**
         * 授权页面的背景颜色
         *
         * @param color 颜色资源 id（R.color）
         */
        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /**
         * Stored alongside backgroundImgPath and backgroundColor; setting one of the three does
         * not clear the others.
         */
        public Builder setBackgroundImgDrawable(Drawable imgDrawable) {
            this.backgroundImgDrawable = imgDrawable;
            return this;
        }

        public Builder setBackgroundImgPath(String imgName) {
            this.backgroundImgPath = imgName;
            return this;
        }

        /**
         * 隐私协议checkbox默认的选择状态
         *
         * @param checked 选择状态。true为选中，false为不选中
         */
        public Builder setCheckboxChecked(boolean checked) {
            // Only the initial state is stored here; false by default.
            this.checkboxChecked = checked;
            return this;
        }

        public Builder setCheckboxDrawable(String checkboxName) {
            this.checkboxDrawable = checkboxName;
            return this;
        }

        /**
         * Stored as given; false by default, so the checkbox field is not hidden unless this is
         * called with true.
         */
        public Builder setCheckboxHidden(boolean hidden) {
            this.checkboxHidden = hidden;
            return this;
        }

        /**
         * Stored as given; the default is 0.3f.
         */
        public Builder setDialogDimAmount(float dialogDimAmount) {
            this.dialogDimAmount = dialogDimAmount;
            return this;
        }

        /**
         * Replaces the default Gravity.CENTER.
         */
        public Builder setDialogGravity(int dialogGravity) {
            this.dialogGravity = dialogGravity;
            return this;
        }

        /**
         * A null argument keeps the current value, as in setDialogSize.
         */
        public Builder setDialogOffset(Integer x, Integer y) {
            if (x != null) {
                this.dialogOffsetX = x;
            }
            if (y != null) {
                this.dialogOffsetY = y;
            }
            return this;
        }

        /**
         * A null argument keeps the current value: setDialogSize(600, null) sets the width to 600
         * and leaves the height at Integer.MIN_VALUE, or at whatever an earlier call set.
         */
        public Builder setDialogSize(Integer width, Integer height) {
            if (width != null) {
                this.dialogWidth = width;
            }
            if (height != null) {
                this.dialogHeight = height;
            }
            return this;
        }

        /**
         * Stored by reference; the config returns this same View from getLoadingView.
         */
        public Builder setLoadingView(View loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable logBtnBackgroundDrawable) {
            this.logBtnBackgroundDrawable = logBtnBackgroundDrawable;
            return this;
        }

        public Builder setLogBtnBackgroundPath(String logBtnBackgroundPath) {
            this.logBtnBackgroundPath = logBtnBackgroundPath;
            return this;
        }

        /**
         * Replaces the Integer.MIN_VALUE default.
         */
        public Builder setLogBtnHeight(int height) {
            this.logBtnHeight = height;
            return this;
        }

        /**
         * Each null argument keeps its current value: setLogBtnOffset(null, 300, null, null)
         * changes only logBtnOffsetY to 300, and the other three stay Integer.MIN_VALUE unless set
         * earlier.
         */
        public Builder setLogBtnOffset(Integer x, Integer y, Integer rightX, Integer bottomY) {
            if (x != null) {
                this.logBtnOffsetX = x;
            }
            if (y != null) {
                this.logBtnOffsetY = y;
            }
            if (rightX != null) {
                this.logBtnOffsetRightX = rightX;
            }
            if (bottomY != null) {
                this.logBtnOffsetBottomY = bottomY;
            }
            return this;
        }

        public Builder setLogBtnText(String text) {
            this.logBtnText = text;
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            this.logBtnTextColor = color;
            return this;
        }

        public Builder setLogBtnTextSize(int size) {
            this.logBtnTextSize = size;
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            this.logBtnWidth = width;
            return this;
        }

        /**
         * Writes both fields in one step: setLoginClicker(listener, true) stores the listener and
         * sets disableLoadingView to true, and a later call overwrites both.
         */
        public Builder setLoginClicker(View.OnClickListener loginClicker, boolean disable) {
            this.loginClicker = loginClicker;
            this.disableLoadingView = disable;
            return this;
        }

        public Builder setLogoHeight(int height) {
            this.logoHeight = height;
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            this.logoHidden = hidden;
            return this;
        }

        /**
         * Kept in its own field; logoImgPath keeps its default name string whether or not a
         * Drawable is given.
         */
        public Builder setLogoImgDrawable(Drawable imgDrawable) {
            this.logoImgDrawable = imgDrawable;
            return this;
        }

        public Builder setLogoImgPath(String logoName) {
            this.logoImgPath = logoName;
            return this;
        }

        /**
         * Same null-keeps-value rule as setLogBtnOffset, applied to the four logo offsets.
         */
        public Builder setLogoOffset(Integer x, Integer y, Integer rightX, Integer bottomY) {
            if (x != null) {
                this.logoOffsetX = x;
            }
            if (y != null) {
                this.logoOffsetY = y;
            }
            if (rightX != null) {
                this.logoOffsetRightX = rightX;
            }
            if (bottomY != null) {
                this.logoOffsetBottomY = bottomY;
            }
            return this;
        }

        /**
         * Replaces the Integer.MIN_VALUE default; setLogoPaddingTop works the same way for the top
         * padding.
         */
        public Builder setLogoPaddingBottom(int paddingBottom) {
            this.logoPaddingBottom = paddingBottom;
            return this;
        }

        /**
         * Logo的上边距
         */
        public Builder setLogoPaddingTop(int paddingTop) {
            this.logoPaddingTop = paddingTop;
            return this;
        }

        /**
         * Replaces a default of 0, not Integer.MIN_VALUE.
         */
        public Builder setLogoWidth(int width) {
            this.logoWidth = width;
            return this;
        }

        public Builder setNavBackHeight(int height) {
            this.navBackHeight = height;
            return this;
        }

        public Builder setNavBackHidden(boolean hidden) {
            this.navBackHidden = hidden;
            return this;
        }

        public Builder setNavBackImgDrawable(Drawable imgDrawable) {
            this.navBackImgDrawable = imgDrawable;
            return this;
        }

        public Builder setNavBackImgPath(String imgPath) {
            this.navBackImgPath = imgPath;
            return this;
        }

        /**
         * Null arguments keep the current value, so the back button's offsets can be changed one
         * at a time.
         */
        public Builder setNavBackOffset(Integer x, Integer y, Integer rightX, Integer bottomY) {
            if (x != null) {
                this.navBackOffsetX = x;
            }
            if (y != null) {
                this.navBackOffsetY = y;
            }
            if (rightX != null) {
                this.navBackOffsetRightX = rightX;
            }
            if (bottomY != null) {
                this.navBackOffsetBottomY = bottomY;
            }
            return this;
        }

        /**
         * Writes navBackWidh, which create() copies into the outer navBackWidth that
         * getNavBackWidth returns.
         */
        public Builder setNavBackWidh(int width) {
            this.navBackWidh = width;
            return this;
        }

        public Builder setNavColor(int navColor) {
            this.navColor = navColor;
            return this;
        }

        public Builder setNavHidden(boolean hidden) {
            this.navHidden = hidden;
            return this;
        }

        public Builder setNavText(String navText) {
            this.navText = navText;
            return this;
        }

        public Builder setNavTextColor(int navTextColor) {
            this.navTextColor = navTextColor;
            return this;
        }

        public Builder setNavTextSize(int navTextSize) {
            this.navTextSize = navTextSize;
            return this;
        }

        public Builder setNavTransparent(boolean transparent) {
            this.navTransparent = transparent;
            return this;
        }

        /**
         * Takes an Integer, so null is accepted and stored. The divider color setter below follows
         * the same rule.
         */
        public Builder setNavigationBarColor(Integer navigationBarColor) {
            this.navigationBarColor = navigationBarColor;
            return this;
        }

        public Builder setNavigationBarDividerColor(Integer navigationBarDividerColor) {
            this.navigationBarDividerColor = navigationBarDividerColor;
            return this;
        }

        public Builder setNumberColor(int numberColor) {
            this.numberColor = numberColor;
            return this;
        }

        public Builder setNumberHeight(int height) {
            this.numberHeight = height;
            return this;
        }

        /**
         * Null arguments keep the current value; setNumberOffset(40, null, null, null) changes
         * only numberOffsetX.
         */
        public Builder setNumberOffset(Integer x, Integer y, Integer rightX, Integer bottomY) {
            if (x != null) {
                this.numberOffsetX = x;
            }
            if (y != null) {
                this.numberOffsetY = y;
            }
            if (rightX != null) {
                this.numberOffsetRightX = rightX;
            }
            if (bottomY != null) {
                this.numberOffsetBottomY = bottomY;
            }
            return this;
        }

        /**
         * Ends up in the outer field numberSize, which getNumberSize returns.
         */
        public Builder setNumberTextSize(int numberTextSize) {
            this.numberTextSize = numberTextSize;
            return this;
        }

        public Builder setNumberWidth(int width) {
            this.numberWidth = width;
            return this;
        }

        /**
         * 设置运营商协议点击监听
         *
         * @param showByApp 是否由应用自行展示协议
         */
        public void setOperatorPrivacyClicker(PrivacyClickListener clicker, boolean showByApp) {
            this.operatorPrivacyClicker = clicker;
            this.showByApp = showByApp;
        }

        /**
         * 设置协议文字的装饰语，为null的参数保持原值。第一个默认为"同意"
         *
         * @param first  运营商协议前的文字
         * @param second 自定义协议栏1前的文字
         * @param third  自定义协议栏2前的文字
         * @param forth  第四段装饰文字
         */
        public Builder setPrivacyDecorator(String first, String second, String third, String forth) {
            // Once a non-null fourth value is stored, this method cannot set it back to null:
            // setPrivacyDecorator(null, null, null, "x") then setPrivacyDecorator(null, null,
            // null, null) leaves "x".
            if (first != null) {
                this.firstDecorator = first;
            }
            if (second != null) {
                this.secondDecorator = second;
            }
            if (third != null) {
                this.thirdDecorator = third;
            }
            if (forth != null) {
                this.fourthDecorator = forth;
            }
            return this;
        }

        /**
         * 协议是否以checkbox左侧为对齐基准点，默认为false
         *
         * @param left 是否协议以checkbox左侧为对齐基准。true为向左对齐
         */
        public Builder setPrivacyGravityLeft(boolean left) {
            this.privacyGravityLeft = left;
            return this;
        }

        /**
         * 隐私条款的偏移，为null的参数保持原值
         */
        public Builder setPrivacyOffset(Integer x, Integer y, Integer rightX, Integer bottomY) {
            if (x != null) {
                this.privacyOffsetX = x;
            }
            if (y != null) {
                this.privacyOffsetY = y;
            }
            if (rightX != null) {
                this.privacyOffsetRightX = rightX;
            }
            if (bottomY != null) {
                this.privacyOffsetBottomY = bottomY;
            }
            return this;
        }

        /**
         * Replaces the Integer.MIN_VALUE default.
         */
        public Builder setPrivacyTextSize(int privacyTextSize) {
            this.privacyTextSize = privacyTextSize;
            return this;
        }

        /**
         * The only writer of isDialog; the dialog size, offset, gravity and dim amount are stored
         * whether or not this is true.
         */
        public Builder setShowDialog(boolean show) {
            this.isDialog = show;
            return this;
        }

        /**
         * Null arguments keep the current value, as in the other offset setters.
         */
        public Builder setSloganOffset(Integer x, Integer y, Integer rightX, Integer bottomY) {
            if (x != null) {
                this.sloganOffsetX = x;
            }
            if (y != null) {
                this.sloganOffsetY = y;
            }
            if (rightX != null) {
                this.sloganOffsetRightX = rightX;
            }
            if (bottomY != null) {
                this.sloganOffsetBottomY = bottomY;
            }
            return this;
        }

        /**
         * Any Integer, or null, is stored unchanged; the default is null.
         */
        public Builder setSloganPaintFlags(Integer sloganPaintFlags) {
            this.sloganPaintFlags = sloganPaintFlags;
            return this;
        }

        public Builder setSloganTextColor(int sloganTextColor) {
            this.sloganTextColor = sloganTextColor;
            return this;
        }

        /**
         * Ends up in the outer field sloganSize, which getSloganSize returns.
         */
        public Builder setSloganTextSize(int sloganTextSize) {
            this.sloganTextSize = sloganTextSize;
            return this;
        }

        /**
         * 授权页面状态栏 默认为透明
         *
         * @param color 颜色
         */
        public Builder setStatusBarColor(int color) {
            this.statusBarColor = color;
            return this;
        }

        /**
         * 设置状态栏是否使用浅色样式
         */
        public Builder setStatusBarLight(boolean statusBarLight) {
            this.statusBarLight = statusBarLight;
            return this;
        }

        /**
         * Stored by reference; null by default.
         */
        public Builder setSwitchClicker(View.OnClickListener clicker) {
            this.switchClicker = clicker;
            return this;
        }

        public Builder setSwitchHidden(boolean hidden) {
            this.switchHidden = hidden;
            return this;
        }

        /**
         * Null arguments keep the current value, so the four switch offsets can be set one at a
         * time.
         */
        public Builder setSwitchOffset(Integer x, Integer y, Integer rightX, Integer bottomY) {
            if (x != null) {
                this.switchOffsetX = x;
            }
            if (y != null) {
                this.switchOffsetY = y;
            }
            if (rightX != null) {
                this.switchOffsetRightX = rightX;
            }
            if (bottomY != null) {
                this.switchOffsetBottomY = bottomY;
            }
            return this;
        }

        public Builder setSwitchText(String switchText) {
            this.switchText = switchText;
            return this;
        }

        public Builder setSwitchTextColor(int switchTextColor) {
            this.switchTextColor = switchTextColor;
            return this;
        }

        public Builder setSwitchTextSize(int switchTextSize) {
            this.switchTextSize = switchTextSize;
            return this;
        }

        /**
         * 设置Toast显示时长，默认为0，即Toast.LENGTH_SHORT
         */
        public Builder setToastDuration(Integer duration) {
            // Takes an Integer and stores null as given, so getToastDuration can return null after
            // this.
            this.toastDuration = duration;
            return this;
        }

        /**
         * 设置Toast显示位置。gravity为Gravity常量；xOffset与yOffset为Toast显示相对于参考点的偏移量
         */
        public Builder setToastGravity(Integer gravity, Integer xOffset, Integer yOffset) {
            // Unlike the offset setters, all three values are stored even when null.
            // setToastGravity(Gravity.TOP, null, null) replaces the default offsets of 0 with
            // null.
            this.toastGravity = gravity;
            this.toastXOffset = xOffset;
            this.toastYOffset = yOffset;
            return this;
        }

        /**
         * 设置Toast的外边距。horizontalMargin为X轴方向上外边距，verticalMargin为Y轴方向上外边距
         */
        public Builder setToastMargin(Float horizontalMargin, Float verticalMargin) {
            // Both margins are overwritten together, null included; they start null.
            this.toastHorizontalMargin = horizontalMargin;
            this.toastVerticalMargin = verticalMargin;
            return this;
        }

        /**
         * 设置协议勾选框未勾选时Toast提示文字
         */
        public Builder setUncheckToastText(CharSequence uncheckToastText) {
            // Any CharSequence is stored as given, including null.
            this.uncheckToastText = uncheckToastText;
            return this;
        }
    }

    /**
     * Copies each builder field into its outer field, one plain assignment at a time. Any builder
     * field added later also needs a line here; otherwise the outer field keeps Java's default of
     * 0, false or null.
     */
    private AuthUIConfig(Builder builder) {
        statusBarColor = builder.statusBarColor;
        statusBarLight = builder.statusBarLight;
        backgroundImgDrawable = builder.backgroundImgDrawable;
        backgroundImgPath = builder.backgroundImgPath;
        backgroundColor = builder.backgroundColor;
        navText = builder.navText;
        navTextSize = builder.navTextSize;
        navColor = builder.navColor;
        navTextColor = builder.navTextColor;
        navBackImgPath = builder.navBackImgPath;
        navBackImgDrawable = builder.navBackImgDrawable;
        navBackHidden = builder.navBackHidden;
        // The builder field navBackWidh maps to navBackWidth here.
        navBackWidth = builder.navBackWidh;
        navBackHeight = builder.navBackHeight;
        navBackOffsetX = builder.navBackOffsetX;
        navBackOffsetY = builder.navBackOffsetY;
        navBackOffsetRightX = builder.navBackOffsetRightX;
        navBackOffsetBottomY = builder.navBackOffsetBottomY;
        navHidden = builder.navHidden;
        navTransparent = builder.navTransparent;
        logoImgPath = builder.logoImgPath;
        logoImgDrawable = builder.logoImgDrawable;
        logoHidden = builder.logoHidden;
        logoPaddingTop = builder.logoPaddingTop;
        logoPaddingBottom = builder.logoPaddingBottom;
        logoWidth = builder.logoWidth;
        logoHeight = builder.logoHeight;
        logoOffsetX = builder.logoOffsetX;
        logoOffsetY = builder.logoOffsetY;
        logoOffsetRightX = builder.logoOffsetRightX;
        logoOffsetBottomY = builder.logoOffsetBottomY;
        numberColor = builder.numberColor;
        // The builder field numberTextSize maps to numberSize here.
        numberSize = builder.numberTextSize;
        numberWidth = builder.numberWidth;
        numberHeight = builder.numberHeight;
        numberOffsetX = builder.numberOffsetX;
        numberOffsetY = builder.numberOffsetY;
        numberOffsetRightX = builder.numberOffsetRightX;
        numberOffsetBottomY = builder.numberOffsetBottomY;
        sloganTextColor = builder.sloganTextColor;
        // The builder field sloganTextSize maps to sloganSize here.
        sloganSize = builder.sloganTextSize;
        sloganOffsetX = builder.sloganOffsetX;
        sloganOffsetY = builder.sloganOffsetY;
        sloganOffsetRightX = builder.sloganOffsetRightX;
        sloganOffsetBottomY = builder.sloganOffsetBottomY;
        logBtnText = builder.logBtnText;
        logBtnTextColor = builder.logBtnTextColor;
        logBtnTextSize = builder.logBtnTextSize;
        logBtnWidth = builder.logBtnWidth;
        logBtnHeight = builder.logBtnHeight;
        logBtnBackgroundPath = builder.logBtnBackgroundPath;
        logBtnBackgroundDrawable = builder.logBtnBackgroundDrawable;
        logBtnOffsetX = builder.logBtnOffsetX;
        logBtnOffsetY = builder.logBtnOffsetY;
        logBtnOffsetRightX = builder.logBtnOffsetRightX;
        logBtnOffsetBottomY = builder.logBtnOffsetBottomY;
        privacyOneName = builder.privacyOneName;
        privacyOneUrl = builder.privacyOneUrl;
        privacyTwoName = builder.privacyTwoName;
        privacyTwoUrl = builder.privacyTwoUrl;
        baseColor = builder.baseColor;
        privacyColor = builder.privacyColor;
        privacyOffsetX = builder.privacyOffsetX;
        privacyOffsetY = builder.privacyOffsetY;
        privacyOffsetRightX = builder.privacyOffsetRightX;
        privacyOffsetBottomY = builder.privacyOffsetBottomY;
        checkboxHidden = builder.checkboxHidden;
        checkboxChecked = builder.checkboxChecked;
        privacyGravityLeft = builder.privacyGravityLeft;
        privacyTextSize = builder.privacyTextSize;
        firstDecorator = builder.firstDecorator;
        secondDecorator = builder.secondDecorator;
        thirdDecorator = builder.thirdDecorator;
        fourthDecorator = builder.fourthDecorator;
        switchHidden = builder.switchHidden;
        switchText = builder.switchText;
        switchTextColor = builder.switchTextColor;
        switchTextSize = builder.switchTextSize;
        switchClicker = builder.switchClicker;
        checkboxDrawable = builder.checkboxDrawable;
        switchOffsetX = builder.switchOffsetX;
        switchOffsetY = builder.switchOffsetY;
        switchOffsetRightX = builder.switchOffsetRightX;
        switchOffsetBottomY = builder.switchOffsetBottomY;
        // The reference is copied, not the list, so this config and its builder hold one list
        // object. Views added through addCustomView after create() also show up in this config's
        // list.
        customViewList = builder.customViewList;
        loadingView = builder.loadingView;
        isDialog = builder.isDialog;
        dialogWidth = builder.dialogWidth;
        dialogHeight = builder.dialogHeight;
        dialogDimAmount = builder.dialogDimAmount;
        dialogGravity = builder.dialogGravity;
        dialogOffsetX = builder.dialogOffsetX;
        dialogOffsetY = builder.dialogOffsetY;
        appPrivacyOneClicker = builder.appPrivacyOneClicker;
        appPrivacyTwoClicker = builder.appPrivacyTwoClicker;
        operatorPrivacyClicker = builder.operatorPrivacyClicker;
        showByApp = builder.showByApp;
        sloganPaintFlags = builder.sloganPaintFlags;
        navigationBarColor = builder.navigationBarColor;
        navigationBarDividerColor = builder.navigationBarDividerColor;
        loginClicker = builder.loginClicker;
        disableLoadingView = builder.disableLoadingView;
        toastDuration = builder.toastDuration;
        toastGravity = builder.toastGravity;
        toastXOffset = builder.toastXOffset;
        toastYOffset = builder.toastYOffset;
        toastHorizontalMargin = builder.toastHorizontalMargin;
        toastVerticalMargin = builder.toastVerticalMargin;
        uncheckToastText = builder.uncheckToastText;
    }
}
