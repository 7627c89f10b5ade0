/*
 * Defaults for the poll interval, in milliseconds, and the wait text.
 */
package com.fensanix.futurecomponent.constant;

public class FutureConstants {

	public static final int DEFAULT_POLL_INTERVAL = 1000;
	public static final String DEFAULT_WAIT_TEXT = "Loading ... please wait";
	
}
