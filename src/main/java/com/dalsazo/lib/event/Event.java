/*
 * Pairs an int action code with an optional payload of type T for posting on EventBus.
 */
package com.dalsazo.lib.event;

/**
 * EventBus message: an action code and optional data.
 */
public class Event<T> {

    private final int action;
    /**
     * Null when built with the one-argument constructor.
     */
    private T data;

    public Event(int action) {
        this.action = action;
    }

    public Event(int action, T data) {
        this.action = action;
        this.data = data;
    }

    public int getAction() {
        return action;
    }

    public T getData() {
        return data;
    }
}
