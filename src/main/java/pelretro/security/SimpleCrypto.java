/*
 * Hex-encodes a message digest of either a text or a file's bytes, using an algorithm looked up by
 * name through java.security.MessageDigest. The algorithm, text and path are static fields shared
 * by all instances. The setters must therefore run before generateDigest or generateChecksum, and
 * later setter calls change what every instance computes.
 */
package pelretro.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

/**
 * The class that can generate SHA512, SHA1, MD2 hashes for the given string text
 * and generates checksums with the set algorithm for the given files
 * 
 */
public class SimpleCrypto {
	
	private static String algorithm = null;
	private static String text = null;
	private static String path = null;
	
	/**
	 * Set the algorithm on which you want to generate the hashes on
	 * values include SHA1, SHA-256, SHA-512, MD2, MD5
	 */
	public static void setAlgorithm(String algoName){
		
		algorithm  = algoName;
	}
	
	/**
	 * Set the text that needs to be encoded using hashing algorithm specified
	 */
	public static void setText(String input){
		
		text = input;
	}
	
	/**
	 * Set the path of the file whose checksum is generated
	 */
	public static void setPath(String fileLocation){
		
		path = fileLocation;
	}

	
	/**
	 * Generate the hex encoded digest 
	 * The digest is unique and can be encrypted further by
	 * a secret, salt, or any other aids 
	 *
	 * @return the hex encoded digest of the text, or null on failure
     */
	public String generateDigest() {

		if((algorithm != null) && (text != null)){
			return digestText();
		}else {
			// Missing inputs return this fixed message rather than null, so a null check alone
			// does not catch them.
			return "Please set an Algorithm and Text";
		}
    }
	
	/**
	 * Generate the hex encoded checksum 
	 * The algorithm specifc string is returned
	 *
	 * @return the hex encoded checksum of the file, or null on failure
     */
	public String generateChecksum() {

		if((algorithm != null) && (path != null)){
			return checksumFile();
		}else {
			return "Please set an Algorithm and Path";
		}
    }
	
	private String digestText() {
		
		try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // getBytes uses the platform default charset, so the same text can hash differently
            // where defaults differ.
            byte[] digest = md.digest(text.getBytes());
            // Output is lower-case hex, two characters per byte: 40 for SHA1, 128 for SHA-512.
            return String.valueOf(Hex.encodeHex(digest));

        } catch (Exception e) {
           // An unknown algorithm name lands here and yields null.
           return null;
        }
      
    }
	
	private String checksumFile(){
		
		// The file is hashed in 4096-byte chunks, so large files are never loaded whole.
		byte[] buffer = new byte[4096];
		int read = 0;
		
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			File file = new File(path);
			try (InputStream is = new FileInputStream(file)) {
			
				// read returns -1 at end of file, which ends the loop; try-with-resources then
				// closes the stream.
				while((read = is.read(buffer)) > 0)
						digest.update(buffer, 0, read);
			}
			byte[] sum = digest.digest();
			return String.valueOf(Hex.encodeHex(sum));
			
		}catch(Exception e){
			// A missing or unreadable file, or an unknown algorithm, returns null.
			return null;
		}
	}
}
