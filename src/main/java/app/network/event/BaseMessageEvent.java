/*
 * Mutable event holder with an integer type, an integer argument and an untyped payload object,
 * each set through plain setters. Fields stay 0 or null until they are set, and toString prints
 * every field.
 */
package app.network.event;

/**
 * 通信事件
 *
 */

public class BaseMessageEvent {
    private int eventType;
    private int arg1;
    private int arg2;
    private Object obj;

    public int getArg1() {
        return arg1;
    }

    public int getEventType() {
        return eventType;
    }

    public Object getObj() {
        return obj;
    }

    public void setArg1(int mArg1) {
        this.arg1 = mArg1;
    }

    public void setEventType(int mEventType) {
        this.eventType = mEventType;
    }

    public void setObj(Object mObj) {
        this.obj = mObj;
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
