/*
 * String helpers for colour hex codes and for splitting paths on File.separator.
 */
package com.solnoro.util;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

public class PathUtils {

	private static final Pattern invalidNamePattern = Pattern.compile("[^a-z0-9-_]");
	private static final Pattern illegalFileCharPattern = Pattern.compile("[\\/:*?\"<>|]");
	private static final Pattern separatorPattern = Pattern.compile("[._]");
	
    public static String toHexColor(int c) {
        // The mask drops the alpha byte, so 0xFF4A86E8 becomes "#4A86E8".
        return String.format(Locale.US, "#%06X", (0xFFFFFF & c));
    }
	
	public static String parentDir(String path) {  
	    // With separator '/', "a/b/c.png" gives "a/b" here and "c.png" from fileName; a path with
	    // no separator gives "" here and is returned whole by fileName.
	    return (path.lastIndexOf(File.separator) > -1 ? path.substring(0, path.lastIndexOf(File.separator)) : "");
	}  
	
	public static String fileName(String path) {  
	    return (path.lastIndexOf(File.separator) > -1 ? path.substring(path.lastIndexOf(File.separator)+1, path.length()) : path);
	}
}
