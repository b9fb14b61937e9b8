/*
 * Exercises FileShredder on a fresh temporary tree "d" holding top-level, nested, keep and
 * dot-folder files. Settings are static, so makeTree resets includes, excludes and the Sherlock
 * checksum before every test. Each test then adds its own options, calls shredFiles or
 * shredFolders, and checks which paths survive and which "path~true" entries come back.
 */
package pelretro.fileutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Files and folders shredded in a temporary tree
 */
public class FileShredderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;

	@Before
	public void makeTree() throws Exception {

		root = tmp.newFolder("d");
		for(String file : new String[]{"a.txt", "sub/b.txt", "sub/deep/c.txt", "keep/z.txt", ".cache/h.txt"}){
			File f = new File(root, file);
			// mkdirs creates every parent folder first, since createNewFile fails when the parent
			// is missing.
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		Sherlock.setChecksum(null);
		FileShredder.setIncludes(new String[]{root.getPath()});
		FileShredder.setExcludes(null);
	}

	private boolean exists(String name) {

		return new File(root, name).exists();
	}

	@Test
	public void shredFilesDeletesFoundAndIncludedFilesOnly() throws Exception {

		File lone = tmp.newFile("lone.txt");
		FileShredder.setIncludes(new String[]{root.getPath(), lone.getPath()});
		FileShredder.recursive(true);
		FileShredder.setExcludes(new String[]{new File(root, "keep/z.txt").getPath()});

		List<String> results = new FileShredder().shredFiles();

		// lone.txt lies outside root, yet it is removed because it is listed directly in includes.
		assertFalse(exists("a.txt") || exists("sub/deep/c.txt") || lone.exists());
		// shredFiles leaves folders in place, so sub/deep survives even though it is emptied.
		assertTrue(exists("keep/z.txt") && exists("sub/deep"));
		assertTrue(results.contains(lone.getPath() + "~true"));
	}

	@Test
	public void shredFoldersKeepsExcludedAndFirstLevelFiles() {

		FileShredder.setExcludes(new String[]{new File(root, "keep").getPath()});
		FileShredder.shredParent(false);

		List<String> results = new FileShredder().shredFolders();

		assertFalse(exists("sub"));
		assertTrue(exists("keep/z.txt") && exists("a.txt"));
		assertTrue(results.contains(new File(root, "sub").getPath() + "~true"));
	}

	@Test
	public void shredParentIgnoresExcludesLeftByEarlierCall() {

		FileShredder.setExcludes(new String[]{new File(root, "keep").getPath()});
		FileShredder.shredParent(false);
		new FileShredder().shredFolders();

		// The keep exclusion from the first call is still set statically, yet shredParent(true) is
		// expected to remove root whole.
		FileShredder.shredParent(true);
		List<String> results = new FileShredder().shredFolders();

		assertFalse(root.exists());
		assertTrue(results.contains(root.getPath() + "~true"));
	}
}
