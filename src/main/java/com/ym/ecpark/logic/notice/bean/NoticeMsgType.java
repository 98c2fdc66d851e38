/*
 * Maps integer message-type codes to constants, each with a display name. parse finds a constant
 * by scanning values() in declaration order.
 */
package com.ym.ecpark.logic.notice.bean;

public enum NoticeMsgType {
    PROFIT(1, "订单三度明细"),
    WITHDRAW(2, "提现通知"),
    ORDER(3, "订单通知"),
    UPDATE(4, "升级通知"),
    NOTICE(5, "重要公告"),
    PROMOTION(7, "活动消息"),
    INTELLIGENCE(8, "智慧值消息");

    private final int type;
    private final String typeName;

    NoticeMsgType(final int type, final String typeName) {
        this.type = type;
        this.typeName = typeName;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns the constant whose code matches, or null. For example, parse(7) gives PROMOTION,
     * while parse(6) gives null because no constant uses 6, so callers must handle null.
     */
    public static NoticeMsgType parse(final int type) {
        for (final NoticeMsgType c : values()) {
            if (c.type == type) {
                return c;
            }
        }
        return null;
    }
}
