package com.renbevex.vdm;

/**
 * Encrypts or decrypts a stream in chunks; null means failure.
 */
interface CryptHandler {
    byte[] encrypt(byte[] input, boolean isLast);

    byte[] decrypt(byte[] input, boolean isLast);
}
