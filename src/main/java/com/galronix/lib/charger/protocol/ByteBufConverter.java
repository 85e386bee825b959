/*
 * Writes and reads strings on Netty ByteBufs in the GBK charset and measures a string's GBK byte
 * length, so the length written for a string matches the bytes later read back.
 */
package com.galronix.lib.charger.protocol;

import io.netty.buffer.ByteBuf;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class ByteBufConverter {

    public static void stringToBytes(ByteBuf target, String content) {
        if (content == null) {
            return;
        }
        // Writes at the writer index and advances it; a null string writes nothing.
        target.writeCharSequence(content, Charset.forName("GBK"));
    }

    public static String bytesToString(ByteBuf target, int length) {
        // A zero or negative length returns null, not an empty string, and leaves the reader index
        // unmoved.
        if (length <= 0) {
            return null;
        }
        return target.readCharSequence(length, Charset.forName("GBK")).toString();
    }

    /**
     * Counts GBK bytes, not chars: "abc" gives 3, and null gives 0.
     */
    public static int byteLength(String content){
        if(content == null){
            return 0;
        }
        byte[] bytes = null;
        try {
            bytes = content.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes.length;
    }

}
