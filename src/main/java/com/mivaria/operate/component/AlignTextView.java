/*
 * setText is overridden so that each URLSpan in spanned text is replaced by a ClickableSpan that
 * reports the link's URL to the listener instead of opening it. The LinkMovementMethod set in the
 * constructor is what turns taps into span clicks.
 */
package com.mivaria.operate.component;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;

/**
 * Text whose &lt;a href&gt; labels are tappable: a tap hands the link to the listener.
 */
public class AlignTextView extends TextView {
    private AlListener<String> onALabelClick;

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnALabelClick(AlListener<String> listener) {
        onALabelClick = listener;
        // Re-setting the current text converts links already on screen. Text set before the
        // listener existed still holds plain URLSpans.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Plain strings, and any text while no listener is set, pass through unchanged and keep
        // default link behaviour.
        if (text instanceof Spanned && onALabelClick != null) {
            // Works on a copy, so the caller's Spanned is left untouched.
            SpannableString labels = new SpannableString(text);
            for (URLSpan span : labels.getSpans(0, labels.length(), URLSpan.class)) {
                labels.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Reads the field at tap time, so the tap reaches whichever listener is
                        // set by then.
                        onALabelClick.onFinished(new AlResult<>(span.getURL()));
                    }
                }, labels.getSpanStart(span), labels.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Removing the URLSpan leaves the new span as the only one that handles the tap.
                labels.removeSpan(span);
            }
            text = labels;
        }
        super.setText(text, type);
    }
}
