/*
 * Publishes the health statuses of one IHealthSupport source over JMX, either as an open-type
 * table or as a JSON array string, along with fixed component name, type and version and the
 * current clock. Each call to health or healthJson asks the source for a fresh set, so nothing is
 * cached between calls. The bean name is a single fixed type=Health name, so a given MBeanServer
 * can hold only one such bean at a time.
 */
package com.dalralix.jmx.health;

import com.dalralix.jmx.AbstractJmxBean;
import com.dalralix.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

/**
 * Implementation of {@link IHealthView} which takes data from given
 * {@link IHealthSupport} instance. JMX object name is
 * com.dalralix.jmx.health:type=Health
 * 
 * 
 * @param <T>
 *            {@link IHealthSupport} implementation
 * 
 */
public class BasicHealthView<T extends IHealthSupport> extends AbstractJmxBean implements IHealthView {

    /**
     * Queried on every health and healthJson call; the constructor rejects null.
     */
    protected final T healthSupport;
    protected final String jmxObjectName;
    protected final String componentName;
    protected final String componentType;
    protected final String version;

    /**
     * @param healthSupport
     *            can not be null
     */
    public BasicHealthView(final T healthSupport, final String componentName, final String componentType, final String version) {
        super();
        if (healthSupport == null) {
            throw new IllegalArgumentException("healthSupport can not be null");
        }
        this.jmxObjectName = "com.dalralix.jmx.health:type=Health";
        if (jmxObjectName == null || jmxObjectName.trim().isEmpty()) {
            throw new IllegalArgumentException("jmxObjectName is null or empty");
        }
        this.healthSupport = healthSupport;
        // Name, type and version are not checked and may be null; the getters return them
        // unchanged.
        this.componentName = componentName;
        this.componentType = componentType;
        this.version = version;
    }

    @Override
    public TabularData health() throws Exception {
        // create metadata
        final String[] itemNames = {"id", "status", "statusId", "message", "resource"};

        final String[] itemDescriptions = {"Health ID", "Health status", "Health status ID", "Description about health state",
            "Resource name or path or subsystem for which this health is"};
        // Order must match itemNames; statusId is the only INTEGER item, so the value put for it
        // must be an Integer or CompositeDataSupport throws OpenDataException.
        final OpenType<?>[] itemTypes = {SimpleType.STRING, SimpleType.STRING, SimpleType.INTEGER, SimpleType.STRING, SimpleType.STRING};

        final CompositeType ct = new CompositeType("HealthStatusCompType", "HealthStatusCompType", itemNames, itemDescriptions, itemTypes);
        // Because every item is in the index, two statuses whose five values all match map to the
        // same key, and TabularDataSupport.put then throws KeyAlreadyExistsException.
        final TabularType tt = new TabularType("HealthStatus", "HealthStatus", ct, itemNames);

        // fill in the data
        final TabularDataSupport rc = new TabularDataSupport(tt);
        final Set<HealthStatus> healthStatuses = this.healthSupport.getHealthStatus();
        // A null set from the source yields an empty table rather than null.
        if (healthStatuses != null) {
            for (final HealthStatus healthStatus : healthStatuses) {
                final Map<String, Object> values = new HashMap<String, Object>();
                values.put(itemNames[0], healthStatus.getId());
                values.put(itemNames[1], healthStatus.getState().name());
                values.put(itemNames[2], healthStatus.getState().getId());
                values.put(itemNames[3], healthStatus.getMessage());
                values.put(itemNames[4], healthStatus.getResource());
                rc.put(new CompositeDataSupport(ct, values));
            }
        }
        return rc;
    }

    @Override
    public String healthJson() throws Exception {
        final Set<HealthStatus> healthStatuses = this.healthSupport.getHealthStatus();
        // Null from the source gives null here, while an empty set gives "[]".
        if (healthStatuses == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        // first suppresses the comma before the first object, so two statuses give [{...},{...}].
        boolean first = true;
        for (final HealthStatus hs : healthStatuses) {
            if (!first) {
                builder.append(",");
            }
            // Values are appended escaped, so a null id, message or resource shows as "null" in
            // quotes, and stateId is quoted as a string although the table types it INTEGER.
            builder.append("{").append("\"id\":\"").append(escape(hs.getId())).append("\"").append(",\"state\":\"").append(hs.getState().name()).append("\"")
                    .append(",\"stateId\":\"").append(hs.getState().getId()).append("\"").append(",\"message\":\"").append(escape(hs.getMessage())).append("\"")
                    .append(",\"resource\":\"").append(escape(hs.getResource())).append("\"").append("}");
            first = false;
        }
        builder.append("]");
        return builder.toString();
    }

    private static String escape(final String value) {
        final StringBuilder escaped = new StringBuilder();
        for (final char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < ' ') {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    @Override
    protected ObjectName getJMXBeanName() throws MalformedObjectNameException {
        return new ObjectName(this.jmxObjectName);
    }

    @Override
    public String getComponentName() {
        return this.componentName;
    }

    @Override
    public String getComponentType() {
        return this.componentType;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public long getSystemTime() {
        // Milliseconds since the epoch, read at each attribute access.
        return System.currentTimeMillis();
    }

    @Override
    public String getFormattedSystemTime() {
        // Reads the clock separately from getSystemTime, so the two attributes fetched together
        // can differ slightly.
        return DateUtils.format(System.currentTimeMillis());
    }
}
