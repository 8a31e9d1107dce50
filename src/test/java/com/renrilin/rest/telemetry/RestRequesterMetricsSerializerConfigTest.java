/*
 * Checks the exact Influx lines for the four REST event classes and their Error forms, using a
 * serializer that holds only the REST config. The tests pin which values are tags and which are
 * typed fields, the order of both, and what toError$$ carries over.
 */
package com.renrilin.rest.telemetry;

import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RdeGeneralStatusEvent;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RdeWorkExecutorStatusEvent;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RdeWorkQueueStatusEvent;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RequestEvent;
import com.renrilin.telemetry.InfluxTelemetrySerializerImpl;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class RestRequesterMetricsSerializerConfigTest {
    /**
     * Every event below has at least one field, so the error fields always follow a comma.
     */
    private static final String ERROR = ",errorType$$=\"T\",errorMsg$$=\"m\"";

    private final InfluxTelemetrySerializerImpl serializer = new InfluxTelemetrySerializerImpl(RestRequesterMetricsSerializerConfig.INSTANCE);

    @Test
    void everyEventAndErrorFormBecomesItsLine() {
        // method, tgtHost, path, memo and rspCode become tags. callType becomes a quoted string
        // field, and the sizes and times become integer fields, as requestLine shows.
        RequestEvent request = new RequestEvent().method("GET").tgtHost("h").path("/p").memo("m").callType("sync")
                .rspCode("200").reqSize(1).rspSize(2).reqTimeMs(3).totTimeMs(4);
        RdeWorkQueueStatusEvent queue = new RdeWorkQueueStatusEvent().avgWorkCount(3).minWorkCount(1).maxWorkCount(6);
        RdeWorkExecutorStatusEvent executor = new RdeWorkExecutorStatusEvent().maxThreads(8).currentThreads(4).activeThreads(2)
                .executorQueueSize(5).name("pool");
        // mainThreadRunning is a boolean field, written as false with no suffix, and false is not
        // left out.
        RdeGeneralStatusEvent general = new RdeGeneralStatusEvent().mainThreadRunning(false).avgRoundTime(20).minRoundTime(10)
                .maxRoundTime(30).numWorkQueues(2);
        // The order in each line comes from the serializer, not from the setter order. rspCode is
        // set after callType, yet it is written among the tags.
        String requestLine = ",method=GET,tgtHost=h,path=/p,memo=m,rspCode=200 callType=\"sync\",reqSize=1i,rspSize=2i,reqTimeMs=3i,totTimeMs=4i";
        // The status events have no tags, so the name is followed directly by a space.
        String queueLine = " avgWorkCount=3i,minWorkCount=1i,maxWorkCount=6i";
        String executorLine = " maxThreads=8i,currentThreads=4i,activeThreads=2i,executorQueueSize=5i,name=\"pool\"";
        String generalLine = " mainThreadRunning=false,avgRoundTime=20i,minRoundTime=10i,maxRoundTime=30i,numWorkQueues=2i";
        assertEquals(RequestEvent.name$$ + requestLine, serializer.serialize(request));
        // The Error form keeps all of the event's tags and fields and appends the two error
        // fields.
        assertEquals(RequestEvent.Error.name$$ + requestLine + ERROR, serializer.serialize(request.toError$$().errorType$$("T").errorMsg$$("m")));
        assertEquals(RdeWorkQueueStatusEvent.name$$ + queueLine, serializer.serialize(queue));
        assertEquals(RdeWorkQueueStatusEvent.Error.name$$ + queueLine + ERROR, serializer.serialize(queue.toError$$().errorType$$("T").errorMsg$$("m")));
        assertEquals(RdeWorkExecutorStatusEvent.name$$ + executorLine, serializer.serialize(executor));
        assertEquals(RdeWorkExecutorStatusEvent.Error.name$$ + executorLine + ERROR,
                serializer.serialize(executor.toError$$().errorType$$("T").errorMsg$$("m")));
        assertEquals(RdeGeneralStatusEvent.name$$ + generalLine, serializer.serialize(general));
        assertEquals(RdeGeneralStatusEvent.Error.name$$ + generalLine + ERROR, serializer.serialize(general.toError$$().errorType$$("T").errorMsg$$("m")));
    }

    @Test
    void toErrorCopiesOnlyPresentFieldsAndAnErrorIsItsOwnErrorForm() {
        // rspSize 0, minWorkCount 0 and mainThreadRunning false all survive toError$$, so zero and
        // false count as set.
        RequestEvent.Error request = new RequestEvent().path("/p").rspSize(0).toError$$();
        RdeWorkQueueStatusEvent.Error queue = new RdeWorkQueueStatusEvent().minWorkCount(0).toError$$();
        RdeWorkExecutorStatusEvent.Error executor = new RdeWorkExecutorStatusEvent().name("pool").toError$$();
        RdeGeneralStatusEvent.Error general = new RdeGeneralStatusEvent().mainThreadRunning(false).toError$$();
        assertEquals(RequestEvent.Error.name$$ + ",path=/p rspSize=0i", serializer.serialize(request));
        assertEquals(RdeWorkQueueStatusEvent.Error.name$$ + " minWorkCount=0i", serializer.serialize(queue));
        assertEquals(RdeWorkExecutorStatusEvent.Error.name$$ + " name=\"pool\"", serializer.serialize(executor));
        assertEquals(RdeGeneralStatusEvent.Error.name$$ + " mainThreadRunning=false", serializer.serialize(general));
        // An Error's toError$$ returns the same instance.
        assertSame(request, request.toError$$());
        assertSame(queue, queue.toError$$());
        assertSame(executor, executor.toError$$());
        assertSame(general, general.toError$$());
    }
}
