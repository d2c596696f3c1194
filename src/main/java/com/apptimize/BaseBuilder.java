/*
 * Shared state and fluent setters for every builder. Each setter stores one value and returns
 * self(), so a subclass that binds T to itself keeps its concrete type through a chain of calls.
 * build turns the collected state into a record of type E.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseBuilder<T extends BaseBuilder<T, E>, E extends Record> implements Serializable {

    private static final long serialVersionUID = 0L;

    /**
     * Set once in the constructor and exposed to subclasses and callers through getContext.
     */
    private final BuildContext context;

    private Map<String, Object> attributes;

    private String name;

    private long delay;

    private long interval;

    private long minTime;

    private long maxTime;

    private long timeout;

    public BaseBuilder(BuildContext context) {
        this.context = context;
    }

    /**
     * Each concrete subclass returns this, and every setter relies on it for its return value.
     */
    protected abstract T self();

    public BuildContext getContext() {
        return context;
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setMinTime(long minTime) {
        this.minTime = minTime;
        return self();
    }

    public T setMaxTime(long maxTime) {
        this.maxTime = maxTime;
        return self();
    }

    public T setDelay(long delay) {
        this.delay = delay;
        return self();
    }

    public T setInterval(long interval) {
        this.interval = interval;
        return self();
    }

    public T setTimeout(long timeout) {
        this.timeout = timeout;
        return self();
    }

    public T setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return self();
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public abstract E build();


    public long getDelay() {
        return delay;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Returns null at this level, so a subclass has to override it to supply a policy.
     */
    public RetryPolicy getRetryPolicy() {
        return null;
    }

}
