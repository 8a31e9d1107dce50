/*
 * Defines the telemetry events for message sending: a send, a send failure, a broadcast summary
 * and a relay. Each event stores optional attributes through fluent setters that also raise a
 * per-attribute presence flag. The serializer in this package reads those flags through
 * package-private getters. Each event has a nested Error subclass; `toError$$` builds one by
 * copying only the attributes flagged present, and the error type and message are then set through
 * package-private setters. Each inline monitor wraps one event and a time service, and forwards
 * its `set*` calls to the event's setters, returning itself for chaining.
 */
package com.renrilin.messaging.telemetry;

import com.renrilin.telemetry.EventMonitor;
import com.renrilin.telemetry.ITimeService;
import com.renrilin.telemetry.InlineEventMonitor;
import com.renrilin.telemetry.TelemetryEvent;

public final class MessageSendingEvents {

    /**
     * Send a message from the source to the node.
     */
    public static class SendMessageEvent extends TelemetryEvent {

        /**
         * Static fields are not polymorphic, so the Error subclass hides this constant with its
         * own and overrides `getName$$`. Because of that, an Error held as a `SendMessageEvent`
         * still reports the Error name to the serializer.
         */
        public static final String name$$ = "com.renrilin.messaging.telemetry.MessageSending.SendMessageEvent";

        /**
         * The attribute fields keep their defaults (null for strings, 0 for `msgSize`) until a
         * setter runs. The matching `...Exists$` flag is what tells an unset value apart from one
         * explicitly set to null or 0.
         */
        private String toNodeType;

        private String messageType;

        private String networkLayer;

        private long msgSize;

        public String getName$$() {
            return name$$;
        }

        /**
         * Raises the flag even when `toNodeType` is null. An explicit null therefore counts as
         * present, is copied by `toError$$`, and is passed to the serializer as a tag.
         */
        public SendMessageEvent toNodeType( final String toNodeType ) {
            this.toNodeType = toNodeType;
            toNodeTypeExists$ = true;
            return this;
        }

        /**
         * Returns null when never set. The serializer calls this for its key tag without checking
         * the presence flag first.
         */
        String getToNodeType() {
            return toNodeType;
        }

        /**
         * Initialized to false at construction, even though it is declared after the methods that
         * read it.
         */
        private boolean toNodeTypeExists$ = false;

        boolean toNodeTypeIsPresent$() {
            return toNodeTypeExists$;
        }


        public SendMessageEvent messageType( final String messageType ) {
            this.messageType = messageType;
            messageTypeExists$ = true;
            return this;
        }

        String getMessageType() {
            return messageType;
        }

        private boolean messageTypeExists$ = false;

        boolean messageTypeIsPresent$() {
            return messageTypeExists$;
        }


        public SendMessageEvent networkLayer( final String networkLayer ) {
            this.networkLayer = networkLayer;
            networkLayerExists$ = true;
            return this;
        }

        String getNetworkLayer() {
            return networkLayer;
        }

        private boolean networkLayerExists$ = false;

        boolean networkLayerIsPresent$() {
            return networkLayerExists$;
        }


        /**
         * A default 0 and an explicit `msgSize(0)` hold the same number; only `msgSizeExists$`
         * distinguishes them.
         */
        public SendMessageEvent msgSize( final long msgSize ) {
            this.msgSize = msgSize;
            msgSizeExists$ = true;
            return this;
        }

        long getMsgSize() {
            return msgSize;
        }

        private boolean msgSizeExists$ = false;

        boolean msgSizeIsPresent$() {
            return msgSizeExists$;
        }

        /**
         * Inherits every attribute field and presence flag from `SendMessageEvent`. It adds
         * `errorType$$` and `errorMsg$$`, which have no presence flags, so the serializer writes
         * them even when they are null.
         */
        public static class Error extends SendMessageEvent {

            public static final String name$$ = "com.renrilin.messaging.telemetry.MessageSending.SendMessageEvent.Error";
            private String errorType$$;
            private String errorMsg$$;


            @Override
            public String getName$$() {
                return name$$;
            }

            /**
             * Package-private and without a flag, so only code in this package can set the error
             * type. It returns the Error so the call can be chained with `errorMsg$$`.
             */
            Error errorType$$( final String errorType$$ ) {
                this.errorType$$ = errorType$$;
                return this;
            }

