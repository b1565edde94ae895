package com.dalralix.jmx.health;

/**
 * One row of the health table: the health of a component or of one of its resources.
 * 
 * 
 */
public class HealthStatus {

    private final String id;
    private final HealthState state;
    private final String message;
    private final String resource;

    public HealthStatus(final String id, final HealthState state, final String message, final String resource) {
        this.id = id;
        this.state = state;
        this.message = message;
        this.resource = resource;
    }

    public String getId() {
        return this.id;
    }

    public HealthState getState() {
        return this.state;
    }

    public String getMessage() {
        return this.message;
    }

    public String getResource() {
        return this.resource;
    }
}
