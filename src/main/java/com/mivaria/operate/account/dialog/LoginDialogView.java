/*
 * Declares the calls the presenter and helpers make on the login dialog: building each section,
 * switching between the tabs and the app view, the bottom bar, and the SMS code flow.
 */
package com.mivaria.operate.account.dialog;

import android.widget.EditText;
import android.widget.TextView;

/**
 * What the presenter and the helpers ask of the login dialog.
 */
interface LoginDialogView {
    void initLoginTabs();

    void initPasswordLayout();

    void initSmsLayout();

    void initOneKeyLayout();

    void initTestLayout();

    void refresh();

    void initAppLayout();

    void showTabs(boolean needFocus);

    void initBottomLayout(String tag, String agreementMsg, String firstButtonText, String secondButtonText, String alabelMsg);

    void loginWithAgreement(EditText etAccount, TextView alabelTv);

    void showSendSmsDialog(String phone, String body, String message);

    /**
     * seconds is the countdown length; LoginPresenter passes 60 and a null tag.
     */
    void startCountdown(TextView codeView, EditText phoneInput, int seconds, String tag);

    void onPhoneTabSelected(String tag);
}
