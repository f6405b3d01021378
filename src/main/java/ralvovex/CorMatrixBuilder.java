/*
 * Builds a Pearson correlation matrix between the variables of an integer data matrix. Each row of
 * the result is computed on its own thread, and then the upper triangle is mirrored into the lower
 * one. Both build paths share the corMatrix field with the inner rowBuilder runnables, which read
 * its size and write their cells straight into it, so the field must be allocated before any
 * thread starts. The bootstrap path resamples column chunks, rebuilds the matrix and writes one
 * distance file (1 minus correlation) per replicate. The print methods write the current matrix as
 * tab-separated text.
 */
package ralvovex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.math.stat.regression.SimpleRegression;

public class CorMatrixBuilder {

    /**
     * Shared with the rowBuilder threads, which index into it directly; every build replaces it
     * with a fresh square array.
     */
    private volatile double[][] corMatrix;

    public CorMatrixBuilder(int[][] dataMatrix)
        throws Exception
    {
        corMatrix = buildCorMatrix(dataMatrix);
    }
    /**
     * The boolean is never read; calling this overload is what selects the path where rows of
     * dataMatrix are the variables.
     */
    public CorMatrixBuilder(int[][] dataMatrix, boolean isTransposed)
        throws Exception
    {
        corMatrix = buildCorMatrixFromTransposedDataMatrix(dataMatrix);
    }
    /**
     * Rows of dataMatrix are observations and columns are variables, so a 5x3 input gives a 3x3
     * result; an input with no rows throws at dataMatrix[0].
     */
    private double[][] buildCorMatrix(int dataMatrix[][])
        throws Exception
    {
        int colNum = dataMatrix[0].length;
        // Allocated before any thread is made because rowBuilder.run takes its column count from
        // corMatrix[0].length.
        corMatrix = new double[colNum][colNum];
        // rowBuilder correlates rows, so it gets the transposed matrix: each column a variable.
        int[][] transposed = new int[colNum][dataMatrix.length];
        for (int i=0; i<dataMatrix.length; i++) {
            for (int j=0; j<colNum; j++) {
                transposed[j][i] = dataMatrix[i][j];
            }
        }
        // One thread per result row; all are started before any is joined so rows are computed
        // concurrently, and join makes their writes visible here before mirroring.
        ThreadGroup tg = new ThreadGroup("Row Building Threads");
        ArrayList<Thread> threads = new ArrayList<Thread>();
        for (int i=0; i<corMatrix.length; i++) {
            threads.add(new Thread(tg, new rowBuilder(i, transposed)));
        }
        for (Thread t: threads) {
            t.start();
        }
        for (Thread t: threads) {
            t.join();
        }
        // Threads fill only cells with row <= column; this copies each upper cell into its lower
        // mirror, e.g. [0][2] into [2][0].
        for (int x=0; x<corMatrix.length; x++) {
            for (int y=0; y<x; y++) {
                corMatrix[x][y] = corMatrix[y][x];
            }
        }

        return corMatrix;
    }
    /**
     * Here each row of dataMatrix is a variable and each column an observation, so an r x c input
     * gives an r x r result.
     */
    private double[][] buildCorMatrixFromTransposedDataMatrix(int[][] dataMatrix)
        throws Exception
    {
        int rowNum = dataMatrix.length;
        corMatrix = new double[rowNum][rowNum];

        ThreadGroup tg = new ThreadGroup("Row Building Threads");
        ArrayList<Thread> threads = new ArrayList<Thread>();
        for (int i=0; i<corMatrix.length; i++) {
            // clone copies only the outer array, so every thread reads the same row arrays; no
            // thread writes to them.
            threads.add(new Thread(tg, new rowBuilder(i, dataMatrix.clone())));
        }
        for (Thread t: threads) {
            t.start();
        }
        for (Thread t: threads) {
            t.join();
        }
        for (int x=0; x<corMatrix.length; x++) {
            for (int y=0; y<x; y++) {
                corMatrix[x][y] = corMatrix[y][x];
            }
        }

        return corMatrix;
    }
    /**
     * Each replicate goes to its own file under bootstrap/, which is created when missing. Every
     * replicate also replaces the corMatrix field, so getCorMatrix afterwards returns the last
     * replicate.
     */
    public void bootstrapCorMatrixFromTransposedDataMatrix(
             int[][] dataMatrix
            ,int iter
       ) throws Exception
    {
        new File("bootstrap").mkdirs();
        for (int i=0; i<iter; i++) {
            int[][] resampledDataMatrix = resampleDataMatrix(dataMatrix);
            // This local shadows the field, but the build also stores the same array into the
            // field.
            double[][] corMatrix = buildCorMatrixFromTransposedDataMatrix(resampledDataMatrix);
            printBootstrapCorDistMatrixFromTransposedDataMatrix(
                 "bootstrap/regions_tracks-tracks_cor_dist."+i+".txt"
                ,corMatrix);
        }
    }
    /**
     * Writes 1 minus each correlation with six decimals, tab-separated within a row, e.g. r = 0.25
     * is printed as 0.750000; an existing file is overwritten.
     */
    private void printBootstrapCorDistMatrixFromTransposedDataMatrix(
         String fileName
        ,double[][] corMatrix
        ) throws Exception
    {
        PrintStream FILE
            = new PrintStream(
                new BufferedOutputStream(
                    new FileOutputStream(fileName)));
        for (int i=0; i<corMatrix.length; i++) {
            for (int j=0; j<corMatrix.length; j++) {
                // The last cell of a row gets no trailing tab, only the line break.
                if (j != corMatrix.length - 1) {
                    FILE.print((new PrintfFormat("%.6f").sprintf(1.0-corMatrix[i][j])+"\t"));
                }
                else {
                    FILE.print(new PrintfFormat("%.6f").sprintf(1.0-corMatrix[i][j]));
                }
            }
            FILE.println();
        }
        FILE.close();
    }

