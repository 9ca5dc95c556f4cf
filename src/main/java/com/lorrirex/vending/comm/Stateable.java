/*
 * Holds one value and dispatches integer-coded events to callbacks registered for it. set stores
 * the value and fires UPDATED. trigger runs the persistent handlers, then the single-use ones,
 * passing each the current value. Single-use callbacks are dropped after their first firing, and
 * the activity-bound kind is skipped while its activity reports paused.
 */
package com.lorrirex.vending.comm;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Stateable<T> {

    public final Event event;

    private T t;

    /**
     * Persistent handlers stay registered until reset, while the two once maps are emptied for a
     * state each time it fires.
     */
    private HashMap<Integer, List<Runnable>> handlers = new HashMap<>();
    private HashMap<Integer, List<Runnable>> onceHandlers = new HashMap<>();
    private HashMap<Integer, List<Runnable2>> onceHandlers2 = new HashMap<>();

    public Stateable(Event event) {
        this.event = event;
    }

    public T get() {
        return this.t;
    }

    public void set(T t) {
        this.t = t;
        trigger(State.UPDATED);
    }

    public void once(int state, Runnable<T> runnable) {
        if (null == this.onceHandlers.get(state)) {
            this.onceHandlers.put(state, new ArrayList<>());
        }
      this.onceHandlers.get(state).add(runnable);
    }
    public void once(int state, Runnable2<T> runnable) {
        if (null == this.onceHandlers2.get(state)) {
            this.onceHandlers2.put(state, new ArrayList<>());
        }
        this.onceHandlers2.get(state).add(runnable);
    }

    public void on(int state, Runnable<T> runnable) {
        if (null == this.handlers.get(state)) {
            this.handlers.put(state, new ArrayList<>());
        }
        this.handlers.get(state).add(runnable);
    }

    /**
     * The order is fixed: persistent handlers run first, then once handlers, then activity-bound
     * ones, each in registration order. Firing a state with nothing registered only writes the log
     * line.
     */
    public void trigger(int state) {
        Log.d("Trigger", "" + state);
        List<Runnable> runnables = this.handlers.get(state);
        if (null != runnables && 0 < runnables.size()) {
            for (Runnable runnable: runnables) {
                runnable.run(this.t);
            }
        }
        List<Runnable> runnablesOnce = this.onceHandlers.get(state);
        if (null != runnablesOnce && 0 < runnablesOnce.size()) {
            for (Runnable runnable: runnablesOnce) {
                runnable.run(this.t);
            }
            // Clearing after the loop removes every once handler for this state, so each runs on
            // the first firing only.
            runnablesOnce.clear();
        }
        List<Runnable2> runnablesOnce2 = this.onceHandlers2.get(state);
        if (null != runnablesOnce2 && 0 < runnablesOnce2.size()) {
            for (Runnable2 runnable: runnablesOnce2) {
                if (!runnable.activity.isPaused()) {
                    runnable.run(this.event, this.t);
                }
            }
            // Callbacks skipped because their activity was paused are cleared as well, so they are
            // lost rather than kept for a later firing.
            runnablesOnce2.clear();
        }
    }

    /**
     * Delivers a timeout instead of a value. Only the activity-bound once callbacks for the state
     * get onTimeOut, and they are then cleared, so a later trigger of the same state finds none of
     * them.
     */
    public void triggerTimeOut(int state) {
        Log.d("Trigger timeOut", "" + state);
        List<Runnable2> runnablesOnce2 = this.onceHandlers2.get(state);
        if (null != runnablesOnce2 && 0 < runnablesOnce2.size()) {
            for (Runnable2 runnable: runnablesOnce2) {
                if (!runnable.activity.isPaused()) {
                    runnable.onTimeOut(this.event);
                }
            }
            runnablesOnce2.clear();
        }
    }

    public void reset() {
        this.handlers.clear();
        this.onceHandlers.clear();
        this.onceHandlers2.clear();
    }

    public interface Runnable<T> {
        void run(T t);
    }

    public class Runnable2<T> {

        private final StateAbleActivity activity;

        Runnable2(StateAbleActivity activity) {
            this.activity = activity;
        }

        void run(Event ev, T t) {

        };

        void onTimeOut(Event ev) {

        };
    }

    public interface StateAbleActivity {
        boolean isPaused();
    }

}
