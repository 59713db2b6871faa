/*
 * Checks a license key against MD2 digests of host values supplied by CERTUtil, and schedules
 * expiry from an encrypted timestamp. The constructor builds one DESede key, which encrypt and
 * decrypt share along with a fixed IV. Ciphertext travels as dash-separated decimal bytes:
 * getString writes that form and getBytes reads it back. registerExpireProgram decrypts a time and
 * passes it to LicenseExpirer, and main runs the whole round trip once.
 */
package com.syrovia.util;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TrialVersionChecker
{
	public final String ENCRYPT_SPLIT_CHARACTER = "/";
	
	public final String algorithm = "DESede";
	public final String transformation = "DESede/CBC/PKCS5Padding";
	public final String keyValue = "CHANGE_ME_TRIAL_KEY_0000";

	/**
	 * encrypt and decrypt both use this same IV, so decrypt can reverse encrypt without the IV
	 * being stored alongside the ciphertext.
	 */
	private IvParameterSpec iv = new IvParameterSpec(new byte[8]);
	private SecretKey sKey = null;

	public TrialVersionChecker() throws Exception
	{
		// DESedeKeySpec takes the first 24 bytes of the key text in the platform charset. Fewer
		// bytes would make it throw.
		DESedeKeySpec keySpec = new DESedeKeySpec(keyValue.getBytes());
		sKey = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);
	}

	/**
	 * Lower-cases the source, removes '-', and takes the 16-byte MD2 hash. Each byte becomes
	 * uppercase hex without zero padding, separated by spaces. Because of the 0xFFF mask, a
	 * negative byte such as -1 prints as "FFF", and 0x0A prints as "A". Keys compared in checkCert
	 * must use exactly this form.
	 */
	public String messageDigest(String source) throws Exception
	{
		source = source.toLowerCase();
		source = source.replaceAll("-", "");
		MessageDigest md2 = MessageDigest.getInstance("MD2");
		byte[] result = md2.digest(source.getBytes());
		StringBuffer sb = new StringBuffer();
		
		for (int i=0; i<result.length; i++) {
			if (i!=0) sb.append(" ");
			sb.append(Integer.toHexString(result[i]&0xFFF).toUpperCase());
		}
		
		return sb.toString();
	}

	/**
	 * Encrypts the key with the DES-EDE algorithm.
	 * 
	 * @param key - unencrypted key
	 * @return the encrypted key
	 * @exception Exception
	 */
	public String encrypt(String key) throws Exception
	{
		// Each call creates its own Cipher, so no cipher state carries over between calls.
		Cipher encrypter = Cipher.getInstance(transformation);
		encrypter.init(Cipher.ENCRYPT_MODE, sKey, iv);

		// The result looks like "12-250-3", one unsigned decimal per ciphertext byte.
		byte[] encrypted = encrypter.doFinal(key.getBytes());
		return getString(encrypted);
	}

	/**
	 * Decrypts the key with the DES-EDE algorithm.
	 * 
	 * @param key - encrypted key
	 * @return the decrypted key
	 * @exception Exception
	 */
	public String decrypt(String key) throws Exception
	{
		Cipher decrypter = Cipher.getInstance(transformation);
		decrypter.init(Cipher.DECRYPT_MODE, sKey, iv);

		// Input that is not the dash form of a matching ciphertext fails here, either at parsing
		// or with a padding error from doFinal.
		byte[] decrypted = decrypter.doFinal(getBytes(key));
		return new String(decrypted);
	}

	public boolean checkCert(String key) throws Exception
	{
		// Returns true when the trimmed key equals the digest of the IP password, the DN password
		// or the MAC address, tried in that order. The first match skips the remaining CERTUtil
		// lookups.
		key = key.trim();
		
		String ipPassWord = CERTUtil.getIPPassWord();
		String ipEncoded = messageDigest(ipPassWord).trim();
		if (ipEncoded.equals(key)) return true;
		
		String dnPassWord = CERTUtil.getDNPassWord();
		String dnEncoded = messageDigest(dnPassWord).trim();
		if (dnEncoded.equals(key)) return true;
		
		String macAddress = CERTUtil.getMacAddress();
		String macEncoded = messageDigest(macAddress).trim();
		if (macEncoded.equals(key)) return true;

		return false;
	}

	public void registerExpireProgram(String encryptedTime) throws Exception
	{
		try {
			// The decrypted text must be a decimal long. Any failure in decrypting, parsing or
			// scheduling prints a message and is rethrown to the caller.
			long expireTime = Long.parseLong(decrypt(encryptedTime.trim()));
			LicenseExpirer le = new LicenseExpirer(expireTime);
			le.registerSchedule();
		} catch (Exception e) {
			System.out.println("Trial Version Key is maybe cracked");
			throw e;
		}
	}

	private static String getString(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < bytes.length; i++)
		{
			byte b = bytes[i];
			// 0xFF & b prints the byte as 0..255, so -6 becomes "250".
			sb.append(0xFF & b);
			if (i + 1 < bytes.length) sb.append("-");
		}
		
		return sb.toString();
	}

	private static byte[] getBytes(String str)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		StringTokenizer st = new StringTokenizer(str, "-", false);
		
		while (st.hasMoreTokens())
		{
			int i = Integer.parseInt(st.nextToken());
			// Casting 128..255 back to byte restores the negative values that getString turned
			// unsigned.
			bos.write((byte) i);
		}
		
		return bos.toByteArray();
	}
	
	/**
	 * Digests a sample IP and encrypts the current time, prints both, checks the digest with
	 * checkCert, then schedules expiry for that same moment.
	 */
	public static void main(String[] args) throws Exception
	{
		TrialVersionChecker tvc = new TrialVersionChecker();
		
		String ip = "203.0.113.35";
		long expireTime = System.currentTimeMillis();
		
		System.out.println("IP:"+ip);
		System.out.println("EXPIRE:"+expireTime);
		
		String md2Key = tvc.messageDigest(ip);
		String encryptedExpireTime = tvc.encrypt(Long.toString(expireTime));
		
		System.out.println("MD2 Key:"+md2Key);
		System.out.println("DES Expire Time:"+encryptedExpireTime);
		
		System.out.println(tvc.checkCert(md2Key));
		
		tvc.registerExpireProgram(encryptedExpireTime);
	}
}
