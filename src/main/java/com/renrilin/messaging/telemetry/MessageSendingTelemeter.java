/*
 * Wraps a caller's block of work in a telemetry event for one of four event kinds, publishing the
 * event when the block completes and an error form of it when the block fails. Each monitor method
 * creates a new event, builds an inline monitor over that event and the time service, and hands
 * the monitor to the closure. It publishes through the shared publisher only after the closure
 * returns or throws. Each kind has five variants: plain, checked, value-returning, checked
 * value-returning, and Result-returning, where a failed Result is reported as an error without any
 * exception. Calls share nothing except the two final fields.
 */
package com.renrilin.messaging.telemetry;

import com.renrilin.domain.primitives.Result;
import com.renrilin.messaging.telemetry.MessageSendingEvents.ErrorSendingEvent;
import com.renrilin.messaging.telemetry.MessageSendingEvents.ErrorSendingEventInlineMonitor;
import com.renrilin.messaging.telemetry.MessageSendingEvents.ErrorSendingEventMonitor;
import com.renrilin.messaging.telemetry.MessageSendingEvents.MessageBroadcastEvent;
import com.renrilin.messaging.telemetry.MessageSendingEvents.MessageBroadcastEventInlineMonitor;
import com.renrilin.messaging.telemetry.MessageSendingEvents.MessageBroadcastEventMonitor;
import com.renrilin.messaging.telemetry.MessageSendingEvents.MessageRelayEvent;
import com.renrilin.messaging.telemetry.MessageSendingEvents.MessageRelayEventInlineMonitor;
import com.renrilin.messaging.telemetry.MessageSendingEvents.MessageRelayEventMonitor;
import com.renrilin.messaging.telemetry.MessageSendingEvents.SendMessageEvent;
import com.renrilin.messaging.telemetry.MessageSendingEvents.SendMessageEventInlineMonitor;
import com.renrilin.messaging.telemetry.MessageSendingEvents.SendMessageEventMonitor;
import com.renrilin.telemetry.CheckedConsumer;
import com.renrilin.telemetry.CheckedFunction;
import com.renrilin.telemetry.ITelemetryPublisher;
import com.renrilin.telemetry.ITimeService;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Holds no per-call state, so one instance serves every call; each call's event and monitor exist
 * only for the duration of that call.
 */
public class MessageSendingTelemeter {
    /**
     * Receives each finished event, success or error form; it is called after the closure ends,
     * never while the closure is still running.
     */
    private final ITelemetryPublisher publisher;
    /**
     * Never read directly in this class; it is only handed to each inline monitor as that monitor
     * is created.
     */
    private final ITimeService timeService;

    /**
     * Stores both collaborators as given, with no null check; a null publisher surfaces as
     * NullPointerException at the first publish, after the closure has already run.
     */
    public MessageSendingTelemeter(ITelemetryPublisher publisher, ITimeService timeService) {
        this.publisher = publisher;
        this.timeService = timeService;
    }

    /**
     * The publisher lambda ignores each event and returns true, and time comes from the system
     * clock in milliseconds, so monitors behave normally but no event is sent anywhere.
     */
    public static MessageSendingTelemeter noOpTelemeter() {
        return new MessageSendingTelemeter(__ -> true, System::currentTimeMillis);
    }

    /**
     * Runs the closure with a monitor over a new broadcast event. Only RuntimeException is caught;
     * an Error passes straight through with no event published. For example, new
     * IllegalStateException() with no message yields errorType "java.lang.IllegalStateException"
     * and errorMsg "null", because String.valueOf turns a null message into that text.
     */
    public void monitorMessageBroadcastEvent(Consumer<MessageBroadcastEventMonitor> closure) {
        MessageBroadcastEvent event = new MessageBroadcastEvent();
        MessageBroadcastEventMonitor monitor = new MessageBroadcastEventInlineMonitor(event, timeService);
        try {
            closure.accept(monitor);
        } catch (RuntimeException e) {
            // The error form is published before the rethrow, so the failure is recorded even
            // though the caller still sees the exception; if publish itself throws here, that new
            // exception replaces the original one.
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            // Rethrowing the same object keeps its type and stack trace intact for the caller.
            throw e;
        }
        // Reached only when the closure returned normally; the plain event goes out carrying
        // whatever the monitor recorded on it by then.
        publisher.publish(event);
    }

