/*
 * Callback contract for asking the host to display an ad.
 */
package com.dorraro.appdownload.home;

public interface AdShowListener {
    void showAd();
}
