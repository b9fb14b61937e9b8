/*
 * Deletes files and folders by setting Sherlock's static filters, asking it for the matching paths
 * and passing them to File.delete through deleteFiles. Settings live in static fields shared by
 * every instance, so setIncludes must be called before shredFiles or shredFolders. Each instance's
 * results list gathers "path~true/false" entries across all its shred calls. Sherlock's static
 * settings stay as the last shred call left them.
 */
package pelretro.fileutils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A File and Folder deleter class
 *
 */
public class FileShredder {
	
	private static String[] includes;
	
	private static boolean recursive = false;
	private static boolean parentsShredded = false;
	private static String [] excludes = null;
	
	/**
	 * Grows with every shred call on this instance and is returned directly; it is never cleared.
	 */
	private List<String> results = new ArrayList<String>();
	

	/**
	 * The paths you intend to recursively shred
	 * Either a set of full paths of files/ folders
	 * The caution here is that including full path of folders will recursively delete the parent folders content.
	 *
	 * @param	paths	string array set paths of the files/ folders to be shredded
	 */
	public static void setIncludes(String [] paths) {
		
		includes = paths;
	}
	
	/**
	 * Sets the File Shredder to recursively shred the subfolders as well.
	 * The command here is that this operates on only the first level files/ folders and recursively
	 * deletes subfolder content defined in setincludes
	 *
	 * @param	deep	boolean
	 */
	public static void recursive(boolean deep) {
		
		recursive = deep;
	}
	
	/**
	 * When set, shredFolders() also deletes the included folders themselves and ignores the excludes.
	 * setIncludes feature picks up all files recursively, and shredFolder() deletes all folders including the subfolders(target)
	 *
	 * @param	isShred	boolean
	 * 
	 */
	public static void shredParent(boolean isShred) {
		
		parentsShredded = isShred;
	}
	
	/**
	 * Array of paths to be excluded from deleting even while doing recursive delete.
	 *
	 * @param	paths		string array set of the path string
	 */
	public static void setExcludes(String[] paths) {

		excludes = paths;
	}
	
	/**
	 * The files/ folders that qualify all the filter criteria are shredded
	 * This does not recursively shred folders, unless the folders are defined in setIncludes
	 *
	 * @return	results		List containing the list of files [name with path] alongwith the deletion status.
	 *						each of the element is given in the format "path/file~deletionstatus"
	 */
	public List<String> shredFiles() {
		
		// Sherlock's dotFiles and checksum settings are not set here, so they keep whatever
		// earlier callers left. Entries are deleted as plain paths, which holds only while no
		// checksum algorithm is set on Sherlock.
		Sherlock.setIncludes(includes);
		Sherlock.setRecursive(recursive);
		Sherlock.setExcludes(excludes);
		
		Sherlock sherlock = new Sherlock();
		List<String> files = sherlock.findFiles();
		String[] allfiles = files.toArray(new String[files.size()]);
				
		deleteFiles(allfiles);
		
		// Sherlock only lists the contents of directories, so an include that is a plain file or
		// does not exist is deleted here directly, without checking the excludes. A missing path
		// records "path~false".
		for(int i=0; i<includes.length; i++){
			
			if(!(new File(includes[i]).isDirectory()))
				deleteFiles(new String[]{includes[i]});
		}
		return results;
	}
	
	/**
	 * The folders gets traversed recursively and delete the files in the folders
	 * After all files in the folder is deleted, the folders are deleted.
	 * The deletion of folders is recursive such that subfolders are deleted recursively.
	 *
	 * @return	results		List containing the list of files [name with path] alongwith the deletion status.
	 *						each of the element is given in the format "path/file~deletionstatus"
	 */
	public List<String> shredFolders() {
		
		List<String> filestoshred;
		Sherlock.setIncludes(includes);
		Sherlock.setDotFiles(true);
		Sherlock.setRecursive(true);
		Sherlock.setExcludes(parentsShredded ? null : excludes);
		
		Sherlock sherlockFolders = new Sherlock();
		
		List<String> folderstoshred = sherlockFolders.findFolders();
		
		// collectFolders adds a folder before its subfolders, so reversing puts the deepest first.
		// File.delete only removes empty directories, so children must go before their parents.
		Collections.reverse(folderstoshred);
		
		if(parentsShredded){
			
			// Reuses the same settings (recursive, dot files, no excludes), so findFiles returns
			// the files in the includes and in every subfolder.
			Sherlock sherlock = new Sherlock();
			filestoshred = sherlock.findFiles();
			String[] allfiles = filestoshred.toArray(new String[filestoshred.size()]);
					
			deleteFiles(allfiles);
			deleteFiles(folderstoshred.toArray(new String[folderstoshred.size()]));
			// The include folders go last, once their contents are gone.
			deleteFiles(includes);
			
		
		}else{
			// Lists only the first-level files of each collected subfolder. Files sitting directly
			// in an include folder are not among them and stay, as do excluded folders and
			// everything under them.
			Sherlock.setRecursive(false);
			Sherlock.setIncludes(folderstoshred.toArray(new String[folderstoshred.size()]));
			
			Sherlock sherlockFiles = new Sherlock();
			filestoshred = sherlockFiles.findFiles();
			String[] filesPaths = filestoshred.toArray(new String[filestoshred.size()]);
			
			deleteFiles(filesPaths);
			// A parent of an excluded folder is still non-empty, so its delete records false.
			deleteFiles(folderstoshred.toArray(new String[folderstoshred.size()]));
		}
		return results;
	}
	
	/**
	 * Deletes each path in the array and records "path~deletionstatus" in the results
	 *
	 * @param filePaths		paths of the files/ folders to delete
	 */
	private void deleteFiles(String[] filePaths){
		
		// A null array throws NullPointerException. Failures of File.delete are not thrown but
		// recorded as false.
		for(int i=0; i<filePaths.length; i++){
			
			boolean isRemoved = new File(filePaths[i]).delete();
			
			// Example: deleting a non-empty folder /data/a records "/data/a~false".
			results.add(filePaths[i]+"~"+isRemoved);
		}
	}
}
