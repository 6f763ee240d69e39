package com.mivaria.operate.support.app;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：距上次点击不足 INTERVAL 毫秒的点击被丢弃
 */
public abstract class OnPreventMultipleClickListener implements View.OnClickListener {
    public static final long INTERVAL = 500L;
    /**
     * Starting at -INTERVAL lets the first click pass even at time 0.
     */
    private long lastClick = -INTERVAL;

    @Override
    public final void onClick(View v) {
        // elapsedRealtime is monotonic, so wall-clock changes do not affect the interval.
        long now = SystemClock.elapsedRealtime();
        // For example, clicks at 1000, 1300 and 1600 ms: 1300 is dropped, since 300 is less than
        // 500. 1600 passes, because a dropped click does not move lastClick.
        if (now - lastClick < INTERVAL) {
            return;
        }
        lastClick = now;
        OnPreventMultipleClick(v);
    }

    public abstract void OnPreventMultipleClick(View v);
}
