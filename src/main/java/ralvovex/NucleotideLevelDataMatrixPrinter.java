package ralvovex;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Writes one ".vct" file per TF into the working directory, with a 0/1 value for each nucleotide
 * of every ENCODE region, one value per line, regions in list order.
 */
public class NucleotideLevelDataMatrixPrinter{
	
	private String[] bedFileNames;  //bed file names
	
	
	public NucleotideLevelDataMatrixPrinter(EncodeRegionsParser erp, HashMap<String,ArrayList> tfsBindingSites) throws Exception{
		
		//get encode regions
		ArrayList<ArrayList> encodeRegions = erp.getEncodeRegions();
		
		//get list of bed files
		bedFileNames = tfsBindingSites.keySet().toArray(new String[tfsBindingSites.size()]);
		
		//sort alphabetically
		Arrays.sort(bedFileNames);
		
		
		
		// Plain Arrays.sort is case-sensitive, so file i here need not match row i of
		// TfSitesDataMatrixBuilder, which sorts case-insensitively.
		for(int i = 0; i < bedFileNames.length; i++){


			// The output name is the BED key plus ".vct", e.g. "a.bed" becomes "a.bed.vct"; an
			// existing file of that name is overwritten.
			PrintStream VCT = new PrintStream(new BufferedOutputStream(new FileOutputStream(bedFileNames[i]+".vct")));
			
			
			
			//key: ENCODE region, value: TF binding sites bit array for the ENCODE region
			HashMap tfEncodeArrays = getTfEncodeBitArrays(encodeRegions, tfsBindingSites, i);
			
			
			//write the bit arrays of all ENCODE regions to file
			for(int j = 0; j < encodeRegions.size(); j++){
				
				String encodeId = encodeRegions.get(j).get(0).toString();
				
				//get the bit array for this encode region
				int[] tfEncodeArray = (int[])(tfEncodeArrays.get(encodeId));
				
				// Each file has as many lines as all regions have nucleotides: regions of 10 and
				// 20 nucleotides give 30 lines per TF.
				for(int l = 0; l < tfEncodeArray.length; l++){
					
					VCT.println(tfEncodeArray[l]);
	
					
				}
				
				
			}
			
			VCT.close();
			
			
			
			
		}


		
		
		
		
	}
	
	


	
	
	//return
	//key: ENCODE region, value: TF binding sites bit array for the ENCODE region
	private HashMap<String,int[]> getTfEncodeBitArrays(ArrayList<ArrayList> encodeRegions, HashMap<String,ArrayList> tfsBindingSites, int k){
		
		
		//key: ENCODE region, value: TF binding sites bit array for the ENCODE region
		HashMap<String,int[]> tfEncodeBitArrays = new HashMap<String,int[]>();
		
		
		//list of binding sites for this TF
		ArrayList<ArrayList> bindingSites = tfsBindingSites.get(bedFileNames[k]);
		
		
	    //bit array for each ENCODE region
		ArrayList<int[]> encodeRegionsBitArrays = new ArrayList<int[]>();
		
		
		//init bit array to 0
		for(int i = 0; i < encodeRegions.size(); i++){
			
			// Region rows are {id, chr, start, end} with inclusive coordinates, so start 100 and
			// end 109 give 10 positions.
			int start = Integer.parseInt(encodeRegions.get(i).get(2).toString());
			int end = Integer.parseInt(encodeRegions.get(i).get(3).toString());
	        int len = end-start+1;		
	        int[] encodeRegionBitArray = new int[len];
	        for(int j =  0; j < len; j++){
	        	encodeRegionBitArray[j] = 0;
	        } 
	        encodeRegionsBitArrays.add(encodeRegionBitArray);
			
		}
		
		
		
		//scan all binding sites, saving the positions to the corresponding bit arrays
		for(int i = 0; i < bindingSites.size(); i++){
			
			String tfChr = bindingSites.get(i).get(0).toString();
			int tfStart = Integer.parseInt(bindingSites.get(i).get(1).toString());
			int tfEnd = Integer.parseInt(bindingSites.get(i).get(2).toString());
			
			
			
			//search through all ENCODE region and find overlapping region
			for(int j = 0; j < encodeRegions.size(); j++){			
				
				String enChr = encodeRegions.get(j).get(1).toString();
				int enStart = Integer.parseInt(encodeRegions.get(j).get(2).toString());
				int enEnd = Integer.parseInt(encodeRegions.get(j).get(3).toString());
				
				// Only sites lying wholly inside a region are marked; a site crossing a region
				// border sets no bits at all.
				if(tfChr.equals(enChr)){     //on the same chromosome
					
					//check overlap
					if(tfStart >= enStart && tfEnd <= enEnd){     
						
						//save positions to the corresponding bit-array
						int[] encodeRegionBitArray = encodeRegionsBitArrays.get(j);
						
						// Indices are offsets from the region start: a region starting at 100 and
						// a site 103..105 set indices 3, 4 and 5.
						int tfStartArrayIndex = tfStart - enStart;
						int tfEndArrayIndex = tfEnd - enStart;
						
						for(int m = tfStartArrayIndex; m <= tfEndArrayIndex; m++){
							encodeRegionBitArray[m] = 1;
						}
						
						
					}
					
				}
				
			}
			
			
			
		}
		
		
		//save bit array to hash map
		for(int i = 0; i < encodeRegions.size(); i++){
			
			String encodeId = encodeRegions.get(i).get(0).toString();			
			int[] encodeRegionBitArray = encodeRegionsBitArrays.get(i);			
			tfEncodeBitArrays.put(encodeId,encodeRegionBitArray);			
			
		}
		

		
		
		
		return tfEncodeBitArrays;
		
		
		
	}
	
	


	
	

}
