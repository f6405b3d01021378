/*
 * Builds a null distribution of track-to-track correlations. It parses regions and binding sites
 * and masks repeats in the per-region arrays. Then, 1000 times, it draws randomized binding sites,
 * builds a track-by-window data matrix and its correlation matrix, and collects each track pair's
 * coefficient. The values for a pair accumulate across rounds in a map keyed by the pair. Only
 * after every round finishes are they written to randomized_tracks_cors.txt, one line per pair.
 */
package ralvovex;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

public class CorrelationBetweenRanomizedTracks
{

    /**
     * @param args the same as Main's: region file, BED folder, window width, overlap
     */
    public static void main(String[] args) throws Exception {
        // Fewer than four arguments throw ArrayIndexOutOfBoundsException, and a non-numeric width
        // or overlap throws NumberFormatException.
        new CorrelationBetweenRanomizedTracks(
            args[0], args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]));
    }

    public CorrelationBetweenRanomizedTracks(
             String encDefFile
            ,String listDir
            ,int winLen
            ,int overlap
        ) throws Exception
    {

        // Parse Encode regions and tf binding files
        System.err.println("Parsing encode regions and tf bindings ...");
        EncodeRegionsParser erp = new EncodeRegionsParser(encDefFile);
        ArrayList<ArrayList> encodeRegions = erp.getEncodeRegions();
        HashMap<String, ArrayList>
            tfsBindingSites = new TfBindingSitesParser(listDir).getTfsBindingSites();

        // Filter tf binding sites by repeatmasked regions from RepeatMasker
        HashMap<String, int[]> encodeBitArrays = erp.getEncodeBitArrays();
        // Given the region list and the same map, the returned map has the repeat positions marked
        // in its arrays.
        encodeBitArrays = new EncodeRmskParser(encodeRegions, encodeBitArrays).getEncodeBitArrays();

        // Randomize TF bind sites
        TfBindingSitesRandomizer tfbsr = new TfBindingSitesRandomizer(encodeBitArrays, encodeRegions, tfsBindingSites);

        // Make a hashmap for track cor, ex: key("2_3"), value([32.1, 21.2, ..]) correlation from randomized
        HashMap<String, ArrayList> randomTrackCors = new HashMap<String, ArrayList>();

        //
        // 1. Calculate the correlations for each randomized tracks
        // 2. Assign the correlation to the hashmap
        //
        int iterNum = 1000;
        for (int i=0; i<iterNum; i++) {

            HashMap<String, ArrayList> randomTfsBindingSites = tfbsr.getRandomTfsBindingSites();
            TfSitesDataMatrixBuilder dmb
                = new TfSitesDataMatrixBuilder(encodeRegions, randomTfsBindingSites, winLen, overlap);
            int[][] dataMatrix = dmb.getTfBindingSitesDataMatrixOriginal();
            // The true flag selects the path that treats each row of the data matrix as a
            // variable, so the result is track by track.
            CorMatrixBuilder cmtb = new CorMatrixBuilder(dataMatrix, true);
            double[][] trackAsVariableCorMatrix = cmtb.getCorMatrix();

            // collect the lower-triangle correlations of this round
            for (int m=0; m<trackAsVariableCorMatrix.length; m++) {
                for (int n=0; n<m; n++) {
                    // Keys are 1-based with the larger index first, e.g. m=2, n=0 gives "3_1", so
                    // each pair gets one list holding 1000 values after all rounds.
                    String rowColKey = (m+1)+"_"+(n+1);
                    if (randomTrackCors.containsKey(rowColKey)) {
                        ArrayList<Double> randomCors = randomTrackCors.get(rowColKey);
                        randomCors.add(trackAsVariableCorMatrix[m][n]);
                        randomTrackCors.put(rowColKey, randomCors);
                    }
                    else {
                        ArrayList<Double> randomCors = new ArrayList<Double>();
                        randomCors.add(trackAsVariableCorMatrix[m][n]);
                        randomTrackCors.put(rowColKey, randomCors);
                    }
                }
            }

        }
        PrintStream FILE
            = new PrintStream(
                new BufferedOutputStream(
                    new FileOutputStream("randomized_tracks_cors.txt")));
        // Key order follows HashMap iteration, so lines come out in no set order.
        String[] rowColKeys
            = randomTrackCors.keySet().toArray(new String[randomTrackCors.size()]);
        for (int i=0; i<rowColKeys.length; i++) {
            String rowColKey = rowColKeys[i];
            ArrayList<Double> randomCors = randomTrackCors.get(rowColKey);
            FILE.print(rowColKey+"\t");
            // Each line is the key, a tab, then every value to six decimals joined by tabs.
            for (int j=0; j<randomCors.size(); j++) {
                if (j == randomCors.size()-1) {
                    FILE.println(new PrintfFormat("%.6f").sprintf(randomCors.get(j)));
                }
                else {
                    FILE.print(new PrintfFormat("%.6f").sprintf(randomCors.get(j))+"\t");
                }
            }
        }
        FILE.close();

    }
}
