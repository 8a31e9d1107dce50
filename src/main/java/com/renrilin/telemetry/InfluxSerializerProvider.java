package com.renrilin.telemetry;

import com.google.common.collect.ImmutableMap;

/** Supplies the Influx serializer of each event class it knows. */
public interface InfluxSerializerProvider {
    ImmutableMap<Class<? extends TelemetryEvent>, InfluxTelemetrySerializerImpl.EventSerializer> getSerializers();
}
