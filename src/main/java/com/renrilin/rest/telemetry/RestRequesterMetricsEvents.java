/*
 * Defines telemetry event types for REST request metrics and for periodic status snapshots of a
 * main thread, work executors and work queues. Every event class stores optional fields, each
 * paired with a boolean flag that its fluent setter raises, so a field set to zero, false or null
 * can be told apart from one never set. Calling toError$$ on an event builds its nested Error
 * subclass, copying only the flagged fields. The Error subclass reports its own event name and
 * adds an error type and message. RequestEventInlineMonitor wraps one RequestEvent and forwards
 * each setter call onto it.
 */
package com.renrilin.rest.telemetry;

import com.renrilin.telemetry.EventMonitor;
import com.renrilin.telemetry.ITimeService;
import com.renrilin.telemetry.InlineEventMonitor;
import com.renrilin.telemetry.TelemetryEvent;

/**
 * Acts only as a namespace. Every member is a static nested class or an interface, and the class
 * is final with no instance state of its own.
 */
public final class RestRequesterMetricsEvents {

    /**
     * Carries one REST call's details. Each data field has a matching Exists$ flag, and readers
     * are meant to check that flag before trusting the value.
     */
    public static class RequestEvent extends TelemetryEvent {
        /**
         * Returned by getName$$(). The Error form hides it with its own ".Error" name.
         */
        public static final String name$$ = "com.renrilin.rest.telemetry.RestRequesterMetrics.RequestEvent";
        private String method;
        /**
         * The flag becomes true in the setter and nothing here clears it. A field set to null
         * therefore still counts as present and is copied by toError$$.
         */
        private boolean methodExists$;
        private String tgtHost;
        private boolean tgtHostExists$;
        private String path;
        private boolean pathExists$;
        private String memo;
        private boolean memoExists$;
        private String callType;
        private boolean callTypeExists$;
        private String rspCode;
        private boolean rspCodeExists$;
        /**
         * An int defaults to 0, so without reqSizeExists$ an unset size and a zero-byte request
         * would look the same.
         */
        private int reqSize;
        private boolean reqSizeExists$;
        private int rspSize;
        private boolean rspSizeExists$;
        private long reqTimeMs;
        private boolean reqTimeMsExists$;
        private long totTimeMs;
        private boolean totTimeMsExists$;

        /**
         * This getter is virtual but the static field is not. Only the override in Error makes an
         * Error instance, even one held as a RequestEvent, return the ".Error" name.
         */
        public String getName$$() {return name$$;}

        //Request method
        public RequestEvent method(String value) {this.method = value; methodExists$ = true; return this;}
        String getMethod() {return method;}
        boolean methodIsPresent$() { return methodExists$;}

        //Target host of the request
        public RequestEvent tgtHost(String value) {this.tgtHost = value; tgtHostExists$ = true; return this;}
        String getTgtHost() {return tgtHost;}
        boolean tgtHostIsPresent$() { return tgtHostExists$;}

        //request path portion
        public RequestEvent path(String value) {this.path = value; pathExists$ = true; return this;}
        String getPath() {return path;}
        boolean pathIsPresent$() { return pathExists$;}

        //Memo string (request specific stuff)
        public RequestEvent memo(String value) {this.memo = value; memoExists$ = true; return this;}
        String getMemo() {return memo;}
        boolean memoIsPresent$() { return memoExists$;}

        //Call type
        public RequestEvent callType(String value) {this.callType = value; callTypeExists$ = true; return this;}
        String getCallType() {return callType;}
        boolean callTypeIsPresent$() { return callTypeExists$;}

        //Response code
        public RequestEvent rspCode(String value) {this.rspCode = value; rspCodeExists$ = true; return this;}
        String getRspCode() {return rspCode;}
        boolean rspCodeIsPresent$() { return rspCodeExists$;}

        //Size of the request
        public RequestEvent reqSize(int value) {this.reqSize = value; reqSizeExists$ = true; return this;}
        int getReqSize() {return reqSize;}
        boolean reqSizeIsPresent$() { return reqSizeExists$;}

        //Size of the response
        public RequestEvent rspSize(int value) {this.rspSize = value; rspSizeExists$ = true; return this;}
        int getRspSize() {return rspSize;}
        boolean rspSizeIsPresent$() { return rspSizeExists$;}

