/*
 * Starts the app through the shared test base and checks the JSON that command 0 returns. The JSON
 * has one array per SDK role, such as pay, share, show_ad and sdk_analysics, and each entry names
 * a registered SDK with its name, target, version and subtype.
 */
package com.meldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends AppCase {
    @Test
    public void intoLoginAfterStartAnswersTheConfigOfTheRegisteredSdks() throws Exception {
        start();
        JSONObject config = new JSONObject(g2p(0, ""));
        assertEquals("google", config.getJSONArray("pay").getJSONObject(0).getString("sdkName"));
        assertEquals("topon_ad", config.getJSONArray("share").getJSONObject(0).getString("target"));
        assertEquals("topon_ad", config.getJSONArray("show_ad").getJSONObject(0).getString("sdkName"));
        assertEquals("appsflyer", config.getJSONArray("sdk_analysics").getJSONObject(0).getString("sdkName"));
        assertEquals("1.2.2", config.getJSONArray("pay").getJSONObject(0).getString("sdkVersion"));
        assertEquals("0", config.getJSONArray("pay").getJSONObject(0).getString("sdkSubType"));
        // A login array appears only after a delegate with a login interface is registered, as the
        // last login test in ThirdSdkTest shows.
        assertFalse(config.has("login"));
    }
}
