package ralvovex;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Builds a TF-by-window matrix: row i is TF i in case-insensitive name order, each column is a
 * window of an ENCODE region, and a cell counts the nucleotides the TF's sites cover in that
 * window.
 */
public class TfSitesDataMatrixBuilder{
	
	private String[] bedFileNames;  //bed file names
	
	/**
	 * Entry j names column j as "encodeId:windowStart", with the start relative to the region.
	 */
	private volatile String[] genomicLocationsOriginal;   //original genomic locations, encode id:window start
	private String[] genomicLocationsTrimmed;			
	
	private volatile int[][] tfBindingSitesDataMatrixOriginal;   //original data matrix
	private int[][] tfBindingSitesDataMatrixTrimmed;
	
	
	//constructor
	//winSize - window size
	//overlap - overlap between continuous windows
	public TfSitesDataMatrixBuilder(
			
			ArrayList<ArrayList> encodeRegions, 
			HashMap<String,ArrayList> tfsBindingSites,
			int winSize,
			int overlap) throws Exception{
		
		
		//get list of bed files
		bedFileNames = tfsBindingSites.keySet().toArray(new String[tfsBindingSites.size()]);
		
		//sort alphabetically
		Arrays.sort(bedFileNames,String.CASE_INSENSITIVE_ORDER);
		
		//save the list of track names to local disk
		PrintStream TRK = new PrintStream(new BufferedOutputStream(new FileOutputStream("track_names.txt")));
		// track_names.txt lists the row names in matrix-row order, so it must be written from the
		// same sorted array.
		for(int i = 0; i < bedFileNames.length; i++){
			
			String bedFileName = bedFileNames[i];
			
			//trim file extension 
			bedFileName = bedFileName.replaceAll("\\.bed", "");
			
			// replaceAll above removes every ".bed" in the name, not only the extension:
			// "x.bed.bed" becomes "x".
			TRK.println(bedFileName);
		}
		TRK.close();
		
		
		
		
		//length of each ENCODE region
		int[] ntLens = sumNTs(encodeRegions);
		
		
		//total number of windows in all regions
		int numWin = 0;
		for(int i = 0; i < encodeRegions.size(); i++){
			
			// Windows advance by winSize-overlap, which must be positive. Integer division drops a
			// partial tail: length 1000, winSize 200, overlap 50 give step 150 and 6 windows, and
			// nucleotides 950..999 fall in none. This count must stay identical to the one in
			// rowBuilder.run, or columns run past numWin or stay empty.
			numWin += ntLens[i]/(winSize-overlap);
			
		}
		
		
		
		//original genomic locations, encode id:window start
		genomicLocationsOriginal = new String[numWin];
		
		
		//original data matrix
		tfBindingSitesDataMatrixOriginal = new int[bedFileNames.length][numWin];
		
		
		//initialize the matrix rows using multi-thread
		ThreadGroup tg = new ThreadGroup("Row Building Threads");
		ArrayList<Thread> threads = new ArrayList<Thread>();
		// One thread per row; each writes only its own row, so no lock is needed, and join() makes
		// the writes visible before the matrix is read.
		for(int i = 0; i < tfBindingSitesDataMatrixOriginal.length; i++){
			
			//clone hash map
			HashMap hm = new HashMap(tfsBindingSites.size());
			// Shallow copy: the per-TF site lists are still shared, which works because threads
			// only read them.
			hm.putAll(tfsBindingSites);
			
			//each thread gets its own copy of the ENCODE regions
			threads.add(new Thread(tg, new rowBuilder(i,cloneArrayListER(encodeRegions), hm, winSize, overlap)));
			
	
		}
		
		
		
		//start threads
		for(Thread t : threads) t.start();

		//join threads
		for(Thread t : threads) t.join();
		
		
		
		// With no BED files the matrix has no rows, and indexing row 0 here throws.
		System.err.println("Original data matrix: "+tfBindingSitesDataMatrixOriginal.length+" x "+tfBindingSitesDataMatrixOriginal[0].length);
		
		//trimmed data matrix: windows whose values sum to zero are dropped
		tfBindingSitesDataMatrixTrimmed = CorMatrixBuilder.trimDataMatrix(tfBindingSitesDataMatrixOriginal);
		
		
		
	}
	
	
	//get the total number of nts in each ENCODE region
	private int[] sumNTs(ArrayList<ArrayList> encodeRegions){
		
		int[] ntLens = new int[encodeRegions.size()];
		
		for(int i = 0; i < encodeRegions.size(); i++){
			
			int start = Integer.parseInt(encodeRegions.get(i).get(2).toString());
			int end = Integer.parseInt(encodeRegions.get(i).get(3).toString());
	        // Inclusive length: start 100, end 1099 give 1000.
	        int len = end-start+1;
	        ntLens[i] = len;
		
		}
		
		return ntLens;
		
	}
	
	
	
