/*
 * Login dialog that builds its tab set from the login types in LoginDialogEntity. It shows either
 * an app-login panel or tabbed one-key, SMS, password and test panels, and it drives the
 * verification-code sending flow. Each panel's views are set up the first time its content becomes
 * visible, guarded by the ready flags, while the shared bottom agreement area is rebuilt on every
 * display. The int state field is shared with this package's listeners and timer tasks: watchers
 * move it between IDLE and FILLED, countdown ticks hold it at COUNTDOWN, and loginWithAgreement
 * acts only in FILLED.
 */
package com.mivaria.operate.account.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.account.onekey.QuickLogin;
import com.mivaria.operate.action.PlatformHelper;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.component.ALabelSupport;
import com.mivaria.operate.component.AlignTextView;
import com.mivaria.operate.protocol.CheckProtocolDialog;
import com.mivaria.operate.provider.TimeMachine;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.ConfirmDialog;

import java.util.ArrayList;

/**
 * 登录弹框
 */
class LoginDialog extends BaseLoginDialog implements LoginDialogView, AlListener<String> {
    /**
     * IDLE means the phone or account field is empty, so send clicks are ignored.
     */
    public static final int STATE_IDLE = 0;

    /**
     * A countdown is running, so watchers must not recolour the send label or change the state.
     */
    public static final int STATE_COUNTDOWN = 1;

    /**
     * The field is filled and no countdown is running; this is the only state in which
     * loginWithAgreement sends a code.
     */
    public static final int STATE_FILLED = 2;

    /**
     * Written by watchers, listeners and timer ticks. It starts at 0, which is STATE_IDLE.
     */
    public int state;

    /**
     * Parallel to tabKeys: index i holds the display name of the i-th login type entity, and
     * tabKeys holds its type. Both lists are rebuilt on each initLoginTabs call.
     */
    public ArrayList<String> tabLabels;

    public ArrayList<String> tabKeys;

    public final LoginDialogEntity dialogEntity;

    public final QuickLogin quickLogin;

    /**
     * The ready flags make view inflation and listener binding happen once per panel, so repeated
     * refreshes and tab switches do not bind twice. Only the constructor resets them.
     */
    public boolean appTabReady;

    public boolean oneKeyReady;

    public boolean smsReady;

    public boolean passwordReady;

    /**
     * The tab the user last picked in this dialog. Leaving the app panel returns to it, or to the
     * default tab when it is empty.
     */
    public String selectedTab;

