/*
 * Builds, once when the class loads, an immutable map from each REST requester metrics event
 * class, and from its Error variant, to a lambda that writes that event through an event consumer,
 * and returns that map from getSerializers on the shared INSTANCE. Every lambda casts the incoming
 * event and calls acceptStart. Request events then emit five unconditional key tags. Every lambda
 * then emits the event's name and only those tags and fields whose presence flag is set. Error
 * variants then add errorType$$ and errorMsg$$ unconditionally, and acceptFinish closes the
 * record.
 */
package com.renrilin.rest.telemetry;

import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RdeGeneralStatusEvent;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RdeWorkExecutorStatusEvent;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RdeWorkQueueStatusEvent;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RequestEvent;
import com.renrilin.telemetry.InfluxSerializerProvider;
import com.renrilin.telemetry.InfluxTelemetrySerializerImpl;
import com.renrilin.telemetry.InfluxTelemetrySerializerImpl.EventSerializer;
import com.renrilin.telemetry.TelemetryEvent;
import com.google.common.collect.ImmutableMap;

/** Influx serializers for the REST requester metrics events and their error variants. */
public class RestRequesterMetricsSerializerConfig implements InfluxSerializerProvider {
    
    /** A shared singleton instance of this class */
    public static final RestRequesterMetricsSerializerConfig INSTANCE = new RestRequesterMetricsSerializerConfig();

    /**
     * Assigned only in the static block below, and the same map is shared by every caller of
     * getSerializers.
     */
    private static final ImmutableMap<Class<? extends TelemetryEvent>,InfluxTelemetrySerializerImpl.EventSerializer> serializers;
    
