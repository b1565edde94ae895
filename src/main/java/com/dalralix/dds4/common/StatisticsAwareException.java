package com.dalralix.dds4.common;

/**
 * An exception that says itself whether ExceptionsStatisticService counts it.
 */
public class StatisticsAwareException extends Exception {

	private static final long serialVersionUID = 1L;

	private final boolean reportToStats;

	public StatisticsAwareException(String message, Throwable cause, boolean reportToStats) {
		super(message, cause);
		this.reportToStats = reportToStats;
	}

	public boolean isReportToStats() {
		return reportToStats;
	}
}