        //Time for request execution
        public RequestEvent reqTimeMs(long value) {this.reqTimeMs = value; reqTimeMsExists$ = true; return this;}
        long getReqTimeMs() {return reqTimeMs;}
        boolean reqTimeMsIsPresent$() { return reqTimeMsExists$;}

        //Total elapsed time
        public RequestEvent totTimeMs(long value) {this.totTimeMs = value; totTimeMsExists$ = true; return this;}
        long getTotTimeMs() {return totTimeMs;}
        boolean totTimeMsIsPresent$() { return totTimeMsExists$;}

        //Copies only the fields that have been set
        public Error toError$$() {
            // Starts with a new Error whose flags are all false, then copies field by field only
            // where this event's flag is set. For example, if only method and rspCode were set,
            // the Error has just those two present, and reqSize stays absent rather than reading
            // as 0. The error type and message are not filled in here and stay null. This event is
            // left unchanged.
            Error errorEvent = new Error();
            if (methodIsPresent$()) {
                errorEvent.method(getMethod());
            }
            if (tgtHostIsPresent$()) {
                errorEvent.tgtHost(getTgtHost());
            }
            if (pathIsPresent$()) {
                errorEvent.path(getPath());
            }
            if (memoIsPresent$()) {
                errorEvent.memo(getMemo());
            }
            if (callTypeIsPresent$()) {
                errorEvent.callType(getCallType());
            }
            if (rspCodeIsPresent$()) {
                errorEvent.rspCode(getRspCode());
            }
            if (reqSizeIsPresent$()) {
                errorEvent.reqSize(getReqSize());
            }
            if (rspSizeIsPresent$()) {
                errorEvent.rspSize(getRspSize());
            }
            if (reqTimeMsIsPresent$()) {
                errorEvent.reqTimeMs(getReqTimeMs());
            }
            if (totTimeMsIsPresent$()) {
                errorEvent.totTimeMs(getTotTimeMs());
            }
            return errorEvent;
        }

        /**
         * Inherits every data field and flag, so an error event has the same shape as a normal one
         * plus two error strings.
         */
        public static class Error extends RequestEvent {
            public static final String name$$ = "com.renrilin.rest.telemetry.RestRequesterMetrics.RequestEvent.Error";
            /**
             * Unlike the data fields, the error type and message have no presence flags, so null
             * is the only sign that they are unset.
             */
            private String errorType$$;
            private String errorMsg$$;

            @Override
            public String getName$$() {return name$$;}

            /**
             * Package-private, so only code in this package can attach error details. It returns
             * the Error type so it can chain with errorMsg$$.
             */
            RequestEvent.Error errorType$$(String value) {this.errorType$$ = value; return this;}
            String getErrorType$$() {return errorType$$;}

            RequestEvent.Error errorMsg$$(String value) {this.errorMsg$$ = value; return this;}
            String getErrorMsg$$() {return errorMsg$$;}

            /**
             * Returns the same object instead of a copy. Changes made through the result also
             * change the event it was called on.
             */
            @Override
            public RequestEvent.Error toError$$() {return this;}
        }
    }

    /**
     * Mirrors the event's fluent setters under set-prefixed names. Each returns the monitor so
     * that settings can be chained on a monitor rather than on the event.
     */
    public interface RequestEventMonitor extends EventMonitor {
        RequestEventMonitor setMethod(String value);
        RequestEventMonitor setTgtHost(String value);
        RequestEventMonitor setPath(String value);
        RequestEventMonitor setMemo(String value);
        RequestEventMonitor setCallType(String value);
        RequestEventMonitor setRspCode(String value);
        RequestEventMonitor setReqSize(int value);
        RequestEventMonitor setRspSize(int value);
        RequestEventMonitor setReqTimeMs(long value);
        RequestEventMonitor setTotTimeMs(long value);
    }

    /**
     * Holds no field values of its own. Every setter writes straight into the wrapped event and
     * hands back this monitor.
     */
    public static class RequestEventInlineMonitor extends InlineEventMonitor implements RequestEventMonitor {

        /**
         * Final and supplied by the caller. Whoever built the event sees every value set through
         * the monitor on that same object.
         */
        private final RequestEvent event;

