/*
 * Holds an untyped value and returns it through an unchecked cast to the caller's expected type,
 * so a mismatch throws at the caller's assignment.
 */
package com.ym.ecpark.common.chat;

public class ChatExtra {

    private Object value = null;
    private String key = null;
    private String title = null;
    private String content = null;
    private String extra = null;

    @SuppressWarnings("unchecked")
    public  <T> T getValue() {
        return (T) value;
    }
}
