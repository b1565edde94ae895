package com.dalralix.jmx.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Collections;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import org.junit.Test;

public class ComponentMonitoringRegistryTest {

    @Test
    public void registeredStatusesReadThroughJmx() throws Exception {
        final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        final ObjectName name = new ObjectName("com.dalralix.jmx.health:type=Health");
        ComponentMonitoringRegistry.startRegistry("billing", "service", "1.2");
        ComponentMonitoringRegistry.registerComponent(
                () -> Collections.singleton(new HealthStatus("db", HealthState.WARNING, "slow \"select\" at C:\\db\n", "jdbc/main")));
        // A component with no statuses is skipped.
        ComponentMonitoringRegistry.registerComponent(() -> null);

        assertEquals("[{\"id\":\"db\",\"state\":\"WARNING\",\"stateId\":\"1\",\"message\":\"slow \\\"select\\\" at C:\\\\db\\u000a\",\"resource\":\"jdbc/main\"}]",
                mbs.invoke(name, "healthJson", null, null));
        final TabularData table = (TabularData) mbs.invoke(name, "health", null, null);
        assertEquals(1, table.size());
        final CompositeData row = (CompositeData) table.values().iterator().next();
        assertEquals("db", row.get("id"));
        assertEquals("WARNING", row.get("status"));
        assertEquals(1, row.get("statusId"));
        assertEquals("slow \"select\" at C:\\db\n", row.get("message"));
        assertEquals("jdbc/main", row.get("resource"));
        assertEquals("billing", mbs.getAttribute(name, "ComponentName"));
        assertEquals("service", mbs.getAttribute(name, "ComponentType"));
        assertEquals("1.2", mbs.getAttribute(name, "Version"));
        assertTrue(((String) mbs.getAttribute(name, "FormattedSystemTime")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));

        ComponentMonitoringRegistry.stopRegistry();
        assertFalse(mbs.isRegistered(name));
    }
}
