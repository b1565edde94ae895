package com.dalralix.jmx.health;

import javax.management.openmbean.TabularData;

/**
 * Interface with functionality of health information. All methods (attributes
 * and operations) from this interface will be visible in JMX.
 * 
 * 
 */
public interface IHealthView {

    /**
     * Returns descriptions about different components and their health. A
     * composite component can report one state for itself and one for each of
     * its subcomponents or external resources.
     * 
     * @return table with health statuses id, status, statusId, message, resource
     * @throws Exception
     */
    TabularData health() throws Exception;

    /**
     * @return health info in JSON format
     * @throws Exception
     */
    String healthJson() throws Exception;

    String getComponentName();

    String getComponentType();

    String getVersion();

    /**
     * Milliseconds since the epoch, read when the attribute is accessed.
     */
    long getSystemTime();

    /**
     * The current time as formatted by DateUtils, also read on each access.
     */
    String getFormattedSystemTime();
}