        /**
         * The time service goes only to the InlineEventMonitor base. This class never uses it
         * directly.
         */
        public RequestEventInlineMonitor(RequestEvent event, ITimeService timeService) {
            super(timeService);
            this.event = event;
        }

        /**
         * Narrows the interface's return type to the concrete monitor, so chained calls keep
         * access to the class's own methods.
         */
        @Override
        public RequestEventInlineMonitor setMethod(String value) {
            event.method(value);
            return this;
        }

        @Override
        public RequestEventInlineMonitor setTgtHost(String value) {
            event.tgtHost(value);
            return this;
        }

        @Override
        public RequestEventInlineMonitor setPath(String value) {
            event.path(value);
            return this;
        }

        @Override
        public RequestEventInlineMonitor setMemo(String value) {
            event.memo(value);
            return this;
        }

        @Override
        public RequestEventInlineMonitor setCallType(String value) {
            event.callType(value);
            return this;
        }

        @Override
        public RequestEventInlineMonitor setRspCode(String value) {
            event.rspCode(value);
            return this;
        }

        @Override
        public RequestEventInlineMonitor setReqSize(int value) {
            event.reqSize(value);
            return this;
        }

        @Override
        public RequestEventInlineMonitor setRspSize(int value) {
            event.rspSize(value);
            return this;
        }

        @Override
        public RequestEventInlineMonitor setReqTimeMs(long value) {
            event.reqTimeMs(value);
            return this;
        }

        @Override
        public RequestEventInlineMonitor setTotTimeMs(long value) {
            event.totTimeMs(value);
            return this;
        }
    }

    /**
     * Snapshot of main-thread state, round-time statistics and a work queue count. Each value
     * follows the same present-flag pattern as RequestEvent.
     */
    public static class RdeGeneralStatusEvent extends TelemetryEvent {
        public static final String name$$ = "com.renrilin.rest.telemetry.RestRequesterMetrics.RdeGeneralStatusEvent";
        private boolean mainThreadRunning;
        /**
         * Needed because false is the boolean default. Without it, an unset field would be
         * reported as the main thread not running.
         */
        private boolean mainThreadRunningExists$;
        private long avgRoundTime;
        private boolean avgRoundTimeExists$;
        /**
         * Min, average and max round times are separate optional fields. Nothing here checks that
         * min is no greater than avg and avg no greater than max.
         */
        private long minRoundTime;
        private boolean minRoundTimeExists$;
        private long maxRoundTime;
        private boolean maxRoundTimeExists$;
        private int numWorkQueues;
        private boolean numWorkQueuesExists$;

        public String getName$$() {return name$$;}

        public RdeGeneralStatusEvent mainThreadRunning(boolean value) {this.mainThreadRunning = value; mainThreadRunningExists$ = true; return this;}
        boolean getMainThreadRunning() {return mainThreadRunning;}
        boolean mainThreadRunningIsPresent$() { return mainThreadRunningExists$;}

        public RdeGeneralStatusEvent avgRoundTime(long value) {this.avgRoundTime = value; avgRoundTimeExists$ = true; return this;}
        long getAvgRoundTime() {return avgRoundTime;}
        boolean avgRoundTimeIsPresent$() { return avgRoundTimeExists$;}

        public RdeGeneralStatusEvent minRoundTime(long value) {this.minRoundTime = value; minRoundTimeExists$ = true; return this;}
        long getMinRoundTime() {return minRoundTime;}
        boolean minRoundTimeIsPresent$() { return minRoundTimeExists$;}

        public RdeGeneralStatusEvent maxRoundTime(long value) {this.maxRoundTime = value; maxRoundTimeExists$ = true; return this;}
        long getMaxRoundTime() {return maxRoundTime;}
        boolean maxRoundTimeIsPresent$() { return maxRoundTimeExists$;}

        public RdeGeneralStatusEvent numWorkQueues(int value) {this.numWorkQueues = value; numWorkQueuesExists$ = true; return this;}
        int getNumWorkQueues() {return numWorkQueues;}
        boolean numWorkQueuesIsPresent$() { return numWorkQueuesExists$;}

