// Stand-in for the vivo UnionSDK (sign-in and billing service, not served).
// No account signs in, nothing is paid and no order goes missing unless a test's own call sets
// testAccount, testRealNameInfo, testPaidTransNo or testMissOrders; everything it is handed is kept.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public final class VivoUnionSDK {
    public static final int PAY_FAILED = -2;
    public static String[] testAccount;
    public static int[] testRealNameInfo;
    public static String testPaidTransNo;
    public static final List<OrderResultInfo> testMissOrders = new ArrayList<>();

    public static Context privacyAgreed;
    public static VivoAccountCallback accountCallback;
    public static MissOrderEventHandler missOrderHandler;
    public static VivoPayInfo lastPayInfo;
    public static final List<String> reportedOrders = new ArrayList<>();

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = context;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /**
     * Answers at once, from testAccount or with a cancel, where the vivo SDK shows its sign-in
     * screen first.
     */
    public static void login(Activity activity) {
        if (testAccount == null) {
            accountCallback.onVivoAccountLoginCancel();
        } else {
            accountCallback.onVivoAccountLogin(testAccount[0], testAccount[1], testAccount[2]);
        }
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (testRealNameInfo == null) {
            callback.onGetRealNameInfoFailed();
        } else {
            callback.onGetRealNameInfoSucc(testRealNameInfo[0] == 1, testRealNameInfo[1]);
        }
    }

    public static void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        lastPayInfo = info;
        if (testPaidTransNo == null) {
            callback.onVivoPayResult(PAY_FAILED, new OrderResultInfo(""));
        } else {
            callback.onVivoPayResult(0, new OrderResultInfo(testPaidTransNo));
        }
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    public static void queryMissOrderResult(String openId) {
        missOrderHandler.registerOrderResultEventHandler(new ArrayList<>(testMissOrders));
    }

    public static void reportOrderComplete(List<String> orderNos, boolean isMissOrder) {
        reportedOrders.addAll(orderNos);
    }

    /**
     * Confirms at once in this stub, where the vivo SDK first asks the player to confirm the exit.
     */
    public static void exit(Activity activity, VivoExitCallback callback) {
        callback.onExitConfirm();
    }
}