            String getErrorType$$() {
                return errorType$$;
            }

            Error errorMsg$$( final String errorMsg$$ ) {
                this.errorMsg$$ = errorMsg$$;
                return this;
            }

            String getErrorMsg$$() {
                return errorMsg$$;
            }
            /**
             * Converting an Error again returns the same instance, so error fields already set are
             * kept and no copy is made.
             */
            @Override
            public Error toError$$() {
                return this;
            }
        }

        /**
         * Builds a fresh Error and copies only the flagged attributes, leaving this event
         * unchanged. Example: with `messageType("chat")` and `msgSize(10)` set, the Error has
         * those two present. Its `toNodeType` and `networkLayer` flags stay false, and its error
         * type and message stay null until set.
         */
        public Error toError$$() {
            final Error errorEvent = new Error();
            if ( toNodeTypeIsPresent$() ) {
                errorEvent.toNodeType( getToNodeType() );
            }
            if ( messageTypeIsPresent$() ) {
                errorEvent.messageType( getMessageType() );
            }
            if ( networkLayerIsPresent$() ) {
                errorEvent.networkLayer( getNetworkLayer() );
            }
            if ( msgSizeIsPresent$() ) {
                errorEvent.msgSize( getMsgSize() );
            }
            return errorEvent;
        }
    }

    /**
     * Holds a reference to one event and mutates it in place, so later reads of that event object
     * see every value set through the monitor.
     */
    public static class SendMessageEventInlineMonitor extends InlineEventMonitor implements SendMessageEventMonitor {
        private final SendMessageEvent event;

        /**
         * Hands the time service to `InlineEventMonitor` and keeps the given event as is, without
         * copying it.
         */
        public SendMessageEventInlineMonitor( final SendMessageEvent event, final ITimeService timeService ) {
            super( timeService );
            this.event = event;
        }


        /**
         * The covariant return type keeps chained calls on the concrete monitor type rather than
         * the interface.
         */
        @Override
        public SendMessageEventInlineMonitor setToNodeType( final String toNodeType ) {
            event.toNodeType( toNodeType );
            return this;
        }


        @Override
        public SendMessageEventInlineMonitor setMessageType( final String messageType ) {
            event.messageType( messageType );
            return this;
        }


        @Override
        public SendMessageEventInlineMonitor setNetworkLayer( final String networkLayer ) {
            event.networkLayer( networkLayer );
            return this;
        }


        @Override
        public SendMessageEventInlineMonitor setMsgSize( final long msgSize ) {
            event.msgSize( msgSize );
            return this;
        }
    }

    /**
     * Each setter returns the monitor so several attributes can be set in one chained expression.
     */
    public interface SendMessageEventMonitor extends EventMonitor {
        SendMessageEventMonitor setToNodeType( final String toNodeType );

        SendMessageEventMonitor setMessageType( final String messageType );

        SendMessageEventMonitor setNetworkLayer( final String networkLayer );

        SendMessageEventMonitor setMsgSize( final long msgSize );

    }

    /**
     * The source node experiences an error during message send
     */
    public static class ErrorSendingEvent extends TelemetryEvent {

        public static final String name$$ = "com.renrilin.messaging.telemetry.MessageSending.ErrorSendingEvent";

        /**
         * The only attribute of this event; it uses the same null-until-set and presence-flag
         * rules as `SendMessageEvent`.
         */
        private String toNodeType;

        public String getName$$() {
            return name$$;
        }

        /**
         * Like the other setters, this marks the attribute present even for a null argument.
         */
        public ErrorSendingEvent toNodeType( final String toNodeType ) {
            this.toNodeType = toNodeType;
            toNodeTypeExists$ = true;
            return this;
        }

        String getToNodeType() {
            return toNodeType;
        }

        private boolean toNodeTypeExists$ = false;

        boolean toNodeTypeIsPresent$() {
            return toNodeTypeExists$;
        }

        /**
         * Shares `toNodeType` and its flag with `ErrorSendingEvent` and adds the two flagless
         * error fields.
         */
        public static class Error extends ErrorSendingEvent {

            public static final String name$$ = "com.renrilin.messaging.telemetry.MessageSending.ErrorSendingEvent.Error";
            private String errorType$$;
            private String errorMsg$$;


            @Override
            public String getName$$() {
                return name$$;
            }

