/*
 * Event payload for the shared bus: an integer type, two integer arguments and an object, of which
 * only the type and the first argument have accessors.
 */
package com.ym.ecpark.common.framework.paginize.event;

public class MessageEvent {

    /**
     * 事件类型
     */
    private int eventType;
    private int arg1;
    private int arg2;
    private Object obj;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    @Override
    public String toString() {
        return "BaseMessageEvent{" +
                "mEventType=" + eventType +
                ", mArg1=" + arg1 +
                ", mArg2=" + arg2 +
                ", mObj=" + obj +
                '}';
    }
}
