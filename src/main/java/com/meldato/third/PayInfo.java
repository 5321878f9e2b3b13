package com.meldato.third;

import org.json.JSONObject;

/**
 * One pay request from the game. Each outcome goes back as P2G 0 through ThirdManager.payComplete.
 */
public class PayInfo {
    /** Result codes of pay and ad requests. */
    public static final int RESULT_SUCCEED = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    public JSONObject order;
    private String mSdkName;
    private String mPayType;

    public PayInfo(String sdkName, String payType, JSONObject order) {
        this.mSdkName = sdkName;
        this.mPayType = payType;
        this.order = order;
    }

    public void paySucceed() {
        payComplete(RESULT_SUCCEED, null);
    }

    public void payFail(String msg) {
        payComplete(RESULT_FAIL, msg);
    }

    public void payCancel() {
        payComplete(RESULT_CANCEL, null);
    }

    private void payComplete(int result, String msg) {
        ThirdManager.payComplete(result, mSdkName, mPayType, order.optString(ThirdManager.JsonKey.ORDER_ID), msg, null);
    }
}
