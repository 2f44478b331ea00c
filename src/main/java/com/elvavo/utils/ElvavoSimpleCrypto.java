/*
 * Encrypts and decrypts strings with AES/CBC under a 128-bit key built from a seed string, and
 * gives ciphertext as uppercase hex. On first use the shared default seed is taken from a device
 * identifier, and the marker "CryptoSecret" encrypted under it is kept in a setting store so that
 * later seeds can be checked against it. When decryption with the default seed fails, decrypt
 * tries up to four device identifiers and adopts the first one that works.
 */
package com.elvavo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoSettingStore;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ElvavoSimpleCrypto {

    /**
     * Shared by every method here; null means no seed is chosen yet. The decrypt fallback and
     * ensureDefaultSeed may replace it or clear it.
     */
    private static String defaultSeed = null;

    /**
     * Holds the marker encrypted under the seed in use. It is null before the first store or after
     * clearStoredSecret.
     */
    private static final ElvavoSettingStore settingStore = new ElvavoSettingStore("com.elvavo.utils.ElvavoSimpleCrypto.secret");
    
    public static void setDefaultSeed(String seed){
    	defaultSeed = seed;
    }
    
    private static String encryptWithDefaultSeed(String cleartext) throws Exception {
    	ensureDefaultSeed();
        return encryptWithSeed(defaultSeed, cleartext);
    }

    /**
     * Unlike the default path, this takes the seed from getAndroidDeviceId and neither writes nor
     * checks the stored marker. A seed that is already set is kept.
     */
    private static String encryptWithContextSeed(Context context, String cleartext) throws Exception {
        ensureSeedFromContext(context);
        return encryptWithSeed(defaultSeed, cleartext);
    }

    private static String decryptWithDefaultSeed(String encrypted) throws Exception {
    	ensureDefaultSeed();
        return decryptWithSeed(defaultSeed, encrypted);
    }
   
    /**
     * Returns null instead of throwing when no seed can be found or encryption fails.
     */
    public static String encrypt(String cleartext) {
        String encrypted = null;
    	try {
            encrypted = encryptWithDefaultSeed(cleartext);
        } catch (Exception e) {
        	Log.error("encryptNotThrows", e);
        }
        
        return encrypted;
    }

    public static String encryptWithContext(Context context, String cleartext) {
        String encrypted = null;
        try {
            encrypted = encryptWithContextSeed(context, cleartext);
        } catch (Exception e) {
            Log.error("encryptNotThrows", e);
        }

        return encrypted;
    }

    /**
     * Returns null when the default seed and all four identifiers fail. A success through an
     * identifier changes the default seed for every later call.
     */
    public static String decrypt(String encrypted) {
   		String cleartext = null;
    	try {
    		cleartext = decryptWithDefaultSeed(encrypted);
    	} catch (Exception e) {
   			Log.error("decryptNotThrows", e);
   			Log.error("DefaultSeed set: " + (defaultSeed != null));
   			String tmpDefaultSeed = null;
   			Context context = ElvavoDB.getContext();
   			// try every device identifier as seed until one can decrypt
   			for (int i = 0; i < 4 && cleartext == null; i++) {
   				try{
   					switch(i){
   					case 0:
   						//ANDROID_ID
   						tmpDefaultSeed = DeviceInfoHelper.getAndroidId(context);
   						break;
   					case 1:
   						//Hardware sn
   						tmpDefaultSeed = DeviceInfoHelper.getSerial();
   						break;
   					case 2:
   						//imei
   						tmpDefaultSeed = DeviceInfoHelper.getImei(context);
   						break;
   					case 3:
   						//sim number
   						tmpDefaultSeed = DeviceInfoHelper.getSimSerial(context);
   						break;
   					} 

   					if (TextUtils.isEmpty(tmpDefaultSeed)) {
   						throw new NullPointerException("Seed is empty!");
   					}

					// Any exception here, including the empty-seed one above, is logged and the
					// loop moves on to the next identifier. The loop stops after the first
					// success.
					cleartext = decryptWithSeed(tmpDefaultSeed, encrypted);
					
					// Set before the encrypt call below, so that ensureDefaultSeed sees a seed and
					// the marker is stored again under this identifier.
					defaultSeed = tmpDefaultSeed;
					
					String secretValue = encrypt("CryptoSecret");
					settingStore.setString(secretValue);
   				}catch (Exception ex) {
	   	 			Log.error("Cannot decrypt with method : "+i, ex);
	   	 		}
   			}
 			
   		}
    	return cleartext;
    }

    public static String encryptWithSeed(String seed, String cleartext) throws Exception {
    	 // Seed and text become bytes through the platform default charset. For example, the
    	 // 12-byte marker pads to one 16-byte block, which gives 32 hex characters.
    	 byte[] rawKey = getRawKey(seed.getBytes());
         byte[] result = encryptBytes(rawKey, cleartext.getBytes());
         return bytesToHex(result);
    }

    public static String decryptWithSeed(String seed, String encrypted) throws Exception {
    	 byte[] rawKey = getRawKey(seed.getBytes());
         byte[] enc = hexToBytes(encrypted);
         byte[] result = decryptBytes(rawKey, enc);
         return new String(result);
    }
    
    /**
     * Builds the 16-byte key by repeating the seed bytes: seed "abc" gives abcabcabcabcabca, and a
     * seed longer than 16 bytes keeps only its first 16. A null seed throws NullPointerException,
     * and an empty seed throws ArithmeticException from i % 0.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
    	if(null == seed)
    		Preconditions.checkNotNull(seed);
    	 
        final int require_byte_num = 16; //128 bits
        
        byte[] new_bytes = new byte[require_byte_num];
        int origin_byte_num = seed.length;
        for (int i = 0; i < require_byte_num; i++) {
            new_bytes[i] = seed[i%origin_byte_num];
        }
    	
        SecretKeySpec skeySpec = new SecretKeySpec(new_bytes, "AES");
        return skeySpec.getEncoded();
    }

    // All zero bytes: CBC takes an IV of one full block (16 bytes) and refuses an empty one.
    private static final byte[] emptyIv=new byte[16];
    private static final IvParameterSpec ivSpec=new IvParameterSpec(emptyIv);
    private static byte[] encryptBytes(byte[] raw,  byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec,ivSpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decryptBytes(byte[] raw,  byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec,ivSpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Reads two hex digits per byte, so "0AFF" gives {10, -1} because byteValue wraps 255. An odd
     * last character is ignored, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        int len = str.length() / 2;
        byte[] hExBytes = new byte[len];
        for (int i = 0; i < len; i++) {
        	hExBytes[i] = Integer.valueOf(str.substring(i * 2, i * 2 + 2),
                    16).byteValue();
        }
        return hExBytes;
    }

    /**
     * Formats the bytes as one unsigned number, zero-padded to two digits per byte so that leading
     * zero bytes survive: {10, -1} gives "0AFF". Null gives an empty string.
     */
    public static String bytesToHex(byte[] buf) {
        if (buf == null)
            return "";
        return String.format("%0" + (buf.length << 1) + "X",
                new BigInteger(1, buf));
    }

    public static String decryptWithRandomKey(String message) {

        if (message == null || message.length() == 0)
            return "";

        String seed = "";

        if (!message.matches(""))
            return message;

        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
             SecureRandom sr = SecureRandom.getInstance("");
            sr.setSeed(seed.getBytes());
             kgen.init(128, sr);

            byte[] enCodeFormat = kgen.generateKey().getEncoded();
            byte[] srAlready = hexToBytes(message);
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] result = cipher.doFinal(srAlready);

            return new String(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * True when no marker is stored yet. Otherwise true only when the seed decrypts the stored
     * marker back to "CryptoSecret". The default seed is not read or changed.
     */
    public static boolean verifySeed(String seed) {
    	boolean valid = true;
    	String secretValue = settingStore.getString();
    	
    	if (secretValue == null) {
    		Log.debug("Not yet initialized DB. Any device ID can be used for encrypt/decrypt.");
    	}
    	else {
	    	try {
	    		String result = decryptWithSeed(seed, secretValue);
	    		valid = "CryptoSecret".equals(result);
	    	}
	    	catch (Exception e) {
	    		Log.error("Failed decrypt secretValue : "+secretValue);
	    		Log.error("Failed by device ID", e);
	    		valid = false;
	    	}
    	}
    	return valid;
    }

    /**
     * With the marker gone, verifySeed accepts any seed, and the next time ensureDefaultSeed picks
     * a seed it stores a fresh marker.
     */
    public static void clearStoredSecret() {
        settingStore.setString(null);
    }

    /**
     * Does work only while no seed is set. It takes the seed from getDeviceId and stores the
     * marker when none exists; otherwise it decrypts the stored marker. That decrypt may switch to
     * another identifier through its fallback, and the seed is cleared only when no identifier
     * yields "CryptoSecret". With no context or no device id it throws NullPointerException.
     */
    private static void ensureDefaultSeed() throws Exception {
    		if(defaultSeed == null){
    			Context context = ElvavoDB.getContext();
                if (null != context) {
                    DeviceInfoHelper deviceInfo = new DeviceInfoHelper(context);
    				setDefaultSeed(deviceInfo.getDeviceId());
                }
    			if(defaultSeed == null){
    				throw new NullPointerException("Crypto:default seed not set");
    			}else{
    				String secretValue = settingStore.getString();
    		    	if (secretValue == null) {
    		    			// defaultSeed is already set here, so this encrypt call does not enter
    		    			// the setup branch again.
    		    			secretValue = encrypt("CryptoSecret");
    		    			settingStore.setString(secretValue);
    		    	}else{
    		    		//Verify the deviceid is correct or not
    		    		String secretText = decrypt(secretValue);
    		    		
    		    		if (!"CryptoSecret".equals(secretText)){
    		    			Log.error("The DefaultSeed is not correct!");
    		    			defaultSeed = null;
    		    		}
    		    	}
    			}
    		}
    		
    	
    }

    private static void ensureSeedFromContext(Context context) throws Exception {
        if(defaultSeed == null){
            if (null != context) {
                DeviceInfoHelper deviceInfo = new DeviceInfoHelper(context);
                setDefaultSeed(deviceInfo.getAndroidDeviceId());
            }
            if(defaultSeed == null){
                throw new NullPointerException("Crypto:default seed not set");
            }

        }
    }
}
