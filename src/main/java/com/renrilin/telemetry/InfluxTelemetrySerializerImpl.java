package com.renrilin.telemetry;

import com.google.common.collect.ImmutableMap;

/** Turns events into InfluxDB line-protocol lines, with the serializers of its providers. */
public class InfluxTelemetrySerializerImpl {

    /** Writes one event into the consumer. */
    @FunctionalInterface
    public interface EventSerializer {
        void serialize(TelemetryEvent event, InfluxEventConsumer eventConsumer);
    }

    private final ImmutableMap<Class<? extends TelemetryEvent>, EventSerializer> serializers;

    /** Joins the providers' maps; an event class registered twice fails here. */
    public InfluxTelemetrySerializerImpl(InfluxSerializerProvider... providers) {
        final ImmutableMap.Builder<Class<? extends TelemetryEvent>, EventSerializer> builder = ImmutableMap.builder();
        for (InfluxSerializerProvider provider : providers) {
            builder.putAll(provider.getSerializers());
        }
        serializers = builder.buildOrThrow();
    }

    public static void buildEventSerializer(ImmutableMap.Builder<Class<? extends TelemetryEvent>, EventSerializer> builder, Class<? extends TelemetryEvent> eventClass, EventSerializer serializer) {
        builder.put(eventClass, serializer);
    }

    /** Returns the event's line; an event class that no provider registered is refused. */
    public String serialize(TelemetryEvent event) {
        final EventSerializer serializer = serializers.get(event.getClass());
        if (serializer == null) {
            throw new IllegalArgumentException("No Influx serializer registered for " + event.getClass().getName());
        }
        final InfluxEventConsumer eventConsumer = new InfluxEventConsumer();
        serializer.serialize(event, eventConsumer);
        return eventConsumer.toString();
    }
}
