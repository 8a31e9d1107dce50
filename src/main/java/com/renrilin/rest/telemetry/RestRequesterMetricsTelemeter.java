/*
 * Runs caller code with a monitor over a fresh RequestEvent and publishes that event once the code
 * ends: the plain event on success, or its Error variant carrying the failure's class name and
 * message, after which the failure is rethrown. The five monitor methods differ only in whether
 * they admit checked exceptions and whether they return a plain value or a Result. The schedule
 * methods give the publisher a supplier that builds and populates a new status event per run,
 * together with a consumer that publishes it.
 */
package com.renrilin.rest.telemetry;

import com.renrilin.domain.primitives.Result;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RdeGeneralStatusEvent;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RdeWorkExecutorStatusEvent;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RdeWorkQueueStatusEvent;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RequestEvent;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RequestEventInlineMonitor;
import com.renrilin.rest.telemetry.RestRequesterMetricsEvents.RequestEventMonitor;
import com.renrilin.telemetry.CheckedConsumer;
import com.renrilin.telemetry.CheckedFunction;
import com.renrilin.telemetry.ITelemetryPublisher;
import com.renrilin.telemetry.ITimeService;
import com.renrilin.telemetry.TelemetryPublishSchedule;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

/** Publishes REST requester metrics events, either around a monitored call or on a schedule. */
public class RestRequesterMetricsTelemeter  {

    /**
     * Receives every event published here and also creates the schedules for status events.
     */
    private final ITelemetryPublisher publisher;
    /**
     * Used only by the inline monitors created for each request call.
     */
    private final ITimeService timeService;

    public RestRequesterMetricsTelemeter(ITelemetryPublisher publisher,
                                       ITimeService timeService) {
        this.publisher = publisher;
        this.timeService = timeService;
    }

    /** Creates a {@link RestRequesterMetricsTelemeter} that throws all events away. */
    public static RestRequesterMetricsTelemeter noOpTelemeter() {
        // The publisher is a lambda that ignores its argument and returns true, and time is read
        // from System.currentTimeMillis.
        return new RestRequesterMetricsTelemeter(__ -> true, System::currentTimeMillis);
    }

    public void monitorRequestEvent(Consumer<RequestEventMonitor> closure) {
        // A new event and monitor are created for every call, so concurrent calls never share an
        // event.
        RequestEvent event = new RequestEvent();
        RequestEventMonitor monitor = new RequestEventInlineMonitor(event, timeService); 
        try {
            // Only RuntimeException is caught; an Error thrown by the closure propagates with no
            // event published.
            closure.accept(monitor);
        } catch (RuntimeException e) {
            // String.valueOf turns a null message into the text "null" rather than passing null to
            // the event.
            publisher.publish(event.toError$$()
                    .errorType$$(e.getClass().getName())
                    .errorMsg$$(String.valueOf(e.getMessage())) 
                    );
            // Rethrowing skips the success publish below, so a failing call publishes only the
            // error event.
            throw e;
        }
        // Publishing after the closure returns means the event holds everything the monitor
        // recorded during the call.
        publisher.publish(event);
    }

    /**
     * Catches every Exception, checked ones included, and rethrows the same object after
     * publishing the error variant.
     */
    public void monitorRequestEventChecked(CheckedConsumer<RequestEventMonitor> closure) throws Exception {
        RequestEvent event = new RequestEvent();
        RequestEventMonitor monitor = new RequestEventInlineMonitor(event, timeService); 
        try {
            closure.accept(monitor);
        } catch (Exception e) {
            publisher.publish(event.toError$$()
                    .errorType$$(e.getClass().getName())
                    .errorMsg$$(String.valueOf(e.getMessage())) 
                    );
            throw e;
        }
        publisher.publish(event);
    }

