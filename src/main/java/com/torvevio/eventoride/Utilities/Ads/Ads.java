/*
 * Rotates a list of ads on a timer and reports each one to a listener, posting an impression each
 * time and a click when the user opens one. setAdsData resets the index and count and, for a
 * non-empty list, calls startShowingAds, which posts m_statusChecker on a Handler after a delay.
 * Each tick hands the current ad to adsListener, advances the index with wraparound, reschedules
 * itself and sends an impression through AdImpressionsClick. actionAdClick opens the ad last shown
 * and sends a click the same way. getInstance returns one static instance built from the first
 * context it receives.
 */
package com.torvevio.eventoride.Utilities.Ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.torvevio.eventoride.Utilities.ApisList;
import com.torvevio.eventoride.Utilities.Network.CommonPostData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Ads {

    private static Ads me;
    /**
     * Index of the next ad to hand to the listener; setAdsData resets it to 0.
     */
    int currentAd;
    /**
     * The index of the ad the listener was last handed, the one on screen; currentAd is already
     * the next one by then.
     */
    int shownAd;
    int totalAds;
    public ArrayList<AdsPojo> adsData = new ArrayList<>();
    public AdsListener adsListener;
    Context _context;
    public int m_interval = 60000, start_interval = 30000;
    public Handler m_handler;

    /**
     * Later calls return the same object, and the context they pass is not used.
     */
    public static Ads getInstance(Context _con) {
        if (me == null) {
            me = new Ads(_con);
        }
        return me;
    }

    public Ads(Context _con) {
        this._context = _con;
    }

    public ArrayList<AdsPojo> getAdsData() {
        return adsData;
    }

    /**
     * For a list of 3 ads, currentAd becomes 0 and totalAds 3, and the rotation restarts; an empty
     * list starts no rotation.
     */
    public void setAdsData(ArrayList<AdsPojo> adsData) {
        this.adsData = adsData;
        setCurrentAd(0);
        setTotalAds(adsData.size());
        if (adsData.size() > 0) {
            startShowingAds();
        }
    }

    public int getCurrentAd() {
        return currentAd;
    }

    public void setCurrentAd(int currentAd) {
        this.currentAd = currentAd;
    }

    public int getTotalAds() {
        return totalAds;
    }

    public void setTotalAds(int totalAds) {
        this.totalAds = totalAds;
    }

    /**
     * Uses shownAd rather than currentAd, so the browser and the click post both refer to the ad
     * on screen. If the browser cannot be opened, the error is printed and the click is still
     * sent.
     */
    public void actionAdClick(Activity act) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAdsData().get(shownAd).ad_url));
            act.startActivity(browserIntent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        new AdImpressionsClick(ApisList.adClickApi, getAdsData().get(shownAd).id).execute();
    }

    /**
     * The Handler binds to the calling thread's Looper. The first tick comes after start_interval
     * (30000 ms), and later ticks every m_interval (60000 ms). A rotation already running is
     * stopped first, so loading the list again restarts the timer instead of adding a second one.
     */
    public void startShowingAds() {

        if (m_handler != null) {
            m_handler.removeCallbacksAndMessages(null);
        }
        m_handler = new Handler();
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_statusChecker.run();
            }
        }, start_interval);

    }

    public Runnable m_statusChecker = new Runnable() {
        @Override
        public void run() {

            // Recorded before the index moves on, so clicks and the impression below refer to this
            // ad.
            shownAd = getCurrentAd();
            try {
                // Any exception here, including one from a null adsListener, is caught, so the
                // rotation keeps going.
                adsListener.onAdChange(getCurrentAd(), getAdsData().get(getCurrentAd()), getTotalAds());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Wraps to the start: with totalAds 3 and currentAd 2, temp is 3 and the next index is
            // 0.
            int temp = getCurrentAd() + 1;
            setCurrentAd(temp >= getTotalAds() ? 0 : temp);

            // Reschedules this same Runnable, so ticks continue every m_interval until the
            // handler's callbacks are removed.
            m_handler.postDelayed(m_statusChecker, m_interval);
            new AdImpressionsClick(ApisList.adImpressionsApi, getAdsData().get(shownAd).id).execute();
        }
    };

    /**
     * Arguments passed to execute are ignored; the endpoint and the ad_id parameter come from the
     * constructor.
     */
    public class AdImpressionsClick extends AsyncTask<String, Void, String> {

        String URL;
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        public AdImpressionsClick(String URL, String id) {
            this.URL = URL;
            parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("ad_id", id));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs the POST off the main thread and hands the response to onPostExecute.
            String result = CommonPostData.getResponse(URL, parameters);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Result:- ", result);
        }
    }
}