            Error errorType$$( final String errorType$$ ) {
                this.errorType$$ = errorType$$;
                return this;
            }

            String getErrorType$$() {
                return errorType$$;
            }

            Error errorMsg$$( final String errorMsg$$ ) {
                this.errorMsg$$ = errorMsg$$;
                return this;
            }

            String getErrorMsg$$() {
                return errorMsg$$;
            }
            @Override
            public Error toError$$() {
                return this;
            }
        }

        /**
         * Copies `toNodeType` only when flagged. An event with nothing set yields an Error with no
         * attributes present.
         */
        public Error toError$$() {
            final Error errorEvent = new Error();
            if ( toNodeTypeIsPresent$() ) {
                errorEvent.toNodeType( getToNodeType() );
            }
            return errorEvent;
        }
    }

    public static class ErrorSendingEventInlineMonitor extends InlineEventMonitor implements ErrorSendingEventMonitor {
        private final ErrorSendingEvent event;

        public ErrorSendingEventInlineMonitor( final ErrorSendingEvent event, final ITimeService timeService ) {
            super( timeService );
            this.event = event;
        }


        @Override
        public ErrorSendingEventInlineMonitor setToNodeType( final String toNodeType ) {
            event.toNodeType( toNodeType );
            return this;
        }
    }

    public interface ErrorSendingEventMonitor extends EventMonitor {
        ErrorSendingEventMonitor setToNodeType( final String toNodeType );

    }

    /**
     * Report stats for a broadcast event in the messaging system.
     */
    public static class MessageBroadcastEvent extends TelemetryEvent {

        public static final String name$$ = "com.renrilin.messaging.telemetry.MessageSending.MessageBroadcastEvent";

        /**
         * `messageType` and `networkLayer` are reported as tags; the two peer counts are reported
         * as numeric fields.
         */
        private String messageType;

        private String networkLayer;
        /**
         * Both counts default to 0 until set; their presence flags decide whether the serializer
         * emits them.
         */
        private int numberOfPeers;
        private int numberOfPeersMissed;

        public String getName$$() {
            return name$$;
        }

        public MessageBroadcastEvent messageType( final String messageType ) {
            this.messageType = messageType;
            messageTypeExists$ = true;
            return this;
        }

        String getMessageType() {
            return messageType;
        }

        private boolean messageTypeExists$ = false;

        boolean messageTypeIsPresent$() {
            return messageTypeExists$;
        }


        public MessageBroadcastEvent networkLayer( final String networkLayer ) {
            this.networkLayer = networkLayer;
            networkLayerExists$ = true;
            return this;
        }

        String getNetworkLayer() {
            return networkLayer;
        }

        private boolean networkLayerExists$ = false;

        boolean networkLayerIsPresent$() {
            return networkLayerExists$;
        }


        public MessageBroadcastEvent numberOfPeers( final int numberOfPeers ) {
            this.numberOfPeers = numberOfPeers;
            numberOfPeersExists$ = true;
            return this;
        }

        int getNumberOfPeers() {
            return numberOfPeers;
        }

        private boolean numberOfPeersExists$ = false;

        boolean numberOfPeersIsPresent$() {
            return numberOfPeersExists$;
        }


        public MessageBroadcastEvent numberOfPeersMissed( final int numberOfPeersMissed ) {
            this.numberOfPeersMissed = numberOfPeersMissed;
            numberOfPeersMissedExists$ = true;
            return this;
        }

        int getNumberOfPeersMissed() {
            return numberOfPeersMissed;
        }

        private boolean numberOfPeersMissedExists$ = false;

        boolean numberOfPeersMissedIsPresent$() {
            return numberOfPeersMissedExists$;
        }

        /**
         * Inherits the four broadcast attributes and flags and adds the unflagged error type and
         * message.
         */
        public static class Error extends MessageBroadcastEvent {

            public static final String name$$ = "com.renrilin.messaging.telemetry.MessageSending.MessageBroadcastEvent.Error";
            private String errorType$$;
            private String errorMsg$$;


            @Override
            public String getName$$() {
                return name$$;
            }

            Error errorType$$( final String errorType$$ ) {
                this.errorType$$ = errorType$$;
                return this;
            }

            String getErrorType$$() {
                return errorType$$;
            }

            Error errorMsg$$( final String errorMsg$$ ) {
                this.errorMsg$$ = errorMsg$$;
                return this;
            }