        /**
         * Copies only the flagged status fields into a new Error, following the same rule as
         * RequestEvent.toError$$. Error type and message are left null.
         */
        public Error toError$$() {
            Error errorEvent = new Error();
            if (mainThreadRunningIsPresent$()) {
                errorEvent.mainThreadRunning(getMainThreadRunning());
            }
            if (avgRoundTimeIsPresent$()) {
                errorEvent.avgRoundTime(getAvgRoundTime());
            }
            if (minRoundTimeIsPresent$()) {
                errorEvent.minRoundTime(getMinRoundTime());
            }
            if (maxRoundTimeIsPresent$()) {
                errorEvent.maxRoundTime(getMaxRoundTime());
            }
            if (numWorkQueuesIsPresent$()) {
                errorEvent.numWorkQueues(getNumWorkQueues());
            }
            return errorEvent;
        }

        /**
         * Adds untracked error type and message strings. It overrides getName$$ so that it reports
         * the ".Error" event name.
         */
        public static class Error extends RdeGeneralStatusEvent {
            public static final String name$$ = "com.renrilin.rest.telemetry.RestRequesterMetrics.RdeGeneralStatusEvent.Error";
            private String errorType$$;
            private String errorMsg$$;

            @Override
            public String getName$$() {return name$$;}

            RdeGeneralStatusEvent.Error errorType$$(String value) {this.errorType$$ = value; return this;}
            String getErrorType$$() {return errorType$$;}

            RdeGeneralStatusEvent.Error errorMsg$$(String value) {this.errorMsg$$ = value; return this;}
            String getErrorMsg$$() {return errorMsg$$;}

            /**
             * Returns itself, so converting an error event again does not copy it.
             */
            @Override
            public RdeGeneralStatusEvent.Error toError$$() {return this;}
        }
    }

    /**
     * Snapshot of one executor's thread counts and queue size, labeled by an instance name.
     */
    public static class RdeWorkExecutorStatusEvent extends TelemetryEvent {
        public static final String name$$ = "com.renrilin.rest.telemetry.RestRequesterMetrics.RdeWorkExecutorStatusEvent";
        private int maxThreads;
        private boolean maxThreadsExists$;
        private int currentThreads;
        private boolean currentThreadsExists$;
        private int activeThreads;
        private boolean activeThreadsExists$;
        private int executorQueueSize;
        private boolean executorQueueSizeExists$;
        /**
         * This is per-event payload, separate from the static name$$. getName() returns this
         * value, and getName$$() returns the event type name.
         */
        private String name;
        private boolean nameExists$;

        public String getName$$() {return name$$;}

        public RdeWorkExecutorStatusEvent maxThreads(int value) {this.maxThreads = value; maxThreadsExists$ = true; return this;}
        int getMaxThreads() {return maxThreads;}
        boolean maxThreadsIsPresent$() { return maxThreadsExists$;}

        public RdeWorkExecutorStatusEvent currentThreads(int value) {this.currentThreads = value; currentThreadsExists$ = true; return this;}
        int getCurrentThreads() {return currentThreads;}
        boolean currentThreadsIsPresent$() { return currentThreadsExists$;}

        public RdeWorkExecutorStatusEvent activeThreads(int value) {this.activeThreads = value; activeThreadsExists$ = true; return this;}
        int getActiveThreads() {return activeThreads;}
        boolean activeThreadsIsPresent$() { return activeThreadsExists$;}

        public RdeWorkExecutorStatusEvent executorQueueSize(int value) {this.executorQueueSize = value; executorQueueSizeExists$ = true; return this;}
        int getExecutorQueueSize() {return executorQueueSize;}
        boolean executorQueueSizeIsPresent$() { return executorQueueSizeExists$;}

        /**
         * Setting a null name still marks it present, so toError$$ copies the null.
         */
        public RdeWorkExecutorStatusEvent name(String value) {this.name = value; nameExists$ = true; return this;}
        String getName() {return name;}
        boolean nameIsPresent$() { return nameExists$;}

        /**
         * Copies the present executor fields into a new Error. Unset counts stay absent instead of
         * becoming 0.
         */
        public Error toError$$() {
            Error errorEvent = new Error();
            if (maxThreadsIsPresent$()) {
                errorEvent.maxThreads(getMaxThreads());
            }
            if (currentThreadsIsPresent$()) {
                errorEvent.currentThreads(getCurrentThreads());
            }
            if (activeThreadsIsPresent$()) {
                errorEvent.activeThreads(getActiveThreads());
            }
            if (executorQueueSizeIsPresent$()) {
                errorEvent.executorQueueSize(getExecutorQueueSize());
            }
            if (nameIsPresent$()) {
                errorEvent.name(getName());
            }
            return errorEvent;
        }

