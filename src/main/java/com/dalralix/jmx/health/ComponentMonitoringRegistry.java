/*
 * Keeps a static set of IHealthSupport components and exposes their combined statuses through one
 * HealthView bean. The view's source calls back into getHealthStatus, so components registered
 * before or after startRegistry are all included at each query.
 */
package com.dalralix.jmx.health;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for monitoring several components. Creates a {@link HealthView}
 * instance which combines health data from all registered components.
 * 
 * 
 */
public final class ComponentMonitoringRegistry {

    private static final Logger log = LoggerFactory.getLogger(ComponentMonitoringRegistry.class);

    private static final Set<IHealthSupport> componentStatuses = new CopyOnWriteArraySet<IHealthSupport>();

    private static HealthView healthView;

    public static void startRegistry(final String componentName, final String componentType, final String version) {
        healthView = new HealthView(new IHealthSupport() {
            @Override
            public Set<HealthStatus> getHealthStatus() throws Exception {
                return ComponentMonitoringRegistry.getHealthStatus();
            }
        }, componentName, componentType, version);

        // A registration failure is only logged; the caller is not told, and stopRegistry will
        // still try to destroy the view.
        try {
            healthView.initJmx();
            log.info("Health monitoring started");
        } catch (final Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Unregister {@link HealthViewMBean} instance
     */
    public static void stopRegistry() {
        // Does nothing if startRegistry was never called.
        if (healthView != null) {
            try {
                healthView.destroyJmx();
                log.info("Health monitoring stopped");
            } catch (final Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    public static void registerComponent(final IHealthSupport componentStatus) {
        // Null is ignored, and a component already in the set is not added twice.
        if (componentStatus != null) {
            componentStatuses.add(componentStatus);
        }
    }

    private static Set<HealthStatus> getHealthStatus() throws Exception {
        // Statuses equal under HealthStatus.equals from different components merge into one entry;
        // an exception from any component aborts the whole query.
        final Set<HealthStatus> ret = new HashSet<HealthStatus>();
        for (final IHealthSupport m : componentStatuses) {
            final Set<HealthStatus> h = m.getHealthStatus();
            if (h != null) {
                ret.addAll(h);
            }
        }
        return ret;
    }
}
