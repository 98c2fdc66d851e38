/*
 * StringPair exposes two strings through getters only; with no setter or assigning constructor,
 * plain construction leaves both null.
 */
package com.ym.ecpark.logic.notice.bean;

public class StringPairHolder {

    public static class StringPair {
        private String first;
        private String second;

        public String getFirst() {
            return first;
        }

        public String getSecond() {
            return second;
        }

    }
}
