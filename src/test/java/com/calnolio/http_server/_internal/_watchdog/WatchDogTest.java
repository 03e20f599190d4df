/*
 * Runs 2000 rounds. In each round a watchable due at time 0 is added to a WatchDog just after the
 * previous one removed itself in wakeUp, and it must be woken within one second. This repeats the
 * moment when the dog goes from one watchable to none and then straight back to one.
 */
package com.calnolio.http_server._internal._watchdog;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class WatchDogTest {
    @Test
    void watchableAddedJustAfterTheLastOneLeftIsWoken() throws InterruptedException {
        final WatchDog watchDog = new WatchDog();
        for (int i = 0; i < 2000; i++) {
            final CountDownLatch woken = new CountDownLatch(1);
            watchDog.addWatchable(new Watchable() {
                @Override
                public void wakeUp() {
                    // Removing itself inside wakeUp leaves the dog empty just before the next
                    // round adds a new watchable.
                    watchDog.removeWatchable(this);
                    woken.countDown();
                }

                @Override
                public long getWakeUpTime() {
                    // A wake-up time of 0 is already past, so the watchable is due at once.
                    return 0;
                }
            });
            assertTrue(woken.await(1, TimeUnit.SECONDS), "watchable " + i + " was never woken");
        }
    }
}
