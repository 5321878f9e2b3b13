/*
 * Registers three delegates with ThirdManager in this order when registerDelegate is called:
 * GoogleDelegate for billing, then TopOnAdDelegate, then AppsFlyerDelegate.
 */
package com.meldato.sdk;

import com.meldato.sdk.appsflyer.AppsFlyerDelegate;
import com.meldato.sdk.topon.TopOnAdDelegate;
import com.meldato.third.ThirdListener;
import com.meldato.third.ThirdManager;

public class ZThirdManager extends ThirdListener {

    @Override
    public void registerDelegate() {

        ThirdManager.addDelegate(new GoogleDelegate());

        ThirdManager.addDelegate(new TopOnAdDelegate());

        ThirdManager.addDelegate(new AppsFlyerDelegate());
    }
}
