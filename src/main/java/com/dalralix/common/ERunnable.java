package com.dalralix.common;

/**
 * Like Runnable, but run may throw a checked exception.
 */
public interface ERunnable {

	void run() throws Exception;
}
