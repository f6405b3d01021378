package ralvovex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads every ".bed" file of a directory in parallel; afterwards the map holds one entry per file
 * that was read without error.
 */
public class TfBindingSitesParser{
	
	
	//key: file name (without path), value: list of binding sites in this file (i.e. each line is a sublist)
	//filled by multiple parsing threads
	private volatile HashMap<String,ArrayList> tfsBindingSites = new HashMap<String,ArrayList>(); 
	
	
	//bed file name list
	private String[] bedFileNames;   //file names
	
	
	private static int tcomp = 0;
	
	
	public TfBindingSitesParser() throws Exception{
		
		
		
		// Relative path, resolved against the working directory.
		String dir = "";
		
		//set target directory
		if(new File("../hitlists/processed/").exists()){
			
			dir = "../hitlists/processed/";
			
		}else{   //cannot find the target directory
			
			System.err.println("cannot find dir for processed hit lists");
			// Stops the whole JVM, with exit status 0.
			System.exit(0);
		}
		
		
		
		System.err.println("parsing lists in "+dir);
		
		
		//get names of BED files in the processed hit list directory
		ListDir ld = new ListDir(dir,"bed");
		String[] bedFiles = ld.getFileNames(); 
		
		
		//start a thread to read each BED file
		ThreadGroup tg = new ThreadGroup("File Parsing Threads");
		
		ArrayList<Thread> threads = new ArrayList<Thread>();
		
		// Every thread is joined before the constructor returns, so the map is complete and
		// visible to the caller.
		for(int i = 0; i < bedFiles.length; i++){
			
			// One thread per file, with no upper bound on the thread count.
			threads.add(new Thread(tg, new siteParserThread(bedFiles[i],dir)));
			
		}
		
		//start threads
		for(Thread t: threads)t.start();
		
		//wait for all threads to finish job
		for(Thread t: threads)t.join();
		
		
		
	}
	
	
	//constructor
	//parameter dir: directory that contains the ChIP-seq files in BED format
	public TfBindingSitesParser(String dir) throws Exception{
		
		//check whether target directory exists
		if(!(new File(dir)).exists()){
			System.err.println("cannot find dir for processed hit lists");
			System.exit(0);
		}
		
		
		System.err.println("parsing lists in "+dir);
		
		
		//get names of BED files in the processed hit list directory
		ListDir ld = new ListDir(dir,"bed");
		String[] bedFiles = ld.getFileNames(); 
		
		
		//start a thread to read each BED file
		ThreadGroup tg = new ThreadGroup("File Parsing Threads");
		
		ArrayList<Thread> threads = new ArrayList<Thread>();
		
		for(int i = 0; i < bedFiles.length; i++){
			
			threads.add(new Thread(tg, new siteParserThread(bedFiles[i],dir)));
			
		}
		
		//start threads
		for(Thread t: threads)t.start();
		
		//wait for all threads to finish job
		for(Thread t: threads)t.join();
		
		
		
	}
	
	
	
	
	public HashMap<String,ArrayList> getTfsBindingSites(){
		
		return tfsBindingSites;
		
	}
	
	
	
	
	/**
	 * Key order comes from the HashMap and is unspecified; callers needing a stable order must
	 * sort the result.
	 */
	public String[] getBedFileNames(){
		
		
		//get a set view of the keys contained in tfBindingSites
		bedFileNames = tfsBindingSites.keySet().toArray(new String[tfsBindingSites.size()]);
		
		
		return bedFileNames;
		
		
		
	}
	
	
	public class siteParserThread implements Runnable{
		
		
		String fileName;
		String dir;
		
		
		public siteParserThread(String fn, String d){
			
			fileName = fn;
			dir = d;
			
		}
		
		
		
		public void run(){
			
			
			try{
				
				
				ArrayList<ArrayList> bindingSites = new ArrayList<ArrayList>();
				
				BufferedReader is = new BufferedReader(new FileReader(dir+"/"+fileName));
				
				
				String line = null;
				
				
				while((line = is.readLine()) != null){
					
					line = line.trim();
					
					// After trimming, only lines starting with "chr" are kept, so header, track
					// and blank lines are skipped.
					if(line.startsWith("chr")){     //binding sites
						
						// A kept line needs at least three tab-separated fields; fewer throws an
						// unchecked exception that ends this thread, and the file then gets no
						// entry.
						String[] fs = line.split("\t");
						
						
						//each binding site is represented as {chrom, start, end}
						ArrayList<String> bindingSite = new ArrayList<String>();
						// Coordinates stay strings here; consumers parse them with
						// Integer.parseInt.
						bindingSite.add(fs[0]);
						bindingSite.add(fs[1]);
						bindingSite.add(fs[2]);
						
						bindingSites.add(bindingSite);
						
						
					}
					
					
				}
				is.close();
				
				
				
				//update the shared hash map; HashMap itself is not thread-safe
				synchronized(tfsBindingSites){
					// Each thread fills its own list, and only this put touches shared state, so
					// it is the one step under the lock.
					tfsBindingSites.put(fileName,bindingSites);
				}
				
				
			}catch(FileNotFoundException f){
				
				// On a read error the file is left out of the map while the other files are still
				// parsed.
				System.err.println("BED file "+fileName+" does not exist");
				
			}catch(IOException i){
				
				System.err.println("Error when reading from "+fileName);
				
			}
			
			
			
		}
		
		
	}
	
	

	
}
