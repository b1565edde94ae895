package com.dalralix.jmx.health;

import javax.management.MXBean;

/**
 * Extension of {@link IHealthView} with annotation {@link MXBean}
 * 
 * 
 */
@MXBean(true)
public interface HealthViewMBean extends IHealthView {

}
