/*
 * Computes a covariance matrix between the variables of an integer data matrix with Colt's
 * Descriptive.covariance. Columns are taken as variables by default, or rows through the boolean
 * overload. Each build fills the diagonal and upper triangle directly and copies each lower cell
 * from its mirror. The result stays in covMatrix for the getter and the print methods.
 */
package ralvovex;

import cern.colt.list.DoubleArrayList;
import cern.jet.stat.Descriptive;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class CovMatrixBuilder {
    private double[][] covMatrix;
    public CovMatrixBuilder(int[][] dataMatrix) {
        buildCovMatrix(dataMatrix);
    }
    /**
     * The boolean is never read; choosing this overload alone selects the row-as-variable path.
     */
    public CovMatrixBuilder(int[][] dataMatrix, boolean isTransposed) {
        buildCovMatrixFromTransposedDataMatrix(dataMatrix);
    }
    /**
     * Columns are variables and rows are observations, so a 10x4 input gives a 4x4 matrix.
     */
    private void buildCovMatrix(int[][] dataMatrix) {

        int colNum = dataMatrix[0].length;
        covMatrix = new double[colNum][colNum];
        for (int i=0; i<covMatrix.length; i++) {
            for (int j=0; j<covMatrix[0].length; j++) {
                // Both value lists are rebuilt for every cell, even for cells that are then copied
                // from their mirror.
                DoubleArrayList icol = new DoubleArrayList();
                DoubleArrayList jcol = new DoubleArrayList();
                for (int k=0; k<dataMatrix.length; k++) {
                    icol.add(dataMatrix[k][i]);
                    jcol.add(dataMatrix[k][j]);
                }
                // When i > j, the cell [j][i] belongs to an earlier row and is already filled when
                // it is copied.
                if (i != j && i >= j) covMatrix[i][j] = covMatrix[j][i];
                else covMatrix[i][j] = Descriptive.covariance(icol, jcol);
            }
        }

    }
    /**
     * Each row of dataMatrix is a variable and its columns are observations, so an r x c input
     * gives an r x r matrix.
     */
    private void buildCovMatrixFromTransposedDataMatrix(int[][] dataMatrix) {
        int colNum = dataMatrix.length;
        covMatrix = new double[colNum][colNum];
        for (int i=0; i<covMatrix.length; i++) {
            for (int j=0; j<covMatrix[0].length; j++) {
                DoubleArrayList icol = new DoubleArrayList();
                DoubleArrayList jcol = new DoubleArrayList();
                for (int k=0; k<dataMatrix[0].length; k++) {
                    icol.add(dataMatrix[i][k]);
                    jcol.add(dataMatrix[j][k]);
                }
                if (i != j && i >= j) covMatrix[i][j] = covMatrix[j][i];
                else covMatrix[i][j] = Descriptive.covariance(icol, jcol);
            }
        }
    }
    /**
     * Removes every column whose values sum to zero and keeps the others in their original order,
     * counting first so the output has exact width.
     */
    private int[][] trimDataMatrix(int[][] dataMatrix) {
        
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
     * Tab-separated with six decimals per cell and one line per row; both loops run to
     * covMatrix.length, so the matrix must be square.
     */
    public void printCovMatrix(String fileName)
        throws Exception
    {
        PrintStream FILE
            = new PrintStream(
                new BufferedOutputStream(
                    new FileOutputStream(fileName)));
        for (int i=0; i<covMatrix.length; i++) {
            for (int j=0; j<covMatrix.length; j++) {
                if (j != covMatrix.length - 1) {
                    FILE.print((new PrintfFormat("%.6f").sprintf(covMatrix[i][j])+"\t"));
                }
                else {
                    FILE.print(new PrintfFormat("%.6f").sprintf(covMatrix[i][j]));
                }
            }
            FILE.println();
        }
        FILE.close();
    }
    /**
     * Prints the same layout to standard output.
     */
    public void printCovMatrix()
        throws Exception
    {
        for (int i=0; i<covMatrix.length; i++) {
            for (int j=0; j<covMatrix.length; j++) {
                if (j != covMatrix.length - 1) {
                    System.out.print((new PrintfFormat("%.6f").sprintf(covMatrix[i][j])+"\t"));
                }
                else {
                    System.out.print(new PrintfFormat("%.6f").sprintf(covMatrix[i][j]));
                }
            }
            System.out.println();
        }
    }

    public double[][] getCovMatrix() {
        return covMatrix;
    }
}
