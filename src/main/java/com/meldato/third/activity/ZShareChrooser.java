/*
 * Shows an AlertDialog that lists the share targets. When one is tapped, it passes the chosen
 * entry and the share data to ThirdManager.shareToEntry, which dismisses the dialog as a list item
 * click does.
 */
package com.meldato.third.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldato.third.ThirdManager;
import com.meldato.third.ThirdManager.JsonKey;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the player pick one of several share targets; the picked entry is shared as a one-entry
 * list would be.
 */
public class ZShareChrooser {
    public static void showShareDialog(Activity activity, final JSONArray shareList, final JSONObject data) {
        String[] names = new String[shareList.length()];
        for (int i = 0; i < names.length; i++) {
            JSONObject jsoSdk = shareList.optJSONObject(i);
            // The label falls back from NAME to SDK_NAME, and an entry with neither shows an empty
            // item.
            names[i] = jsoSdk.optString(JsonKey.NAME, jsoSdk.optString(JsonKey.SDK_NAME));
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // which indexes names, and names was built in shareList order, so it
                            // picks the matching entry; any exception from the share is printed
                            // and dropped.
                            ThirdManager.shareToEntry(shareList.getJSONObject(which), data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }
}
