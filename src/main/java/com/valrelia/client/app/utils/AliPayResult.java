/*
 * Pulls resultStatus out of the raw payment result string.
 */
package com.valrelia.client.app.utils;

/**
 * 支付宝支付结果，如 resultStatus={9000};memo={};result={...}
 */
public class AliPayResult {
    private String resultStatus;

    public AliPayResult(String rawResult) {
        // Splits on semicolons and keeps the text between the first "{" and the last "}" of the
        // resultStatus part, so resultStatus={9000} gives 9000. Without such a part the status
        // stays null. rawResult must not be null.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = part.substring(part.indexOf("{") + 1, part.lastIndexOf("}"));
            }
        }
    }

    /**
     * 9000 支付成功，8000 结果确认中，其他为失败
     */
    public String getStaus() {
        return resultStatus;
    }
}
