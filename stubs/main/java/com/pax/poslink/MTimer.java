// Stand-in for the card-terminal library's timer: a tick every 100 ms until purgeAndCancel.
package com.pax.poslink;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class MTimer {
    private static final long TICK_MS = 100;
    private final AtomicInteger tick = new AtomicInteger();
    private final Timer timer = new Timer("MTimer", true);

    public MTimer() {
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick.incrementAndGet();
            }
        }, TICK_MS, TICK_MS);
    }

    public int getTick() {
        return tick.get();
    }

    public void setTick(int value) {
        tick.set(value);
    }

    public void purgeAndCancel() {
        timer.cancel();
        timer.purge();
    }
}
