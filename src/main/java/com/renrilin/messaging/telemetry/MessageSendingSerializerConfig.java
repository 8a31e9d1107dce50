/*
 * Builds, once during class initialization, an immutable map from each message-sending event class
 * and each of its Error subclasses to a serializer lambda, and exposes that map through the
 * singleton `INSTANCE`. Every lambda casts its event and drives the consumer in a fixed order:
 * `acceptStart`, key tags, `acceptName`, then tags and fields for attributes flagged present, then
 * the error fields for Error classes, and finally `acceptFinish`. Key tags read the getters
 * without checking presence, so unset attributes arrive there as null.
 */
package com.renrilin.messaging.telemetry;

import com.renrilin.telemetry.InfluxSerializerProvider;
import com.renrilin.telemetry.InfluxTelemetrySerializerImpl;
import com.renrilin.telemetry.TelemetryEvent;
import com.google.common.collect.ImmutableMap;

public class MessageSendingSerializerConfig implements InfluxSerializerProvider {

    /**
     * Base event classes and their Error subclasses are registered as separate keys, each with its
     * own lambda.
     */
    private static final ImmutableMap<Class<? extends TelemetryEvent>, InfluxTelemetrySerializerImpl.EventSerializer> serializers;

    /**
     * Created before the static block assigns `serializers`. The constructor reads nothing, so
     * this order is harmless, and `getSerializers` returns the map once class initialization has
     * finished.
     */
    public static final MessageSendingSerializerConfig INSTANCE = new MessageSendingSerializerConfig();

    /**
     * Private, so `INSTANCE` is the only object of this class.
     */
    private MessageSendingSerializerConfig() {
    }

