/*
 * Hashes a string with SHA-1 over its UTF-8 bytes and returns the 20-byte digest as 40 upper-case
 * hex characters.
 */
package com.ixsavo.shoppinglist.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {
	
	public static String sha1(String input) {
	    String sha1 = null;
	    try {
	        // 1. Pick a digest

	        MessageDigest md = MessageDigest.getInstance("SHA-1");

	        // 2. Update your digest:

	        byte[] stringBytes = input.getBytes("UTF-8");
	        
	        md.update(stringBytes, 0, stringBytes.length);

	        // 3. Hash the data

	        byte[] hashedBytes = md.digest();

	        StringBuilder hashed = new StringBuilder();
	        for (byte ch : hashedBytes) {
	             // %02X prints each byte unsigned and padded to two digits, so byte -1 gives FF
	             // and byte 10 gives 0A.
	             hashed.append(String.format("%02X", ch));
	        }
	        sha1 = hashed.toString();
	         // the hash as a string
	    }
	    catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    // Returns null if either checked exception was caught; a null input throws before reaching
	    // the catch blocks.
	    return sha1;
	}
	
}
