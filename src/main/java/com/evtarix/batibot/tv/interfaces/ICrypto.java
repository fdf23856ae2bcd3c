package com.evtarix.batibot.tv.interfaces;

/**
 * String encryption and decryption under a string key, left to implementations.
 */
public interface ICrypto {
    String decrypt(String data, String key);

    String encrypt(String data, String key);
}
