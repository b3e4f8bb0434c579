/*
 * Encrypts a file in place with AES and decrypts base64 strings in the same format. encrypt
 * replaces the file with base64 text of the ciphertext, and decrypt undoes exactly those steps.
 * Both derive the key through generateKey from the same string, so the two always agree.
 */
package com.ralrotia.activator.client.android.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Security {

	/**
	 * Reverses encrypt: base64-decodes the input, decrypts it with the same derived key and turns
	 * the bytes into a String using the platform default charset.
	 */
	public static String decrypt( String encrypted_message ) throws Exception
	{
		String key = "ENCRYPTION_KEY_PLACEHOLDER";
	    SecretKeySpec skeySpec = generateKey(key);
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	    byte[] decrypted = cipher.doFinal(Base64.decode(encrypted_message, Base64.DEFAULT));
	    return new String(decrypted);

	}
	
	/**
	 * Reads the whole file, encrypts it, writes base64 text to file_name + ".tmp" and then renames
	 * that over the original.
	 */
	public static void encrypt( String file_name ) throws Exception
	{	
		File source = new File(file_name);
		FileInputStream fis = new FileInputStream(source);
		byte buffer[];
		try
		{
		// An empty file is left untouched and is not encrypted.
		if ( fis.available() == 0 )
		{
			fis.close();
			return;
		}
		
		// The buffer is sized from available() at this moment, and a single read fills it.
		buffer = new byte[fis.available()];
		fis.read( buffer, 0, fis.available() );
		}
		finally
		{
		fis.close();
		}
		
		String key = "ENCRYPTION_KEY_PLACEHOLDER";
		SecretKeySpec skeySpec = generateKey(key);
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	    byte[] encrypted = cipher.doFinal( buffer );
	    // DEFAULT base64 inserts line breaks, and decrypt also decodes with DEFAULT, so the two
	    // formats match.
	    String base64 = Base64.encodeToString( encrypted, Base64.DEFAULT );
	    
	    File destination = new File(file_name + ".tmp");
	    FileOutputStream fos = new FileOutputStream(destination);
	    boolean written = false;
	    try
	    {
	    // The base64 text is ASCII, so its character count equals its byte count.
	    fos.write( base64.getBytes(), 0, base64.length());
	    written = true;
	    }
	    finally
	    {
	    fos.close();
	    // On a failed write the partial temp file is removed, so no half-written copy is left
	    // behind.
	    if ( !written )
	        destination.delete();
	    }

	    // rename replaces the plain file in one step; if it fails the plain file is still there
	    if ( !destination.renameTo(source) )
	    {
	        destination.delete();
	        throw new IOException( "Could not replace " + file_name );
	    }
	}
	
    /**
     * SHA-256 of the UTF-8 bytes of the string gives 32 bytes, so the resulting AES key is 256
     * bits long.
     */
    private  static SecretKeySpec generateKey(final String password) throws Exception {

        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        final byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        final byte[] key = digest.digest();
        final SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        return secretKeySpec;
    }
}
