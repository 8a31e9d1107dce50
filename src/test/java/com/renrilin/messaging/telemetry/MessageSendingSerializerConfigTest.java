/*
 * Checks the exact Influx lines produced for each messaging event class and its Error form. Each
 * line is the name, then the comma-joined tags, then a space and the comma-joined fields. The
 * error fields come after every other field. The tests also cover unset, null and empty values,
 * escaping, what toError$$ copies, and refusal of an event class that was not registered.
 */
package com.renrilin.messaging.telemetry;

import com.renrilin.messaging.telemetry.MessageSendingEvents.ErrorSendingEvent;
import com.renrilin.messaging.telemetry.MessageSendingEvents.MessageBroadcastEvent;
import com.renrilin.messaging.telemetry.MessageSendingEvents.MessageRelayEvent;
import com.renrilin.messaging.telemetry.MessageSendingEvents.SendMessageEvent;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RequestEvent;
import com.renrilin.rest.telemetry.RestRequesterMetricsSerializerConfig;
import com.renrilin.telemetry.InfluxTelemetrySerializerImpl;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MessageSendingSerializerConfigTest {
    /**
     * Both error fields are string fields, so they are quoted. No leading separator is included
     * here, because it is a comma or a space depending on whether the event already has fields.
     */
    private static final String ERROR = "errorType$$=\"T\",errorMsg$$=\"m\"";

    /**
     * Holds both providers, so the REST event used in the last test would serialize here. That
     * test therefore builds a serializer of its own.
     */
    private final InfluxTelemetrySerializerImpl serializer = new InfluxTelemetrySerializerImpl(
            MessageSendingSerializerConfig.INSTANCE, RestRequesterMetricsSerializerConfig.INSTANCE);

    @Test
    void everyEventAndErrorFormBecomesItsLine() {
        // A msgSize of 0 still appears as msgSize=0i, so zero counts as set. Integer fields carry
        // the i suffix.
        SendMessageEvent send = new SendMessageEvent().toNodeType("relay").messageType("chat").networkLayer("tcp").msgSize(0);
        // A negative count such as -1 is written as it stands: numberOfPeersMissed=-1i.
        MessageBroadcastEvent broadcast = new MessageBroadcastEvent().messageType("chat").networkLayer("udp").numberOfPeers(4).numberOfPeersMissed(-1);
        ErrorSendingEvent errorSending = new ErrorSendingEvent().toNodeType("edge");
        assertEquals(SendMessageEvent.name$$ + ",toNodeType=relay,messageType=chat,networkLayer=tcp msgSize=0i", serializer.serialize(send));
        assertEquals(SendMessageEvent.Error.name$$ + ",toNodeType=relay,messageType=chat,networkLayer=tcp msgSize=0i," + ERROR,
                serializer.serialize(send.toError$$().errorType$$("T").errorMsg$$("m")));
        assertEquals(MessageBroadcastEvent.name$$ + ",messageType=chat,networkLayer=udp numberOfPeers=4i,numberOfPeersMissed=-1i", serializer.serialize(broadcast));
        assertEquals(MessageBroadcastEvent.Error.name$$ + ",messageType=chat,networkLayer=udp numberOfPeers=4i,numberOfPeersMissed=-1i," + ERROR,
                serializer.serialize(broadcast.toError$$().errorType$$("T").errorMsg$$("m")));
        // With nothing set, the line is just the name. Its Error form below then puts a space
        // before the error fields, because they are its first fields.
        assertEquals(MessageRelayEvent.name$$, serializer.serialize(new MessageRelayEvent()));
        assertEquals(MessageRelayEvent.Error.name$$ + " " + ERROR, serializer.serialize(new MessageRelayEvent().toError$$().errorType$$("T").errorMsg$$("m")));
        // This event has only a tag, so the line ends at the tag with no space.
        assertEquals(ErrorSendingEvent.name$$ + ",toNodeType=edge", serializer.serialize(errorSending));
        assertEquals(ErrorSendingEvent.Error.name$$ + ",toNodeType=edge " + ERROR, serializer.serialize(errorSending.toError$$().errorType$$("T").errorMsg$$("m")));
    }

    @Test
    void unsetAndNullValuesAreLeftOutAndTheRestIsEscaped() {
        // No value is set, so no tag or field follows the name.
        assertEquals(SendMessageEvent.name$$, serializer.serialize(new SendMessageEvent()));
        // A null tag value is dropped, and so is an empty one on the next line; only networkLayer
        // remains.
        assertEquals(SendMessageEvent.name$$ + ",networkLayer=tcp", serializer.serialize(new SendMessageEvent().toNodeType(null).networkLayer("tcp")));
        assertEquals(SendMessageEvent.name$$ + ",networkLayer=tcp", serializer.serialize(new SendMessageEvent().messageType("").networkLayer("tcp")));
        // An Error built directly has a null errorType$$ and errorMsg$$, and both are left out.
        assertEquals(SendMessageEvent.Error.name$$, serializer.serialize(new SendMessageEvent.Error()));
        // The tag value a b,c=d gets a backslash before the space, the comma and the equals sign.
        // Inside the quoted errorMsg$$, each double quote and the backslash get a backslash.
        assertEquals(SendMessageEvent.Error.name$$ + ",toNodeType=a\\ b\\,c\\=d errorMsg$$=\"say \\\"hi\\\" \\\\ bye\"",
                serializer.serialize(new SendMessageEvent().toNodeType("a b,c=d").toError$$().errorMsg$$("say \"hi\" \\ bye")));
    }

    @Test
    void toErrorCopiesOnlyPresentFieldsAndAnErrorIsItsOwnErrorForm() {
        // toError$$ carries over only values that were set: messageType and msgSize 0 survive, and
        // the unset tags stay absent.
        SendMessageEvent.Error send = new SendMessageEvent().messageType("chat").msgSize(0).toError$$();
        MessageBroadcastEvent.Error broadcast = new MessageBroadcastEvent().networkLayer("udp").numberOfPeersMissed(2).toError$$();
        MessageRelayEvent.Error relay = new MessageRelayEvent().toError$$();
        ErrorSendingEvent.Error errorSending = new ErrorSendingEvent().toError$$();
        assertEquals(SendMessageEvent.Error.name$$ + ",messageType=chat msgSize=0i", serializer.serialize(send));
        assertEquals(MessageBroadcastEvent.Error.name$$ + ",networkLayer=udp numberOfPeersMissed=2i", serializer.serialize(broadcast));
        assertEquals(MessageRelayEvent.Error.name$$, serializer.serialize(relay));
        assertEquals(ErrorSendingEvent.Error.name$$, serializer.serialize(errorSending));
        // Calling toError$$ on an Error returns that same instance, not a copy.
        assertSame(send, send.toError$$());
        assertSame(broadcast, broadcast.toError$$());
        assertSame(relay, relay.toError$$());
        assertSame(errorSending, errorSending.toError$$());
    }

    @Test
    void anEventClassThatNoProviderRegisteredIsRefused() {
        // Only the messaging provider is registered, so a RequestEvent has no serializer. The
        // expected message ends with the event's class name.
        InfluxTelemetrySerializerImpl messagingOnly = new InfluxTelemetrySerializerImpl(MessageSendingSerializerConfig.INSTANCE);
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> messagingOnly.serialize(new RequestEvent()));
        assertEquals("No Influx serializer registered for " + RequestEvent.class.getName(), refused.getMessage());
    }
}
