/*
 * Pay handler returned by initPayDelegate; it receives a PayInfo for each request.
 */
package com.meldato.third;

public interface ThirdPayInterface {
    void onThirdPay(PayInfo payInfo);
}
