package com.veltania.connect3.helper;

import java.nio.charset.Charset;

/**
 * Both methods use the device's default charset. Bytes only round-trip between devices that share
 * it.
 */
class JavaExtension {
    /**
     * @return the string encoded with the platform default charset
     */
    public static byte[] encode(String str) {
        return str.getBytes(Charset.defaultCharset());
    }

    /**
     * @return the bytes decoded with the platform default charset
     */
    public static String decode(byte[] ba) {
        return new String(ba, Charset.defaultCharset());
    }
}
