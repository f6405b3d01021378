package ralvovex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Moves every TF binding site to a random non-repeat nucleotide inside the ENCODE regions, keeping
 * the number of sites per TF.
 */
public class TfBindingSitesRandomizer{
	
	
	//bit array for each ENCODE region (1: TF binding site, 0: no TF binding, -1: repeats, shared by all TFs)
	//key: encode region ID, value: bit array
	private HashMap<String,int[]> encodeBitArrays;
	
	
	//TF binding sites, key: file name, value: site coordinates
	private HashMap<String,ArrayList> tfsBindingSites;
	
	
	//ENCODE regions, key: encode region ID, value: region coordinates
	private HashMap<String,ArrayList> encodeRegions = new HashMap<String,ArrayList>();
	
	
	//positions that are not repeat sites 
	//each position is presented as a string, encode ID:bit array index (0-based)
	private ArrayList<String> noneRptSites = new ArrayList<String>();
	
	
	//constructor
	public TfBindingSitesRandomizer(HashMap<String,int[]> encodeBitArrays, ArrayList<ArrayList> encodeRegions, HashMap<String,ArrayList> tfsBindingSites){
		
		
		// The maps are kept by reference, but the candidate positions are listed once in the
		// constructor; later changes to the bit arrays do not reach them.
		this.encodeBitArrays = encodeBitArrays;
		this.tfsBindingSites = tfsBindingSites;
		
		
		//build encode id based hash map for searching
		for(int i = 0; i < encodeRegions.size(); i++){
			
			ArrayList<String> encodeRegion = encodeRegions.get(i);
			
			// Regions sharing an ID keep only the last one.
			String encodeId = encodeRegion.get(0);
			
			this.encodeRegions.put(encodeId, encodeRegion);
			
		}
		
		
		
		
		//get all non-repeat sites
		System.err.println("getNoneRptSites()");
		getNoneRptSites();
		
		
		
	}
	
	
	//get all nucleotides that are not repeat sites
	//add each such site to noneRptSites, in the format of "encode id:bit array index (0-based)"
	private void getNoneRptSites(){
		
		
		// Key order is unspecified, but every candidate nucleotide is equally likely, so larger
		// regions are drawn proportionally more often.
		String[] enIds = encodeBitArrays.keySet().toArray(new String[encodeBitArrays.size()]);
		
		
		//search bit arrays
		for(int i = 0; i < enIds.length; i++){
			
			String enId = enIds[i];
			
			int[] bitArray = encodeBitArrays.get(enId);
			
			for(int j = 0; j < bitArray.length; j++){
				
				//non-repeat site
				if(bitArray[j] >= 0){
					
					// Values 0 and 1 both count, so positions already bound by a TF stay
					// candidates; only -1 is excluded. IDs must not contain ':', since the entry
					// is split on it later.
					noneRptSites.add(enId+":"+j);
					
				}
				
				
			}
			
	
		}
			
		
				
		
	}
	
	
	
	//randomize positions of TF binding sites with same length
	//return randomized TF binding sites
	private HashMap<String,ArrayList> randomizeTfBindingSites(){
		
		
		//bed files and their corresponding TF binding sites
		String[] bedFiles = tfsBindingSites.keySet().toArray(new String[tfsBindingSites.size()]);
		
		
		//total number of non-repeat sites in ENCODE regions
		int totalNoneRptSiteCount = noneRptSites.size();
		
		
		// Unseeded, so positions differ between runs.
		Random r = new Random();
		
		
		//save randomized TF binding sites, key: file name of the TF, value: list of coordinates for randomized positions
		HashMap<String,ArrayList> randomTfsBindingSites = new HashMap<String,ArrayList>();
		
		
		
		//for each TF
		for(int k = 0; k < bedFiles.length; k++){
			
			
			String bedFile = bedFiles[k];
			
			//get all TF binding sites
			//each site represented as chr, start, end
			ArrayList<ArrayList> sites = tfsBindingSites.get(bedFile);
			
			//save randomized sites
			ArrayList<ArrayList> randomSites = new ArrayList<ArrayList>();
			
			
			//for each site in this TF binding list
			for(int i = 0; i < sites.size(); i++){
				
				
				//get the coordinates of this site
				ArrayList<String> site = sites.get(i);
				
				//calculate the distance between the start and end
				int siteLen = Integer.parseInt(site.get(2))-Integer.parseInt(site.get(1));
				
				//half length of the binding site
				int halfSiteLen = siteLen/2;
				
				
				
				//randomly select a non-repeat nucleotide in the genome
				int randNoneRptSiteIndex = r.nextInt(totalNoneRptSiteCount);
				
				
				// nextInt above throws IllegalArgumentException when there is no non-repeat
				// nucleotide at all.
				String noneRptSite = noneRptSites.get(randNoneRptSiteIndex);   //encode id:index
				String[] fs = noneRptSite.split(":"); 
				String enId = fs[0];      //encode id
				int bitArrayIndex = Integer.parseInt(fs[1]);      //bit array index
				
				
				//get ENCODE region for this id
				ArrayList<String> encodeRegion = encodeRegions.get(enId);
				
				// Every ID in the bit-array map must also be in the region list, otherwise this
				// lookup gives null.
				String enChr = encodeRegion.get(1);   //chromosome of the encode region
				int enStart = Integer.parseInt(encodeRegion.get(2));   //start of the encode region
				
				
				//get the randomly positioned binding site
				int randomTfSiteStart = enStart + (bitArrayIndex-halfSiteLen);   //start of the site
				// The new site is centred on the chosen nucleotide: an original 100..120 gives
				// siteLen 20 and half 10, and index 50 in a region starting at 1000 gives
				// 1040..1060. Only the centre is checked, so the site may cover repeats or run
				// past the region edges.
				int randomTfSiteEnd = randomTfSiteStart + siteLen;		//end of the site
				
				
				//format randomized site as a list (chr, start, end)
				ArrayList<String> randomSite = new ArrayList<String>();
				randomSite.add(enChr);
				randomSite.add(randomTfSiteStart+"");
				randomSite.add(randomTfSiteEnd+"");
				
				
				//add randomized site to list
				randomSites.add(randomSite);
				
				
				
			}
			
			
			//save randomized sites of the current TF to hash map
			randomTfsBindingSites.put(bedFile, randomSites);
			
			
		}
		
		
		return randomTfsBindingSites;
		
		
		
	}
	
	
	
	
	//return randomly positioned binding sites for all TFs
	//each TF will have the same number of positions, and each position is of the same length as what it used to be.
	//return type: key: file name, value: list of randomly positioned TF binding sites
	public HashMap<String,ArrayList> getRandomTfsBindingSites(){
		
		// Every call draws new positions; callers needing one fixed sample must keep the returned
		// map.
		return randomizeTfBindingSites();
		
		
	}
	

}
