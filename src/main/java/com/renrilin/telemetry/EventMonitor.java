package com.renrilin.telemetry;

/** What every event monitor offers besides the setters of its event. */
public interface EventMonitor {

    /** The milliseconds since the monitor was made. */
    long getElapsedTimeMs();
}
