/*
 * Checks that a 30 ms span between TimeTick.startTick and stopTick is logged once under the
 * "UnitTest" tag and reads as at least 30 and under 10000 ms.
 */
package com.dorrobex.qiniuLive.unittest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeTickTest {

    @Test
    public void stopTickLogsTheTimeSinceStartTick() throws InterruptedException {
        TimeTick.startTick();
        Thread.sleep(30);
        TimeTick.stopTick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnitTest");
        assertEquals(1, logs.size());
        // Every non-digit is stripped and the remaining digits are read as one number, so any
        // other digit in the message would join it.
        long ms = Long.parseLong(logs.get(0).msg.replaceAll("\\D", ""));
        assertTrue(ms >= 30 && ms < 10000);
    }
}
