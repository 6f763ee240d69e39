/*
 * A ConfirmDialog that shows the protocol's HTML with agree and disagree buttons, whose labels are
 * string resources looked up by name. ConfirmDialog itself supplies the layout and width.
 */
package com.mivaria.operate.protocol;

import android.app.Activity;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.ConfirmDialog;

/**
 * Shows the protocol text. Agreeing hands the tag to the listener and closes the dialog;
 * disagreeing only closes it.
 */
public class CheckProtocolDialog extends ConfirmDialog {

    public CheckProtocolDialog(Activity activity, ProtocolEntity protocol, AlListener<String> listener) {
        // Agreeing through this constructor reports a null tag.
        this(activity, protocol, null, listener);
    }

    public CheckProtocolDialog(Activity activity, ProtocolEntity protocol, String tag, AlListener<String> listener) {
        super(activity, new AbsDialog.Builder()
                .negativeButton(Res.string("thee_ope_protocol_disagree"), (dialog, which) -> dialog.dismiss())
                .positiveButton(Res.string("thee_ope_protocol_agree"), (dialog, which) -> {
                    // The listener is called before the dialog is dismissed.
                    listener.onFinished(new AlResult<>(tag));
                    dialog.dismiss();
                }), protocol.getContent());
    }
}
