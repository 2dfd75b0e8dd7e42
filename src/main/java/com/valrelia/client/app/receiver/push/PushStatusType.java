/*
 * Maps integer push-status codes to named constants, each holding its code, with Unknown (-1) as
 * the fallback for codes that match no constant.
 */
package com.valrelia.client.app.receiver.push;

public enum PushStatusType {
    Unknown(-1),

    // 普通消息透传（返回后无需特殊处理）直接弹窗
    NorMalMessagePush(0),

    // 促销消息
    PromotionPush(1),

    // 绑定优惠券
    BindCouponPush(2),

    //消息推送
    MessagePush(3),

    //多行程 通知切换 131-139
    //暂无司机抢单
    NoDriverGrabingPush(131),
    //司机接受行程
    DriverAcceptPush(132),
    //司机拒绝行程
    DriverRejectPush(133),
    //接单超时
    DriverAcceptTimeout(134),
    //司机取消行程
    DriverCancelBeforeAbordPush(135),
    //司机到达
    DriverConfirmArrivePush(136),
    //司机长时间不在线（杀进程或者后台已被杀）
    DriverOfflineTimeOut(138);

    private int value;
    private PushStatusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code equals value; for
     * example, 137 matches no constant and yields Unknown. This int overload sits beside the
     * enum's built-in valueOf(String), which looks up by name.
     */
    public static PushStatusType valueOf(int value) {
        PushStatusType[] array = PushStatusType.values();
        for (PushStatusType type : array) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return Unknown;
    }
}
