/*
 * Tests the timing, cancel, reported-status and buffer-size state that ProcessBase keeps for its
 * transports. It uses a subclass whose process only calls initTran and returns the result. Timers
 * are stopped right after creation, so each test sets the tick count by hand and checks the
 * timeout boundaries exactly.
 */
package com.pax.poslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pax.poslink.internal.ProtocolConfig;

import org.junit.Test;

public class ProcessBaseTest {

    /** The least a transport adds to ProcessBase. */
    private static class Transport extends ProcessBase {
        @Override
        public ProcessTransResult process() {
            initTran();
            return transResult;
        }
    }

    @Test
    public void timesOutOnceTheTicksPassTheTimeout() {
        Transport transport = new Transport();
        MTimer timer = stoppedTimer();
        // With a timeout of 500, the boundary falls between ticks 5 and 6, so here each tick
        // counts for 100.
        transport.initTimer(timer, 500);
        transport.process();
        timer.setTick(5);
        assertFalse(transport.isTimeout());
        timer.setTick(6);
        assertTrue(transport.isTimeout());
        assertEquals(ProcessTransResult.ProcessTransResultCode.TimeOut, transport.getTransResult().Code);
        assertEquals("TIME OUT", transport.getTransResult().Msg);
    }

    /** A timer whose ticks only the test moves. */
    private static MTimer stoppedTimer() {
        MTimer timer = new MTimer();
        // Cancelling the timer leaves the tick count to setTick alone, so no check can race a
        // running timer.
        timer.purgeAndCancel();
        return timer;
    }

    @Test
    public void lastPackageTimeoutIsBoundedElse1200() {
        Transport transport = new Transport();
        // Values from 200 to 9999 are kept and stored times 100. The values 199, 10000 and a
        // non-number all fall back to 1200.
        String[][] cases = {{"200", "200"}, {"9999", "9999"}, {"199", "1200"}, {"10000", "1200"}, {"x", "1200"}};
        for (String[] c : cases) {
            transport.setLastPackageRecvTimeout(c[0]);
            assertEquals(c[0], 100 * Integer.parseInt(c[1]), transport.lastPackageTimeOut);
        }
        MTimer timer = stoppedTimer();
        transport.initTimer(timer, 500);
        transport.setLastPackageRecvTimeout("300");
        transport.process();
        // With a last-package timeout of "300", tick 300 is still within the limit and tick 301 is
        // past it.
        timer.setTick(300);
        assertFalse(transport.isTimeoutForLastPackage());
        timer.setTick(301);
        assertTrue(transport.isTimeoutForLastPackage());
    }

    @Test
    public void cancelFlagAndReportedStatus() throws Exception {
        Transport transport = new Transport();
        transport.CancelTrans();
        assertEquals(1, transport.cancelFlag);
        transport.close();
        assertEquals(0, transport.cancelFlag);

        transport.reportedStatus = 3;
        transport.hasReportedStatus = true;
        assertEquals(3, transport.GetReportedStatus());
        // The status is handed out only once; the second read gives -1.
        assertEquals(-1, transport.GetReportedStatus());
    }

    @Test
    public void bufferSizeComesFromTheProtocolConfig() {
        Transport transport = new Transport();
        ProtocolConfig config = new ProtocolConfig();
        config.bufferSize = "";
        transport.setProtocolType(config);
        // An empty buffer size leaves 45000, while "4000" gives a data size of 3000.
        assertEquals(45000, transport.PJ_DATA_SIZE);
        config.bufferSize = "4000";
        transport.setProtocolType(config);
        assertEquals(3000, transport.PJ_DATA_SIZE);
    }
}
