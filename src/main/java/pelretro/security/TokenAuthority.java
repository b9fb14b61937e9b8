/*
 * Builds and checks hour-bound tokens. generateToken picks a numeric code from the current time
 * and maps it to a phrase, then hashes the password, a fresh random key and that phrase with
 * SHA-512. It interleaves pieces of that hash with the password-encrypted key and the code.
 * validateToken reverses the interleaving, decrypts the key and recomputes the hash, accepting the
 * token only if its code equals the current one. password and token are static and shared by every
 * instance; code and randomKey are per-instance values set as side effects of decodeCode and
 * generateRandomKey.
 */
package pelretro.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.RandomStringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jasypt.util.text.BasicTextEncryptor;

/**
 * The Automatic Token generation class
 * The class generates tokens and validates tokens using string ciphers
 * The tokens are String message strings that can be used to 
 * verify requests
 * 
 */
public class TokenAuthority {
	
	private static String password = null;
	private static String token = null;
	/**
	 * Last value set by decodeCode; 0 when no case matched.
	 */
	private int code;
	/**
	 * Set by generateRandomKey during hashing, then encrypted into the token.
	 */
	private String randomKey;
	
	/**
	 * Sets the password for your token. 
	 * It is used to encrypt the random key carried in the token and is mixed into its hash
	 * Please use a hard to guess term or alphanumeric string
	 *
	 * @param tokpwd Sets your token's encryption string
	 * 
	 */
	public static void setPassword(String tokpwd){
		
		password = tokpwd;
	}
	
	/**
	 * Use this to validate your existing token
	 *
	 * @param tokenGiven	the token to be validated
	 * 
	 */
	public static void setToken(String tokenGiven){
		
		token = tokenGiven;
	}
	
	/**
	 * Produces a token from a SHA-512 hash of the password, a random key and an hour based code word
	 * You can use this as request Access token and url your streams
	 *
	 * @return the token as seven parts joined by "~", or null on failure
     */
	public String generateToken(){
		
		try {
			if(password == null)
				return null;
			
			String hash;	
			
			Date d = new Date();
			 
			StringBuilder tempBuilder = new StringBuilder();  
			 
			SimpleDateFormat formatHour = new SimpleDateFormat("HH");
			SimpleDateFormat formatMinute = new SimpleDateFormat("mm");
			
			// From noon on, the code is the hour, then "00", then the hour minus 12, read as one
			// number.
			if(Integer.parseInt(formatHour.format(d)) >= 12 && !(Integer.parseInt(formatHour.format(d)) == 24)){
				
				 // From minute 30 the next hour is used: 14:45 gives 15, "00", 3, so 15003, and
				 // 23:40 gives 240012.
				 if(Integer.parseInt(formatMinute.format(d)) >= 30){
					 int nextHour = Integer.parseInt(formatHour.format(d)) + 1;
					 
					 tempBuilder.append(nextHour);
					 tempBuilder.append("00");
					 tempBuilder.append(nextHour - 12);
					 
				     hash = sha512Hex(scramble(decodeCode(Integer.parseInt(tempBuilder.toString())), generateRandomKey()));
				 }else{
					 
					 // Before minute 30 the current hour is used: 13:10 gives 13001 and 12:05
					 // gives 12000.
					 tempBuilder.append(formatHour.format(d));
					 tempBuilder.append("00");
					 tempBuilder.append(Integer.parseInt(formatHour.format(d)) - 12);
					 
				     hash = sha512Hex(scramble(decodeCode(Integer.parseInt(tempBuilder.toString())), generateRandomKey()));
				 }
			}else{
				
				 // Before noon the code is the hour, then "00", then the hour again. From minute
				 // 30 the next hour comes from Calendar, so 10:40 gives 110011 and 02:40 gives
				 // 3003.
				 if(Integer.parseInt(formatMinute.format(d)) >= 30){
					 Calendar cal = Calendar.getInstance();
					 cal.add(Calendar.HOUR, 1);					 
					 
					 tempBuilder.append(cal.get(Calendar.HOUR_OF_DAY));
					 tempBuilder.append("00");
					 tempBuilder.append((cal.get(Calendar.HOUR_OF_DAY)));
					 
				     hash = sha512Hex(scramble(decodeCode(Integer.parseInt(tempBuilder.toString())), generateRandomKey()));
				 }else{
					 
					 tempBuilder.append(formatHour.format(d));
					 tempBuilder.append("00");
					 // HH keeps its leading zero, which parseInt drops with the whole string:
					 // 09:10 gives "09009", read as 9009.
					 tempBuilder.append(Integer.parseInt(formatHour.format(d)));
					 
				     hash = sha512Hex(scramble(decodeCode(Integer.parseInt(tempBuilder.toString())), generateRandomKey()));
				 }
			}
			
			// Overwrites the static token shared by all instances, including one set through
			// setToken.
			token = hash;
		
			// A SHA-512 hex hash is 128 characters, so each of the four parts is 32.
			String[] hashParts = splitParts(token, 4);
	        
	        BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
	        textEncryptor.setPassword(password);
	        
	        // randomKey was set by generateRandomKey inside the hash call above, so this encrypts
	        // the same key the hash was built from.
	        String encryptedKey = textEncryptor.encrypt(randomKey);
	        
	        // The encrypted key is split into two halves; splitParts drops a final odd character.
	        String[] encryptedKeyParts = splitParts(encryptedKey, 2);
	        
	        // The layout is hash2~key1~hash3~code~hash0~key0~hash1, and validateToken reassembles
	        // it by index.
	        StringBuilder tokBuild = new StringBuilder();
	        tokBuild.append(hashParts[2]);
	        tokBuild.append("~");
	        tokBuild.append(encryptedKeyParts[1]);
	        tokBuild.append("~");
	        tokBuild.append(hashParts[3]);
	        tokBuild.append("~");
	        tokBuild.append(code);
	        tokBuild.append("~");
	        tokBuild.append(hashParts[0]);
	        tokBuild.append("~");
	        tokBuild.append(encryptedKeyParts[0]);
	        tokBuild.append("~");
	        tokBuild.append(hashParts[1]);
	        
	        return tokBuild.toString();
	        
		} catch (Exception e) {
			return null;
		}
    }
	
	
	/**
	 * Cuts input into pieces of length/parts characters each and drops any remainder at the end.
	 * For example, 10 characters into 4 parts gives four pieces of 2 and loses the last 2.
	 */
	private static String[] splitParts(String input, int parts) {

        int fragLen = input.length() / parts;
        String[] fragments = new String[parts];

        for (int i = 0; i < parts; i++) {
            fragments[i] = input.substring(0, fragLen);
            input = input.substring(fragLen);
        }

        return fragments;
    }
	
