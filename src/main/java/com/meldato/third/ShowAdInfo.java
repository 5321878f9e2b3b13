package com.meldato.third;

import org.json.JSONObject;

/**
 * One ad request from the game. The result goes back as P2G 5 with the request's own fields.
 */
public class ShowAdInfo {
    public JSONObject adJson;

    public ShowAdInfo(JSONObject adJson) {
        this.adJson = adJson;
    }

    public void showAdSucceed() {
        ThirdManager.showAdComplete(PayInfo.RESULT_SUCCEED, adJson);
    }

    public void showAdFail() {
        ThirdManager.showAdComplete(PayInfo.RESULT_FAIL, adJson);
    }
}
