package ralvovex;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ENCODE region TF binding site correlation analysis
 */
public class Main {

    /**
     * @param args 0: encode region definition file
     *             1: list directory
     *             2: tfbs array width
     *             3: tfbs array overlap length
     */
    public static void main(String[] args) throws Exception {

        // All four arguments are required; a missing one throws.
        String encDefFile = args[0];
        String listDir = args[1];
        int winLen = Integer.parseInt(args[2]);
        int overlap = Integer.parseInt(args[3]);

        // Parse Encode regions and tf binding files
        System.err.println("Parsing genome chromosomes and tf bindings ...");
        EncodeRegionsParser erp = new EncodeRegionsParser(encDefFile);
        ArrayList<ArrayList> encodeRegions = erp.getEncodeRegions();
        HashMap<String, ArrayList>
            tfsBindingSites = new TfBindingSitesParser(listDir).getTfsBindingSites();

        // Build Tf binding sites data matrix
        System.err.println("Building data matrix ... ");
        TfSitesDataMatrixBuilder dmb
            = new TfSitesDataMatrixBuilder(encodeRegions, tfsBindingSites, winLen, overlap);
        // Saves the observed data matrix before any correlation work.
        dmb.printTfBindingSitesDataMatrixOriginal("tracks_regions-data_matrix_original.txt");
            int[][] dataMatrix = dmb.getTfBindingSitesDataMatrixOriginal();
            System.err.println(dataMatrix.length + "x" + dataMatrix[0].length);

        // Calculate correlation matrix
        System.err.println("Calculate correlation matrix from transposed data matrix ...");
        // The true flag correlates rows with each other, giving a rows x rows matrix.
        CorMatrixBuilder crmtb = new CorMatrixBuilder(dataMatrix, true);
            crmtb.getCorMatrix();
            // Must run before bootstrapping, which overwrites this builder's matrix with each
            // replicate.
            crmtb.printCorMatrix("regions_tracks-tracks_cor.txt");
            // Writes 1000 resampled distance matrices into bootstrap/, created when missing.
            crmtb.bootstrapCorMatrixFromTransposedDataMatrix(dataMatrix, 1000);
    }
}
