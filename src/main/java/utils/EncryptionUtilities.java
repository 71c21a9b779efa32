/*
 * Encrypts and decrypts strings with KsmaCrypt, using the bytes of Control.encryptionSeed() as the
 * key and hex text as the stored form.
 */
package utils;

import control.Control;

public class EncryptionUtilities {
	private EncryptionUtilities() {		
	}
	
	public static String encrypt(String str){
        // Uses the platform default charset, so both sides must agree on seed and charset to
        // round-trip.
        byte[] seed = Control.encryptionSeed().getBytes();
        byte[] encrypted = KsmaCrypt.encrypt(str, seed);
        return KsmaCrypt.bytesToHex(encrypted);
	}
	
	public static String decrypt(String str){
        byte[] seed = Control.encryptionSeed().getBytes();
        byte[] bytes = KsmaCrypt.hexToBytes(str);
        return KsmaCrypt.decrypt(bytes, seed);
	}
}