    static {
        // Guava's builder rejects duplicate keys when build() runs, so registering the same event
        // class twice makes class initialization fail.
        ImmutableMap.Builder<Class<? extends TelemetryEvent>,InfluxTelemetrySerializerImpl.EventSerializer> builder = ImmutableMap.builder();
        
        // Pairs RequestEvent.class with its writing lambda in the builder; the Error variant is
        // registered separately under its own class below.
        InfluxTelemetrySerializerImpl.buildEventSerializer(builder,
                RequestEvent.class, (event, eventConsumer) -> {
                    // The cast assumes this lambda only receives RequestEvent instances; any other
                    // type would throw ClassCastException here.
                    RequestEvent request = (RequestEvent) event;
                    // Each lambda in this file keeps the same bracket: acceptStart first,
                    // acceptFinish last, with everything else between.
                    eventConsumer.acceptStart();
                    // These five key tags are passed whether or not the value is present, unlike
                    // the guarded tag calls below that reuse the same names.
                    eventConsumer.acceptKeyTag("method",request.getMethod());
                    eventConsumer.acceptKeyTag("tgtHost",request.getTgtHost());
                    eventConsumer.acceptKeyTag("path",request.getPath());
                    eventConsumer.acceptKeyTag("memo",request.getMemo());
                    eventConsumer.acceptKeyTag("rspCode",request.getRspCode());
                    // The record's name comes from the event itself via getName$$, not from a
                    // constant in this file.
                    eventConsumer.acceptName(request.getName$$());
                    // Each presence check keeps unset values out; for example, an event with only
                    // method and rspCode set yields exactly two tags here.
                    if (request.methodIsPresent$())
                        eventConsumer.acceptTag("method",request.getMethod());
                    if (request.tgtHostIsPresent$())
                        eventConsumer.acceptTag("tgtHost",request.getTgtHost());
                    if (request.pathIsPresent$())
                        eventConsumer.acceptTag("path",request.getPath());
                    if (request.memoIsPresent$())
                        eventConsumer.acceptTag("memo",request.getMemo());
                    if (request.rspCodeIsPresent$())
                        eventConsumer.acceptTag("rspCode",request.getRspCode());
                    // The five numeric and type values go out as fields, each one only if set, so
                    // an event with none of them still produces start, key tags, name and finish.
                    if (request.callTypeIsPresent$())
                        eventConsumer.acceptField("callType",request.getCallType());
                    if (request.reqSizeIsPresent$())
                        eventConsumer.acceptField("reqSize",request.getReqSize());
                    if (request.rspSizeIsPresent$())
                        eventConsumer.acceptField("rspSize",request.getRspSize());
                    if (request.reqTimeMsIsPresent$())
                        eventConsumer.acceptField("reqTimeMs",request.getReqTimeMs());
                    if (request.totTimeMsIsPresent$())
                        eventConsumer.acceptField("totTimeMs",request.getTotTimeMs());
                    // Closes the record; nothing may be written for this event after this call.
                    eventConsumer.acceptFinish();
                }
                );
        
        // Same layout as the plain RequestEvent writer, with the two error fields appended before
        // finishing.
        InfluxTelemetrySerializerImpl.buildEventSerializer(builder,
                RequestEvent.Error.class, (event, eventConsumer) -> {
                    RequestEvent.Error request = (RequestEvent.Error) event;
                    eventConsumer.acceptStart();
                    // Key tags are again unconditional, so plain and error request records carry
                    // the same key tag names.
                    eventConsumer.acceptKeyTag("method",request.getMethod());
                    eventConsumer.acceptKeyTag("tgtHost",request.getTgtHost());
                    eventConsumer.acceptKeyTag("path",request.getPath());
                    eventConsumer.acceptKeyTag("memo",request.getMemo());
                    eventConsumer.acceptKeyTag("rspCode",request.getRspCode());
                    eventConsumer.acceptName(request.getName$$());
                    if (request.methodIsPresent$())
                        eventConsumer.acceptTag("method",request.getMethod());
                    if (request.tgtHostIsPresent$())
                        eventConsumer.acceptTag("tgtHost",request.getTgtHost());
                    if (request.pathIsPresent$())
                        eventConsumer.acceptTag("path",request.getPath());
                    if (request.memoIsPresent$())
                        eventConsumer.acceptTag("memo",request.getMemo());
                    if (request.rspCodeIsPresent$())
                        eventConsumer.acceptTag("rspCode",request.getRspCode());
                    if (request.callTypeIsPresent$())
                        eventConsumer.acceptField("callType",request.getCallType());
                    if (request.reqSizeIsPresent$())
                        eventConsumer.acceptField("reqSize",request.getReqSize());
                    if (request.rspSizeIsPresent$())
                        eventConsumer.acceptField("rspSize",request.getRspSize());
                    if (request.reqTimeMsIsPresent$())
                        eventConsumer.acceptField("reqTimeMs",request.getReqTimeMs());
                    if (request.totTimeMsIsPresent$())
                        eventConsumer.acceptField("totTimeMs",request.getTotTimeMs());
                    // The error fields are written without a presence check. The telemeter fills
                    // errorType$$ with the exception's class name and errorMsg$$ with
                    // String.valueOf of its message, so a message of null arrives as the text
                    // "null".
                    eventConsumer.acceptField("errorType$$",request.getErrorType$$());
                    eventConsumer.acceptField("errorMsg$$",request.getErrorMsg$$());
                    eventConsumer.acceptFinish();
                }
                );
        
        // Work queue status events carry no tags at all, only the name and up to three optional
        // count fields.
        InfluxTelemetrySerializerImpl.buildEventSerializer(builder,
                RdeWorkQueueStatusEvent.class, (event, eventConsumer) -> {
                    RdeWorkQueueStatusEvent rdeWorkQueueStatus = (RdeWorkQueueStatusEvent) event;
                    eventConsumer.acceptStart();
                    eventConsumer.acceptName(rdeWorkQueueStatus.getName$$());
                    if (rdeWorkQueueStatus.avgWorkCountIsPresent$())
                        eventConsumer.acceptField("avgWorkCount",rdeWorkQueueStatus.getAvgWorkCount());
                    if (rdeWorkQueueStatus.minWorkCountIsPresent$())
                        eventConsumer.acceptField("minWorkCount",rdeWorkQueueStatus.getMinWorkCount());
                    if (rdeWorkQueueStatus.maxWorkCountIsPresent$())
                        eventConsumer.acceptField("maxWorkCount",rdeWorkQueueStatus.getMaxWorkCount());
                    eventConsumer.acceptFinish();
                }
                );
        
        // Error variant of the work queue writer: the same optional fields, followed by the two
        // error fields.
        InfluxTelemetrySerializerImpl.buildEventSerializer(builder,
                RdeWorkQueueStatusEvent.Error.class, (event, eventConsumer) -> {
                    RdeWorkQueueStatusEvent.Error rdeWorkQueueStatus = (RdeWorkQueueStatusEvent.Error) event;
                    eventConsumer.acceptStart();
                    eventConsumer.acceptName(rdeWorkQueueStatus.getName$$());
                    if (rdeWorkQueueStatus.avgWorkCountIsPresent$())
                        eventConsumer.acceptField("avgWorkCount",rdeWorkQueueStatus.getAvgWorkCount());
                    if (rdeWorkQueueStatus.minWorkCountIsPresent$())
                        eventConsumer.acceptField("minWorkCount",rdeWorkQueueStatus.getMinWorkCount());
                    if (rdeWorkQueueStatus.maxWorkCountIsPresent$())
                        eventConsumer.acceptField("maxWorkCount",rdeWorkQueueStatus.getMaxWorkCount());
                    // Written unconditionally after the optional counts and before finish,
                    // matching the order used in the request error writer.
                    eventConsumer.acceptField("errorType$$",rdeWorkQueueStatus.getErrorType$$());
                    eventConsumer.acceptField("errorMsg$$",rdeWorkQueueStatus.getErrorMsg$$());
                    eventConsumer.acceptFinish();
                }
                );
        
        // Executor status events carry only fields: four thread and queue figures plus a name,
        // each written only when present.
        InfluxTelemetrySerializerImpl.buildEventSerializer(builder,
                RdeWorkExecutorStatusEvent.class, (event, eventConsumer) -> {
                    RdeWorkExecutorStatusEvent rdeWorkExecutorStatus = (RdeWorkExecutorStatusEvent) event;
                    eventConsumer.acceptStart();
                    eventConsumer.acceptName(rdeWorkExecutorStatus.getName$$());
                    if (rdeWorkExecutorStatus.maxThreadsIsPresent$())
                        eventConsumer.acceptField("maxThreads",rdeWorkExecutorStatus.getMaxThreads());
                    if (rdeWorkExecutorStatus.currentThreadsIsPresent$())
                        eventConsumer.acceptField("currentThreads",rdeWorkExecutorStatus.getCurrentThreads());
                    if (rdeWorkExecutorStatus.activeThreadsIsPresent$())
                        eventConsumer.acceptField("activeThreads",rdeWorkExecutorStatus.getActiveThreads());
                    if (rdeWorkExecutorStatus.executorQueueSizeIsPresent$())
                        eventConsumer.acceptField("executorQueueSize",rdeWorkExecutorStatus.getExecutorQueueSize());
                    // This "name" is an ordinary field read through getName, separate from
                    // getName$$ which set the record name above.
                    if (rdeWorkExecutorStatus.nameIsPresent$())
                        eventConsumer.acceptField("name",rdeWorkExecutorStatus.getName());
                    eventConsumer.acceptFinish();
                }
                );
        
        // Error variant of the executor writer, with the same five optional fields and then the
        // error pair.
        InfluxTelemetrySerializerImpl.buildEventSerializer(builder,
                RdeWorkExecutorStatusEvent.Error.class, (event, eventConsumer) -> {
                    RdeWorkExecutorStatusEvent.Error rdeWorkExecutorStatus = (RdeWorkExecutorStatusEvent.Error) event;
                    eventConsumer.acceptStart();
                    eventConsumer.acceptName(rdeWorkExecutorStatus.getName$$());
                    if (rdeWorkExecutorStatus.maxThreadsIsPresent$())
                        eventConsumer.acceptField("maxThreads",rdeWorkExecutorStatus.getMaxThreads());
                    if (rdeWorkExecutorStatus.currentThreadsIsPresent$())
                        eventConsumer.acceptField("currentThreads",rdeWorkExecutorStatus.getCurrentThreads());
                    if (rdeWorkExecutorStatus.activeThreadsIsPresent$())
                        eventConsumer.acceptField("activeThreads",rdeWorkExecutorStatus.getActiveThreads());
                    if (rdeWorkExecutorStatus.executorQueueSizeIsPresent$())
                        eventConsumer.acceptField("executorQueueSize",rdeWorkExecutorStatus.getExecutorQueueSize());
                    if (rdeWorkExecutorStatus.nameIsPresent$())
                        eventConsumer.acceptField("name",rdeWorkExecutorStatus.getName());
                    // Error details are appended after every optional field, so they are always
                    // the last two fields before finish.
                    eventConsumer.acceptField("errorType$$",rdeWorkExecutorStatus.getErrorType$$());
                    eventConsumer.acceptField("errorMsg$$",rdeWorkExecutorStatus.getErrorMsg$$());
                    eventConsumer.acceptFinish();
                }
                );
        
        // General status events write up to five optional fields: a running flag, three round-time
        // figures and a work queue count.
        InfluxTelemetrySerializerImpl.buildEventSerializer(builder,
                RdeGeneralStatusEvent.class, (event, eventConsumer) -> {
                    RdeGeneralStatusEvent rdeGeneralStatus = (RdeGeneralStatusEvent) event;
                    eventConsumer.acceptStart();
                    eventConsumer.acceptName(rdeGeneralStatus.getName$$());
                    if (rdeGeneralStatus.mainThreadRunningIsPresent$())
                        eventConsumer.acceptField("mainThreadRunning",rdeGeneralStatus.getMainThreadRunning());
                    if (rdeGeneralStatus.avgRoundTimeIsPresent$())
                        eventConsumer.acceptField("avgRoundTime",rdeGeneralStatus.getAvgRoundTime());
                    if (rdeGeneralStatus.minRoundTimeIsPresent$())
                        eventConsumer.acceptField("minRoundTime",rdeGeneralStatus.getMinRoundTime());
                    if (rdeGeneralStatus.maxRoundTimeIsPresent$())
                        eventConsumer.acceptField("maxRoundTime",rdeGeneralStatus.getMaxRoundTime());
                    if (rdeGeneralStatus.numWorkQueuesIsPresent$())
                        eventConsumer.acceptField("numWorkQueues",rdeGeneralStatus.getNumWorkQueues());
                    eventConsumer.acceptFinish();
                }
                );
        
        // Error variant of the general status writer; it differs from the one above only by the
        // two trailing error fields.
        InfluxTelemetrySerializerImpl.buildEventSerializer(builder,
                RdeGeneralStatusEvent.Error.class, (event, eventConsumer) -> {
                    RdeGeneralStatusEvent.Error rdeGeneralStatus = (RdeGeneralStatusEvent.Error) event;
                    eventConsumer.acceptStart();
                    eventConsumer.acceptName(rdeGeneralStatus.getName$$());
                    if (rdeGeneralStatus.mainThreadRunningIsPresent$())
                        eventConsumer.acceptField("mainThreadRunning",rdeGeneralStatus.getMainThreadRunning());
                    if (rdeGeneralStatus.avgRoundTimeIsPresent$())
                        eventConsumer.acceptField("avgRoundTime",rdeGeneralStatus.getAvgRoundTime());
                    if (rdeGeneralStatus.minRoundTimeIsPresent$())
                        eventConsumer.acceptField("minRoundTime",rdeGeneralStatus.getMinRoundTime());
                    if (rdeGeneralStatus.maxRoundTimeIsPresent$())
                        eventConsumer.acceptField("maxRoundTime",rdeGeneralStatus.getMaxRoundTime());
                    if (rdeGeneralStatus.numWorkQueuesIsPresent$())
                        eventConsumer.acceptField("numWorkQueues",rdeGeneralStatus.getNumWorkQueues());
                    // Unconditional error fields, set by the telemeter when populating a status
                    // event throws.
                    eventConsumer.acceptField("errorType$$",rdeGeneralStatus.getErrorType$$());
                    eventConsumer.acceptField("errorMsg$$",rdeGeneralStatus.getErrorMsg$$());
                    eventConsumer.acceptFinish();
                }
                );
        
        // Any failure here, such as a duplicate key, surfaces as ExceptionInInitializerError on
        // first use of the class.
        serializers = builder.build();
    }

    /**
     * INSTANCE is created before the static block runs, since it is declared first; this works
     * only because the constructor reads no static state.
     */
    private RestRequesterMetricsSerializerConfig() {
    }

    /** {@inheritDoc} */
    @Override
    public ImmutableMap<Class<? extends TelemetryEvent>, EventSerializer> getSerializers() {
        // Returns the same immutable map on every call, so callers cannot add or replace
        // serializers.
        return serializers;
    }


}
