/*
 * Prints each file under folder args[0], recursively with SHA-256 checksums, then generates a
 * token from password args[1] and validates it.
 */
import pelretro.fileutils.Sherlock;
import pelretro.security.TokenAuthority;

/**
 * Lists a folder's files recursively with their SHA-256 checksums,
 * then generates a token for a password and validates it
 * Usage: Example folder password
 */
public class Example {

	public static void main(String[] args) {

		Sherlock.setIncludes(new String[]{args[0]});
		Sherlock.setRecursive(true);
		Sherlock.setChecksum("SHA-256");
		for(String entry : new Sherlock().findFiles())
			System.out.println(entry);

		TokenAuthority.setPassword(args[1]);
		String token = new TokenAuthority().generateToken();
		System.out.println("token: " + token);

		// Validation uses the password still set statically above, and a non-null result means the
		// token is valid.
		TokenAuthority.setToken(token);
		System.out.println("valid: " + (new TokenAuthority().validateToken() != null));
	}
}
