/*
 * Checks SimpleCrypto digests of the text "abc" and a file checksum against fixed lowercase hex
 * values. The digest helper sets the static algorithm and text before each call. Missing input
 * yields a message string, while an unknown algorithm or a missing file yields null.
 */
package pelretro.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Digests and checksums against values computed outside this library
 */
public class SimpleCryptoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Settings are static and persist between calls, so both are set every time.
	 */
	private String digest(String algorithm, String text) {

		SimpleCrypto.setAlgorithm(algorithm);
		SimpleCrypto.setText(text);
		return new SimpleCrypto().generateDigest();
	}

	@Test
	public void digestOfTextForEachAlgorithm() {

		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", digest("SHA1", "abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", digest("SHA-256", "abc"));
		assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
				+ "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", digest("SHA-512", "abc"));
		assertEquals("da853b0d3f88d99b30283a69e6ded6bb", digest("MD2", "abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", digest("MD5", "abc"));
	}

	@Test
	public void digestNeedsAlgorithmAndTextAndKnownAlgorithm() {

		assertEquals("Please set an Algorithm and Text", digest(null, "abc"));
		assertEquals("Please set an Algorithm and Text", digest("MD5", null));
		// An unrecognised algorithm gives null rather than the message, so a caller must tell a
		// message, a digest and null apart.
		assertNull(digest("NO-SUCH-ALGORITHM", "abc"));
	}

	@Test
	public void checksumOfFile() throws Exception {

		File file = tmp.newFile("hello.txt");
		// The file's exact bytes, trailing newline included, determine the expected SHA-256 value.
		Files.write(file.toPath(), "hello file\n".getBytes("US-ASCII"));
		SimpleCrypto.setAlgorithm("SHA-256");
		SimpleCrypto.setPath(file.getPath());

		assertEquals("702b7d2e4b28c4f3ef1434bd2333a83427796a9007fb2a23248becd4d51a3e7f", new SimpleCrypto().generateChecksum());
	}

	@Test
	public void checksumNeedsAlgorithmAndExistingPath() {

		SimpleCrypto.setAlgorithm("SHA-256");
		SimpleCrypto.setPath(null);
		assertEquals("Please set an Algorithm and Path", new SimpleCrypto().generateChecksum());

		// A path that is set but names no file yields null, unlike the unset path above, which
		// yields the message.
		SimpleCrypto.setPath(new File(tmp.getRoot(), "missing.txt").getPath());
		assertNull(new SimpleCrypto().generateChecksum());
	}
}
