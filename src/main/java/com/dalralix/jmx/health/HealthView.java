package com.dalralix.jmx.health;

/**
 * Implementation of {@link HealthViewMBean} which allows to set any
 * {@link IHealthSupport}
 * 
 * 
 */
public class HealthView extends BasicHealthView<IHealthSupport> implements HealthViewMBean {

    /**
     * healthSupport must not be null, or the superclass throws IllegalArgumentException.
     */
    public HealthView(final IHealthSupport healthSupport, final String componentName, final String componentType, final String version) {
        super(healthSupport, componentName, componentType, version);
    }
}
