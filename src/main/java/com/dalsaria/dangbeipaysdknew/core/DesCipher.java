/*
 * Encrypts and decrypts with DES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64Codec text. The single-argument encrypt and decrypt pair builds its key and IV from fixed
 * literals and lets checked exceptions reach the caller. The password-based pair derives the key
 * through DESKeySpec and SecretKeyFactory, logs failures through DebugLog, and returns an empty
 * string or null. encryptDefault and decryptDefault wrap the password-based pair for string data.
 */
package com.dalsaria.dangbeipaysdknew.core;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.dalsaria.dangbeipaysdknew.support.DebugLog;

public class DesCipher
{
	public static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	/**
	 * Converts the message to bytes with the platform default charset, encrypts it and
	 * Base64-encodes the ciphertext. decrypt(String) restores the same text only when both sides
	 * use the same default charset.
	 */
	public static String encrypt(String message)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		// 定义要生成的密文
		byte[] cipherText = null;

		// 加密是对字节数组进行的，所以这里我们将要加密的字符串转换为字节数组。
		byte[] plainText = message.getBytes();
		// 生成key
		IvParameterSpec dps = new IvParameterSpec("".getBytes());
		SecretKeySpec keySpec = new SecretKeySpec("".getBytes(), "DES"); // 以des为例，下同

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, dps);

		cipherText = cipher.doFinal(plainText);
		// Base64编码
		String code = "";
		code = Base64Codec.encode(cipherText);
		return code;
	}
	
	
	/**
	 * DESKeySpec takes the first eight bytes of dePwd as the key. Any exception during setup or
	 * encryption is logged and returns an empty string. That result is unambiguous, because even
	 * an empty message pads to one 8-byte block and encodes to 12 characters.
	 */
	public static String encrypt(String dePwd, byte[] message)
	{
		String result = "";
		try
		{
			DESKeySpec dks = new DESKeySpec(dePwd.getBytes());

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			SecretKey secretKey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance(TRANSFORMATION);

			IvParameterSpec dps = new IvParameterSpec("".getBytes());

			cipher.init(Cipher.ENCRYPT_MODE, secretKey, dps);

			byte encryptedData[] = cipher.doFinal(message);

			result = Base64Codec.encode(encryptedData);

			return result;
		} catch (Exception e)
		{
			DebugLog.debug("encode Exception : " + e.toString());
		}

		return "";
	}


	/**
	 * Base64-decodes, then decrypts with the same fixed key and IV as encrypt(String). Malformed
	 * Base64 throws RuntimeException, and a padding mismatch after decryption throws
	 * BadPaddingException.
	 */
	public static String decrypt(String message)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{

		Base64Codec base64 = new Base64Codec();
		byte[] bytes = base64.decode(message);
		IvParameterSpec dps = new IvParameterSpec("".getBytes());
		SecretKeySpec keySpec = new SecretKeySpec("".getBytes(), "DES");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keySpec, dps);
		byte[] cipherByte = cipher.doFinal(bytes);
		return new String(cipherByte);
	}
	
	/**
	 * Returns the plaintext bytes, or null after logging when any step throws, so callers must
	 * check for null.
	 */
	public static byte[] decrypt(String dePwd, byte[] encryptedData)
	{
		try
		{
			SecureRandom random = new SecureRandom();

			DESKeySpec dks = new DESKeySpec(dePwd.getBytes());

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			SecretKey secretKey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance(TRANSFORMATION);

			IvParameterSpec dps = new IvParameterSpec("".getBytes());

			cipher.init(Cipher.DECRYPT_MODE, secretKey, dps);

			return cipher.doFinal(encryptedData);
		} catch (Exception e)
		{
			DebugLog.debug("decode Exception : " + e.toString());
		}
		return null;
	}
	
	/**
	 * Encrypts the string's platform-charset bytes with the fixed password through encrypt(String,
	 * byte[]), so it returns an empty string on failure.
	 */
	public static String encryptDefault(String encodeData) {
		
		return encrypt("", encodeData.getBytes());
	}

	/**
	 * When decrypt returns null, new String(null) throws. That exception, like any other here, is
	 * swallowed, so every failure yields an empty string.
	 */
	public static String decryptDefault(String decodeData) {
		
		String result = "";
		try {
			
		if(System.getProperty("os.name")!=null&&(System.getProperty("os.name").equalsIgnoreCase("sunos") || System.getProperty("os.name").equalsIgnoreCase("linux"))) {
			
			result = new String(decrypt("", com.dalsaria.dangbeipaysdknew.core.Base64Codec.decode(decodeData)));
		}
		else
		{
			result = new String(decrypt("", com.dalsaria.dangbeipaysdknew.core.Base64Codec.decode(decodeData)));
		}
		} catch (Exception e) {
		}
		
		return result;
	}
}
