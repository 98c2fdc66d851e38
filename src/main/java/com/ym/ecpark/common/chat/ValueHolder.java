/*
 * Holds one value; getValue casts it to the caller's expected type.
 */
package com.ym.ecpark.common.chat;

public class ValueHolder  {
    private Object value=null;

    public ValueHolder() {
    }

    public  <T> T getValue() {
        return (T) value;
    }
}
