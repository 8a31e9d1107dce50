/*
 * Drives every monitor shape of the messaging telemeter: plain, Checked, WithValue,
 * WithValueChecked and WithResult, over all four event classes. A publisher serializes each event
 * into lines, and each test compares the whole list in order. The tests show that a throwing body
 * publishes the Error form, named after the base name with .Error appended, and that the same
 * exception is rethrown. A returned value or Result comes back after publishing, and a failed
 * Result is published as the Error form. The no-op telemeter still runs the body and times it.
 */
package com.renrilin.messaging.telemetry;

import com.renrilin.domain.primitives.Result;
import com.renrilin.telemetry.InfluxTelemetrySerializerImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MessageSendingTelemeterTest {
    private static final String SEND = MessageSendingEvents.SendMessageEvent.name$$;
    private static final String BROADCAST = MessageSendingEvents.MessageBroadcastEvent.name$$;
    private static final String RELAY = MessageSendingEvents.MessageRelayEvent.name$$;
    private static final String ERROR_SENDING = MessageSendingEvents.ErrorSendingEvent.name$$;
    /**
     * Shows how a thrown exception is described: errorType$$ is the class's full name and
     * errorMsg$$ is its message.
     */
    private static final String STATE = "errorType$$=\"java.lang.IllegalStateException\",errorMsg$$=\"peer gone\"";
    private static final String IO = "errorType$$=\"java.io.IOException\",errorMsg$$=\"disk full\"";

    /**
     * Stands for a failure that is not an exception. Its record toString, Timeout[ms=30], becomes
     * errorMsg$$, and its class name becomes errorType$$.
     */
    record Timeout(int ms) {
    }

    private final InfluxTelemetrySerializerImpl serializer = new InfluxTelemetrySerializerImpl(MessageSendingSerializerConfig.INSTANCE);
    private final List<String> lines = new ArrayList<>();
    /**
     * List.add returns true, which serves as the publish result. The clock never moves off 1000,
     * so these tests assert no timings.
     */
    private final MessageSendingTelemeter telemeter = new MessageSendingTelemeter(event -> lines.add(serializer.serialize(event)), () -> 1_000);
    /**
     * Each test reuses these instances so that assertRethrows can compare identity.
     */
    private final IllegalStateException peerGone = new IllegalStateException("peer gone");
    private final IOException diskFull = new IOException("disk full");

    /**
     * assertSame fails if the monitor wraps the exception or throws a new one. Catching Throwable
     * lets checked exceptions such as IOException be compared too.
     */
    private static void assertRethrows(Throwable expected, Executable call) {
        assertSame(expected, assertThrows(Throwable.class, call));
    }

    @Test
    void monitorPublishesTheEventOrItsErrorFormAndRethrowsTheSameException() {
        telemeter.monitorSendMessageEvent(m -> m.setToNodeType("relay node").setMsgSize(512));
        telemeter.monitorMessageBroadcastEvent(m -> m.setNetworkLayer("udp").setNumberOfPeers(4).setNumberOfPeersMissed(0));
        telemeter.monitorMessageRelayEvent(m -> { });
        telemeter.monitorErrorSendingEvent(m -> m.setToNodeType("edge"));
        // messageType is set before the throw, and it still appears in the Error line that the
        // expected list shows for this call.
        assertRethrows(peerGone, () -> telemeter.monitorSendMessageEvent(m -> { m.setMessageType("chat"); throw peerGone; }));
        assertRethrows(peerGone, () -> telemeter.monitorMessageBroadcastEvent(m -> { throw peerGone; }));
        assertRethrows(peerGone, () -> telemeter.monitorMessageRelayEvent(m -> { throw peerGone; }));
        assertRethrows(peerGone, () -> telemeter.monitorErrorSendingEvent(m -> { throw peerGone; }));
        // Each call publishes exactly one line, so the four success lines come first, then the
        // four Error lines, in call order.
        assertEquals(List.of(
                SEND + ",toNodeType=relay\\ node msgSize=512i",
                BROADCAST + ",networkLayer=udp numberOfPeers=4i,numberOfPeersMissed=0i",
                RELAY,
                ERROR_SENDING + ",toNodeType=edge",
                SEND + ".Error,messageType=chat " + STATE,
                BROADCAST + ".Error " + STATE,
                RELAY + ".Error " + STATE,
                ERROR_SENDING + ".Error " + STATE), lines);
    }

    @Test
    void checkedVariantsPublishTheErrorFormOfACheckedException() throws Exception {
        telemeter.monitorSendMessageEventChecked(m -> m.setMsgSize(1));
        telemeter.monitorMessageBroadcastEventChecked(m -> m.setMessageType("chat"));
        telemeter.monitorMessageRelayEventChecked(m -> { });
        telemeter.monitorErrorSendingEventChecked(m -> m.setToNodeType("edge"));
        // The msgSize of 2 set before the throw is kept, so that Error line reads msgSize=2i
        // followed by the IO error fields.
        assertRethrows(diskFull, () -> telemeter.monitorSendMessageEventChecked(m -> { m.setMsgSize(2); throw diskFull; }));
        assertRethrows(diskFull, () -> telemeter.monitorMessageBroadcastEventChecked(m -> { throw diskFull; }));
        assertRethrows(diskFull, () -> telemeter.monitorMessageRelayEventChecked(m -> { throw diskFull; }));
        assertRethrows(diskFull, () -> telemeter.monitorErrorSendingEventChecked(m -> { throw diskFull; }));
        assertEquals(List.of(
                SEND + " msgSize=1i",
                BROADCAST + ",messageType=chat",
                RELAY,
                ERROR_SENDING + ",toNodeType=edge",
                SEND + ".Error msgSize=2i," + IO,
                BROADCAST + ".Error " + IO,
                RELAY + ".Error " + IO,
                ERROR_SENDING + ".Error " + IO), lines);
    }

    /**
     * Each variant returns the body's value, and publishes the plain event first, since the lines
     * are already there when the list is checked.
     */
    @Test
    void valueVariantsReturnTheValueAfterPublishing() throws Exception {
        assertEquals("sent", telemeter.monitorSendMessageEventWithValue(m -> { m.setMsgSize(3); return "sent"; }));
        assertEquals("broadcast", telemeter.monitorMessageBroadcastEventWithValue(m -> { m.setNumberOfPeers(4); return "broadcast"; }));
        assertEquals("relayed", telemeter.monitorMessageRelayEventWithValue(m -> "relayed"));
        assertEquals("noted", telemeter.monitorErrorSendingEventWithValue(m -> { m.setToNodeType("edge"); return "noted"; }));
        assertEquals("sent", telemeter.monitorSendMessageEventWithValueChecked(m -> { m.setMsgSize(5); return "sent"; }));
        assertEquals("broadcast", telemeter.monitorMessageBroadcastEventWithValueChecked(m -> { m.setNumberOfPeersMissed(6); return "broadcast"; }));
        assertEquals("relayed", telemeter.monitorMessageRelayEventWithValueChecked(m -> "relayed"));
        assertEquals("noted", telemeter.monitorErrorSendingEventWithValueChecked(m -> { m.setToNodeType("core"); return "noted"; }));
        assertEquals(List.of(
                SEND + " msgSize=3i",
                BROADCAST + " numberOfPeers=4i",
                RELAY,
                ERROR_SENDING + ",toNodeType=edge",
                SEND + " msgSize=5i",
                BROADCAST + " numberOfPeersMissed=6i",
                RELAY,
                ERROR_SENDING + ",toNodeType=core"), lines);
    }

    @Test
    void valueVariantsPublishTheErrorFormAndRethrow() {
        // An exception with no message leaves errorMsg$$ as the text null, as the broadcast line
        // below expects.
        RuntimeException noMessage = new RuntimeException();
        assertRethrows(peerGone, () -> telemeter.monitorSendMessageEventWithValue(m -> { throw peerGone; }));
        assertRethrows(noMessage, () -> telemeter.monitorMessageBroadcastEventWithValue(m -> { throw noMessage; }));
        assertRethrows(peerGone, () -> telemeter.monitorMessageRelayEventWithValue(m -> { throw peerGone; }));
        assertRethrows(peerGone, () -> telemeter.monitorErrorSendingEventWithValue(m -> { throw peerGone; }));
        assertRethrows(diskFull, () -> telemeter.monitorSendMessageEventWithValueChecked(m -> { throw diskFull; }));
        assertRethrows(diskFull, () -> telemeter.monitorMessageBroadcastEventWithValueChecked(m -> { throw diskFull; }));
        assertRethrows(diskFull, () -> telemeter.monitorMessageRelayEventWithValueChecked(m -> { throw diskFull; }));
        assertRethrows(diskFull, () -> telemeter.monitorErrorSendingEventWithValueChecked(m -> { throw diskFull; }));
        assertEquals(List.of(
                SEND + ".Error " + STATE,
                BROADCAST + ".Error errorType$$=\"java.lang.RuntimeException\",errorMsg$$=\"null\"",
                RELAY + ".Error " + STATE,
                ERROR_SENDING + ".Error " + STATE,
                SEND + ".Error " + IO,
                BROADCAST + ".Error " + IO,
                RELAY + ".Error " + IO,
                ERROR_SENDING + ".Error " + IO), lines);
    }

    @Test
    void resultVariantsPublishByTheOutcomeAndReturnTheResult() {
        Result<String> done = Result.success("done");
        Result<String> timedOut = Result.failure(new Timeout(30));
        assertSame(done, telemeter.monitorSendMessageEventWithResult(m -> { m.setMsgSize(7); return done; }));
        assertSame(timedOut, telemeter.monitorSendMessageEventWithResult(m -> { m.setMsgSize(8); return timedOut; }));
        assertSame(done, telemeter.monitorMessageBroadcastEventWithResult(m -> done));
        assertSame(timedOut, telemeter.monitorMessageBroadcastEventWithResult(m -> timedOut));
        assertSame(done, telemeter.monitorMessageRelayEventWithResult(m -> done));
        assertSame(timedOut, telemeter.monitorMessageRelayEventWithResult(m -> timedOut));
        assertSame(done, telemeter.monitorErrorSendingEventWithResult(m -> done));
        assertSame(timedOut, telemeter.monitorErrorSendingEventWithResult(m -> timedOut));
        String timeout = "errorType$$=\"" + Timeout.class.getName() + "\",errorMsg$$=\"Timeout[ms=30]\"";
        assertEquals(List.of(
                SEND + " msgSize=7i",
                SEND + ".Error msgSize=8i," + timeout,
                BROADCAST, BROADCAST + ".Error " + timeout,
                RELAY, RELAY + ".Error " + timeout,
                ERROR_SENDING, ERROR_SENDING + ".Error " + timeout), lines);
    }

    @Test
    void resultVariantsPublishTheErrorFormOfAThrownException() {
        // A body that throws instead of returning a Result behaves like the other shapes: the
        // Error form is published and the exception is rethrown.
        assertRethrows(peerGone, () -> telemeter.monitorSendMessageEventWithResult(m -> { throw peerGone; }));
        assertRethrows(peerGone, () -> telemeter.monitorMessageBroadcastEventWithResult(m -> { throw peerGone; }));
        assertRethrows(peerGone, () -> telemeter.monitorMessageRelayEventWithResult(m -> { throw peerGone; }));
        assertRethrows(peerGone, () -> telemeter.monitorErrorSendingEventWithResult(m -> { throw peerGone; }));
        assertEquals(List.of(SEND + ".Error " + STATE, BROADCAST + ".Error " + STATE,
                RELAY + ".Error " + STATE, ERROR_SENDING + ".Error " + STATE), lines);
    }

    @Test
    void noOpTelemeterRunsTheCodeWithRealTimings() throws Exception {
        // No publisher is given here; the test checks only that the body runs, that it is timed by
        // a real clock, and that exceptions still come through.
        MessageSendingTelemeter noOp = MessageSendingTelemeter.noOpTelemeter();
        long elapsed = noOp.monitorMessageRelayEventWithValueChecked(m -> { Thread.sleep(20); return m.getElapsedTimeMs(); });
        // The 20 ms sleep happens inside the body, so the elapsed time read afterwards must be at
        // least 20.
        assertTrue(elapsed >= 20, "elapsed " + elapsed);
        assertRethrows(peerGone, () -> noOp.monitorSendMessageEvent(m -> { throw peerGone; }));
    }
}
