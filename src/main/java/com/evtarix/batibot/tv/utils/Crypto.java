/*
 * Encrypts and decrypts strings with AES-GCM. For every call, the AES key is the SHA-256 hash of
 * the key string's UTF-8 bytes: 32 bytes, so AES-256. encrypt draws a fresh 12-byte IV, puts it
 * before the cipher text and tag, and Base64-encodes the whole. decrypt splits that same layout.
 * Security exceptions come out as IllegalArgumentException.
 */
package com.evtarix.batibot.tv.utils;

import com.badlogic.gdx.utils.Base64Coder;
import com.evtarix.batibot.tv.interfaces.ICrypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key hashed from the key string. Text is Base64 of the random IV followed by the
 * cipher text, so a wrong key or changed data fails to decrypt and throws.
 */
public class Crypto implements ICrypto {
    /**
     * Both methods split and join on this length, so changing it breaks decryption of text that is
     * already stored.
     */
    private static final int IV_LENGTH = 12;

    @Override
    public String decrypt(String data, String key) {
        try {
            byte[] bytes = Base64Coder.decode(data);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, bytes);
            // The IV occupies bytes 0 to 11 and the rest is cipher text plus a 16-byte tag. If the
            // tag does not match, doFinal throws AEADBadTagException, a GeneralSecurityException,
            // which is rethrown below.
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String encrypt(String data, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV for each message; reusing one IV under the same key would undo GCM's
            // protection.
            new SecureRandom().nextBytes(iv);
            byte[] text = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
            byte[] bytes = new byte[IV_LENGTH + text.length];
            System.arraycopy(iv, 0, bytes, 0, IV_LENGTH);
            System.arraycopy(text, 0, bytes, IV_LENGTH, text.length);
            // Example: 5 bytes of text give 12 + 5 + 16 = 33 bytes, encoded as 44 Base64
            // characters.
            return new String(Base64Coder.encode(bytes));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128-bit tag. The IV is read from the first 12 bytes of the array, which for decrypt is
        // the whole decoded message.
        cipher.init(mode, new SecretKeySpec(hash, "AES"), new GCMParameterSpec(128, iv, 0, IV_LENGTH));
        return cipher;
    }
}
