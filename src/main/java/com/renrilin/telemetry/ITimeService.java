package com.renrilin.telemetry;

/** The clock that monitors read their timings from; System::currentTimeMillis is one. */
@FunctionalInterface
public interface ITimeService {
    long currentTimeMillis();
}
