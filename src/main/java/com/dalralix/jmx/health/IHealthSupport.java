package com.dalralix.jmx.health;

import java.util.Set;

/**
 * Source of health statuses, read by {@link BasicHealthView} on each JMX access.
 * 
 * 
 */
public interface IHealthSupport {

    Set<HealthStatus> getHealthStatus() throws Exception;
}
