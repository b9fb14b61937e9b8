/*
 * Checks Sherlock's file and folder listings over a temporary tree holding a hidden file, a dot
 * folder and paths to exclude. makeTree writes "abc" into every file and resets all static
 * options, so each test starts non-recursive, with no excludes, no dot paths and no checksum.
 * paths builds the expected paths the same way Sherlock is given them, and results are compared as
 * sets so order does not matter.
 */
package pelretro.fileutils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Files and folders found under a tree holding excluded and dot paths
 */
public class SherlockTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String root;

	@Before
	public void makeTree() throws Exception {

		root = tmp.getRoot().getPath();
		for(String file : new String[]{"a.txt", ".hidden", "sub/b.txt", "sub/deep/c.txt", "skip/s.txt", ".dot/e.txt"}){
			File f = new File(root, file);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), "abc".getBytes("US-ASCII"));
		}
		Sherlock.setIncludes(new String[]{root});
		Sherlock.setExcludes(null);
		Sherlock.setDotFiles(false);
		Sherlock.setRecursive(false);
		Sherlock.setChecksum(null);
	}

	private Set<String> paths(String... names) {

		Set<String> set = new HashSet<String>();
		for(String name : names)
			set.add(new File(root, name).getPath());
		return set;
	}

	@Test
	public void findFilesFirstLevelRecursiveExcludedAndDot() {

		// Only a.txt is found, because .hidden is a dot file and the rest lie below the first
		// level.
		assertEquals(paths("a.txt"), new HashSet<String>(new Sherlock().findFiles()));

		Sherlock.setRecursive(true);
		Sherlock.setExcludes(paths("skip", "sub/b.txt").toArray(new String[0]));
		// Excluding the folder skip drops its file too, while .dot/e.txt stays out until dot paths
		// are allowed.
		assertEquals(paths("a.txt", "sub/deep/c.txt"), new HashSet<String>(new Sherlock().findFiles()));

		Sherlock.setDotFiles(true);
		assertEquals(paths("a.txt", ".hidden", "sub/deep/c.txt", ".dot/e.txt"), new HashSet<String>(new Sherlock().findFiles()));
	}

	@Test
	public void findFilesWithChecksum() {

		Sherlock.setChecksum("MD5");
		List<String> files = new Sherlock().findFiles();

		// With a checksum set, each entry becomes "path~hex digest", and here the list holds only
		// a.txt.
		assertEquals(Arrays.asList(new File(root, "a.txt").getPath() + "~900150983cd24fb0d6963f7d28e17f72"), files);
	}

	@Test
	public void findFoldersFirstLevelRecursiveAndExcluded() {

		// .dot is left out of the folders while dot paths are off.
		assertEquals(paths("sub", "skip"), new HashSet<String>(new Sherlock().findFolders()));

		Sherlock.setRecursive(true);
		Sherlock.setExcludes(paths("skip").toArray(new String[0]));
		assertEquals(paths("sub", "sub/deep"), new HashSet<String>(new Sherlock().findFolders()));
	}
}