    static {
        // Passed to every `buildEventSerializer` call below, then frozen into `serializers`.
        // Guava's `build` rejects duplicate keys, so each class is registered once.
        final ImmutableMap.Builder<Class<? extends TelemetryEvent>, InfluxTelemetrySerializerImpl.EventSerializer> builder = ImmutableMap.builder();
        // Key tags come straight from the getters, followed by the name. The same values are then
        // repeated as plain tags only when flagged. Example: `messageType("chat")`,
        // `numberOfPeers(5)` gives key tags `messageType=chat` and `networkLayer=null`, the
        // broadcast name, tag `messageType=chat`, field `numberOfPeers=5`, then finish.
        InfluxTelemetrySerializerImpl.buildEventSerializer( builder, MessageSendingEvents.MessageBroadcastEvent.class, ( event, eventConsumer ) -> {
            final MessageSendingEvents.MessageBroadcastEvent messageBroadcast = ( MessageSendingEvents.MessageBroadcastEvent ) event;
            eventConsumer.acceptStart();
            eventConsumer.acceptKeyTag( "messageType", messageBroadcast.getMessageType() );
            eventConsumer.acceptKeyTag( "networkLayer", messageBroadcast.getNetworkLayer() );
            eventConsumer.acceptName( messageBroadcast.getName$$() );
            if ( messageBroadcast.messageTypeIsPresent$() ) {
                eventConsumer.acceptTag( "messageType", messageBroadcast.getMessageType() );
            }
            if ( messageBroadcast.networkLayerIsPresent$() ) {
                eventConsumer.acceptTag( "networkLayer", messageBroadcast.getNetworkLayer() );
            }
            if ( messageBroadcast.numberOfPeersIsPresent$() ) {
                eventConsumer.acceptField( "numberOfPeers", messageBroadcast.getNumberOfPeers() );
            }
            if ( messageBroadcast.numberOfPeersMissedIsPresent$() ) {
                eventConsumer.acceptField( "numberOfPeersMissed", messageBroadcast.getNumberOfPeersMissed() );
            }
            eventConsumer.acceptFinish();

        } );
        // Mirrors the broadcast lambda. `getName$$` yields the Error name, and both error fields
        // are always written, as null if never set.
        InfluxTelemetrySerializerImpl.buildEventSerializer( builder, MessageSendingEvents.MessageBroadcastEvent.Error.class, ( event, eventConsumer ) -> {
            final MessageSendingEvents.MessageBroadcastEvent.Error messageBroadcast = ( MessageSendingEvents.MessageBroadcastEvent.Error ) event;
            eventConsumer.acceptStart();
            eventConsumer.acceptKeyTag( "messageType", messageBroadcast.getMessageType() );
            eventConsumer.acceptKeyTag( "networkLayer", messageBroadcast.getNetworkLayer() );
            eventConsumer.acceptName( messageBroadcast.getName$$() );
            if ( messageBroadcast.messageTypeIsPresent$() ) {
                eventConsumer.acceptTag( "messageType", messageBroadcast.getMessageType() );
            }
            if ( messageBroadcast.networkLayerIsPresent$() ) {
                eventConsumer.acceptTag( "networkLayer", messageBroadcast.getNetworkLayer() );
            }
            if ( messageBroadcast.numberOfPeersIsPresent$() ) {
                eventConsumer.acceptField( "numberOfPeers", messageBroadcast.getNumberOfPeers() );
            }
            if ( messageBroadcast.numberOfPeersMissedIsPresent$() ) {
                eventConsumer.acceptField( "numberOfPeersMissed", messageBroadcast.getNumberOfPeersMissed() );
            }
            eventConsumer.acceptField( "errorType$$", messageBroadcast.getErrorType$$() );
            eventConsumer.acceptField( "errorMsg$$", messageBroadcast.getErrorMsg$$() );
            eventConsumer.acceptFinish();

        } );
        // The relay event has no attributes, so only the name lies between start and finish.
        InfluxTelemetrySerializerImpl.buildEventSerializer( builder, MessageSendingEvents.MessageRelayEvent.class, ( event, eventConsumer ) -> {
            final MessageSendingEvents.MessageRelayEvent messageRelay = ( MessageSendingEvents.MessageRelayEvent ) event;
            eventConsumer.acceptStart();
            eventConsumer.acceptName( messageRelay.getName$$() );
            eventConsumer.acceptFinish();

        } );
        // Writes the relay Error name plus the two error fields, which are unconditional.
        InfluxTelemetrySerializerImpl.buildEventSerializer( builder, MessageSendingEvents.MessageRelayEvent.Error.class, ( event, eventConsumer ) -> {
            final MessageSendingEvents.MessageRelayEvent.Error messageRelay = ( MessageSendingEvents.MessageRelayEvent.Error ) event;
            eventConsumer.acceptStart();
            eventConsumer.acceptName( messageRelay.getName$$() );
            eventConsumer.acceptField( "errorType$$", messageRelay.getErrorType$$() );
            eventConsumer.acceptField( "errorMsg$$", messageRelay.getErrorMsg$$() );
            eventConsumer.acceptFinish();

        } );
        // Three key tags are read without presence checks. The same three are then emitted as tags
        // only when flagged, and `msgSize` becomes a field only when flagged; an unset `msgSize`
        // is left out rather than written as 0.
        InfluxTelemetrySerializerImpl.buildEventSerializer( builder, MessageSendingEvents.SendMessageEvent.class, ( event, eventConsumer ) -> {
            final MessageSendingEvents.SendMessageEvent sendMessage = ( MessageSendingEvents.SendMessageEvent ) event;
            eventConsumer.acceptStart();
            eventConsumer.acceptKeyTag( "toNodeType", sendMessage.getToNodeType() );
            eventConsumer.acceptKeyTag( "messageType", sendMessage.getMessageType() );
            eventConsumer.acceptKeyTag( "networkLayer", sendMessage.getNetworkLayer() );
            eventConsumer.acceptName( sendMessage.getName$$() );
            if ( sendMessage.toNodeTypeIsPresent$() ) {
                eventConsumer.acceptTag( "toNodeType", sendMessage.getToNodeType() );
            }
            if ( sendMessage.messageTypeIsPresent$() ) {
                eventConsumer.acceptTag( "messageType", sendMessage.getMessageType() );
            }
            if ( sendMessage.networkLayerIsPresent$() ) {
                eventConsumer.acceptTag( "networkLayer", sendMessage.getNetworkLayer() );
            }
            if ( sendMessage.msgSizeIsPresent$() ) {
                eventConsumer.acceptField( "msgSize", sendMessage.getMsgSize() );
            }
            eventConsumer.acceptFinish();

        } );
        // Matches the send lambda, then appends `errorType$$` and `errorMsg$$` whether or not they
        // were set.
        InfluxTelemetrySerializerImpl.buildEventSerializer( builder, MessageSendingEvents.SendMessageEvent.Error.class, ( event, eventConsumer ) -> {
            final MessageSendingEvents.SendMessageEvent.Error sendMessage = ( MessageSendingEvents.SendMessageEvent.Error ) event;
            eventConsumer.acceptStart();
            eventConsumer.acceptKeyTag( "toNodeType", sendMessage.getToNodeType() );
            eventConsumer.acceptKeyTag( "messageType", sendMessage.getMessageType() );
            eventConsumer.acceptKeyTag( "networkLayer", sendMessage.getNetworkLayer() );
            eventConsumer.acceptName( sendMessage.getName$$() );
            if ( sendMessage.toNodeTypeIsPresent$() ) {
                eventConsumer.acceptTag( "toNodeType", sendMessage.getToNodeType() );
            }
            if ( sendMessage.messageTypeIsPresent$() ) {
                eventConsumer.acceptTag( "messageType", sendMessage.getMessageType() );
            }
            if ( sendMessage.networkLayerIsPresent$() ) {
                eventConsumer.acceptTag( "networkLayer", sendMessage.getNetworkLayer() );
            }
            if ( sendMessage.msgSizeIsPresent$() ) {
                eventConsumer.acceptField( "msgSize", sendMessage.getMsgSize() );
            }
            eventConsumer.acceptField( "errorType$$", sendMessage.getErrorType$$() );
            eventConsumer.acceptField( "errorMsg$$", sendMessage.getErrorMsg$$() );
            eventConsumer.acceptFinish();

        } );
        // One key tag, then the name, then `toNodeType` as a tag only if it was flagged present.
        InfluxTelemetrySerializerImpl.buildEventSerializer( builder, MessageSendingEvents.ErrorSendingEvent.class, ( event, eventConsumer ) -> {
            final MessageSendingEvents.ErrorSendingEvent errorSending = ( MessageSendingEvents.ErrorSendingEvent ) event;
            eventConsumer.acceptStart();
            eventConsumer.acceptKeyTag( "toNodeType", errorSending.getToNodeType() );
            eventConsumer.acceptName( errorSending.getName$$() );
            if ( errorSending.toNodeTypeIsPresent$() ) {
                eventConsumer.acceptTag( "toNodeType", errorSending.getToNodeType() );
            }
            eventConsumer.acceptFinish();

        } );
        // Same as the `ErrorSendingEvent` lambda plus the two unconditional error fields.
        InfluxTelemetrySerializerImpl.buildEventSerializer( builder, MessageSendingEvents.ErrorSendingEvent.Error.class, ( event, eventConsumer ) -> {
            final MessageSendingEvents.ErrorSendingEvent.Error errorSending = ( MessageSendingEvents.ErrorSendingEvent.Error ) event;
            eventConsumer.acceptStart();
            eventConsumer.acceptKeyTag( "toNodeType", errorSending.getToNodeType() );
            eventConsumer.acceptName( errorSending.getName$$() );
            if ( errorSending.toNodeTypeIsPresent$() ) {
                eventConsumer.acceptTag( "toNodeType", errorSending.getToNodeType() );
            }
            eventConsumer.acceptField( "errorType$$", errorSending.getErrorType$$() );
            eventConsumer.acceptField( "errorMsg$$", errorSending.getErrorMsg$$() );
            eventConsumer.acceptFinish();

        } );
        // Assigned exactly once, after every registration, which is what lets the field be final.
        serializers = builder.build();
    }

    /**
     * Each call returns the same shared immutable map, whichever instance it is called on.
     */
    public ImmutableMap<Class<? extends TelemetryEvent>, InfluxTelemetrySerializerImpl.EventSerializer> getSerializers() {
        return serializers;
    }
}
