/*
 * Sends the speedup_usage event. If clickName was never set, it goes out as "null", because
 * Request applies String.valueOf.
 */
package com.mivaria.operate.impl.report;

import com.mivaria.operate.report.EventReport;

public class ImplEventReport {
    /**
     * Speed-up usage: a non-normal rate has held long enough to count.
     */
    public static void reportSpeedupUsage() {
        EventReport.report("speedup_usage", ImplEventId.EventAttribute.clickName);
    }
}
