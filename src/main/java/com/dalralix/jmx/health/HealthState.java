package com.dalralix.jmx.health;

/**
 * State of a {@link HealthStatus}; the id fills the statusId column of the health table.
 * 
 * 
 */
public enum HealthState {

    OK(0), WARNING(1), CRITICAL(2), UNKNOWN(3);

    private final int id;

    private HealthState(final int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
