/*
 * Reads a tab-separated region file into a list of per-region string lists. It creates one
 * zero-filled int array per region, sized to cover its positions inclusively and keyed by region
 * id. Both are handed out by the getters as the live objects, so later steps that mark the arrays
 * change what this parser holds.
 */
package ralvovex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

public class EncodeRegionsParser {
    private ArrayList<ArrayList> encodeRegions;
    private HashMap<String, int[]> encodeBitArrays;
    public EncodeRegionsParser()
        throws Exception
    {
        encodeRegions = new ArrayList<ArrayList>();
        encodeBitArrays = new HashMap<String, int[]>();

        String fileName;
        // Prefers a file of this name in the working directory and otherwise falls back to a fixed
        // absolute path.
        if (new File("encodeRegions-hg17.txt").exists()) {
            fileName = "encodeRegions-hg17.txt";
        }
        else {
            fileName = "/home/user/dbs/encode/encodeRegions-hg17.txt";
        }
        System.err.println("parsing "+fileName+"...");
        BufferedReader is =new BufferedReader(new FileReader(fileName));
        String line = null;
        while ((line = is.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) continue;
            String[] fs = line.split("\t");
            // Column 0 is stored twice, as region id and as chromosome, so each entry is [id, chr,
            // start, end] with id equal to chr.
            ArrayList<String> chrStartEnd = new ArrayList<String>();
            chrStartEnd.add(fs[0]);
            chrStartEnd.add(fs[0]);
            chrStartEnd.add(fs[1]);
            chrStartEnd.add(fs[2]);
            encodeRegions.add(chrStartEnd);
        }
        is.close();
        makeEncodeBitArrays();
    }
    public EncodeRegionsParser(String fileName)
        throws Exception
    {
        encodeRegions = new ArrayList<ArrayList>();
        encodeBitArrays = new HashMap<String, int[]>();

        System.err.println("parsing "+fileName+"...");
        BufferedReader is =new BufferedReader(new FileReader(fileName));
        String line = null;
        while ((line = is.readLine()) != null) {
            line = line.trim();
            // Blank lines are skipped; every other line must hold at least three tab-separated
            // fields, or fs[1] or fs[2] throws.
            if (line.length() == 0) continue;
            String[] fs = line.split("\t");
            ArrayList<String> chrStartEnd = new ArrayList<String>();
            chrStartEnd.add(fs[0]);
            chrStartEnd.add(fs[0]);
            chrStartEnd.add(fs[1]);
            chrStartEnd.add(fs[2]);
            encodeRegions.add(chrStartEnd);
        }
        is.close();
        makeEncodeBitArrays();
    }

    /**
     * Length is end - start + 1 because both ends are included, e.g. start 100 and end 199 give
     * 100 positions. Regions sharing an id keep only the last array.
     */
    private void makeEncodeBitArrays() {
        for (int i=0; i<encodeRegions.size(); i++) {
            int start = Integer.parseInt(encodeRegions.get(i).get(2).toString());
            int end =Integer.parseInt(encodeRegions.get(i).get(3).toString());
            int len = end - start + 1;
            int[] encodeRegionBitArray = new int[len];
            // New Java int arrays are already zero-filled, so this loop sets the values they
            // already hold.
            for (int j=0; j<len; j++) {
                encodeRegionBitArray[j] = 0;
            }
            String encodeId = encodeRegions.get(i).get(0).toString();
            this.encodeBitArrays.put(encodeId, encodeRegionBitArray);
        }
    }

    public ArrayList<ArrayList> getEncodeRegions() {
        return encodeRegions;
    }
    public HashMap<String, int[]> getEncodeBitArrays() {
        return encodeBitArrays;
    }
}
