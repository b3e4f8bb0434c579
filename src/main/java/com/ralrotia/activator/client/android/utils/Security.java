package com.ralrotia.activator.client.android.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Security {

	public static String decrypt( String encrypted_message ) throws Exception
	{
		String key = "ENCRYPTION_KEY_PLACEHOLDER";
	    SecretKeySpec skeySpec = generateKey(key);
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	    byte[] decrypted = cipher.doFinal(Base64.decode(encrypted_message, Base64.DEFAULT));
	    return new String(decrypted);

	}
	
	public static void encrypt( String file_name ) throws Exception
	{	
		File source = new File(file_name);
		FileInputStream fis = new FileInputStream(source);
		
		if ( fis.available() == 0 )
		{
			fis.close();
			return;
		}
		
		byte buffer[] = new byte[fis.available()];
		fis.read( buffer, 0, fis.available() );
		fis.close();

		source.delete();
		
		String key = "ENCRYPTION_KEY_PLACEHOLDER";
		SecretKeySpec skeySpec = generateKey(key);
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	    byte[] encrypted = cipher.doFinal( buffer );
	    String base64 = Base64.encodeToString( encrypted, Base64.DEFAULT );
	    
	    File destination = new File(file_name);
	    FileOutputStream fos = new FileOutputStream(destination);
	    fos.write( base64.getBytes(), 0, base64.length());
	    fos.close();
	}
	
    private  static SecretKeySpec generateKey(final String password) throws Exception {

        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        final byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        final byte[] key = digest.digest();
        final SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        return secretKeySpec;
    }
}