    /**
     * Publishes before returning, so the event is already sent when the caller receives the value.
     */
    public <T> T monitorRequestEventWithValue(Function<RequestEventMonitor,T> closure) {
        RequestEvent event = new RequestEvent();
        RequestEventMonitor monitor = new RequestEventInlineMonitor(event, timeService);
        T value;
        try {
            value = closure.apply(monitor);
        } catch (RuntimeException e) {
            publisher.publish(event.toError$$()
                    .errorType$$(e.getClass().getName())
                    .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
        return value;
    }

    /**
     * The checked counterpart of monitorRequestEventWithValue, with the same publish-then-rethrow
     * path for any Exception.
     */
    public <T> T monitorRequestEventWithValueChecked(CheckedFunction<RequestEventMonitor,T> closure) throws Exception {
        RequestEvent event = new RequestEvent();
        RequestEventMonitor monitor = new RequestEventInlineMonitor(event, timeService);
        T value;
        try {
            value = closure.apply(monitor);
        } catch (Exception e) {
            publisher.publish(event.toError$$()
                    .errorType$$(e.getClass().getName())
                    .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        publisher.publish(event);
        return value;
    }

    /**
     * A thrown RuntimeException and a returned failure Result both publish the error variant, but
     * only the thrown case propagates; a failure Result is returned to the caller.
     */
    public <T> Result<T> monitorRequestEventWithResult(Function<RequestEventMonitor,Result<T>> closure) {
        RequestEvent event = new RequestEvent();
        RequestEventMonitor monitor = new RequestEventInlineMonitor(event, timeService);
        Result<T> value;
        try {
            value = closure.apply(monitor);
        } catch (RuntimeException e) {
            publisher.publish(event.toError$$()
                    .errorType$$(e.getClass().getName())
                    .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
        // The closure must not return null: calling exec on null would throw NullPointerException
        // with no event published.
        value.exec(__ -> {publisher.publish(event);},
                failure -> {
                    // For failure Results, errorType$$ is the failure object's class name and
                    // errorMsg$$ is its toString(), not an exception message.
                    publisher.publish(event.toError$$()
                                    .errorType$$(failure.getClass().getName())
                                    .errorMsg$$(failure.toString())
                    );
                }
        );
        return value;
    }
    
    /**
     * A fresh event is populated on each call; if population throws, the error variant is
     * published and the exception rethrown to the caller, here the scheduled supplier.
     */
    private RdeWorkQueueStatusEvent getRdeWorkQueueStatusEvent(Consumer<RdeWorkQueueStatusEvent> populateEvent) {
        RdeWorkQueueStatusEvent event = new RdeWorkQueueStatusEvent();
        try {
            populateEvent.accept(event);
            return event;
        } catch (RuntimeException e) {
            publisher.publish(event.toError$$()
                    .errorType$$(e.getClass().getName())
                    .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
    }
                
    /**
     * Returns the publisher's schedule handle; each run calls the supplier and then publishes its
     * result under RdeWorkQueueStatusEvent.class.
     */
    public TelemetryPublishSchedule scheduleRdeWorkQueueStatusEvent(Consumer<RdeWorkQueueStatusEvent> populateEvent, long interval, TimeUnit unit) {
        return publisher.schedule(
                () -> getRdeWorkQueueStatusEvent(populateEvent),
                event -> publisher.publish(event),
                RdeWorkQueueStatusEvent.class, 
                interval,
                unit
        );
    }
    
    /**
     * Same build, populate and publish-on-failure steps as the work queue helper, for executor
     * status events.
     */
    private RdeWorkExecutorStatusEvent getRdeWorkExecutorStatusEvent(Consumer<RdeWorkExecutorStatusEvent> populateEvent) {
        RdeWorkExecutorStatusEvent event = new RdeWorkExecutorStatusEvent();
        try {
            populateEvent.accept(event);
            return event;
        } catch (RuntimeException e) {
            publisher.publish(event.toError$$()
                    .errorType$$(e.getClass().getName())
                    .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
    }
                
    /**
     * Schedules executor status publishing at the given interval and unit, building a new event
     * each time.
     */
    public TelemetryPublishSchedule scheduleRdeWorkExecutorStatusEvent(Consumer<RdeWorkExecutorStatusEvent> populateEvent, long interval, TimeUnit unit) {
        return publisher.schedule(
                () -> getRdeWorkExecutorStatusEvent(populateEvent),
                event -> publisher.publish(event),
                RdeWorkExecutorStatusEvent.class, 
                interval,
                unit
        );
    }
    
    /**
     * Same pattern for general status; an exception thrown by populateEvent publishes the error
     * variant and is then rethrown.
     */
    private RdeGeneralStatusEvent getRdeGeneralStatusEvent(Consumer<RdeGeneralStatusEvent> populateEvent) {
        RdeGeneralStatusEvent event = new RdeGeneralStatusEvent();
        try {
            populateEvent.accept(event);
            return event;
        } catch (RuntimeException e) {
            publisher.publish(event.toError$$()
                    .errorType$$(e.getClass().getName())
                    .errorMsg$$(String.valueOf(e.getMessage()))
            );
            throw e;
        }
    }
                
    /**
     * Schedules general status publishing under RdeGeneralStatusEvent.class and returns the
     * publisher's handle.
     */
    public TelemetryPublishSchedule scheduleRdeGeneralStatusEvent(Consumer<RdeGeneralStatusEvent> populateEvent, long interval, TimeUnit unit) {
        return publisher.schedule(
                () -> getRdeGeneralStatusEvent(populateEvent),
                event -> publisher.publish(event),
                RdeGeneralStatusEvent.class, 
                interval,
                unit
        );
    }
    
}
