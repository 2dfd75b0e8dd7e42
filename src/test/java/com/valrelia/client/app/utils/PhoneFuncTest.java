package com.valrelia.client.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 设备号：IMEI 无效时由 WLAN MAC 地址（十六进制）生成
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneFuncTest {

    /**
     * A null IMEI counts as invalid, so the MAC address is used.
     */
    @Test
    public void imeiFromAMacAddressWithHexLetters() {
        // 0x3456789ABC = 224789043900, padded to 14 digits, then the check digit
        assertEquals("002247890439008", PhoneFunc.getIMEI(null, "12:34:56:78:9A:BC"));
    }
}
