/*
 * Read-only coupon record. Every field starts null and uses a boxed type, so a value that never
 * arrives stays null instead of defaulting to 0. Callers must null-check amount and type before
 * unboxing.
 */
package com.valrelia.client.app.beans;

/**
 * 优惠券
 */
public class Coupon {
    private String code = null;             // 券码
    private Integer amount = null;          // 金额
    private Short type = null;              // 类型：1 通乘券，2 代金券
    private String name = null;             // 名称
    private String endValidTime = null;     // 有效期截至
    private String promotionName = null;    // 活动名称

    public String getCode() {
        return code;
    }

    public Integer getAmount() {
        return amount;
    }

    public Short getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getEndValidTime() {
        return endValidTime;
    }

    public String getPromotionName() {
        return promotionName;
    }
}
