/*
 * One static click name shared by all callers. Set it before reportClick.
 */
package com.mivaria.operate.report;

public class EventId {
    public static class EventAttribute {
        /**
         * Name of the clicked control, read by EventReport.reportClick.
         */
        public static String clickName;
    }
}