	//key: ENCODE region, value: TF binding sites bit array for the ENCODE region
		private HashMap<String,int[]> getTfEncodeBitArrays(ArrayList<ArrayList> encodeRegions, HashMap<String,ArrayList> tfsBindingSites, int k, int reg){
			
			
			//key: ENCODE region, value: TF binding sites bit array for the ENCODE region
			HashMap<String,int[]> tfEncodeBitArrays = new HashMap<String,int[]>();
			
			
			//list of binding sites for this TF
			ArrayList<ArrayList> bindingSites = tfsBindingSites.get(bedFileNames[k]);
			
			
		    //bit array of the ENCODE region reg (only element of the list)
			ArrayList<int[]> encodeRegionsBitArrays = new ArrayList<int[]>();
			
			
			//init bit array to 0
				
				int start = Integer.parseInt(encodeRegions.get(reg).get(2).toString());
				int end = Integer.parseInt(encodeRegions.get(reg).get(3).toString());
		        int len = end-start+1;		
		        int[] encodeRegionBitArray = new int[len];
		        for(int j =  0; j < len; j++){
		        	encodeRegionBitArray[j] = 0;
		        } 
		        encodeRegionsBitArrays.add(encodeRegionBitArray);
			
			
			//scan all binding sites, saving the positions to the corresponding bit arrays
			for(int i = 0; i < bindingSites.size(); i++){
				
				String tfChr = bindingSites.get(i).get(0).toString();
				int tfStart = Integer.parseInt(bindingSites.get(i).get(1).toString());
				int tfEnd = Integer.parseInt(bindingSites.get(i).get(2).toString());
				
						
						String enChr = encodeRegions.get(reg).get(1).toString();
						int enStart = Integer.parseInt(encodeRegions.get(reg).get(2).toString());
						int enEnd = Integer.parseInt(encodeRegions.get(reg).get(3).toString());
						
						if(tfChr.equals(enChr)){     //on the same chromosome
							
							//check overlap
							if(tfStart >= enStart && tfEnd <= enEnd){     
								
								//save positions to the corresponding bit-array
								int[] encodeRegionBitArray2 = encodeRegionsBitArrays.get(0);
								
								int tfStartArrayIndex = tfStart - enStart;
								int tfEndArrayIndex = tfEnd - enStart;
								
								for(int m = tfStartArrayIndex; m <= tfEndArrayIndex; m++){
									encodeRegionBitArray2[m] = 1;
								}
								
								
							}
							
						}
				
			}
			
	
	

			String encodeId = encodeRegions.get(reg).get(0).toString();			
			int[] encodeRegionBitArray3 = encodeRegionsBitArrays.get(0);			
			tfEncodeBitArrays.put(encodeId, encodeRegionBitArray3);			
					

			
			return tfEncodeBitArrays;
			
			
			
		}
		
	
	//get the original data matrix
	public int[][] getTfBindingSitesDataMatrixOriginal(){
		
		
		// Returns the internal array; changes by the caller show up in later prints.
		return tfBindingSitesDataMatrixOriginal;
		
		
	}

	
	