	/**
	 * Validates the token that is given earlier with this class's setToken method
	 * If token is correct and carries the current hour code, a newly generated token is returned
	 * Else null is returned
	 *
	 * @return a new token as seven parts joined by "~", or null when the token is invalid
     */
	public String validateToken(){
		
		String givenHash, encryptedKey;
		
		try {
			
			if(password == null || token == null)
				return null;
			
			// Hex and the encryptor's Base64 output contain no tilde, so a well-formed token
			// splits into seven parts. Fewer parts throw ArrayIndexOutOfBoundsException, caught
			// below as null.
			String[] splitKeys = token.split("[~]");		
			
			StringBuilder keyBuild = new StringBuilder();
			// Parts 5 and 1 rejoin the encrypted key; parts 4, 6, 0 and 2 rejoin the hash in its
			// original order.
			keyBuild.append(splitKeys[5]);
			keyBuild.append(splitKeys[1]);
			
			StringBuilder tokenBuild = new StringBuilder();
			tokenBuild.append(splitKeys[4]);
			tokenBuild.append(splitKeys[6]);
			tokenBuild.append(splitKeys[0]);
			tokenBuild.append(splitKeys[2]);
			
			// This also sets code to the token's own code; a non-numeric part throws and yields
			// null.
			String phrase = decodeCode(Integer.valueOf(splitKeys[3]));
			encryptedKey = keyBuild.toString();
			
			BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
	        textEncryptor.setPassword(password);
	        // A wrong password or an altered key makes decrypt throw, which returns null.
	        String key = textEncryptor.decrypt(encryptedKey);
	        
			String expectedHash =  sha512Hex(scramble(phrase, key));
			givenHash = tokenBuild.toString();
			
			if(!expectedHash.equals(givenHash))
				return null;
			
			else {
			   // generateToken runs even when the code check then fails, so the static token and
			   // code are replaced either way. code now holds the current code. For example, a
			   // token from 14:10 (14002) is accepted until 14:29 and refused from 14:30, when the
			   // current code becomes 15003.
			   String newToken = generateToken();
			   return splitKeys[3].equals(String.valueOf(code)) ? newToken : null;
			}
			
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Sets code as a side effect and returns the phrase for a recognised code by hex-decoding its
	 * literal. Any other number, such as 0 from 00:10, sets code to 0 and returns null, which
	 * scramble then appends as the text "null".
	 */
	private String decodeCode(int intCode) throws DecoderException {
		
		switch (intCode) {
			case 2008 :
				code = 2008;
				return hexDecode("41726573".toCharArray());
			
			case 3003 :
				code = 3003;
				return hexDecode("4865726d6573".toCharArray());
				
			case 5005 :
				code = 5005;
				return hexDecode("4173747261657573".toCharArray());
			
			case 1001 :
				code = 1001;
				return hexDecode("48657261".toCharArray());
				
			case 12000 :
				code = 12000;
				return hexDecode("486573746961".toCharArray());
	
			case 220010 :
				code = 220010;
				return hexDecode("417274656d6973".toCharArray());
	
			case 14002 :
				code = 14002;
				return hexDecode("4c65746f".toCharArray());
					
			case 240012 :
				code = 240012;
				return hexDecode("417068726f64697465".toCharArray());
			
			case 21009 :
				code = 21009;
				return hexDecode("417468656e61".toCharArray());
	
			case 7007 :
				code = 7007;
				return hexDecode("5a657573".toCharArray());
				
			case 2002 :
				code = 2002;
				return hexDecode("4879706572696f6e".toCharArray());
	
			case 6006 :
				code = 6006;
				return hexDecode("506572736573".toCharArray());
				
			case 100010 :
				code = 100010;
				return hexDecode("41746c6173".toCharArray());
	
			case 17005 :
				code = 17005;
				return hexDecode("44656d65746572".toCharArray());
				
			case 16004 :
				code = 16004;
				return hexDecode("4368726f6e6f73".toCharArray());
				
			case 110011 :
				code = 110011;
				return hexDecode("50726f6d657468657573".toCharArray());
	
			case 4004 :
				code = 4004;
				return hexDecode("53747978".toCharArray());
			
			case 13001 :
				code = 13001;
				return hexDecode("48657068616573747573".toCharArray());
	
			case 18006 :
				code = 18006;
				return hexDecode("506f736569646f6e".toCharArray());
				
			case 9009 :
				code = 9009;
				return hexDecode("53656c656e65".toCharArray());
				
			case 15003 :
				code = 15003;
				return hexDecode("41706f6c6c6f".toCharArray());
				
			case 19007 :
				code = 19007;
				return hexDecode("44696f6e79737573".toCharArray());
				
			case 230011 :
				code = 230011;
				return hexDecode("4861646573".toCharArray());
				
			case 8008 :
				code = 8008;
				return hexDecode("5468656d6973".toCharArray());

			default :
				code = 0;
				return null;
		}
	}
	
	// Shuffles password + key + phrase with a generator seeded by the length, so the result is reproducible
	private static byte[] scramble(String phrase, String key) {

        char swap;

        StringBuilder scramLetters = new StringBuilder();

        scramLetters.append(password);
        scramLetters.append(key);
        scramLetters.append(phrase);
        char[] scramArr = scramLetters.toString().toCharArray();
        Random rand = new Random(scramArr.length);

        for (int j = 0; j < scramArr.length; j++) {
            // Each position j swaps with any index, including already-placed ones. Changing this
            // loop changes every hash and invalidates tokens issued earlier.
            int index = rand.nextInt(scramArr.length);
            swap = scramArr[index];
            scramArr[index] = scramArr[j];
            scramArr[j] = swap;
        }

        // getBytes uses the default charset, so generator and validator must share it.
        return new String(scramArr).getBytes();
    }
	
	private String generateRandomKey(){
    	
    	// Returns 24 characters drawn from letters and digits across the whole char range (start
    	// and end 0), using SecureRandom.
    	randomKey = RandomStringUtils.random(24, 0, 0, true, true, null, new SecureRandom());
    	return randomKey;
    }
	
	private String sha512Hex(byte[] text) throws NoSuchAlgorithmException, NoSuchProviderException {
		
		// addProvider leaves an already installed provider in place and returns -1, so calling it
		// for every hash keeps a single BC entry.
		Security.addProvider(new BouncyCastleProvider());
        MessageDigest md = MessageDigest.getInstance("SHA-512", "BC");
        byte[] digest = md.digest(text);
        return String.valueOf(Hex.encodeHex(digest));
    }
	
	private static String hexDecode(char[] input) throws DecoderException {

        // new String uses the default charset to turn the decoded bytes into the phrase.
        return new String(Hex.decodeHex(input));
    }

}