    /**
     * Same flow as the unchecked variant, but catching Exception also records checked exceptions
     * before rethrowing them, which is why this method declares throws Exception.
     */
    public void monitorMessageBroadcastEventChecked(CheckedConsumer<MessageBroadcastEventMonitor> closure) throws Exception {
        MessageBroadcastEvent event = new MessageBroadcastEvent();
        MessageBroadcastEventMonitor monitor = new MessageBroadcastEventInlineMonitor(event, timeService);
        try {
            closure.accept(monitor);
        } catch (Exception e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
    }

    /**
     * Like the plain variant but returns the closure's value; the value is held until the success
     * event is published, so the caller receives it only after publishing finishes.
     */
    public <T> T monitorMessageBroadcastEventWithValue(Function<MessageBroadcastEventMonitor, T> closure) {
        MessageBroadcastEvent event = new MessageBroadcastEvent();
        MessageBroadcastEventMonitor monitor = new MessageBroadcastEventInlineMonitor(event, timeService);
        T value;
        try {
            value = closure.apply(monitor);
        } catch (RuntimeException e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
        return value;
    }

    /**
     * Checked counterpart of the value variant; any Exception, checked or not, is published as an
     * error and rethrown, and no value is returned in that case.
     */
    public <T> T monitorMessageBroadcastEventWithValueChecked(CheckedFunction<MessageBroadcastEventMonitor, T> closure) throws Exception {
        MessageBroadcastEvent event = new MessageBroadcastEvent();
        MessageBroadcastEventMonitor monitor = new MessageBroadcastEventInlineMonitor(event, timeService);
        T value;
        try {
            value = closure.apply(monitor);
        } catch (Exception e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
        return value;
    }

    /**
     * Distinguishes three outcomes: a thrown RuntimeException is published as an error and
     * rethrown, a successful Result publishes the plain event, and a failed Result publishes an
     * error form but is still returned rather than thrown.
     */
    public <T> Result<T> monitorMessageBroadcastEventWithResult(Function<MessageBroadcastEventMonitor, Result<T>> closure) {
        MessageBroadcastEvent event = new MessageBroadcastEvent();
        MessageBroadcastEventMonitor monitor = new MessageBroadcastEventInlineMonitor(event, timeService);
        Result<T> value;
        try {
            value = closure.apply(monitor);
        } catch (RuntimeException e) {
            publisher.publish(
                    event.toError$$()
                            .errorType$$(e.getClass().getName())
                            .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        // The first handler publishes the plain event. The second publishes an error form built
        // from the failure, using its class name and toString(). A null Result makes this call
        // throw NullPointerException with no event published.
        value.exec(
                __ -> publisher.publish(event),
                failure -> publisher.publish(
                        event.toError$$()
                                .errorType$$(failure.getClass().getName())
                                .errorMsg$$(failure.toString())
                )
        );
        // The same Result object is returned whether it succeeded or failed, so the caller must
        // still check it.
        return value;
    }

    /**
     * Relay counterpart of the broadcast variant: a fresh relay event per call, published as is on
     * normal return or as its error form before a RuntimeException is rethrown.
     */
    public void monitorMessageRelayEvent(Consumer<MessageRelayEventMonitor> closure) {
        MessageRelayEvent event = new MessageRelayEvent();
        MessageRelayEventMonitor monitor = new MessageRelayEventInlineMonitor(event, timeService);
        try {
            closure.accept(monitor);
        } catch (RuntimeException e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
    }

    /**
     * Catches Exception rather than RuntimeException, so checked failures from the closure also
     * get an error event before propagating.
     */
    public void monitorMessageRelayEventChecked(CheckedConsumer<MessageRelayEventMonitor> closure) throws Exception {
        MessageRelayEvent event = new MessageRelayEvent();
        MessageRelayEventMonitor monitor = new MessageRelayEventInlineMonitor(event, timeService);
        try {
            closure.accept(monitor);
        } catch (Exception e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
    }

    /**
     * Returns the closure's value after the plain relay event is published; on a RuntimeException
     * no value exists and only the error event goes out.
     */
    public <T> T monitorMessageRelayEventWithValue(Function<MessageRelayEventMonitor, T> closure) {
        MessageRelayEvent event = new MessageRelayEvent();
        MessageRelayEventMonitor monitor = new MessageRelayEventInlineMonitor(event, timeService);
        T value;
        try {
            value = closure.apply(monitor);
        } catch (RuntimeException e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
        return value;
    }

    /**
     * Checked value variant for relay events; an Exception yields one error event and the rethrow,
     * never a return value.
     */
    public <T> T monitorMessageRelayEventWithValueChecked(CheckedFunction<MessageRelayEventMonitor, T> closure) throws Exception {
        MessageRelayEvent event = new MessageRelayEvent();
        MessageRelayEventMonitor monitor = new MessageRelayEventInlineMonitor(event, timeService);
        T value;
        try {
            value = closure.apply(monitor);
        } catch (Exception e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
        return value;
    }

    /**
     * Relay form of the Result variant; only a throw from the closure itself takes the exception
     * path, while a failed Result takes the exec path below.
     */
    public <T> Result<T> monitorMessageRelayEventWithResult(Function<MessageRelayEventMonitor, Result<T>> closure) {
        MessageRelayEvent event = new MessageRelayEvent();
        MessageRelayEventMonitor monitor = new MessageRelayEventInlineMonitor(event, timeService);
        Result<T> value;
        try {
            value = closure.apply(monitor);
        } catch (RuntimeException e) {
           publisher.publish(
                   event.toError$$()
                           .errorType$$(e.getClass().getName())
                           .errorMsg$$(String.valueOf(e.getMessage()))
           );
           throw e;
        }
        // A failed Result is reported, not thrown: its error form takes the failure's class name
        // and toString() text, unlike the thrown-exception path, which uses getMessage().
        value.exec(
                __ -> publisher.publish(event),
                failure -> publisher.publish(
                        event.toError$$()
                                .errorType$$(failure.getClass().getName())
                                .errorMsg$$(failure.toString())
                )
        );
        // Returned unchanged in either case.
        return value;
    }

    /**
     * Send-message form of the plain variant. The event and monitor are created before the try, so
     * an exception from either constructor escapes with nothing published.
     */
    public void monitorSendMessageEvent(Consumer<SendMessageEventMonitor> closure) {
        SendMessageEvent event = new SendMessageEvent();
        SendMessageEventMonitor monitor = new SendMessageEventInlineMonitor(event, timeService);
        try {
            closure.accept(monitor);
        } catch (RuntimeException e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
    }

    /**
     * Checked send-message variant; a checked exception from the closure is published as an error
     * and then rethrown unchanged.
     */
    public void monitorSendMessageEventChecked(CheckedConsumer<SendMessageEventMonitor> closure) throws Exception {
        SendMessageEvent event = new SendMessageEvent();
        SendMessageEventMonitor monitor = new SendMessageEventInlineMonitor(event, timeService);
        try {
            closure.accept(monitor);
        } catch (Exception e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
    }

    /**
     * Value-returning send variant; a null return from the closure is allowed and is passed back
     * after the success event.
     */
    public <T> T monitorSendMessageEventWithValue(Function<SendMessageEventMonitor, T> closure) {
        SendMessageEvent event = new SendMessageEvent();
        SendMessageEventMonitor monitor = new SendMessageEventInlineMonitor(event, timeService);
        T value;
        try {
            value = closure.apply(monitor);
        } catch (RuntimeException e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
        return value;
    }

    /**
     * Checked value variant for send events; publishing happens before the value is returned or
     * the exception is rethrown.
     */
    public <T> T monitorSendMessageEventWithValueChecked(CheckedFunction<SendMessageEventMonitor, T> closure) throws Exception {
        SendMessageEvent event = new SendMessageEvent();
        SendMessageEventMonitor monitor = new SendMessageEventInlineMonitor(event, timeService);
        T value;
        try {
            value = closure.apply(monitor);
        } catch (Exception e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
        return value;
    }

    /**
     * The closure's exceptions and its failed Results both produce error events, but only the
     * exceptions reach the caller as throws.
     */
    public <T> Result<T> monitorSendMessageEventWithResult(Function<SendMessageEventMonitor, Result<T>> closure) {
            SendMessageEvent event = new SendMessageEvent();
            SendMessageEventMonitor monitor = new SendMessageEventInlineMonitor(event, timeService);
            Result<T> value;
        try {
            value = closure.apply(monitor);
        } catch (RuntimeException e) {
            publisher.publish(
                    event.toError$$()
                            .errorType$$(e.getClass().getName())
                            .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        // exec on the Result chooses the handler; the success handler ignores the carried value,
        // so the published event holds only what the monitor recorded.
        value.exec(
                __ -> publisher.publish(event),
                failure -> publisher.publish(
                        event.toError$$()
                                .errorType$$(failure.getClass().getName())
                                .errorMsg$$(failure.toString())
                )
        );
        return value;
    }

    /**
     * Error-sending form of the plain variant, with the same publish-after-close order: the plain
     * event on normal return, the error form then the rethrow on a RuntimeException.
     */
    public void monitorErrorSendingEvent(Consumer<ErrorSendingEventMonitor> closure) {
        ErrorSendingEvent event = new ErrorSendingEvent();
        ErrorSendingEventMonitor monitor = new ErrorSendingEventInlineMonitor(event, timeService);
        try {
            closure.accept(monitor);
        } catch (RuntimeException e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
    }

    /**
     * Checked error-sending variant; catching Exception records checked failures as well as
     * runtime ones before they propagate.
     */
    public void monitorErrorSendingEventChecked(CheckedConsumer<ErrorSendingEventMonitor> closure) throws Exception {
        ErrorSendingEvent event = new ErrorSendingEvent();
        ErrorSendingEventMonitor monitor = new ErrorSendingEventInlineMonitor(event, timeService);
        try {
            closure.accept(monitor);
        } catch (Exception e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
    }

    /**
     * Value-returning error-sending variant; the value is returned only after the plain event has
     * been published.
     */
    public <T> T monitorErrorSendingEventWithValue(Function<ErrorSendingEventMonitor, T> closure) {
        ErrorSendingEvent event = new ErrorSendingEvent();
        ErrorSendingEventMonitor monitor = new ErrorSendingEventInlineMonitor(event, timeService);
        T value;
        try {
            value = closure.apply(monitor);
        } catch (RuntimeException e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
        return value;
    }

    /**
     * Checked value variant for error-sending events; on any Exception the error form is published
     * and the exception rethrown with no value returned.
     */
    public <T> T monitorErrorSendingEventWithValueChecked(CheckedFunction<ErrorSendingEventMonitor, T> closure) throws Exception {
        ErrorSendingEvent event = new ErrorSendingEvent();
        ErrorSendingEventMonitor monitor = new ErrorSendingEventInlineMonitor(event, timeService);
        T value;
        try {
            value = closure.apply(monitor);
        } catch (Exception e) {
            publisher.publish(
                event.toError$$()
                .errorType$$(e.getClass().getName())
                .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
        return value;
    }

    /**
     * Error-sending form of the Result variant; a thrown RuntimeException is published and
     * rethrown, while a returned Result is routed through exec.
     */
    public <T> Result<T> monitorErrorSendingEventWithResult(Function<ErrorSendingEventMonitor, Result<T>> closure) {
            ErrorSendingEvent event = new ErrorSendingEvent();
            ErrorSendingEventMonitor monitor = new ErrorSendingEventInlineMonitor(event, timeService);
            Result<T> value;
        try {
            value = closure.apply(monitor);
        } catch (RuntimeException e) {
            publisher.publish(
                    event.toError$$()
                            .errorType$$(e.getClass().getName())
                            .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        // A failed Result yields the error form built from the failure's class name and
        // toString(); a successful one yields the plain event.
        value.exec(
                __ -> publisher.publish(event),
                failure -> publisher.publish(
                        event.toError$$()
                                .errorType$$(failure.getClass().getName())
                                .errorMsg$$(failure.toString())
                )
        );
        // The Result goes back unchanged whichever handler ran, so failure handling stays with the
        // caller.
        return value;
    }

}
