/*
 * Checks the ad banner on the main screen against a backend with three ads. Each test first clears
 * the cached ad data and waits until three ads have loaded. The first test checks that the banner
 * stays hidden until about 30 s, shows the first ad, records one impression and one click, opens
 * the ad's link in a browser, and hides again on close. The second test checks that the banner
 * moves to the next ad every 60 s and wraps back to the first after the third.
 */
package com.torvevio.eventoride;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.torvevio.eventoride.Utilities.Ads.Ads;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 13: backend ads rotate in the list's banner; impressions and clicks reach the backend. */
public class AdsTest extends AppHarness {

    /**
     * Emptying the stored ads first makes the screen load its ads from the backend instead of
     * reusing data left by an earlier test.
     */
    private EventFragmentActivity listWithAds() {
        Ads.getInstance(app).setAdsData(new ArrayList<>());
        EventFragmentActivity main = openMainScreen();
        waitUntil("the ads", () -> Ads.getInstance(main).getTotalAds() == 3);
        return main;
    }

    @Test
    public void theFirstAdShowsAfter30sAndItsImpressionAndClickReachTheBackend() {
        // Counts are taken before the screen opens, so the test checks for exactly one new
        // impression and one new click for ad "1".
        int impressions = backend.impressions("1"), clicks = backend.clicks("1");
        EventFragmentActivity main = listWithAds();
        View banner = main.findViewById(R.id.ads_layout);
        // At 29 s the banner must still be hidden; the 1.1 s more in the next step crosses the 30
        // s mark.
        idle(29000);
        assertEquals(View.GONE, banner.getVisibility());
        idle(1100);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("City Jazz Night tickets", ((TextView) main.findViewById(R.id.adsTitle)).getText().toString());
        waitUntil("the impression", () -> backend.impressions("1") == impressions + 1);

        banner.performClick();
        // Clicking the banner must start an ACTION_VIEW intent for the ad's link, and the click
        // must also reach the backend.
        Intent browser = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://ads.example/jazz"), browser.getData());
        waitUntil("the click", () -> backend.clicks("1") == clicks + 1);

        main.findViewById(R.id.iv_ads_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void adsRotateEveryMinuteAndWrapAround() {
        EventFragmentActivity main = listWithAds();
        TextView title = main.findViewById(R.id.adsTitle);
        List<String> shown = new ArrayList<>();
        // The first 30 s shows the first ad; each 60 s after that moves to the next one.
        idle(30000);
        for (int tick = 0; tick < 4; tick++) {
            shown.add(title.getText().toString());
            idle(60000);
        }
        // With three ads, the fourth sample wraps back to the first ad.
        assertEquals(List.of("City Jazz Night tickets", "Street Food Market", "Yoga in the Park", "City Jazz Night tickets"), shown);
    }
}
