/*
 * Checks that SwrveFactory.createInstance yields a Swrve, then that onResume and onPause called on
 * the shared SwrveInstance after reset are recorded by it as lifecycle calls in call order.
 */
package com.swrve.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwrveFactoryTest {

    @Test
    public void theFactoryHandsTheSdkToTheActivitiesLifecycle() {
        ISwrve swrve = SwrveFactory.createInstance();
        assertTrue("SDK 35 supports Swrve", swrve instanceof Swrve);

        SwrveInstance.reset();
        SwrveInstance.getInstance().onResume();
        SwrveInstance.getInstance().onPause();

        // The lists must match exactly, so the calls have to be recorded in order, onResume before
        // onPause, with no others.
        assertEquals(Arrays.asList("onResume", "onPause"),
                ((Swrve) SwrveInstance.getInstance()).getLifecycleCalls());
    }
}
