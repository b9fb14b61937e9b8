/*
 * Checks TokenAuthority tokens at every hour of a simulated local day by shifting the JVM default
 * time zone, and restores the zone afterwards. A token splits on "~" into seven fields, and a
 * validated token also yields seven fields. A token is rejected two hours later, and also when the
 * password or token is missing, one character is changed, or another password is used.
 */
package pelretro.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Tokens generated and validated at every hour of the day
 */
public class TokenAuthorityTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	/** Sets the default time zone so that the local time now is hour:minute */
	private static void setLocalTime(int hour, int minute) {

		long wanted = (hour * 60L + minute) * 60 * 1000;
		// now % DAY is the UTC time of day, and floorMod keeps the offset within 0..DAY; for 14:15
		// (51,300,000 ms) at UTC 20:00 (72,000,000 ms) the offset is 65,700,000 ms, eighteen hours
		// fifteen.
		int offset = (int) Math.floorMod(wanted - System.currentTimeMillis() % DAY, DAY);
		TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
	}

	private static String validate(String password, String token) {

		TokenAuthority.setPassword(password);
		TokenAuthority.setToken(token);
		return new TokenAuthority().validateToken();
	}

	@Test
	public void tokenAtEveryHalfHourValidatesUntilTheCodeChanges() {

		TimeZone saved = TimeZone.getDefault();
		try {
			for(int hour = 0; hour < 24; hour++){
				// Minutes 15 and 45 keep each check at least fifteen minutes from an hour
				// boundary.
				for(int minute = 15; minute < 60; minute += 30){
					setLocalTime(hour, minute);
					TokenAuthority.setPassword("s3cret");
					String token = new TokenAuthority().generateToken();

					assertNotNull(hour + ":" + minute, token);
					String[] parts = token.split("~");
					assertEquals(7, parts.length);
					if(hour == 23 && minute == 45)
						assertEquals("240012", parts[3]);
					assertEquals(7, validate("s3cret", token).split("~").length);
				}
			}
			setLocalTime(14, 15);
			TokenAuthority.setPassword("s3cret");
			String earlier = new TokenAuthority().generateToken();
			setLocalTime(16, 15);
			assertNull(validate("s3cret", earlier));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void tokenNeedsPasswordAndRejectsForgeries() {

		TokenAuthority.setPassword(null);
		assertNull(new TokenAuthority().generateToken());
		assertNull(validate("s3cret", null));
		assertNull(validate(null, "a~b~c~d~e~f~g"));

		TokenAuthority.setPassword("s3cret");
		String token = new TokenAuthority().generateToken();
		char first = token.charAt(0);
		// Changing only the first character must make validation fail.
		assertNull(validate("s3cret", (first == '0' ? '1' : '0') + token.substring(1)));
		assertNull(validate("other", token));
	}
}
