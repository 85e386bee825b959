/*
 * Produces lowercase hexadecimal MD5 digests of either a file or a UTF-8 string. Both paths hash
 * with MessageDigest and share toHexString, which turns each byte into two hex characters. A
 * missing algorithm or encoding is rethrown as an unchecked RuntimeException.
 */
package com.galronix.app.sdk_util.encryption;

import com.galronix.app.sdk_util.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {
  private static final char[] hexDigits = new char[] { 
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
      'a', 'b', 'c', 'd', 'e', 'f' };
  
  private MD5() {}
  
  public static String toHexString(byte[] bytes) {
    if (bytes == null)
      return ""; 
    // The capacity is two characters per byte, so a 16-byte MD5 digest becomes a 32-character
    // string.
    StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++) {
      byte b = bytes[i];
      // Masking with 0xF undoes sign extension. Byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0xF is
      // 10, which gives 'a'. The low nibble is 11, which gives 'b', so the byte prints as "ab".
      stringBuilder.append(hexDigits[b >> 4 & 0xF]);
      stringBuilder.append(hexDigits[b & 0xF]);
    } 
    return stringBuilder.toString();
  }
  
  /**
   * An IOException from opening or mapping the file goes to the caller, while the stream and
   * channel are still closed in finally.
   */
  public static String md5(File file) throws IOException {
    FileInputStream fileInputStream = null;
    FileChannel fileChannel = null;
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      fileInputStream = new FileInputStream(file);
      fileChannel = fileInputStream.getChannel();
      // Hash the whole file through a read-only memory mapping
      messageDigest.update(fileChannel.map(FileChannel.MapMode.READ_ONLY, 0L, file.length()));
      return toHexString(messageDigest.digest());
    } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
      throw new RuntimeException(noSuchAlgorithmException);
    } finally {
      IOUtils.Companion.closeQuietly(fileInputStream);
      IOUtils.Companion.closeQuietly(fileChannel);
    } 
  }
  
  public static String md5(String text) {
    try {
      // Encoding as UTF-8 makes the hashed bytes independent of the platform default charset; a
      // null text throws NullPointerException.
      return toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
    } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
      throw new RuntimeException(noSuchAlgorithmException);
    } catch (UnsupportedEncodingException unsupportedEncodingException) {
      throw new RuntimeException(unsupportedEncodingException);
    } 
  }
}
