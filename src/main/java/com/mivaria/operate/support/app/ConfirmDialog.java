/*
 * Fills the Builder's layout and width itself, replacing any the caller set. It then renders the
 * message as legacy-mode HTML and wires both buttons to the Builder's texts and listeners.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.TextView;

import com.mivaria.operate.support.Res;

/**
 * 确认框：一段消息和两个按钮
 */
public class ConfirmDialog extends AbsDialog {

    public ConfirmDialog(Activity activity, Builder builder, String message) {
        // builder.layout mutates and returns the same Builder, so the caller's Builder also ends
        // up with these values.
        super(activity, builder.layout(Res.layout("thee_confirm_dialog"))
                .width(Res.dimen("thee_dialog_width_medium")));
        ((TextView) findViewById(Res.id("thee_confirm_tv_message"))).setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        bindButton("thee_confirm_tv_positive", builder.positiveText, builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton("thee_confirm_tv_negative", builder.negativeText, builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
    }

    private void bindButton(String id, int text, DialogInterface.OnClickListener listener, int which) {
        TextView button = findViewById(Res.id(id));
        button.setText(text);
        // The listener gets this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. Nothing here
        // dismisses the dialog, so the listener must do that.
        button.setOnClickListener(v -> listener.onClick(this, which));
    }
}
