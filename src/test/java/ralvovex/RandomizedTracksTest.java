/*
 * Tests the repeat-masking and site-randomizing path. The shared setup writes one repeat GFF, one
 * region file and three BED tracks. One test runs the program end to end, one checks which region
 * positions the repeat parser marks -1, and one checks that randomized sites keep their count and
 * length and are centred on an unmarked position.
 */
package ralvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static ralvovex.MainTest.write;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class RandomizedTracksTest {

    // The GFF is read from the path that EncodeRmskParser names.
    @BeforeClass
    public static void writeInput() throws Exception {
        // Subtracting the region starts 1000 and 500 puts the repeats at 100..110 and 800..850 of
        // chr1, and at 550..700 of chr2. That last range runs past chr2's 600 nucleotides.
        write("/home/user/dbs/encode/encode-hg17-rmsk.gff", "##gff-version 2\n"
            + "chr1\trmsk\tAluY\t1100\t1110\t0\t+\t.\tAluY\n"     // too near the start for upstream padding
            + "chr1\trmsk\tL1\t1800\t1850\t0\t+\t.\tL1\n"
            + "chr2\trmsk\tMIR\t1050\t1200\t0\t+\t.\tMIR\n");     // crosses the end of chr2
        write("rand-regions.txt", "chr1\t1000\t2999\nchr2\t500\t1099\n");
        write("rand-beds/a.bed", "chr1\t2000\t2040\nchr2\t600\t651\n");
        write("rand-beds/b.bed", "chr1\t2010\t2100\n");
        write("rand-beds/c.bed", "chr2\t700\t760\nchr1\t1500\t1501\n");
    }

    @Test
    public void mainWritesOneLineOfRandomizedCorrelationsPerTrackPair() throws Exception {
        CorrelationBetweenRanomizedTracks.main(new String[] {"rand-regions.txt", "rand-beds", "200", "50"});

        List<String> lines = Files.readAllLines(Paths.get("randomized_tracks_cors.txt"));
        HashSet<String> keys = new HashSet<String>();
        for (String line : lines) {
            String[] fs = line.split("\t");
            keys.add(fs[0]);
            // Each line holds a pair key followed by 1000 correlations.
            assertEquals(1001, fs.length);
            // The values on one line must not all be equal, which shows the draws differ.
            assertTrue(new HashSet<String>(Arrays.asList(fs).subList(1, fs.length)).size() > 1);
        }
        // Three tracks give three pairs, keyed by 1-based track numbers with the larger number
        // first.
        assertEquals(new HashSet<String>(Arrays.asList("2_1", "3_1", "3_2")), keys);
    }

    @Test
    public void rmskMarksWholeRepeatsWithFittingPadding() throws Exception {
        EncodeRegionsParser erp = new EncodeRegionsParser("rand-regions.txt");
        HashMap<String, int[]> arrays
            = new EncodeRmskParser(erp.getEncodeRegions(), erp.getEncodeBitArrays()).getEncodeBitArrays();
        int[] chr1 = arrays.get("chr1");
        assertEquals(2000, chr1.length);
        assertEquals(0, chr1[99]);
        assertEquals(-1, chr1[100]);     // no room for 500 upstream: starts at the repeat
        // The repeat is padded by 500 on both sides when that fits: 800 - 500 is 300 and 850 + 500
        // is 1350.
        assertEquals(-1, chr1[1350]);    // 800..850 padded to 300..1350
        assertEquals(0, chr1[1351]);
        // The chr2 repeat passes the end of the region, and the test expects it to mark nothing.
        for (int v : arrays.get("chr2")) assertEquals(0, v);
    }

    @Test
    public void randomizerKeepsCountAndLengthAndCentresOffRepeats() throws Exception {
        EncodeRegionsParser erp = new EncodeRegionsParser("rand-regions.txt");
        HashMap<String, int[]> arrays = erp.getEncodeBitArrays();
        // Here -1 marks a position that cannot be a centre, so chr1 leaves only position 700 free
        // and chr2 only 590..599.
        Arrays.fill(arrays.get("chr1"), -1);
        arrays.get("chr1")[700] = 0;
        Arrays.fill(arrays.get("chr2"), 0, 590, -1);   // chr2 leaves 590..599
        HashMap<String, ArrayList> sites = new TfBindingSitesParser("rand-beds").getTfsBindingSites();
        TfBindingSitesRandomizer r = new TfBindingSitesRandomizer(arrays, erp.getEncodeRegions(), sites);

        // The check is repeated 50 times because placement is random.
        for (int n = 0; n < 50; n++) {
            HashMap<String, ArrayList> random = r.getRandomTfsBindingSites();
            assertEquals(sites.keySet(), random.keySet());
            for (String track : sites.keySet()) {
                ArrayList<ArrayList> before = sites.get(track);
                ArrayList<ArrayList> after = random.get(track);
                assertEquals(before.size(), after.size());
                for (int i = 0; i < before.size(); i++) {
                    int len = Integer.parseInt((String)before.get(i).get(2)) - Integer.parseInt((String)before.get(i).get(1));
                    String chr = (String)after.get(i).get(0);
                    int start = Integer.parseInt((String)after.get(i).get(1));
                    assertEquals(len, Integer.parseInt((String)after.get(i).get(2)) - start);
                    // The centre is taken in region coordinates by subtracting the start, 1000 or
                    // 500. For example, a's 600..651 has length 51, so its centre is start + 25.
                    int centre = start + len / 2 - (chr.equals("chr1") ? 1000 : 500);
                    assertNotEquals(-1, arrays.get(chr)[centre]);
                }
            }
        }
    }
}
