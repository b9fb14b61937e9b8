/*
 * Collects file and folder paths beneath a set of include paths, filtered by static settings for
 * dot names, recursion, exact-path excludes and an optional checksum. The static setters configure
 * every instance at once and must run before findFiles or findFolders. Each instance keeps its
 * results in its own files and folders lists, which are never cleared, so a second find on the
 * same instance appends duplicates. collectFolders walks the directory tree to build the folder
 * list, visitFiles and addFile turn folder listings into file entries, and addChecksum hands each
 * file to SimpleCrypto when an algorithm is set.
 */
package pelretro.fileutils;

import pelretro.security.SimpleCrypto;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class does a smart collection of files from a path with search criteria
 * It can be recursive or first level
 * Can be Includes select - full path of folders
 * Can be Excludes select - full path of folders/ files
 * Can generate a checksum of the files
 * Can return File names or folder names
 *
 */
public class Sherlock {
	
	private static String[] includes;
	private static boolean dotFiles = false;
	private static boolean recursive = false;
	private static String[] excludes = null;
	private static String checksumAlgorithm = null;
	
	private List<String> files = new ArrayList<String>();
	private List<String> folders = new ArrayList<String>();
	
	/**
	 * The paths you intend to scan
	 * Either a set of full paths of files/ folders
	 * Or first level paths of folders
	 * The caution here is that including the full path of files wont include the entire folder content
	 * The caution here is that including full path of folders will recursively include the parent folders content.
	 *
	 * @param	paths	string array set paths of the folders(can be non existant)
	 */
	public static void setIncludes(String[] paths){
		
		includes = paths;
	}
	
	/**
	 * The boolean on whether you intend to select files starting with .
	 *
	 * @param	allowDotFiles		boolean
	 */
	public static void setDotFiles(boolean allowDotFiles){
		
		dotFiles = allowDotFiles;
	}
	
	/**
	 * Sets the Sherlock to recursively scan the subfolders as well.
	 * Without it only the first level files/ folders of the included paths are collected.
	 *
	 * @param	deep	boolean
	 */
	public static void setRecursive(boolean deep){
		
		recursive = deep;
	}
	
	/**
	 * Array of paths to be excluded from scanning even while doing recursive scan.
	 *
	 * @param	paths		string array set of the path string
	 */
	public static void setExcludes(String[] paths){

		excludes = paths;
	}
	
    /**
     * Mention the algorithm to include checksum
     * The mentioned text works ONLY for files, not folders
     *
     * @param algorithm		string accepted values here are SHA1, SHA-256, SHA-512, MD2, MD5;
     */
	public static void setChecksum(String algorithm){
		
		checksumAlgorithm = algorithm;
	}
	
	/**
     * Returns the full paths of the files found under the included paths, filtered by the excludes
     * When a checksum algorithm is set, each entry is given as "path~checksum"
     *
     * @return Array list of strings of file names
     * 
     */
	public List<String> findFiles(){
		
		String[] subFolders;
		
		// The includes themselves are never added to the lists, only their children. A null
		// includes array throws NullPointerException.
		for(int i=0; i<includes.length; i++){
						
			visitFiles(includes[i]);
			// Always collects the full subfolder tree, even when recursive is false. Those folders
			// are only visited for files in the block below.
			collectFolders(includes[i], true);
		}
		
		// With recursive set, files in every collected subfolder are added too. Excluded folders
		// were never collected, so their contents are skipped.
		if(recursive){
			subFolders = folders.toArray(new String[folders.size()]);
			for(int j=0; j<subFolders.length; j++)
				visitFiles(subFolders[j]);
		}
		
		return files;
	}
	
	/**
     * Returns the full paths of the folders found under the included paths, filtered by the excludes
     * The underlying folders are produced
     *
     * @return folders		List of strings of folder names
     */
	public List<String> findFolders() {
		
		for(int i=0; i<includes.length; i++){
			
			// Here recursive decides the depth: false yields only the direct subfolders of each
			// include. Each folder is followed by its descendants, in the order File.list returns
			// them.
			collectFolders(includes[i], recursive);
		}

		return folders;
	}
	
