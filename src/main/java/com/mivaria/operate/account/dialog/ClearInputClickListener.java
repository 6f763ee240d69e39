/*
 * Click handler that empties one input field, focuses it and asks the input method manager to show
 * the soft keyboard for it; the dialog is held only to reach its owner activity.
 */
package com.mivaria.operate.account.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

class ClearInputClickListener extends OnPreventMultipleClickListener {
    public final LoginDialog dialog;
    public final EditText input;

    public ClearInputClickListener(LoginDialog dialog, EditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void OnPreventMultipleClick(View v) {
        input.setText("");
        input.requestFocus();
        // The owner activity comes from the dialog, and LoginDialog sets it in its constructor, so
        // this lookup depends on that call.
        InputMethodManager inputMethodManager =
                (InputMethodManager) dialog.getOwnerActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(input, 0);
    }
}
