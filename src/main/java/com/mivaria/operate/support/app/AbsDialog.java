/*
 * Base dialog that takes its layout, cancelability and width from a Builder in the constructor.
 * The button texts and listeners are only stored in the Builder; subclasses such as ConfirmDialog
 * bind them to views.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog built from a Builder: its layout, whether it can be cancelled, its width (a dimen id) and
 * the texts and actions of its two buttons.
 */
public class AbsDialog extends Dialog {
    public AbsDialog(Activity activity, Builder builder) {
        super(activity);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(builder.layout);
        setCancelable(builder.cancelable);
        // The width is a dimen resource id resolved to pixels, and the height wraps the content.
        getWindow().setLayout(activity.getResources().getDimensionPixelSize(builder.width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class Builder {
        public int layout;
        /**
         * Dialogs can be cancelled unless told otherwise.
         */
        public boolean cancelable = true;
        /**
         * A dimen resource id, not a pixel value.
         */
        public int width;
        /**
         * String resource ids for the button labels.
         */
        public int positiveText;
        public int negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /**
         * Each setter returns the same Builder for chaining.
         */
        public Builder positiveButton(int text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder negativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }
    }
}
