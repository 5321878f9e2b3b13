/*
 * Implemented by a ThirdDelegate itself to receive share and ad requests.
 */
package com.meldato.third;

public interface ThirdShareInterface {
    boolean onShare(ShareInfo shareInfo);

    boolean onOpenAd(ShowAdInfo adInfo);
}
