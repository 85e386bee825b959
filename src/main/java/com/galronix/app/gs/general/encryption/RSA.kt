package com.galronix.app.gs.general.encryption

import android.util.Base64
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

object RSA {
    val KEY_ALGORITHM = "RSA"
    val ENCODE_PUBLIC_KEY =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBRVNqf4kmwJseVcUBaFT2Nq8x759jiCW35RamiL8J3Yjrlc5CzEQc8YN1rnlilpgURBzz8pmUB4MfAdDtMaBelXy0HfWuNfvjc+Q0yiVTSSD6JGxe1M5xkIB+yLx1DL5dPq3Kk6Dju8vSlC8v3adiIQDdbIBwncLH8bPIoelHZwIDAQAB"
    /**
     * PKCS#1 v1.5 padding fits at most the key length in bytes minus 11 per call. Longer input
     * fails in doFinal, and the result is null.
     */
    val CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding"

    /**
     * RSA encoding.
     * @param key Public key
     * @param plainText Plaintext bytes
     * @return The RSA encoding result, and can be returned as null if an error occurs during encoding.
     */
    fun RSAEncode(key: PublicKey?, plainText: ByteArray): ByteArray? {
        // Each listed failure is logged and turns into a null result. Other runtime exceptions
        // still propagate.
        try {
            var cipher: Cipher = Cipher.getInstance(CIPHER_ALGORITHM)
            cipher.init(Cipher.ENCRYPT_MODE,key)
            // The padding is random, so the same plaintext gives different ciphertext on each
            // call.
            return cipher.doFinal(plainText)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Convert the key bytes back into a public key object
     * @param keyBytes The X.509-encoded key bytes
     * @return Public key, or null if an error occurs
     */
    fun restorePublicKey(keyBytes: ByteArray): PublicKey? {
        // This stays null when the key bytes cannot be decoded or parsed.
        var publicKey: PublicKey? = null
        val keySpec: X509EncodedKeySpec = X509EncodedKeySpec(keyBytes)
            try{
            val keyFactory: KeyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace();
        } catch (e: InvalidKeySpecException) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * RSA encoding of a string with the built-in public key, returned as Base64 text.
     * @param plainText Plaintext text
     * @return The Base64 encoded RSA encoding result.
     */
    fun RSAEncodeStr(plainText: String): String {
        // Both conversions to bytes use UTF-8, so a receiver must decode the plaintext as UTF-8.
        val publicKey = restorePublicKey(Base64.decode(ENCODE_PUBLIC_KEY.toByteArray(), Base64.DEFAULT))
        // Base64.DEFAULT wraps lines and ends with a newline, so the returned text contains line
        // breaks.
        return Base64.encodeToString(RSAEncode(publicKey, plainText.toByteArray()), Base64.DEFAULT)
    }

}
