// Stand-in for the TopOn ad SDK's ATAdInfo: plain values for one placement.
package com.anythink.core.api;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ATAdInfo {
    private final String mPlacementId;

    public ATAdInfo(String placementId) {
        mPlacementId = placementId;
    }

    /**
     * Always 0.0 in this stub, whereas the SDK reports the impression's revenue.
     */
    public Double getPublisherRevenue() {
        return 0.0;
    }

    /**
     * Fixed 0 here, unlike the SDK's real network id.
     */
    public int getNetworkFirmId() {
        return 0;
    }

    public String getCurrency() {
        return "USD";
    }

    public String getAdNetworkType() {
        return "Network";
    }

    public Map<String, Object> getExtInfoMap() {
        return new HashMap<String, Object>();
    }

    public String getNetworkPlacementId() {
        return mPlacementId;
    }

    public String getEcpmPrecision() {
        return "estimated";
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + mPlacementId + ", revenue=" + getPublisherRevenue()
                + ", currency=" + getCurrency() + ", country=" + getCountry() + "}";
    }
}
