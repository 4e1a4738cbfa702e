/*
 * Computes hex-encoded MD5 or SHA1 digests of a file's contents or of a string, plus a
 * 31-multiplier string hash. Both digest paths map the enum to a MessageDigest name, feed in the
 * bytes, and format the unsigned result as fixed-width lowercase hex. Failures return a
 * placeholder instead of throwing.
 */
package com.bd.android.shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public final class BDHashing {

    /**
     * Maps each of the two enum constants to the algorithm name MessageDigest expects.
     */
    private static String getAlgorithmName(HashAlgorithm algorithm) {
		String algName = HashAlgorithm.MD5 == algorithm ? "MD5" : null;
		algName = HashAlgorithm.SHA1 == algorithm ? "SHA1" : algName;

    	return algName;
    }

    private static String fileDigest(HashAlgorithm algorithm, String filePath) {
    	byte[] buffer = new byte[4096];
		String digest = "digesterror";

    	try {
    		MessageDigest messageDigest = MessageDigest.getInstance(getAlgorithmName(algorithm));
    		File file = new File(filePath);

    		InputStream is = new FileInputStream(file);
    		// Reads in 4096-byte chunks until read returns -1 at end of file, updating the digest
    		// with only the bytes actually read.
    		for (int readBytes = -1; (readBytes = is.read(buffer)) > 0; messageDigest.update(buffer, 0, readBytes)) {
    		}
    		is.close();

    		int digestSize = messageDigest.getDigestLength();

    		BigInteger bi = new BigInteger(1, messageDigest.digest());
    		// The width is twice the digest length so leading zero bytes are kept: MD5 gives 16
    		// bytes, so the format is %032x and the result has 32 hex digits, while SHA1 gives 40.
    		return String.format("%0" + digestSize * 2 + "x", bi);
    	}
    	catch(FileNotFoundException fe) {

    	}
    	catch(Exception x) {
			// A missing file skips this log and returns "digesterror" silently; other failures are
			// logged before returning it.
			ErrorReporter.logError("Error file_digest in BDHashing for Alghoritm: " + algorithm.toString() + " error: " + x.toString());
    	}

    	return digest;
    }

    public static String md5OfFile(String filePath) {
    	return fileDigest(HashAlgorithm.MD5, filePath);
    }

    public static String digest(HashAlgorithm algorithm, String value, boolean toUpperCase){
    	String digest = "";

		try {
			MessageDigest messageDigest = MessageDigest.getInstance(getAlgorithmName(algorithm));

			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			byte[] bytes = value.getBytes();
			messageDigest.update(bytes, 0, bytes.length);
            int digestSize = messageDigest.getDigestLength();

			byte[] hash = messageDigest.digest();

			BigInteger bi = new BigInteger(1, hash);
			digest = String.format("%0" + digestSize * 2 + "x", bi);
			if(toUpperCase) {
				digest = digest.toUpperCase(Locale.ENGLISH);
			}

		} catch (Exception e) {
		}

		// Stays empty when any step throws, including the NullPointerException from a null value.
		return digest;
	}

    public static String md5Hash(String value) {
		return digest(HashAlgorithm.MD5, value, false);

	}

    public static int javaHash(String value) {
		int hash = 0;
		for (int i = 0; i < value.length(); i++) {
			// (hash << 5) - hash is hash * 31, with int overflow wrapping; for "ab" this gives
			// 0*31+97 = 97, then 97*31+98 = 3105, the same value as String.hashCode.
			hash = (hash << 5) - hash + value.charAt(i);
		}

		return hash;
	}
}
