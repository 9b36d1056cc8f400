package com.dalsazo.lib.utils;

import com.dalsazo.lib.event.Event;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Event<Object> (not Event<?>) so Kotlin can infer T in a bare Event(2001).
     */
    public static void sendEvent(Event<Object> event) {
        EventBus.getDefault().post(event);
    }
}
