package com.renrilin.telemetry;

/** A running schedule of published events. */
@FunctionalInterface
public interface TelemetryPublishSchedule {

    /** Stops the schedule; no tick runs after this returns. */
    void cancel();
}