    /**
     * Block bootstrap over columns. Columns are cut into chunks of 1000, and chunks are drawn
     * with replacement and laid end to end until every column is filled, the last one cut at the
     * end. The result has the same shape, e.g. 2500 columns give 3 chunks, the last holding 500
     * columns.
     */
    private int[][] resampleDataMatrix(int[][] dataMatrix) {
        int colNumInAChunk = 1000;

        int rowNum = dataMatrix.length;
        int colNum = dataMatrix[0].length;
        int[][] resampledDataMatrix = new int[rowNum][colNum];

        // E.g. 2500 columns give ceil(2.5) = 3 chunks covering columns 0-999, 1000-1999 and
        // 2000-2499.
        int chunkNum = (int)Math.ceil(((double)colNum/(double)colNumInAChunk));
        // randomly picked chunks are appended one after another
        int colCount = 0;
        while (colCount < colNum) {
            // A new Random is made for each draw, and each draw picks a chunk uniformly from 0 to
            // chunkNum-1.
            int randChunk = new Random().nextInt(chunkNum);
            int chunkStartCol = colCount;
            for (int i=0; i<rowNum; i++) {
                // Every row restarts at the same output column, so after the row loop colCount has
                // advanced by the drawn chunk's width once, not once per row.
                colCount = chunkStartCol;
                for (int j=colNumInAChunk*randChunk; j<colNumInAChunk*(randChunk+1)&&j<colNum; j++) {
                    // Cuts off a chunk that would overrun the output, e.g. drawing chunk 0 when
                    // 2000 of 2500 columns are filled copies only its first 500 columns.
                    if (colCount < colNum) {
                        resampledDataMatrix[i][colCount] = dataMatrix[i][j];
                        colCount++;
                    }
                }
            }
        }

        return resampledDataMatrix;
    }
    /**
     * Drops every column whose sum is zero and keeps the rest in order; a column such as {1, -1}
     * is dropped too because only the sum is checked. If every column sums to zero, the result has
     * zero columns.
     */
    static int[][] trimDataMatrix(int[][] dataMatrix) {
        
        // Counts the kept columns first so the output can be allocated at its exact width.
        int colNumTrimmed = dataMatrix[0].length;
        int[] sums = new int[dataMatrix[0].length];
        for (int j=0; j<dataMatrix[0].length; j++) {
            int sum = 0;
            for (int i=0; i<dataMatrix.length; i++) {
                sum += dataMatrix[i][j];
            }
            if (sum == 0) {
                colNumTrimmed--;
            }
            sums[j] = sum;
        }

        int[][] dataMatrixTrimmed = new int[dataMatrix.length][colNumTrimmed];
        int colNumTrimmedCount = 0;
        for (int j=0; j<dataMatrix[0].length; j++) {
            if (sums[j] == 0) continue;
            for (int i=0; i<dataMatrix.length; i++) {
                dataMatrixTrimmed[i][colNumTrimmedCount] = dataMatrix[i][j];
            }
            colNumTrimmedCount++;
        }

        return dataMatrixTrimmed;
    }
    /**
     * Rows and columns both run to corMatrix.length, relying on the matrix being square; an
     * existing file is overwritten.
     */
    public void printCorMatrix(String fileName)
        throws Exception
    {
        PrintStream FILE
            = new PrintStream(
                new BufferedOutputStream(
                    new FileOutputStream(fileName)));
        for (int i=0; i<corMatrix.length; i++) {
            for (int j=0; j<corMatrix.length; j++) {
                if (j != corMatrix.length - 1) {
                    FILE.print((new PrintfFormat("%.6f").sprintf(corMatrix[i][j])+"\t"));
                }
                else {
                    FILE.print(new PrintfFormat("%.6f").sprintf(corMatrix[i][j]));
                }
            }
            FILE.println();
        }
        FILE.close();
    }
    /**
     * Same layout as the file version, written to standard output.
     */
    public void printCorMatrix()
        throws Exception
    {
        for (int i=0; i<corMatrix.length; i++) {
            for (int j=0; j<corMatrix.length; j++) {
                if (j != corMatrix.length - 1) {
                    System.out.print((new PrintfFormat("%.6f").sprintf(corMatrix[i][j])+"\t"));
                }
                else {
                    System.out.print(new PrintfFormat("%.6f").sprintf(corMatrix[i][j]));
                }
            }
            System.out.println();
        }
    }

    public double[][] getCorMatrix() {
        return corMatrix;
    }
    /**
     * Fills one row of the shared corMatrix and writes only cells at or right of the diagonal, so
     * threads for different rows never write the same cell.
     */
    public class rowBuilder implements Runnable {
        int row;
        int[][] dataMatrix;
        public rowBuilder(int r, int[][] dm) {
            row = r;
            dataMatrix = dm;
        }
        public void run() {
            // Cells left of the diagonal are skipped here and filled afterwards by the mirroring
            // loop in the build method.
            for (int j=0; j<corMatrix[0].length; j++){
                if (row == j) { corMatrix[row][j] = 1; } // a row against itself
                else if (row < j) {
                    SimpleRegression sr = new SimpleRegression();
                    // Pairs the two variables observation by observation over the columns of
                    // dataMatrix; getR then gives their correlation coefficient.
                    for (int k=0; k<dataMatrix[0].length; k++){
                        sr.addData(dataMatrix[row][k], dataMatrix[j][k]);
                    }
                    corMatrix[row][j] = sr.getR();
                }
            }
        }
    }
}