	/**
	 * Visit the list of files/ folders in the current folder and add the files to the set
	 *
	 * @param	path	string file path
	 */
	private void visitFiles(String path){
				
		File root = new File(path);
		
		if (root.isDirectory()) {
			
            // list is null when the directory cannot be read, and the loop condition then treats
            // it as empty.
            String[] list = root.list();
           
            for (int i=0; list != null && i<list.length; i++) {
                
            	// Paths are built from getPath plus the separator, so excludes match only when
            	// written the same way. For example, include /data with child tmp gives /data/tmp.
            	String newPath = root.getPath() + File.separator + list[i];
            	
            	// Only the entry's own name is checked for a leading dot. Files inside a dot
            	// folder are still listed if that folder is itself an include.
            	if(dotFiles)
            		addFile(newPath);
            	else if (!(list[i].startsWith("."))) {
                    addFile(newPath);
                }
            }
        }
	}	
	
	/**
     * This Method takes in the root directory check that it is a directory and for each of the things in 
     * that first level of directory, checks if it is again a directory, adds it to the folders list and calls
     * itself on it when deep is set. This is a recursive method.
     * 
     * This method ignores hidden dot folders reducing the size of the list, unless dot files are allowed
     *     
     * @param newPath	String - Root directory where the collections have to be made under
     * @param deep	Boolean - Sets the flag to determine whether recursive calls need to be made after 
     * initial directory is identified
     * 
     */
    private void collectFolders(String newPath, boolean deep) {
        
        File root = new File(newPath);
        String templatePath;
        
        // Check if the specified newPath is a valid directory and get the contents if it is
        if (root.isDirectory()) {
            
            String[] list = root.list();
           
            for (int i=0; list != null && i<list.length; i++) {
                
                templatePath = root.getPath() + File.separator + list[i];
                
                if (dotFiles || !list[i].startsWith(".")) {
                	// Plain files are ignored here; only directories are collected.
                	if (new File(templatePath).isDirectory()){

                		if(excludes != null){
                			// This is an exact string match. An excluded folder is neither added
                			// nor descended into, so everything beneath it is skipped as well.
                			if(!Arrays.asList(excludes).contains(templatePath)){
                				folders.add(templatePath);
                                if (deep) {
                                    collectFolders(templatePath, true);
                                }
                			}
                		
                		}else{
                			folders.add(templatePath);
                            if (deep) {
                                collectFolders(templatePath, true);
                            }
                		}
                    }
                }
            }
        }
     }
   
    /**
     * Add files into the list only if they do not conflict with the excludes
     *
     * @param file		path of the file to be added into the list if it is not a directory
     */
    private void addFile(String file){
    	
    	// Directories reaching here from visitFiles are dropped, since folders are collected
    	// separately.
    	if(!(new File(file).isDirectory())){

    		if(excludes != null){
    			
    			// Excludes compare whole path strings, so an entry must equal the built path
    			// exactly; there is no prefix or pattern matching.
    			if(!Arrays.asList(excludes).contains(file)){
    				// With an algorithm set, entries become "path~checksum". They become
    				// "path~null" when SimpleCrypto cannot read or hash the file.
    				if(checksumAlgorithm != null){
        				addChecksum(file);
        			}else{
        			
        				files.add(file);
        			}
    			}
    		
    		}else{
    			
    			if(checksumAlgorithm != null){
    				addChecksum(file);
    			}else{
    			
    				files.add(file);
    			}
    		}
    	}
    }
    /**
     * Adds the file to the list in the form "path~checksum"
     *
     * @param file		is a string path of the file for which the checksum has to be generated
     */
    private void addChecksum(String file){
    	
    	SimpleCrypto crypter = new SimpleCrypto();
		// generateChecksum reads these static fields, so they must be set first. They also remain
		// set for later SimpleCrypto users.
		SimpleCrypto.setAlgorithm(checksumAlgorithm);
		SimpleCrypto.setPath(file);
		
		files.add(file+"~"+crypter.generateChecksum());
    }
}
