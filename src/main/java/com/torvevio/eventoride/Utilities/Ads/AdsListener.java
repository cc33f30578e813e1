/*
 * Callback that receives each rotated ad with its index and the list size.
 */
package com.torvevio.eventoride.Utilities.Ads;

public interface AdsListener {
    void onAdChange(int currentAd, AdsPojo ad, int totalAds);
}