	//print TF binding site data matrix in original format
	public void printTfBindingSitesDataMatrixOriginal(){
		
		//for each row
		for(int i = 0; i < tfBindingSitesDataMatrixOriginal.length; i++){
			
			//get the corresponding bed file
			String bedFileName = bedFileNames[i];
			
			//trim file extension 
			bedFileName = bedFileName.replaceAll("\\.bed", "");
			
			//print rowname
			System.out.print(bedFileName+"\t");
			
			
			//for each element on the current row
			for(int j = 0; j < tfBindingSitesDataMatrixOriginal[i].length; j++){
				
				// All rows have numWin columns, so row 0's length stands for every row; no tab
				// follows the last value.
				if(j != tfBindingSitesDataMatrixOriginal[0].length-1){
					
					System.out.print(tfBindingSitesDataMatrixOriginal[i][j]+"\t");
					
				}else{
					
					System.out.print(tfBindingSitesDataMatrixOriginal[i][j]);
				}
				
				
			}
			
			//next line
			System.out.println();
			
			
		}
		
		
		
	}
	
	
	
	//output original data matrix to file
	public void printTfBindingSitesDataMatrixOriginal(String fileName) throws Exception{
		
		// Same layout as the console version, but without the row-name column.
		PrintStream FILE = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileName)));
		
		//for each row
		for(int i = 0; i < tfBindingSitesDataMatrixOriginal.length; i++){
			
			
			//for each element on the current row
			for(int j = 0; j < tfBindingSitesDataMatrixOriginal[i].length; j++){
				
				if(j != tfBindingSitesDataMatrixOriginal[0].length-1){
					
					FILE.print(tfBindingSitesDataMatrixOriginal[i][j]+"\t");
					
				}else{
					
					FILE.print(tfBindingSitesDataMatrixOriginal[i][j]);
				}
				
				
			}
			
			//next line
			FILE.println();
			
			
		}
		
		FILE.close();
		
	}
	
	
	
	
	
	//output trimmed data matrix to file
		public void printTfBindingSitesDataMatrixTrimmed(String fileName) throws Exception{
			
			PrintStream FILE = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileName)));
			
			//for each row
			for(int i = 0; i < tfBindingSitesDataMatrixTrimmed.length; i++){
				
				
				//for each element on the current row
				for(int j = 0; j < tfBindingSitesDataMatrixTrimmed[i].length; j++){
					
					if(j != tfBindingSitesDataMatrixTrimmed[0].length-1){
						
						FILE.print(tfBindingSitesDataMatrixTrimmed[i][j]+"\t");
						
					}else{
						
						FILE.print(tfBindingSitesDataMatrixTrimmed[i][j]);
					}
					
					
				}
				
				//next line
				FILE.println();
				
				
			}
			
			FILE.close();
			
		}
		
	
	
	
	//thread for building each row of the original data matrix
	public class rowBuilder implements Runnable{
		
		/**
		 * Inner class: it reads bedFileNames and writes the outer matrix and location arrays
		 * directly.
		 */
		int row;   //row number
		
		ArrayList<ArrayList> encodeRegions;   //ENCODE regions
		
		HashMap<String,ArrayList> tfsBindingSites;    //TF binding sites
		
		int winSize;   //window size
		
		int overlap;    //overlap between continuous windows
		
		
		
		
		public rowBuilder(int r, ArrayList<ArrayList> er, HashMap<String,ArrayList> tfsbs, int ws, int ol){
			
			row = r;
			encodeRegions = er;
			tfsBindingSites = tfsbs;
			winSize = ws;
			overlap = ol;
			
			
			
		}
		
		
		public void run(){
			
			
			//get the binding sites of current TF
			ArrayList<ArrayList> bindingSites = tfsBindingSites.get(bedFileNames[row]);
			
			
			//row element count
			int winCount = 0;
			
			
			//for each ENCODE region, count number of nucleotides
			for(int j = 0; j < encodeRegions.size(); j++){
				
				
				String encodeId = encodeRegions.get(j).get(0).toString();
				
				String enChr = encodeRegions.get(j).get(1).toString();
				
				int enStart = Integer.parseInt(encodeRegions.get(j).get(2).toString());
				
				int enEnd = Integer.parseInt(encodeRegions.get(j).get(3).toString());
			
				
				//process all the nucleotides in the current ENCODE region
				
				//calculate number of windows in this region
				int numWinInThisRegion =  (enEnd-enStart+1) / (winSize-overlap);
				
				//for each window, positions relative to the region start (0-based)
				for(int k = 0; k < numWinInThisRegion; k++){
					
					// Window positions are relative to the region start: step 150 gives starts 0,
					// 150, 300.
					int winStart = k*(winSize-overlap);
					int winEnd;
					
					//clip the window at the end of the region
					if(winStart+winSize <= enEnd-enStart+1){
						
						// With overlap the last windows can reach past the region and are cut
						// there: length 1000, winSize 200, overlap 100 give step 100 and 10
						// windows, and window 9 spans 900..999 instead of 900..1099.
						winEnd = winStart+winSize-1;
						
					}else{
						
						winEnd = enEnd-enStart+1-1;
						
					}
					
					
					
					
					
					//count number of nucleotides within [winStart,winEnd]
					int numTfBindingNucleotides = 0;
					
					
					//scan all binding sites to find overlaps
					for(int i = 0; i < bindingSites.size(); i++){
						
						// Site coordinates are shifted into the region frame so they compare
						// directly with winStart and winEnd; sites on other chromosomes are
						// rejected below.
						String tfChr = bindingSites.get(i).get(0).toString();
						
						//site positions relative to the region start
						int tfStart = Integer.parseInt(bindingSites.get(i).get(1).toString()) - enStart;
						
						int tfEnd = Integer.parseInt(bindingSites.get(i).get(2).toString()) - enStart;
						
						
						
						//check for overlap with the current region
						if(tfChr.equals(enChr) && tfEnd >= winStart && tfStart <= winEnd){
							
							// Adds the inclusive overlap length: site 140..160 and window 150..349
							// add 11. Overlapping sites are each counted, so a cell can exceed the
							// window size, and a site crossing the region edge counts for its part
							// inside the window.
							numTfBindingNucleotides += Math.min(tfEnd, winEnd) - Math.max(tfStart, winStart)+1;
							
							
						}
						
						
					}
					
					//save num of nts to data matrix
					tfBindingSitesDataMatrixOriginal[row][winCount] = numTfBindingNucleotides;
					
					
					
					
					//save encode id and start position of current window to genomic locations
						if(row == 0){		
						// Only row 0 writes locations: every row produces the same sequence, and a
						// single writer avoids concurrent writes to one slot.
						genomicLocationsOriginal[winCount] = encodeId+":"+winStart;
							
							
						}
					
					
					
					//next window
					winCount++;
					
				}
				
				
				
			}
			
			
		}
	

	}
	
	
	
	//clone ArrayList of ArrayLists
	public static ArrayList<ArrayList> cloneArrayListER(ArrayList<ArrayList> list){
		
		// Copies each inner list; the String elements themselves are shared, since String.toString
		// returns the same immutable object.
		ArrayList<ArrayList> clone = new ArrayList<ArrayList>(list.size());

		for(ArrayList<String> region : list){

		  ArrayList<String> clone2 = new ArrayList<String>(region.size());

		  for(String s : region){
		    clone2.add(s.toString());
		  }
		  clone.add(clone2);

		}  //for region
		
		return clone;
		
	}
	

}
