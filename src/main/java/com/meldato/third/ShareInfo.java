/*
 * Wraps the share request JSON handed to ThirdShareInterface.onShare.
 */
package com.meldato.third;

import org.json.JSONObject;

public class ShareInfo {
    public JSONObject shareJson;

    public ShareInfo(JSONObject shareJson) {
        this.shareJson = shareJson;
    }
}