            String getErrorMsg$$() {
                return errorMsg$$;
            }
            @Override
            public Error toError$$() {
                return this;
            }
        }

        /**
         * Example: with `numberOfPeers(8)` and `numberOfPeersMissed(2)` set, the Error gets both
         * counts and leaves `messageType` and `networkLayer` unset.
         */
        public Error toError$$() {
            final Error errorEvent = new Error();
            if ( messageTypeIsPresent$() ) {
                errorEvent.messageType( getMessageType() );
            }
            if ( networkLayerIsPresent$() ) {
                errorEvent.networkLayer( getNetworkLayer() );
            }
            if ( numberOfPeersIsPresent$() ) {
                errorEvent.numberOfPeers( getNumberOfPeers() );
            }
            if ( numberOfPeersMissedIsPresent$() ) {
                errorEvent.numberOfPeersMissed( getNumberOfPeersMissed() );
            }
            return errorEvent;
        }
    }

    public static class MessageBroadcastEventInlineMonitor extends InlineEventMonitor implements MessageBroadcastEventMonitor {
        private final MessageBroadcastEvent event;

        public MessageBroadcastEventInlineMonitor( final MessageBroadcastEvent event, final ITimeService timeService ) {
            super( timeService );
            this.event = event;
        }


        @Override
        public MessageBroadcastEventInlineMonitor setMessageType( final String messageType ) {
            event.messageType( messageType );
            return this;
        }


        @Override
        public MessageBroadcastEventInlineMonitor setNetworkLayer( final String networkLayer ) {
            event.networkLayer( networkLayer );
            return this;
        }


        @Override
        public MessageBroadcastEventInlineMonitor setNumberOfPeers( final int numberOfPeers ) {
            event.numberOfPeers( numberOfPeers );
            return this;
        }


        @Override
        public MessageBroadcastEventInlineMonitor setNumberOfPeersMissed( final int numberOfPeersMissed ) {
            event.numberOfPeersMissed( numberOfPeersMissed );
            return this;
        }
    }

    public interface MessageBroadcastEventMonitor extends EventMonitor {
        MessageBroadcastEventMonitor setMessageType( final String messageType );

        MessageBroadcastEventMonitor setNetworkLayer( final String networkLayer );

        MessageBroadcastEventMonitor setNumberOfPeers( final int numberOfPeers );

        MessageBroadcastEventMonitor setNumberOfPeersMissed( final int numberOfPeersMissed );

    }


    /**
     * The source node receives an incoming message which is to be relayed to another node
     */
    public static class MessageRelayEvent extends TelemetryEvent {

        /**
         * Has no attributes, so only the name (and, for its Error, the error fields) reaches the
         * serializer.
         */
        public static final String name$$ = "com.renrilin.messaging.telemetry.MessageSending.MessageRelayEvent";

        public String getName$$() {
            return name$$;
        }

        public static class Error extends MessageRelayEvent {

            public static final String name$$ = "com.renrilin.messaging.telemetry.MessageSending.MessageRelayEvent.Error";
            private String errorType$$;
            private String errorMsg$$;


            @Override
            public String getName$$() {
                return name$$;
            }

            Error errorType$$( final String errorType$$ ) {
                this.errorType$$ = errorType$$;
                return this;
            }

            String getErrorType$$() {
                return errorType$$;
            }

            Error errorMsg$$( final String errorMsg$$ ) {
                this.errorMsg$$ = errorMsg$$;
                return this;
            }

            String getErrorMsg$$() {
                return errorMsg$$;
            }
            @Override
            public Error toError$$() {
                return this;
            }
        }

        /**
         * With nothing to copy, each call returns a new empty Error.
         */
        public Error toError$$() {
            return new Error();
        }
    }

    /**
     * Has no setters; it only ties the event and time service to `InlineEventMonitor`.
     */
    public static class MessageRelayEventInlineMonitor extends InlineEventMonitor implements MessageRelayEventMonitor {
        private final MessageRelayEvent event;

        public MessageRelayEventInlineMonitor( final MessageRelayEvent event, final ITimeService timeService ) {
            super( timeService );
            this.event = event;
        }
    }

    /**
     * Declares nothing beyond `EventMonitor`, matching an event with no attributes.
     */
    public interface MessageRelayEventMonitor extends EventMonitor {
    }


}
