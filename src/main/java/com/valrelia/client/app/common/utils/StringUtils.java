/*
 * Static helpers that mask phone and plate numbers and check Chinese names.
 */
package com.valrelia.client.app.common.utils;

public class StringUtils {
    /**
     * 将完整手机号转换成中间四位为*的形式，非11位时返回null
     */
    public static String convertToSecretPhone(String phoneNumberCompleted) {
        if (phoneNumberCompleted == null || phoneNumberCompleted.length() != 11) {
            return null;
        }

        // Keeps the first three and last four characters. For example, 12345678901 becomes
        // 123****8901.
        return phoneNumberCompleted.substring(0, 3) + "****" + phoneNumberCompleted.substring(7, 11);
    }
    
    public static String convertToSecretCarnumber(String carNumCompeted) {
        // A wrong length gives an empty string here, where the phone masker gives null.
        if (carNumCompeted == null || carNumCompeted.length() != 7) {
            return "";
        }
        // Keeps the first character and the last three. For example, ABCDEFG becomes A***EFG.
        return carNumCompeted.substring(0, 1) + "***"
                + carNumCompeted.substring(4, 7);
    }
    
    /**
     * 检查是否是汉字，并且长度为1-4
     * @param name
     * @return boolean
     */
    public static boolean checkChineseName(String name){
    	// Matches one to four characters in U+4E00–U+9FFF. A null name throws
    	// NullPointerException.
    	return name.matches("^[\u4e00-\u9fff]{1,4}$");
    }

}
