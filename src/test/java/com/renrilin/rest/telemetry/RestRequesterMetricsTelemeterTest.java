/*
 * Runs the REST telemeter's request monitors in every shape, then its three scheduled status
 * events, with a publisher that serializes each event into lines. The injected clock is an array
 * the test bodies can advance, so elapsed times are exact. The schedule tests wait for ticks,
 * cancel, and check that each tick built a fresh event, that nothing is published after cancel,
 * and that a throwing tick does not stop later ones.
 */
package com.renrilin.rest.telemetry;

import com.renrilin.domain.primitives.Result;
import com.renrilin.telemetry.InfluxTelemetrySerializerImpl;
import com.renrilin.telemetry.TelemetryPublishSchedule;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RestRequesterMetricsTelemeterTest {
    private static final String REQUEST = RestRequesterMetricsEvents.RequestEvent.name$$;
    private static final String QUEUE = RestRequesterMetricsEvents.RdeWorkQueueStatusEvent.name$$;
    private static final String EXECUTOR = RestRequesterMetricsEvents.RdeWorkExecutorStatusEvent.name$$;
    private static final String GENERAL = RestRequesterMetricsEvents.RdeGeneralStatusEvent.name$$;

    record Timeout(int ms) {
    }

    private final InfluxTelemetrySerializerImpl serializer = new InfluxTelemetrySerializerImpl(RestRequesterMetricsSerializerConfig.INSTANCE);
    /**
     * Scheduled ticks add lines from their own threads while the test thread reads them, so the
     * list must allow concurrent access.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();
    /**
     * A one-element array so that a body can move the clock; the telemeter reads now[0] on each
     * call.
     */
    private final long[] now = {1_000};
    private final RestRequesterMetricsTelemeter telemeter = new RestRequesterMetricsTelemeter(event -> lines.add(serializer.serialize(event)), () -> now[0]);

    private static void assertRethrows(Throwable expected, Executable call) {
        assertSame(expected, assertThrows(Throwable.class, call));
    }

    /**
     * Polls every 10 ms up to 500 times, about 5 seconds, then asserts once more so that a timeout
     * fails with a message.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    @Test
    void requestEventIsPublishedInEveryShape() throws Exception {
        Result<String> done = Result.success("done");
        // The monitor starts at 1000 and the body moves the clock to 1040, so getElapsedTimeMs
        // returns 40 and the line reads reqTimeMs=40i.
        telemeter.monitorRequestEvent(m -> { now[0] += 40; m.setMethod("GET").setReqTimeMs(m.getElapsedTimeMs()); });
        // The space in the path tag is escaped, giving path=/a\ b.
        telemeter.monitorRequestEventChecked(m -> m.setPath("/a b"));
        assertEquals("ok", telemeter.monitorRequestEventWithValue(m -> { m.setRspCode("200"); return "ok"; }));
        assertEquals("ok", telemeter.monitorRequestEventWithValueChecked(m -> { m.setReqSize(5).setRspSize(6); return "ok"; }));
        assertSame(done, telemeter.monitorRequestEventWithResult(m -> { m.setCallType("sync").setMemo("retry"); return done; }));
        assertEquals(List.of(
                REQUEST + ",method=GET reqTimeMs=40i",
                REQUEST + ",path=/a\\ b",
                REQUEST + ",rspCode=200",
                REQUEST + " reqSize=5i,rspSize=6i",
                REQUEST + ",memo=retry callType=\"sync\""), lines);
    }

    @Test
    void requestEventErrorFormIsPublishedInEveryShape() {
        IllegalArgumentException badHost = new IllegalArgumentException("bad host");
        IOException reset = new IOException("reset");
        RuntimeException noMessage = new RuntimeException();
        Result<String> timedOut = Result.failure(new Timeout(30));
        // tgtHost, set before the throw, appears in that Error line.
        assertRethrows(badHost, () -> telemeter.monitorRequestEvent(m -> { m.setTgtHost("h"); throw badHost; }));
        assertRethrows(reset, () -> telemeter.monitorRequestEventChecked(m -> { throw reset; }));
        assertRethrows(noMessage, () -> telemeter.monitorRequestEventWithValue(m -> { throw noMessage; }));
        assertRethrows(reset, () -> telemeter.monitorRequestEventWithValueChecked(m -> { m.setTotTimeMs(9); throw reset; }));
        assertRethrows(badHost, () -> telemeter.monitorRequestEventWithResult(m -> { throw badHost; }));
        // The failed Result is returned, not thrown, and the Error line still keeps rspCode=504.
        assertSame(timedOut, telemeter.monitorRequestEventWithResult(m -> { m.setRspCode("504"); return timedOut; }));
        String error = REQUEST + ".Error";
        assertEquals(List.of(
                error + ",tgtHost=h errorType$$=\"java.lang.IllegalArgumentException\",errorMsg$$=\"bad host\"",
                error + " errorType$$=\"java.io.IOException\",errorMsg$$=\"reset\"",
                error + " errorType$$=\"java.lang.RuntimeException\",errorMsg$$=\"null\"",
                error + " totTimeMs=9i,errorType$$=\"java.io.IOException\",errorMsg$$=\"reset\"",
                error + " errorType$$=\"java.lang.IllegalArgumentException\",errorMsg$$=\"bad host\"",
                error + ",rspCode=504 errorType$$=\"" + Timeout.class.getName() + "\",errorMsg$$=\"Timeout[ms=30]\""), lines);
    }

    @Test
    void statusEventsArePublishedFreshEveryIntervalUntilCancelled() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        AtomicReference<Thread> tickThread = new AtomicReference<>();
        TelemetryPublishSchedule queue = telemeter.scheduleRdeWorkQueueStatusEvent(event -> {
            tickThread.set(Thread.currentThread());
            if (ticks.incrementAndGet() == 1) {
                event.maxWorkCount(9);
            }
            event.avgWorkCount(2);
        }, 5, MILLISECONDS);
        // The name is set before activeThreads, but the line writes activeThreads first, following
        // the serializer's field order.
        TelemetryPublishSchedule executor = telemeter.scheduleRdeWorkExecutorStatusEvent(event -> event.name("pool").activeThreads(1), 5, MILLISECONDS);
        TelemetryPublishSchedule general = telemeter.scheduleRdeGeneralStatusEvent(event -> event.mainThreadRunning(true), 5, MILLISECONDS);
        String firstQueue = QUEUE + " avgWorkCount=2i,maxWorkCount=9i";
        String laterQueue = QUEUE + " avgWorkCount=2i";
        String executorLine = EXECUTOR + " activeThreads=1i,name=\"pool\"";
        String generalLine = GENERAL + " mainThreadRunning=true";
        // The wait does not end until the queue has ticked at least twice and the other two
        // schedules have each published twice.
        await(() -> lines.contains(laterQueue) && lines.stream().filter(executorLine::equals).count() >= 2
                && lines.stream().filter(generalLine::equals).count() >= 2);
        queue.cancel();
        executor.cancel();
        general.cancel();
        // TelemetryPublishSchedule.cancel promises that no tick runs once it returns, so the count
        // must stay fixed through the 50 ms sleep.
        int published = lines.size();
        Thread.sleep(50);
        assertEquals(published, lines.size());
        assertEquals(List.of(firstQueue), lines.stream().filter(line -> line.contains("maxWorkCount")).toList());
        assertTrue(lines.stream().allMatch(line -> List.of(firstQueue, laterQueue, executorLine, generalLine).contains(line)), lines::toString);
        // Queue ticks run on a thread named after the event class, and it is a daemon, so it does
        // not keep the JVM alive.
        assertEquals(RestRequesterMetricsEvents.RdeWorkQueueStatusEvent.class.getName(), tickThread.get().getName());
        assertTrue(tickThread.get().isDaemon());
    }

    @Test
    void aStatusTickWhosePopulateThrowsPublishesTheErrorFormAndLaterTicksRun() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        // numWorkQueues is set before the first tick throws, so that tick's Error line carries
        // numWorkQueues=2i.
        TelemetryPublishSchedule schedule = telemeter.scheduleRdeGeneralStatusEvent(event -> {
            event.numWorkQueues(2);
            if (ticks.incrementAndGet() == 1) {
                throw new IllegalStateException("not ready");
            }
        }, 5, MILLISECONDS);
        await(() -> lines.size() >= 2);
        schedule.cancel();
        // Only the first two lines are compared, because more ticks can land between the wait and
        // the cancel.
        assertEquals(List.of(
                GENERAL + ".Error numWorkQueues=2i,errorType$$=\"java.lang.IllegalStateException\",errorMsg$$=\"not ready\"",
                GENERAL + " numWorkQueues=2i"), lines.subList(0, 2));
    }

    @Test
    void noOpTelemeterRunsTheCodeWithRealTimings() throws Exception {
        // The sleep inside the body runs against the real clock, so the elapsed time is at least
        // 20 ms.
        long elapsed = RestRequesterMetricsTelemeter.noOpTelemeter().monitorRequestEventWithValueChecked(m -> { Thread.sleep(20); return m.getElapsedTimeMs(); });
        assertTrue(elapsed >= 20, "elapsed " + elapsed);
    }
}