        /**
         * Overrides getName$$ to report the ".Error" event name, and adds error type and message
         * strings that have no presence flags.
         */
        public static class Error extends RdeWorkExecutorStatusEvent {
            public static final String name$$ = "com.renrilin.rest.telemetry.RestRequesterMetrics.RdeWorkExecutorStatusEvent.Error";
            private String errorType$$;
            private String errorMsg$$;

            @Override
            public String getName$$() {return name$$;}

            RdeWorkExecutorStatusEvent.Error errorType$$(String value) {this.errorType$$ = value; return this;}
            String getErrorType$$() {return errorType$$;}

            RdeWorkExecutorStatusEvent.Error errorMsg$$(String value) {this.errorMsg$$ = value; return this;}
            String getErrorMsg$$() {return errorMsg$$;}

            /**
             * Returns this, so repeated conversion keeps the same object.
             */
            @Override
            public RdeWorkExecutorStatusEvent.Error toError$$() {return this;}
        }
    }

    /**
     * Work counts across queues as average, minimum and maximum. Each is optional through its own
     * flag.
     */
    public static class RdeWorkQueueStatusEvent extends TelemetryEvent {
        public static final String name$$ = "com.renrilin.rest.telemetry.RestRequesterMetrics.RdeWorkQueueStatusEvent";
        private int avgWorkCount;
        private boolean avgWorkCountExists$;
        private int minWorkCount;
        private boolean minWorkCountExists$;
        private int maxWorkCount;
        private boolean maxWorkCountExists$;

        public String getName$$() {return name$$;}

        public RdeWorkQueueStatusEvent avgWorkCount(int value) {this.avgWorkCount = value; avgWorkCountExists$ = true; return this;}
        int getAvgWorkCount() {return avgWorkCount;}
        boolean avgWorkCountIsPresent$() { return avgWorkCountExists$;}

        public RdeWorkQueueStatusEvent minWorkCount(int value) {this.minWorkCount = value; minWorkCountExists$ = true; return this;}
        int getMinWorkCount() {return minWorkCount;}
        boolean minWorkCountIsPresent$() { return minWorkCountExists$;}

        public RdeWorkQueueStatusEvent maxWorkCount(int value) {this.maxWorkCount = value; maxWorkCountExists$ = true; return this;}
        int getMaxWorkCount() {return maxWorkCount;}
        boolean maxWorkCountIsPresent$() { return maxWorkCountExists$;}

        /**
         * Builds a new Error that carries only the flagged work counts. This event is not
         * modified.
         */
        public Error toError$$() {
            Error errorEvent = new Error();
            if (avgWorkCountIsPresent$()) {
                errorEvent.avgWorkCount(getAvgWorkCount());
            }
            if (minWorkCountIsPresent$()) {
                errorEvent.minWorkCount(getMinWorkCount());
            }
            if (maxWorkCountIsPresent$()) {
                errorEvent.maxWorkCount(getMaxWorkCount());
            }
            return errorEvent;
        }

        /**
         * Same error pattern as the other events: its own name$$ returned through the overridden
         * getName$$, plus package-private error setters.
         */
        public static class Error extends RdeWorkQueueStatusEvent {
            public static final String name$$ = "com.renrilin.rest.telemetry.RestRequesterMetrics.RdeWorkQueueStatusEvent.Error";
            private String errorType$$;
            private String errorMsg$$;

            @Override
            public String getName$$() {return name$$;}

            RdeWorkQueueStatusEvent.Error errorType$$(String value) {this.errorType$$ = value; return this;}
            String getErrorType$$() {return errorType$$;}

            RdeWorkQueueStatusEvent.Error errorMsg$$(String value) {this.errorMsg$$ = value; return this;}
            String getErrorMsg$$() {return errorMsg$$;}

            /**
             * Returns the receiver itself, so error details set on the result also appear on the
             * original.
             */
            @Override
            public RdeWorkQueueStatusEvent.Error toError$$() {return this;}
        }
    }
}
