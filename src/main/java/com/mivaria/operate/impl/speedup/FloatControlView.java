/*
 * Minimal mode's overlay is a TextView added once to the activity's decor view, then shown, hidden
 * and relabelled. Its label comes from the speed-up config in GameTool, so the tool config must be
 * loaded, and show called, before refresh.
 */
package com.mivaria.operate.impl.speedup;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.Res;

/**
 * Minimal mode: a small control over the game that shows the speed-up state.
 */
public class FloatControlView {
    public TextView view;

    /**
     * Shows the control over the activity's content.
     */
    public void show(Activity activity) {
        // Created and attached only once. Later calls just make it visible again, on the decor
        // view it was first added to.
        if (view == null) {
            view = new TextView(activity);
            // Dark grey, mostly opaque (alpha CC).
            view.setBackgroundColor(Color.parseColor("#CC333333"));
            view.setTextColor(Color.WHITE);
            // Padding is in raw pixels, not dp.
            view.setPadding(24, 12, 24, 12);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
        view.setVisibility(View.VISIBLE);
        // The label is refreshed every time the overlay is shown.
        refresh();
    }

    /**
     * Hides the control.
     */
    public void hide() {
        // Before the first show there is nothing to hide.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the current state again: the active rate while open, else off.
     */
    public void refresh() {
        SpeedupConfig config = GameTool.getInstance().getTool().speedup;
        // String ids are looked up by name, and the active rate is passed as the format argument
        // of thee_ope_speed_float_rate.
        view.setText(config.open ? DLLRes.getString(Res.string("thee_ope_speed_float_rate"), config.rate)
                : DLLRes.getString(Res.string("thee_ope_speed_float_off")));
    }
}
