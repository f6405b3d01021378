/*
 * Projects integer data onto the eigenvectors of a supplied correlation matrix using Jama, then
 * writes eigenvalues, eigenvectors and scores as tab-separated text with six decimals. The
 * constructor does all the computation, so the print and get methods only read the stored D, V and
 * S.
 */
package ralvovex;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class PCA{

	//eigenvalues
	private Matrix D;
	
	
	//eigenvectors
	private Matrix V;
	
	
	//score matrix: data x V
	private Matrix S;
	
	
	
	/**
	 * cor must be square with as many rows as data has columns, or the product below fails; data
	 * needs at least one row, since data[0] fixes every row's width.
	 */
	public PCA(double[][] cor, int[][] data){
		
		//get D and V
		EigenvalueDecomposition eig = new EigenvalueDecomposition(new Matrix(cor));
		D = eig.getD();
		V = eig.getV();
		
		
		
		//convert int data to double
		double[][] newData = new double[data.length][data[0].length];
		for(int i = 0; i < data.length; i++){
			
			for(int j = 0; j < data[0].length; j++){
				
				newData[i][j] = data[i][j];
				
				
			}
			
			
		}
		
		
		//calculate score matrix
		Matrix M = new Matrix(newData);
		// Score entry (i,j) is data row i dotted with eigenvector column j of V.
		S = M.times(V);
		
		
		
		
	}
	
	
	
	public void printEigenValues(String fileName) throws Exception{
		
		PrintStream FILE = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileName)));
		
		
		for(int i = 0; i < D.getRowDimension(); i++){
			
			for(int j = 0; j < D.getColumnDimension(); j++){
				
				// Only diagonal entries are written, so a 3x3 D gives a single line
				// "d00\td11\td22".
				if(i == j){
					
					
					
					// Omitting the tab after the last column leaves no trailing tab on the line.
					if(i != D.getColumnDimension()-1){
						
						FILE.print(new PrintfFormat("%.6f").sprintf(D.get(i,j))+"\t");
						
					}else{
						
						FILE.print(new PrintfFormat("%.6f").sprintf(D.get(i,j)));
						
					}
					
					
					
				}
				
				
			}
			
			
		}
		
		
		
		FILE.println();		
		FILE.close();
	
		
	
	}
	
	
	
	public void printEigenVectorMatrix(String fileName) throws Exception{
	
		PrintStream FILE = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileName)));
		
		
		for(int i = 0; i < V.getRowDimension(); i++){
			
			for(int j = 0; j < V.getColumnDimension(); j++){
				
				
				
				if(j != V.getColumnDimension()-1){
					
					FILE.print(new PrintfFormat("%.6f").sprintf(V.get(i,j))+"\t");
					
				}else{
					
					FILE.print(new PrintfFormat("%.6f").sprintf(V.get(i,j)));
				}
				
				
				
			}
			
			FILE.println();
			
		}
		
		
		FILE.close();	
	
	
		
	}
	
	
	
	public void printScoreMatrix(String fileName) throws Exception{
		
		PrintStream FILE = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileName)));
		
		
		for(int i = 0; i < S.getRowDimension(); i++){
			
			for(int j = 0; j < S.getColumnDimension(); j++){
				
				
				
				if(j != S.getColumnDimension()-1){
					
					FILE.print(new PrintfFormat("%.6f").sprintf(S.get(i,j))+"\t");
					
				}else{
					
					FILE.print(new PrintfFormat("%.6f").sprintf(S.get(i,j)));
				}
				
				
				
			}
			
			FILE.println();
			
		}
		
		
		FILE.close();	
	
	
		
	}
	
	
	//return score matrix
	public double[][] getScoreMatrix(){
		
		
		return S.getArray();
		
		
	}
	
	
	
}
