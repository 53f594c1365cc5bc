/*
 * Checks whether a file or directory exists at a path, treating a null path as absent.
 */
package cc.sylerel.framework.util;

import java.io.File;

public class FileUtilEx {

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }
}
