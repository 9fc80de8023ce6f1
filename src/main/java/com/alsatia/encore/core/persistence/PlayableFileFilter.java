/*
 * Accepts file names not ending in "_tmp", so partial downloads are left out of the offline file
 * count.
 */
package com.alsatia.encore.core.persistence;

import java.io.File;
import java.io.FilenameFilter;

public class PlayableFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String filename) {
        return filename != null  &&  !filename.endsWith("_tmp");
    }
}
