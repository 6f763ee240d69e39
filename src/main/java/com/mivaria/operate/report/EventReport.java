/*
 * Sends analytics events as form POSTs to the report endpoint: commonParams plus event and name.
 * No listener is passed, so the answer is ignored.
 */
package com.mivaria.operate.report;

import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.support.network.Request;

import java.util.Map;

/**
 * 事件上报
 */
public class EventReport {
    public static void reportEvent(String event) {
        // Plain events carry an empty name.
        report(event, "");
    }

    public static void reportClick() {
        report("click", EventId.EventAttribute.clickName);
    }

    public static void report(String event, String name) {
        Map<String, String> body = ImplOpeProvider.getInstance().commonParams();
        body.put("event", event);
        // A null name goes out as "null", because Request applies String.valueOf.
        body.put("name", name);
        Request.post()
                .api(ImplOpeProvider.getInstance().apiStk() + "report")
                .body(body)
                .commit();
    }
}
