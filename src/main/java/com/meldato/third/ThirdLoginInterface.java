/*
 * Login handler a ThirdDelegate returns from initLoginDelegate to receive login requests.
 */
package com.meldato.third;

import org.json.JSONObject;

public interface ThirdLoginInterface {
    void onThirdLogin(JSONObject data);
}
