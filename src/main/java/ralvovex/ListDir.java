/*
 * Lists the names, not the paths, of the files in a directory whose names end in a dot followed by
 * the given suffix.
 */
package ralvovex;

import java.io.File;
import java.io.FilenameFilter;

public class ListDir
{
    private File dir;
    private String[] files;
    public ListDir(String directory, final String suffix) {
        dir = new File(directory);
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException(directory + ": no such directory.");
        }
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Requires at least one character before the dot: with suffix "bed", "a.bed"
                // passes but ".bed" does not.
                if ((name.length()-(suffix.length()+1)) <= 0) return false;
                String suf = name.substring(name.length()-(suffix.length()+1));
                if (suf.equals("."+suffix)) return true;
                else return false;
            }
        };
        // File.list returns null if the directory cannot be read.
        files = dir.list(filter);
    }
    public String[]
    getFileNames() {
        return files;
    }
}
