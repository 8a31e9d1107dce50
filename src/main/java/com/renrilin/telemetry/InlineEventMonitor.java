package com.renrilin.telemetry;

/** A monitor that writes straight into its event and times itself from its creation. */
public abstract class InlineEventMonitor implements EventMonitor {
    private final ITimeService timeService;
    private final long startTimeMs;

    protected InlineEventMonitor(ITimeService timeService) {
        this.timeService = timeService;
        this.startTimeMs = timeService.currentTimeMillis();
    }

    @Override
    public long getElapsedTimeMs() {
        return timeService.currentTimeMillis() - startTimeMs;
    }
}
