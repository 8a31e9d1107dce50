/*
 * Wires one serializer holding both the messaging and the REST configs into a console publisher
 * that both telemeters share, each on the system clock. Each monitor call runs a body that fills
 * the event through setters, and the telemeter publishes the event, or its Error form when the
 * body throws or returns a failed Result. The last step runs a status event on a schedule, then
 * stops it.
 */
package com.renrilin.example;

import com.renrilin.domain.primitives.Result;
import com.renrilin.messaging.telemetry.MessageSendingSerializerConfig;
import com.renrilin.messaging.telemetry.MessageSendingTelemeter;
import com.renrilin.rest.telemetry.RestRequesterMetricsSerializerConfig;
import com.renrilin.rest.telemetry.RestRequesterMetricsTelemeter;
import com.renrilin.telemetry.ITelemetryPublisher;
import com.renrilin.telemetry.InfluxTelemetrySerializerImpl;
import com.renrilin.telemetry.TelemetryPublishSchedule;

import java.util.concurrent.TimeUnit;

/** The caller's part: a publisher that prints each event's Influx line, and a few reported calls. */
public class TelemetryExample {

    public static void main(String[] args) throws Exception {
        // Both configs are needed because the publisher serializes events from both telemeters,
        // and serialize refuses any event class that no provider registered.
        InfluxTelemetrySerializerImpl serializer = new InfluxTelemetrySerializerImpl(
                MessageSendingSerializerConfig.INSTANCE, RestRequesterMetricsSerializerConfig.INSTANCE);
        ITelemetryPublisher publisher = event -> {
            System.out.println(serializer.serialize(event));
            return true;
        };
        MessageSendingTelemeter messaging = new MessageSendingTelemeter(publisher, System::currentTimeMillis);
        RestRequesterMetricsTelemeter rest = new RestRequesterMetricsTelemeter(publisher, System::currentTimeMillis);

        messaging.monitorSendMessageEvent(m -> m.setToNodeType("relay node").setMessageType("chat").setMsgSize(512));

        // The telemeter tests show that the Error form is published with what the body set before
        // the throw, and that the same exception is rethrown, so this catch receives it.
        try {
            messaging.monitorMessageBroadcastEvent(m -> {
                m.setMessageType("chat").setNumberOfPeers(8);
                throw new IllegalStateException("no route to 3 peers");
            });
        } catch (IllegalStateException e) {
            System.out.println("broadcast failed: " + e.getMessage());
        }

        // The failure is a plain String, so the Error line carries errorType$$ java.lang.String
        // and errorMsg$$ service unavailable. The Result comes back unchanged and is ignored here.
        rest.monitorRequestEventWithResult(m -> {
            m.setMethod("GET").setTgtHost("example.org").setPath("/status").setRspCode("503");
            return Result.failure("service unavailable");
        });

        rest.monitorRequestEventChecked(m -> {
            m.setMethod("POST").setTgtHost("example.org").setPath("/orders").setReqSize(120);
            Thread.sleep(25); // stands for the request itself
            // Read after the sleep, the elapsed time spans the sleep, so totTimeMs comes out at
            // roughly 25 or more.
            m.setRspCode("201").setRspSize(48).setTotTimeMs(m.getElapsedTimeMs());
        });

        TelemetryPublishSchedule schedule = rest.scheduleRdeWorkQueueStatusEvent(
                event -> event.avgWorkCount(3).minWorkCount(1).maxWorkCount(6), 100, TimeUnit.MILLISECONDS);
        // Ticks run on a daemon thread, so main must stay alive for any of them to publish. With a
        // 100 ms interval, 350 ms leaves room for a few.
        Thread.sleep(350);
        schedule.cancel();
    }
}
