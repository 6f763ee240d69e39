/*
 * Fills and wires the bottom bar under the tabs. setup stores a tab key as the bar's tag along
 * with the bar's texts. initViews makes the first button open the phone login for whatever tag the
 * bar holds at tap time, so setup can change the target later without rebinding.
 */
package com.mivaria.operate.account.dialog;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivaria.operate.support.Res;

/**
 * The bottom bar: the agreement, a first button to the phone login and the app button.
 */
class BottomLayoutHelper {
    /**
     * The agreement text is agreementMsg and alabelMsg joined and read as legacy HTML, so either
     * may carry markup.
     */
    static void setup(LoginDialog dialog, String tag, String agreementMsg, String firstButtonText, String secondButtonText, String alabelMsg) {
        dialog.findViewById(Res.id("thee_ope_account_id_collection_ll_bottom")).setTag(tag);
        ((TextView) dialog.findViewById(Res.id("thee_ope_account_id_tv_first"))).setText(firstButtonText);
        ((TextView) dialog.findViewById(Res.id("thee_ope_account_id_tv_app"))).setText(secondButtonText);
        ((TextView) dialog.findViewById(Res.id("thee_ope_account_id_atv_agreement")))
                .setText(Html.fromHtml(agreementMsg + alabelMsg, Html.FROM_HTML_MODE_LEGACY));
    }

    static void initViews(LoginDialog dialog) {
        View bottom = dialog.findViewById(Res.id("thee_ope_account_id_collection_ll_bottom"));
        dialog.findViewById(Res.id("thee_ope_account_id_tv_first"))
                .setOnClickListener(v -> dialog.onPhoneTabSelected((String) bottom.getTag()));
    }

    /**
     * The app button shows only when the config offers app login.
     */
    static void bindAgreement(LoginDialog dialog, LoginDialogEntity entity, String tag) {
        // TextUtils.isEmpty treats null and "" alike; either one hides the button.
        dialog.findViewById(Res.id("thee_ope_account_id_tv_app")).setVisibility(
                TextUtils.isEmpty(entity.getConfig().getAppLoginInfo()) ? View.GONE : View.VISIBLE);
    }
}
