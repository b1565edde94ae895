package com.dalralix.dds4.common;

/**
 * What ExceptionsStatisticService shows over JMX: the attribute ErrorsCount and two operations.
 */
public interface ExceptionsStatisticServiceMXBean {

	void resetErrors();

	long getErrorsCount();

	String[] dumpErrorsStats();
}
