/*
 * Marks repeat positions in the per-region int arrays. It reads chromosome, start and end from
 * each GFF line of the repeat file. Then, for each region, it sets to -1 every cell covered by a
 * repeat lying fully inside that region, widened by 500 positions on each side where that fits.
 * The arrays are changed in place, so the map passed in and the one returned by the getter are the
 * same object with the marks applied.
 */
package ralvovex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

public class EncodeRmskParser {
    private ArrayList<ArrayList> encodeRmsks;
    private ArrayList<ArrayList> encodeRegions;
    private HashMap<String, int[]> encodeBitArrays;
    public EncodeRmskParser(
            ArrayList<ArrayList> encodeRegions
           ,HashMap<String, int[]> encodeBitArrays
        )
        throws Exception
    {
        encodeRmsks = new ArrayList<ArrayList>();
        this.encodeRegions = encodeRegions; // id chr start end
        this.encodeBitArrays = encodeBitArrays;
        // Parsing must run first, since marking walks the parsed repeat list.
        parseRmskGff();
        markRptSeqPos();
    }
    private void markRptSeqPos()
    {
        // for all the encode regions(or chromosomes)
        for (int i=0; i<encodeBitArrays.size(); i++) {
            String enId = encodeRegions.get(i).get(0).toString();
            String enChr = encodeRegions.get(i).get(1).toString();
            int enStart = Integer.parseInt(encodeRegions.get(i).get(2).toString());
            int enEnd =Integer.parseInt(encodeRegions.get(i).get(3).toString());
            int[] encodeBitArray = encodeBitArrays.get(enId);
            // search all the repeat regions
            for (int j=0; j<encodeRmsks.size(); j++) {
                String rptChr = encodeRmsks.get(j).get(0).toString();
                int rptStart = Integer.parseInt(encodeRmsks.get(j).get(1).toString());
                int rptEnd =Integer.parseInt(encodeRmsks.get(j).get(2).toString());
                // Only repeats wholly inside a region count; one crossing a region edge is not
                // marked at all.
                if (rptChr.equals(enChr)
                    && rptStart >= enStart
                    && rptEnd <= enEnd) {
                    // if this repeat region is in this encode region.
                    int rptStartArrayIndex = rptStart - enStart;
                    int rptEndArrayIndex = rptEnd - enStart;
                    int start = rptStartArrayIndex;
                    int end = rptEndArrayIndex;
                    if (rptStartArrayIndex - 500 >= 0) { // pad 500 positions upstream when it fits
                        start = rptStartArrayIndex - 500;
                    }
                    if (rptEndArrayIndex + 500 < encodeBitArray.length) { // pad 500 positions downstream when it fits
                        end = rptEndArrayIndex + 500;
                    }
                    // Both ends are inclusive, matching the inclusive array length.
                    for (int k=start ; k<=end ; k++) {
                        encodeBitArray[k] = -1;
                    }
                }
            }
        }
    }
    private void parseRmskGff()
        throws Exception
    {
        //
        // parse repeat masker gff file
        //
        String fileName = "";
        // The repeat file is looked up only at this fixed absolute path.
        if (new File("/home/user/dbs/encode/encode-hg17-rmsk.gff").exists()) {
            fileName = "/home/user/dbs/encode/encode-hg17-rmsk.gff";
        }
        else {
            System.err.println("Cannot find /home/user/dbs/encode/encode-hg17-rmsk.gff");
            // Stops the whole JVM with status 1, so no exception reaches the caller.
            System.exit(1);
        }
        System.err.println("parsing "+fileName+"...");

        BufferedReader is =new BufferedReader(new FileReader(fileName));
        String line = null;
        while ((line = is.readLine()) != null) {
            line = line.trim();
            // Keeps only lines starting with "chr", which skips headers and comments; fields 0, 3
            // and 4 are the GFF sequence name, start and end.
            if (!line.startsWith("chr")) continue;
            String[] fs = line.split("\t");
            ArrayList<String> chrStartEnd = new ArrayList<String>();
            chrStartEnd.add(fs[0]);
            chrStartEnd.add(fs[3]);
            chrStartEnd.add(fs[4]);
            encodeRmsks.add(chrStartEnd);
        }
        is.close();
    }
    public HashMap<String, int[]> getEncodeBitArrays() {
        return encodeBitArrays;
    }
}
