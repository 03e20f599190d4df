package com.calnolio.http_server._internal._watchdog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Runs one daemon thread that calls wakeUp on every Watchable whose wake up time has passed. The
 * thread starts with the first addWatchable and ends itself once the list is empty.
 */
public final class WatchDog {

	private static final Logger LOGGER = LogManager.getLogger(WatchDog.class);

	/** list of all {@code Watchables} to be executed with a watchdog. */
	private final List<@NotNull Watchable> watchables = new CopyOnWriteArrayList<>();

	private final Object lock = new Object();

	private volatile Thread thread = null;

	/** set under the lock when the wake up times might have changed since the thread last looked at them */
	private boolean wakeUpTimesHaveChanged = false;

	/** Adds a new {@code Watchable} to the internal list and wakes up the watchdog Thread */
	public void addWatchable(@NotNull Watchable watchable) {

		watchables.add(watchable);

		synchronized (lock) {  // a thread that is quitting clears the field under the same lock

			if (thread == null) {

				LOGGER.debug("Starting new WatchDog Thread");
				thread = new Thread(this::run, "WatchDog");
				thread.setDaemon(true);
				thread.start();
			}
		}

		wakeUpTimesChanged();
	}

	/** Removes a {@code Watchable} from the internal list and wakes up the watchdog Thread */
	public void removeWatchable(@NotNull Watchable watchable) {

		watchables.remove(watchable);

		wakeUpTimesChanged();
	}

	/** Wakes up this {@code WatchDog}. This should be called whenever the next wake up times might have changed. */
	public void wakeUpTimesChanged() {

		synchronized (lock) {
			wakeUpTimesHaveChanged = true;
			lock.notifyAll();
		}
	}

	/**
	 * Only empties the list and wakes the thread, which then ends on its next loop. It returns
	 * without waiting for that.
	 */
	public void shutDown() {

		if (thread != null) {

			LOGGER.debug("Shutting down WatchDog Thread");

			watchables.clear();

			wakeUpTimesChanged();
		}
	}

	private void run() {

		boolean running = true;

		while (running) {

			synchronized (lock) {

				// Cleared before the times are read, so any change from here on makes the later
				// wait return at once.
				wakeUpTimesHaveChanged = false;

				if (watchables.isEmpty()) {  // no more Watchables -> quit thread

					LOGGER.trace("No more Watchables.");

					// Cleared under the lock so that addWatchable, which adds before locking,
					// either finds a running loop that will see its entry or finds null and starts
					// a new thread.
					thread = null;
					running = false;
					continue;
				}
			}

			long currentTime = System.currentTimeMillis();

			LOGGER.trace("WatchDog woke up at: " + currentTime);

			long nextWakeUpTime = Long.MAX_VALUE;

			LOGGER.trace("Number of Watchables: " + watchables.size());

			for (Watchable watchable : watchables) {

				long wakeUpTime = watchable.getWakeUpTime();

				// Strictly earlier: a time equal to now is not due yet and is retried after the
				// minimum wait.
				if (wakeUpTime < currentTime) {  // time to wakeUp -> do so

					LOGGER.trace("Executing Watchable");
					watchable.wakeUp();  // time to wake up
				}
				else {  // determine the time we probably have to wake the next thread up

					nextWakeUpTime = Math.min(wakeUpTime, nextWakeUpTime);
				}
			}

			if (!watchables.isEmpty()) {  // the Watchables might have stopped themselves -> don't wait anymore

				// If every Watchable was due, nextWakeUpTime stays Long.MAX_VALUE and the thread
				// sleeps until notified. Example: next time now+3 gives a 10 ms wait.
				long timeToWait = Math.max(10, nextWakeUpTime - currentTime);  // wait at least 10 ms

				LOGGER.trace("WatchDog waiting for " + timeToWait + " ms");

				synchronized (lock) {

					try {

						if (!wakeUpTimesHaveChanged) {  // a change while the Watchables were looked at is not waited out
							lock.wait(timeToWait);
						}
					}
					catch (InterruptedException e) {  // interrupted -> just quit

						LOGGER.trace("WatchDog Thread interrupted");
						thread = null;
						running = false;
					}
				}
			}
		}

		LOGGER.trace("Stopping Thread");
	}
}
