/*
 * Checks that the Flurry agent has an active session once an activity is set up and the main
 * looper idles one second, and that logging the share-view event constant comes back as recorded.
 */
package com.torvevio.eventoride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.torvevio.eventoride.Event.AddressActivity;
import com.torvevio.eventoride.Utilities.FlurryConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 15: the FlurryConstants events go to the real Flurry agent that the Application starts. */
public class AnalyticsTest extends AppHarness {

    @Test
    public void eventsAreRecordedByTheFlurryAgentTheApplicationStarted() {
        Robolectric.buildActivity(AddressActivity.class).setup();
        idle(1000);
        assertTrue(FlurryAgent.isSessionActive());
        assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent(FlurryConstants.VIEW_SHARE_EVENT));
    }
}
