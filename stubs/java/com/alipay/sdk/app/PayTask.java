// Stand-in for the Alipay SDK's PayTask (billing, not rebuilt), written from the app's calls. The cashier can't
// be had, so payV2 answers as if the user left it without paying: resultStatus "6001" (cancelled).
// Test switch: PayTask.paid. Only code among the tests may set it to true; then an order with order info
// answers "9000" (paid). Nothing in main code sets it; it starts false.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Set only by tests: the payer pays. */
    public static boolean paid;

    public PayTask(Activity activity) {
    }

    /** Pays the order described by orderInfo; the answer's "resultStatus" is "9000" when paid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean done = paid && orderInfo != null && !orderInfo.isEmpty();
        result.put("resultStatus", done ? "9000" : "6001");
        return result;
    }
}
