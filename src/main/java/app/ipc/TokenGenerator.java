/*
 * Produces random tokens: 16 bytes from one shared SecureRandom, Base64-encoded with the given
 * flags.
 */
package app.ipc;

import android.util.Base64;

import java.security.SecureRandom;

public abstract class TokenGenerator
{
	private static final SecureRandom random = new SecureRandom();
	
	public static String generateToken()
    {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return Base64.encodeToString(bytes,11);
    }
}
