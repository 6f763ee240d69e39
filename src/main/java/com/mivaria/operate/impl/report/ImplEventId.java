/*
 * Holds one static attribute shared by every reader. It starts as null.
 */
package com.mivaria.operate.impl.report;

public class ImplEventId {
    public static class EventAttribute {
        /**
         * Where the speed-up was driven from, sent with the usage event.
         */
        public static String clickName;
    }
}