    public LoginDialog(Activity activity, LoginDialogEntity entity, QuickLogin quickLogin) {
        // The back button can cancel the dialog, but touches outside it are turned off below.
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("thee_ope_account_login_dialog_collection_container"))
                .cancelable(true)
                .width(Res.dimen("thee_dialog_width_medium"))
        );
        // The owner activity must be set here, because the keyboard code, the protocol and confirm
        // dialogs and the SMS intent all read getOwnerActivity.
        setOwnerActivity(activity);
        this.dialogEntity = entity;
        this.quickLogin = quickLogin;
        setCanceledOnTouchOutside(false);

        appTabReady = false;
        oneKeyReady = false;
        smsReady = false;
        passwordReady = false;
    }

    @Override
    public void initLoginTabs() {
        // This local variable shadows the field. It holds LoginPresenter's last login type, while
        // this.selectedTab is the user's pick in this dialog.
        String selectedTab = LoginPresenter.getInstance().getLastLoginType();
        ArrayList<Object> loginTypeEntities = dialogEntity.getLoginTypes();

        tabLabels = new ArrayList<>();
        tabKeys = new ArrayList<>();
        for (int i = 0; i < loginTypeEntities.size(); i++) {
            // Each element is cast to LoginTypeEntity, so any other element type would throw
            // ClassCastException here.
            LoginTypeEntity entity = (LoginTypeEntity) loginTypeEntities.get(i);
            tabLabels.add(entity.getName());
            tabKeys.add(entity.getType());
        }


        // Because && binds tighter than ||, the app panel opens in three cases. The first is app
        // login info present, no last login type, and app-list support. The second is last type
        // "quick" with app-list support. The third is a config allowing app login only. For
        // example, a last type of "phone" with app login not exclusive goes to the tab branch.
        if ((!TextUtils.isEmpty(dialogEntity.getConfig().getAppLoginInfo())
                && TextUtils.isEmpty(selectedTab)
                // 环境支持app列表展示
                && PlatformHelper.isAppListSupported(false))

                || "quick".equals(selectedTab)
                // app 环境支持
                && PlatformHelper.isAppListSupported(false)

                || dialogEntity.getConfig().isAppLoginOnly()
        ) {
            TabClickReportHelper.reportAppTab();
            // 首次展示 app 列表
            showAppLogin();
            // The app panel is initialised once; later refreshes only toggle its visibility.
            if (!appTabReady) {
                initAppLayout();
                appTabReady = true;
            }


        } else {
            TabClickReportHelper.reportTabs(selectedTab, tabLabels);
            // This call reads the field this.selectedTab, unlike the local last-login value used
            // in the call just above.
            TabClickReportHelper.reportSelectedTab(LoginPresenter.getInstance().getLastLoginType(), tabLabels, this.selectedTab);
            showTabs(true);
        }
    }

    @Override
    public void initPasswordLayout() {
        // If several password entities match, the views are inflated once but initBottomLayout
        // runs for each of them, so the last one's texts remain.
        ArrayList<Object> loginTypeEntities = dialogEntity.getLoginTypes();
        for (Object object : loginTypeEntities) {
            if (object instanceof PSWLoginEntity) {
                PSWLoginEntity entity = (PSWLoginEntity) object;

                if (!passwordReady) {
                    PasswordLayoutInflater.inflate(this, entity);
                    PasswordLayoutInflater.initViews(this);
                    passwordReady = true;
                }

                // Runs on every call, not just the first, so the shared bottom area shows this
                // panel's agreement and buttons each time the tab is shown.
                initBottomLayout("password",
                        entity.getAgreementMsg(),
                        entity.getFirstButtonText(),
                        entity.getSecondButtonText(),
                        entity.getAlabelMsg());

            }

        }
    }

    @Override
    public void initSmsLayout() {
        ArrayList<Object> loginTypeEntities = dialogEntity.getLoginTypes();
        for (Object object : loginTypeEntities) {
            if (object instanceof SMSLoginEntity) {
                SMSLoginEntity entity = (SMSLoginEntity) object;

                if (!smsReady) {
                    SmsLayoutInflater.inflate(this, entity);
                    SmsLayoutInflater.initViews(this);
                    // Outside a countdown, a phone edit recolours the send-code label and sets the
                    // state to FILLED, or back to IDLE when the text is empty.
                    SmsLayoutInflater.setOnPhoneChangedListener(this, data -> {
                        if (state != STATE_COUNTDOWN) {
                            TextView tvCode = findViewById(Res.id("thee_ope_account_mobile_id_tv_code"));
                            boolean isEmpty = TextUtils.isEmpty(data.data());
                            tvCode.setTextColor(Color.parseColor(isEmpty ? "#66000000" : "#FF4F5B"));
                            state = isEmpty ? STATE_IDLE : STATE_FILLED;
                        }
                    });
                    SmsLayoutInflater.bindClicks(this);
                    smsReady = true;
                }

                initBottomLayout("phone",
                        entity.getAgreementMsg(),
                        entity.getFirstButtonText(),
                        entity.getSecondButtonText(),
                        entity.getAlabelMsg());
            }
        }
    }

    @Override
    public void initOneKeyLayout() {
        ArrayList<Object> loginTypeEntities = dialogEntity.getLoginTypes();
        for (Object object : loginTypeEntities) {
            if (object instanceof OneKeyLoginEntity) {
                OneKeyLoginEntity entity = (OneKeyLoginEntity) object;

                if (!oneKeyReady) {
                    // The phone and description are filled only once, so a later change in the
                    // entity is not shown while this dialog lives.
                    TextView tvPhone = findViewById(Res.id("thee_ope_account_id_quick_tv_phone"));
                    TextView tvMessage = findViewById(Res.id("thee_ope_account_id_quick_tv_des"));
                    tvPhone.setText(dialogEntity.getPhone());
                    tvMessage.setText(entity.getDescription());
                    oneKeyReady = true;
                }


                initBottomLayout("onekey",
                        entity.getAgreementMsg(),
                        entity.getFirstButtonText(),
                        entity.getSecondButtonText(),
                        entity.getAlabelMsg());

            }
        }
    }

    @Override
    public void initTestLayout() {
        // The test panel takes its bottom texts from string resources rather than from an entity,
        // and its click listener is set again on every call.
        TextView testView = findViewById(Res.id("thee_ope_account_id_tv_test"));
        testView.setOnClickListener(v -> {
            setSelectedTab("test");
            TabHelper.selectTab(LoginDialog.this, "test", tabLabels);
        });

        initBottomLayout(
                "test",
                Res.getString(Res.string("thee_ope_account_login_disagreement")),
                Res.getString(Res.string("thee_ope_account_mobile_btn")),
                Res.getString(Res.string("thee_ope_account_app_tab")),
                Res.getString(Res.string("thee_ope_account_reset_pwd_help"))
        );
    }

    @Override
    public void refresh() {
        // Refresh re-runs the full tab decision, so it can switch between the app panel and the
        // tabs.
        initLoginTabs();
    }

    /**
     * Hides the tab bar, the bottom area and all four tab contents. Passing GONE for every content
     * means setContentVisibility initialises no panel.
     */
    public final void showAppLogin() {

        findViewById(Res.id("thee_ope_account_id_app_ll_container")).setVisibility(View.VISIBLE);


        View tabsContainer = findViewById(Res.id("thee_ope_account_id_collection_ll_top"));
        tabsContainer.setVisibility(View.GONE);

        setContentVisibility(View.GONE, View.GONE, View.GONE, View.GONE);

        View bottomContainer = findViewById(Res.id("thee_ope_account_id_collection_ll_bottom"));
        bottomContainer.setVisibility(View.GONE);

    }

    @Override
    public void onFinished(AlResult<String> result) {
        // Agreement label clicks arrive here because initBottomLayout registers this dialog as the
        // label listener.
        ALabelSupport.onLabelClick(getOwnerActivity(), result.data());
    }

    @Override
    public void show() {
        super.show();
        // The exposure event is reported after super.show, once per show call.
        EventReport.reportEvent("login_popup_exposure");
    }

    @Override
    public void initAppLayout() {
        // Order matters: views are inflated, then looked up, then filled with data, and only then
        // are the listeners bound.
        AppLayoutInflater.inflate(this, dialogEntity, tabLabels);
        AppLayoutInflater.initViews(this);
        AppLayoutInflater.bindData(this, dialogEntity);
        // Leaving the app panel returns to the tab the user last picked, or to the default tab
        // when none was picked.
        AppLayoutInflater.setOnSwitchListener(this, data -> {
            TabClickReportHelper.reportSelectedTab(LoginPresenter.getInstance().getLastLoginType(), tabLabels, selectedTab);
            if (TextUtils.isEmpty(selectedTab)) {
                showTabs(false);
            } else {
                TabHelper.showTabContainer(LoginDialog.this);
                TabHelper.selectTab(LoginDialog.this, selectedTab, tabLabels);
            }
        });
        AppLayoutInflater.bindClicks(this);
    }

    @Override
    public void showTabs(boolean needFocus) {
        // Builds the tab views from tabLabels and tabKeys, so initLoginTabs must have filled those
        // lists first.
        TabHelper.initTabs(this, tabLabels, tabKeys);
        TabHelper.bindTabs(this, tabLabels);
        TabHelper.showDefaultTab(this);

    }


    @Override
    public void initBottomLayout(String tag, String agreementMsg, String firstButtonText, String secondButtonText, String alabelMsg) {
        BottomLayoutHelper.setup(this, tag, agreementMsg, firstButtonText, secondButtonText, alabelMsg);
        BottomLayoutHelper.initViews(this);
        //app 按钮点击
        View btn = findViewById(Res.id("thee_ope_account_id_tv_app"));
        btn.setOnClickListener(v -> {
            TabHelper.resetTabs(LoginDialog.this);
            TabHelper.hideTabs(this);
            showAppLogin();
            if (!appTabReady) {
                initAppLayout();
                appTabReady = true;
            }

            EventId.EventAttribute.clickName = Res.getString(Res.string("thee_ope_event_id_login_dialog_app_login")) + "tab";
            EventReport.reportClick();
        });
        // The dialog itself receives agreement label clicks through onFinished.
        AlignTextView atvAgreement = findViewById(Res.id("thee_ope_account_id_atv_agreement"));
        atvAgreement.setOnALabelClick(this);
        BottomLayoutHelper.bindAgreement(this, dialogEntity, tag);
    }


    @Override
    public void loginWithAgreement(EditText etAccount, TextView alabelTv) {
        // Clicks are ignored while the field is empty (IDLE) or while a countdown runs
        // (COUNTDOWN).
        if (state != STATE_FILLED) {
            return;
        }

        CheckBox appCtbBox = findViewById(Res.id("thee_ope_account_id_app_cb_agreement"));
        CheckBox ctbBox = findViewById(Res.id("thee_ope_account_id_cb_agreement"));
        // Only the tab checkbox gates sending. When it is unchecked, the protocol dialog is shown;
        // once it finishes, both agreement boxes are ticked and then the code is sent.
        if (ctbBox.isChecked()) {
            LoginPresenter.getInstance().sendSmsCode(this, etAccount, alabelTv);
        } else {
            new CheckProtocolDialog(getOwnerActivity(), dialogEntity.getProtocol(), "phone", new AlListener<String>() {
                @Override
                public void onFinished(AlResult<String> result) {
                    ctbBox.setChecked(true);
                    appCtbBox.setChecked(true);
                    LoginPresenter.getInstance().sendSmsCode(LoginDialog.this, etAccount, alabelTv);
                }
            }).show();
        }
    }

    public void setSelectedTab(String selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * 弹出确认框，确认后跳转系统短信页面发送短信
     */
    @Override
    public void showSendSmsDialog(String phone, String body, String message) {
        new ConfirmDialog(getOwnerActivity(),
                new AbsDialog.Builder()
                        .negativeButton(Res.string("thee_action_close"), (dialog, which) -> dialog.dismiss())
                        .positiveButton(Res.string("thee_ope_account_sms_send"), (dialog, which) -> {
                            Activity ownerActivity = getOwnerActivity();
                            // If getOwnerActivity returns null, the click does nothing and the
                            // confirm dialog stays open.
                            if (ownerActivity == null) {
                                return;
                            }
                            // ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to
                            // phone, with the text prefilled through the sms_body extra.
                            Uri uri = Uri.parse("smsto:" + phone);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra("sms_body", body);
                            ownerActivity.startActivity(intent);
                            dialog.dismiss();
                        }), message).show();
    }

    /**
     * 提示验证码发送成功，并开始倒计时
     */
    @Override
    public void startCountdown(TextView codeView, EditText phoneInput, int seconds, String tag) {
        ActivityExt.toast(Res.string("thee_ope_account_send_sms_success"));
        // A new timer is created on each call. With seconds equal to 60, ticks 0 to 58 show 59
        // down to 1, and tick 59 restores the send text.
        TimeMachine timer = new TimeMachine(1L);
        timer.addTask(new TimeMachine.PeriodTask(seconds) {
            @Override
            public void onTick(boolean firstRun, long now, long count, long next) {
                // 当前轮数 + 1 >= 最大轮询数，倒计时结束
                if ((count + 1) >= total) {
                    // Unlike CountdownTask, this check does not trim, so a field holding only
                    // spaces counts as filled and yields FILLED.
                    boolean isEmpty = TextUtils.isEmpty(phoneInput.getText());
                    codeView.setTextColor(Color.parseColor(isEmpty ? "#959595" : "#FF4F5B"));
                    state = isEmpty ? STATE_IDLE : STATE_FILLED;
                    codeView.setText(Res.string("thee_ope_account_code_send"));
                    timer.cancel();
                    // Cancelling the timer and removing the task stop further ticks; the timer is
                    // not reused.
                    timer.removeTask(this);
                } else {
                    if (count == 0) {
                        codeView.setTextColor(Color.parseColor("#959595"));
                        state = STATE_IDLE;
                    }
                    codeView.setText(Res.getString(Res.string("thee_ope_account_code_interval"),
                            total - count - 1));
                    state = STATE_COUNTDOWN;
                }
            }
        });
        timer.start();
    }

    /**
     * 执行展示登录 tab 监听事件操作
     *
     * @param tag 当前选择的登录类型
     */
    @Override
    public void onPhoneTabSelected(String tag) {
        // 设置最近点击选项
        setSelectedTab("phone");
        //执行显示该登录选项布局将显示其余选项的布局逻辑
        TabHelper.selectTab(this, "phone", tabLabels);
    }

    /**
     * 重新设置各个选项卡的隐藏状态
     */
    public void setContentVisibility(int quickContentVisibility,
                                     int mobileContentVisibility,
                                     int pswContentVisibility,
                                     int testContentVisibility) {

        // The visibilities are applied first, then every panel set to VISIBLE is initialised. Its
        // ready flag keeps view setup to one time, while its bottom layout is refreshed on each
        // call.
        findViewById(Res.id("thee_ope_account_id_quick_ll_content")).setVisibility(quickContentVisibility);
        findViewById(Res.id("thee_ope_account_id_mobile_rl_content")).setVisibility(mobileContentVisibility);
        findViewById(Res.id("thee_ope_account_id_psw_rl_content")).setVisibility(pswContentVisibility);
        findViewById(Res.id("thee_ope_account_id_test_ll_content")).setVisibility(testContentVisibility);

        if (quickContentVisibility == View.VISIBLE) {
            initOneKeyLayout();
        }
        if (mobileContentVisibility == View.VISIBLE) {
            initSmsLayout();
        }
        if (pswContentVisibility == View.VISIBLE) {
            initPasswordLayout();
        }

        if (testContentVisibility == View.VISIBLE) {
            initTestLayout();
        }
    }

    public void focusInput(EditText etInput) {
        // Runs 300 ms later on the view. Focus and cursor placement at the end of the text always
        // happen, but the keyboard is requested only when the options say portrait.
        etInput.postDelayed(() -> {
            etInput.requestFocus();
            etInput.setSelection(etInput.getText().length());
            if (!TheeOperate.getOptions().isPortrait()) {
                return;
            }
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getOwnerActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
        }, 300);
    }

    /**
     * 操作选择器
     */
    public enum OnTapSelector {
        APP, MOBILE, QUICK, PASSWORD
    }

}
