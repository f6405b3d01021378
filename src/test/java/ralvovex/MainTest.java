/*
 * Runs the main program on small region and BED files, then checks the window matrix, the
 * track-to-track correlation and the bootstrap output files. It also runs a bootstrap on a table
 * wide enough to leave a short last chunk, and checks the BED and directory rules. The two helpers
 * are shared with the other test classes.
 */
package ralvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainTest {

    /**
     * Missing parent directories are created first, so a nested path can be written into a fresh
     * folder. An existing file is overwritten.
     */
    static void write(String name, String text) throws Exception {
        Path p = Paths.get(name);
        if (p.getParent() != null) Files.createDirectories(p.getParent());
        Files.write(p, text.getBytes());
    }

    /**
     * Splits one output line on tabs and parses each field as a double; a non-numeric field throws
     * NumberFormatException.
     */
    static double[] row(String line) {
        return Arrays.stream(line.split("\t")).mapToDouble(Double::parseDouble).toArray();
    }

    @Test
    public void mainWritesMatrixCorrelationAndBootstrap() throws Exception {
        // a trailing blank line is skipped
        write("main-regions.txt", "chr1\t1000\t1999\nchr2\t500\t1099\n\n");
        write("main-beds/B.bed", "track name=B\nchr1\t1100\t1179\nchr1\t1290\t1330\nchr2\t600\t650\n");
        write("main-beds/a.bed", "chr1\t1120\t1160\nchr1\t1500\t1560\nchr2\t620\t700\n");
        // The arguments are the region file, the BED directory, 200 and 50. The test expects
        // windows of 200 that start every 150.
        Main.main(new String[] {"main-regions.txt", "main-beds", "200", "50"});

        // The expected names drop the .bed suffix, and a is listed before B.
        assertEquals(Arrays.asList("a", "B"), Files.readAllLines(Paths.get("track_names.txt")));
        List<String> matrix = Files.readAllLines(Paths.get("tracks_regions-data_matrix_original.txt"));
        double[] a = row(matrix.get(0));
        double[] b = row(matrix.get(1));
        // chr1: 6 windows of 200 every 150; chr2: 4 windows
        assertEquals(10, a.length);
        // Coordinates are relative to the region start 1000, so a's 1120..1160 becomes 120..160.
        assertEquals(11, a[1], 0);   // a's 120..160 meets window 150..349 at 150..160
        assertEquals(80, a[6], 0);   // chr2 window 0..199 holds a's 120..200 up to 199
        assertEquals(31, b[2], 0);   // B's 290..330 meets window 300..499 at 300..330

        // Pearson's r is recomputed from the two written rows, so both symmetric cells of the
        // correlation file can be checked against it within 1e-6.
        double ma = Arrays.stream(a).average().getAsDouble();
        double mb = Arrays.stream(b).average().getAsDouble();
        double sab = 0, saa = 0, sbb = 0;
        for (int i = 0; i < a.length; i++) {
            sab += (a[i] - ma) * (b[i] - mb);
            saa += (a[i] - ma) * (a[i] - ma);
            sbb += (b[i] - mb) * (b[i] - mb);
        }
        List<String> cor = Files.readAllLines(Paths.get("regions_tracks-tracks_cor.txt"));
        assertEquals(sab / Math.sqrt(saa * sbb), row(cor.get(0))[1], 1e-6);
        assertEquals(sab / Math.sqrt(saa * sbb), row(cor.get(1))[0], 1e-6);

        // One file is expected per resample, numbered 0 to 999.
        for (int i = 0; i < 1000; i++) {
            assertTrue(new File("bootstrap/regions_tracks-tracks_cor_dist." + i + ".txt").isFile());
        }
    }

    @Test
    public void bootstrapFillsEveryColumnWhenTheLastChunkIsShort() throws Exception {
        // 1001 columns: one chunk of 1000 and one of 1. Every point lies on x + y = 3, so any
        // resample without padded zero columns gives r = -1, the distance 2.
        int[][] d = new int[2][1001];
        for (int j = 0; j < 1001; j++) {
            d[0][j] = 1 + j % 2;
            d[1][j] = 2 - j % 2;
        }
        // Tracks are rows of d, hence the transposed call. The count 40 means only files 0 to 39
        // are read, and row 0, cell 1 is the distance between the two tracks.
        new CorMatrixBuilder(d, true).bootstrapCorMatrixFromTransposedDataMatrix(d, 40);
        for (int i = 0; i < 40; i++) {
            List<String> dist = Files.readAllLines(Paths.get("bootstrap/regions_tracks-tracks_cor_dist." + i + ".txt"));
            assertEquals(2, row(dist.get(0))[1], 1e-6);
        }
    }

    @Test
    public void bedParserKeepsOnlyChrLinesAndListDirOnlyBedFiles() throws Exception {
        write("rules-beds/x.bed", "#comment\ntrack name=x\n\n  chr3\t10\t20\nbrowser position chr1\n");
        write("rules-beds/.bed", "chr1\t1\t2\n");
        write("rules-beds/x.txt", "chr1\t1\t2\n");
        // ".bed" has an empty base name and x.txt has the wrong extension, so only x.bed is
        // listed.
        assertArrayEquals(new String[] {"x.bed"}, new ListDir("rules-beds", "bed").getFileNames());

        ArrayList<ArrayList> sites = new TfBindingSitesParser("rules-beds").getTfsBindingSites().get("x.bed");
        // Comment, track, blank and browser lines are dropped. The spaces before chr3 are removed,
        // and the fields are kept as strings.
        assertEquals(Arrays.asList(Arrays.asList("chr3", "10", "20")), sites);
    }
}
