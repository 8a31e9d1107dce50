package com.renrilin.telemetry;

/** Base of every telemetry event. */
public abstract class TelemetryEvent {

    /** The name the event is reported under; each Error form has its own. */
    public abstract String getName$$();
}
