/*
 * Checks the matrix classes against small inputs whose answers are worked out by hand. It covers
 * correlation and covariance on a 4×3 table, a 2×2 PCA, and the per-nucleotide and windowed site
 * matrices built from tiny BED files. Output files are written to the working directory and read
 * back as tab-separated text.
 */
package ralvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static ralvovex.MainTest.row;
import static ralvovex.MainTest.write;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class LibraryTest {

    /**
     * With columns as variables, the means are 3.75, 3 and 4.5. Column 0 deviates by -2.75, -1.75,
     * -0.75 and 5.25, whose squares sum to 38.75.
     */
    static final int[][] D = {{1, 2, 3}, {2, 4, 7}, {3, 5, 6}, {9, 1, 2}};

    @Test
    public void correlationTakesColumnsAsVariables() throws Exception {
        // columns 0 and 1: covariance -11/3, variances 38.75/3 and 10/3
        double[][] cor = new CorMatrixBuilder(D).getCorMatrix();
        assertEquals(3, cor.length);
        assertEquals(-11 / Math.sqrt(38.75 * 10), cor[0][1], 1e-9);
        assertEquals(cor[0][1], cor[1][0], 0);

        // more columns than rows: two observations give r = +1 or -1
        double[][] wide = new CorMatrixBuilder(new int[][] {{1, 2, 3, 4}, {2, 4, 7, 1}}).getCorMatrix();
        // Two points always lie on a line, so every pair of columns correlates fully. Column 3
        // falls from 4 to 1 while the others rise, which gives its -1 entries.
        assertArrayEquals(new double[] {1, 1, 1, -1}, wide[0], 1e-9);
        assertArrayEquals(new double[] {-1, -1, -1, 1}, wide[3], 1e-9);
    }

    @Test
    public void covarianceInBothOrientations() throws Exception {
        new CovMatrixBuilder(D).printCovMatrix("lib-cov.txt");
        List<String> cols = Files.readAllLines(Paths.get("lib-cov.txt"));
        assertEquals(3, cols.size());
        // The expected values are printed with six decimals and divided by n - 1: 38.75/3 is
        // 12.916667 and -11/3 is -3.666667.
        assertArrayEquals(new double[] {12.916667, -3.666667, -4.833333}, row(cols.get(0)), 0);

        // With the flag, rows are the variables, so 4 rows give a 4×4 matrix. Rows 0 and 1 deviate
        // by -1, 0, 1 and -7/3, -1/3, 8/3; their cross sum is 5, and 5/2 gives 2.5.
        double[][] rows = new CovMatrixBuilder(D, true).getCovMatrix();
        assertEquals(4, rows.length);
        assertEquals(2.5, rows[0][1], 1e-9);   // (1,2,3) with (2,4,7)
        assertEquals(19, rows[3][3], 1e-9);    // (9,1,2) about its mean 4
    }

    @Test
    public void pcaEigenvaluesAndScore() throws Exception {
        PCA pca = new PCA(new double[][] {{1, 0.5}, {0.5, 1}}, new int[][] {{3, 1}});
        pca.printEigenValues("lib-eigenvalues.txt");
        // The eigenvalues are 1 ± 0.5, expected on one line in ascending order.
        assertEquals("0.500000\t1.500000", Files.readAllLines(Paths.get("lib-eigenvalues.txt")).get(0));
        // eigenvector of 1.5 is (1,1)/sqrt(2), whatever its sign
        assertEquals(4 / Math.sqrt(2), Math.abs(pca.getScoreMatrix()[0][1]), 1e-9);
    }

    @Test
    public void nucleotideVectorsAndTrimmedMatrix() throws Exception {
        // Region ends are inclusive, so chr1 spans 10 nucleotides and chr2 spans 20, which gives
        // the 30 vector lines.
        write("lib-regions.txt", "chr1\t100\t109\nchr2\t0\t19\n");
        write("lib-beds/x.bed", "chr1\t103\t105\nchr1\t108\t112\nchr2\t10\t12\n");
        write("lib-beds/y.bed", "chr2\t0\t0\n");
        EncodeRegionsParser erp = new EncodeRegionsParser("lib-regions.txt");
        HashMap<String, ArrayList> sites = new TfBindingSitesParser("lib-beds").getTfsBindingSites();

        // The constructor is called only so it writes one .vct file per track, named after the BED
        // file, with one digit per nucleotide.
        new NucleotideLevelDataMatrixPrinter(erp, sites);
        List<String> vct = Files.readAllLines(Paths.get("x.bed.vct"));
        assertEquals(30, vct.size());
        // 103..105 set; 108..112 crosses the end of chr1 and sets nothing
        assertEquals("0001110000", String.join("", vct.subList(0, 10)));
        assertEquals("0000000000111000", String.join("", vct.subList(10, 26)));

        // windows of 4 every 2: chr1 has 5, chr2 has 10; columns 6..8 and 12..14 sum to 0
        TfSitesDataMatrixBuilder dmb = new TfSitesDataMatrixBuilder(erp.getEncodeRegions(), sites, 4, 2);
        dmb.printTfBindingSitesDataMatrixTrimmed("lib-trimmed.txt");
        List<String> trimmed = Files.readAllLines(Paths.get("lib-trimmed.txt"));
        // Windows count covered nucleotides: chr1 windows 0..3, 2..5, 4..7, 6..9 and 8..11 get 1,
        // 3, 2, 2 and 2. Here 108..112 still adds 108 and 109, although the vector skipped that
        // site.
        assertEquals("1\t3\t2\t2\t2\t0\t2\t3\t1", trimmed.get(0));
        assertEquals("0\t0\t0\t0\t0\t1\t0\t0\t0", trimmed.get(1));
    }
}
