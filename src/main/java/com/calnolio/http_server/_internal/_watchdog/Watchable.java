/*
 * Lets the watchdog thread read a millisecond wake-up time and call wakeUp once it has passed.
 */
package com.calnolio.http_server._internal._watchdog;

public interface Watchable {

	void wakeUp();

	long getWakeUpTime();
}
