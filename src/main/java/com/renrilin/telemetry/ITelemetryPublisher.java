package com.renrilin.telemetry;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Receives the events that the Telemeters report. The caller hands one in. */
@FunctionalInterface
public interface ITelemetryPublisher {

    boolean publish(TelemetryEvent event);

    /**
     * Every interval, on a daemon thread named after eventClass, gets a fresh event from
     * eventSupplier and hands it to publishEvent. A supplier that throws has already published
     * its error form, so the exception ends that tick only and later ticks still run.
     */
    default <E extends TelemetryEvent> TelemetryPublishSchedule schedule(Supplier<E> eventSupplier, Consumer<E> publishEvent, Class<E> eventClass, long interval, TimeUnit unit) {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, eventClass.getName());
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleAtFixedRate(() -> {
            try {
                publishEvent.accept(eventSupplier.get());
            } catch (RuntimeException e) {
                // Thrown out of the task, it would cancel every later tick.
            }
        }, interval, interval, unit);
        return () -> {
            executor.shutdown();
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
    }
}
