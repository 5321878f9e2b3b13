/*
 * Connects the host's payment requests to the Play Billing library and reports each outcome back
 * through a PayInfo. onActivity builds the BillingManager with an inner listener. onThirdPay
 * copies the order's fields into instance fields and starts the purchase flow. When a purchase
 * arrives, the listener consumes it and posts its data to the order's notify URL on a background
 * thread. It retries until the reply contains "success", then marks the payment succeeded and
 * reports a revenue event. onActivity must run before onThirdPay, because the billing manager is
 * created there.
 */
package com.meldato.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.meldato.billing.BillingManager;
import com.meldato.billing.BillingProvider;
import com.meldato.third.PayInfo;
import com.meldato.third.ThirdDelegate;
import com.meldato.third.ThirdManager;
import com.meldato.third.ThirdPayInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GoogleDelegate extends ThirdDelegate implements ThirdPayInterface, BillingProvider {

    private Activity mActivity;
    /**
     * Holds the request from the latest onThirdPay; listener callbacks, including those on
     * background threads, report through whatever request is stored here at that moment.
     */
    public PayInfo m_payInfo = null;
    private MyUpdateListener mUpdatelistener;
    /**
     * Set to this object in onActivity, so every getBillingManager call made through it returns
     * mBillingManager.
     */
    private BillingProvider mBillingProvider;
    private BillingManager mBillingManager;

    /**
     * These four order fields and mPrice are copied in onThirdPay and read later by the listener
     * when a purchase arrives, so a newer onThirdPay replaces the values used for any purchase
     * handled afterwards.
     */
    private String mOrderId;
    private String mNotifyUrl;
    private int mPrice;
    private String mPropName;

    @Override
    public void onActivity(Activity activity) {
        mActivity = activity;
        mBillingProvider = this;

        mUpdatelistener = new MyUpdateListener();
        // The listener passed here receives the setup-finished, consume and purchase callbacks;
        // setup finishing is what triggers the product query.
        mBillingManager = new BillingManager(mActivity, mUpdatelistener);
    }

    public PayInfo getPayInfo() {
        return m_payInfo;
    }

    @Override
    public void onThirdPay(PayInfo payInfo) {
        m_payInfo = payInfo;

        // Checked before any order field is read, so an unsupported store fails at once and leaves
        // the stored order fields unchanged.
        if (!mBillingProvider.getBillingManager().isSupportSkuDetails()) {
            payInfo.payFail("请升级google play store");
            return;
        }

        // Any exception while reading these fields or starting the flow ends in payFail with a
        // parameter error message; fields read before the failing one stay overwritten.
        try {
            String skuId = payInfo.order.getString("code");
            mOrderId = payInfo.order.getString("orderID");
            mNotifyUrl = payInfo.order.getString("notifyUrl");
            // Price is kept as an integer and divided by 100.0 for the revenue event, so 600 is
            // reported as 6.0.
            mPrice = payInfo.order.getInt("price");
            mPropName = payInfo.order.getString("propName");

            // No result comes back here; the outcome arrives later through onPurchasesUpdated on
            // the listener.
            mBillingProvider.getBillingManager().initiatePurchaseFlow(skuId, BillingClient.SkuType.INAPP);
        } catch (Exception e) {
            payInfo.payFail("站点支付参数错误");
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // No billing-specific handling; the base class decides the return value.
        return super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ThirdPayInterface initPayDelegate() {
        return this;
    }

    @Override
    public String getSDKVersion() {
        return "1.2.2";
    }

    @Override
    public String getSdkSubType() {
        return "0";
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public String getSDKName() {
        return "google";
    }


    /**
     * Non-static inner class, so its callbacks read and write the outer delegate's order fields
     * and m_payInfo directly.
     */
    public class MyUpdateListener implements BillingManager.BillingUpdatesListener {

        @Override
        public void onBillingClientSetupFinished() {
            Log.e("GoogleDelegate", "onBillingClientSetupFinished");

            // Passing an empty array selects the built-in product id list in
            // initAllSkuDetailsAsync.
            initAllSkuDetailsAsync(new String[0]);
        }

        public void initAllSkuDetailsAsync(String[] iapKeys) {
            // An empty iapKeys selects the fixed list of 38 ids; any non-empty array is queried
            // exactly as given.
            List<String> skuListProduct = iapKeys.length == 0
                    ? Arrays.asList(
                    "shop_188diamond_18",
                    "shop_688diamond_68",
                    "shop_1288diamond_128",
                    "shop_3288diamond_328",
                    "shop_3288diamond_648",
                    "xyxsg_270w_108y",
                    "minishop_48w_23",
                    "minishop_98w_38",
                    "minishop_388w_128",
                    "minishop_2088w_588",
                    "minishop_3988w_788",
                    "minishop_3988w_1648",
                    "tejia_28w_3y",
                    "tejia_32w_8y",
                    "tejia_48w_12y",
                    "tejia_78w_18y",
                    "tejia_118w_25y",
                    "tejia_160w_30y",
                    "tejia_260w_45y",
                    "tejia_800w_128y",
                    "jbfh_10.8w_3y",
                    "jbfh_24w_6y",
                    "jbfh_52.8w_12y",
                    "jbfh_88w_18y",
                    "jbfh_158w_30y",
                    "jbfh_268w_45y",
                    "jbfh_888w_128y",
                    "sgjb_18w_8y",
                    "sgjb_28w_18y",
                    "sgjb_38w_30y",
                    "sgjb_68w_68y",
                    "sgjb_178w_128y",
                    "sgjb_488w_328y",
                    "ch_32w_8y",
                    "ch_78w_18y",
                    "ch_800w_128y",
                    "jnjc_8y",
                    "sc_lb_12y"
                    )
                    : Arrays.asList(iapKeys);  // 产品id集合
            //获取产品
            mBillingProvider.getBillingManager()
                    .querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuListProduct,
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // The query result is only logged; no product details are
                                    // stored, and the purchase flow does not depend on this
                                    // response.
                                    int responseCode = billingResult.getResponseCode();
                                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                                        Log.e("GoogleDelegate", "responseCode != BillingClient.BillingClient.BillingResponseCode.OK");
                                    } else {
                                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                Log.e("GoogleDelegate", "SkuDetails:" + skuDetails.getDescription());
                                            }
                                        }
                                    }
                                }
                            });
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            // The result code is only logged; a failed consume does not change the payment outcome
            // reported to PayInfo.
            if (result == BillingClient.BillingResponseCode.OK) {
                Log.e("GoogleDelegate", "consume success. token is: " + token);
            } else {
                Log.e("GoogleDelegate", "consume failed. token is: " + token);
            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchaseList) {

            Log.e("GoogleDelegate", "updateListener onPurchasesUpdated() purchaseList size: " + purchaseList.size());
            for (Purchase purchase : purchaseList) {
                final String purcharseJson = purchase.getOriginalJson();
                String token = purchase.getPurchaseToken();

                // Consumption starts before the server is notified and does not wait for the
                // server's reply.
                mBillingProvider.getBillingManager().consumeAsync(token);//一次性消耗型

                try {
                    final Map<String, String> params = new HashMap<String, String>();
                    // mOrderId is the order from the latest onThirdPay, not an id taken from the
                    // purchase itself.
                    params.put("orderId", mOrderId);
                    params.put("purcharse_data", purcharseJson);
                    params.put("purcharse_sign", purchase.getSignature());

                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Up to 10 posts are made. After each reply without "success", retry
                            // grows and the thread sleeps 10 s times retry, i.e. 10, 20, up to 100
                            // s. Ten failures therefore wait a total of 550 s, the last wait
                            // following the tenth post.
                            int retry = 0;

                            while (retry < 10) {
                                try{
                                    //获取结果
                                    String result = httpPost(mNotifyUrl, params);
                                    // Success is a substring match on the reply body, so any reply
                                    // containing "success" counts.
                                    if (result.contains("success")) {
                                        getPayInfo().paySucceed();

                                        JSONObject revenueMap = new JSONObject();
                                        // Revenue is in major units with a fixed currency: a price
                                        // of 1280 is reported as 12.8 CNY.
                                        revenueMap.put(AFInAppEventParameterName.REVENUE, mPrice / 100.0);
                                        revenueMap.put(AFInAppEventParameterName.CONTENT_TYPE, mPropName);
                                        revenueMap.put(AFInAppEventParameterName.CONTENT_ID, mOrderId);
                                        revenueMap.put(AFInAppEventParameterName.CURRENCY, "CNY");
                                        // Goes through ThirdManager, so delegates that accept
                                        // reported events, such as AppsFlyerDelegate, receive this
                                        // map as a JSON string.
                                        ThirdManager.onReportEvent(AFInAppEventType.PURCHASE, "pay", revenueMap.toString());

                                        break;
                                    }

                                    retry++;

                                    Thread.sleep(10000 * retry);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    break;
                                }
                            }
                        }
                    });
                    t.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds a form-encoded body from the map and posts it. Errors while writing or reading
         * are printed and swallowed, so the caller gets whatever body text was read, possibly an
         * empty string.
         */
        public String httpPost(String url,Map<String,String> map) throws UnsupportedEncodingException {
            Log.d("third google, url:", "third google, url:" + url);
            Log.d("third google params:", "third google, params:" + map.toString());
            URL sendurl = null;
            HttpURLConnection connection = null;
            OutputStreamWriter osw = null;
            BufferedReader br = null;

            StringBuffer sb = null;
            StringBuffer params = null;
            if (map != null){
                params = new StringBuffer();
                for (Map.Entry<String, String> element : map.entrySet()) {
                    params.append(element.getKey());
                    params.append("=");
                    // Keys are appended as they are and only values are URL-encoded in UTF-8; for
                    // example {orderId=A 1} gives orderId=A+1.
                    params.append(URLEncoder.encode(element.getValue(), "utf-8"));
                    params.append("&");
                }

                // Drops the trailing '&' left by the loop; an empty map leaves an empty body.
                if (params.length() > 0) {
                    params = params.deleteCharAt(params.length() - 1);
                }
            }

            System.out.println("url: " + url);
            System.out.println("data: " + params);

            try {
                sendurl = new URL(url);
                connection = (HttpURLConnection) sendurl.openConnection();
                connection.setRequestMethod("POST");
                // 设置允许输出
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                osw = new OutputStreamWriter(
                        connection.getOutputStream(), "UTF-8");
                osw.write(params.toString());
                osw.flush();
                osw.close();
            } catch (Exception e){
                e.printStackTrace();
            }
            // Each response line is appended with a newline, so a one-line reply "success" is
            // returned as "success\n".
            sb = new StringBuffer();
            try {
                // 取得输入流，并使用Reader读取
                br = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), "UTF-8"));
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(null!=connection) {
                connection.disconnect();
            }
            return sb.toString();
        }

        /**
         * Forwards to the stored request, so it applies to whichever order was last passed to
         * onThirdPay.
         */
        public void onFailed(String msg) {
            m_payInfo.payFail(msg);
        }

        public void onPayCancel() {
            m_payInfo.payCancel();
        }
    }
}
