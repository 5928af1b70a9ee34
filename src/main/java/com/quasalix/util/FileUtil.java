/*
 * Splits a file name at its last dot into a base name and an extension.
 */
package com.quasalix.util;

public class FileUtil {

    /**
     * Returns "" when there is no dot, the dot is first (".cfg") or the dot is last ("a.");
     * "a.tar.gz" gives "gz".
     */
    public static String getFileExtension(String fileName) {
        String fileTail = "";
        int lastIndexOf = fileName.lastIndexOf('.');
        if(lastIndexOf > 0 && lastIndexOf < fileName.length() - 1) {
            fileTail = fileName.substring(lastIndexOf + 1);
        }
        return fileTail;
    }

    /**
     * "a.tar.gz" gives "a.tar", and a leading-dot name comes back whole.
     */
    public static String getFileName(String fileName) {
        String name = fileName;
        int lastIndexOf = fileName.lastIndexOf('.');
        if(lastIndexOf > 0) {
            name = fileName.substring(0, lastIndexOf);
        }
        return name;
    }
}
