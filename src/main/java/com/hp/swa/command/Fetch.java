package com.hp.swa.command;

import com.hp.csrd.patchcore.common.artifact.Artifact;
import com.hp.csrd.patchcore.common.id.Identifier;
import com.hp.csrd.patchcore.common.shared.DataLoader;
import com.hp.csrd.patchcore.exception.PatchException;
import com.hp.swa.exception.ReadFailedException;
import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.SWAExceptionHelper;
import com.hp.swa.exception.UsageException;
import com.hp.swa.exception.ValidationException;
import com.hp.swa.exception.WriteFailedException;
import com.hp.swa.util.FileHelper;
import com.hp.swa.util.Log;
import com.hp.swa.util.ParseOptions;
import com.hp.swa.util.SWAProperties;
import com.hp.swa.util.URLHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * swafetch will download the selected software into the local cache.
 * <p>
 * This module copies the archive files identified by the list of selected
 * software.  It moves aside any destination files which are the wrong size
 * and downloads them again.
 */

public class Fetch implements IModule {
	/**
	 * Bound to a flag option in setup and defaulted to "false" in loadDefaults. When true,
	 * artifacts are still checked and recorded in the contents file, but nothing is downloaded.
	 */
	private static final String SKIP_DOWNLOAD      = "skip_download";
	private static final String SKIP_DOWNLOAD_DEF  = "false";
	private boolean             skipDownload       = false;
	
	/**
	 * Optional file with one artifact ID per line. Each line is trimmed and added to the skip
	 * list. It is only read when the option is defined.
	 */
	private static final String SW_TO_NOT_DOWNLOAD = "sw_to_not_download";
	private        File         swToNotDownload    = null;
	
	/**
	 * Its default is the empty string, so when the option is not given the list comes back from
	 * props.getList with whatever an empty value parses to.
	 */
	private static final String SKIP_DOWNLOAD_LIST = "skip_download_list";
	private static final String SKIP_DOWNLOAD_LIST_DEF = "";
	private List skipDownloadList = new Vector();
    // IDs of the artifacts not to be downloaded
    private HashSet artifactsToSkipSet = new HashSet();
    
	/**
	 * Filled only in processArguments. Entries that fail to parse are logged and dropped, so this
	 * list may end up shorter than the configured source list, or empty.
	 */
	private List                sourceURLs         = new Vector();
	private File                stagingDir         = null;
	private File                downloadContents   = null;
	private File                selectionFile      = null;
	
	/**
	 * This writer is static, so it is shared by every Fetch in the JVM. It is opened lazily by
	 * recordDownloadContents and closed and nulled at the end of execute.
	 */
	private static BufferedWriter       contentsWriter     = null;
        /** list of artifacts to be fetched */
        private List                artifacts          = null;
	
	/**
	 * Constructor.
	 */
	
	public Fetch() {
		return;
	}
	
	/**
	 * Sets up the list of command-line options allowable by
	 * this command.
	 * 
	 * @param props	The properties object handling the command-line
	 *              arguments.
	 * @throws SWAException Error resulting from command-line issues.
	 */
	
	public void setup(SWAProperties props) throws SWAException {
                // software source is either the value pre-set
                // or one passed in at run-time
		props.allowOption("list", SOFTWARE_SOURCE);
                // selection file can be passed into the process
		props.allowOption("string", SELECTION);
		props.allowOption("flag",  SKIP_DOWNLOAD);
		props.allowOption("url",   SKIP_DOWNLOAD_LIST);
		props.allowOption("url",   SW_TO_NOT_DOWNLOAD);
		
		ConnectionOptions.setup(props);
		
		return;
	}
	
	/**
	 * Loads the default command-line arguments provided this 
	 * command.
	 * 
	 * @param props	The properties object handling the command-line
	 *              arguments.
	 * @throws SWAException
	 */
	
	public void loadDefaults(SWAProperties props) throws SWAException {
		// The default source is three space-separated URLs, and getList splits them into separate
		// entries.
		props.setProperty(SOFTWARE_SOURCE, SOFTWARE_SOURCE_DEF);
               // by default (no command-line option) use the selection
               // file from the analysis output
		props.setProperty(SELECTION, "${" + ANALYSIS + "}");
		props.setProperty(SKIP_DOWNLOAD, SKIP_DOWNLOAD_DEF);
		props.setProperty(SKIP_DOWNLOAD_LIST, SKIP_DOWNLOAD_LIST_DEF);
		
		ConnectionOptions.loadDefaults(props);
		
		return;
	}
	
	/**
	 * Process the command-line arguments sent to this command.
	 * 
	 * @throws SWAException
	 */
	
	private void processArguments() throws SWAException {
		SWAProperties props = SWAProperties.getSWAProperties();
                // determine the selection file
		selectionFile = props.getPropertyAsFile(SELECTION);
		
		stagingDir = props.getPropertyAsFile(STAGE_DIR);
		// download.contents sits directly inside the staging directory. It records every path
		// placed in the cache, including renamed bad files.
		downloadContents = 
		    new File(stagingDir, DOWNLOAD_CONTENTS_NAME);
		
		// build sourceURLs from the software source list
		List l = props.getList(SOFTWARE_SOURCE);
		for (Iterator it = l.iterator(); it.hasNext(); ) {
			String u = (String) it.next();
			
			try {
			    // build a list of valid URL objects
			    // this does not do any validation of whether
                            // the URLs are good or not
			    URL url = ParseOptions.toURL(u);
			    sourceURLs.add(url);
			} catch (MalformedURLException e) {
			    Log.log(Log.WARN, "Failed to create valid URL from: " + u);
			}
		}
		
		skipDownload = props.getPropertyAsBool(SKIP_DOWNLOAD);
		skipDownloadList = props.getList(SKIP_DOWNLOAD_LIST);
		
		// The skip file is optional. If it stays null, readSkipFile reads nothing from disk.
		if (props.isDefined(SW_TO_NOT_DOWNLOAD))
			swToNotDownload = props.getPropertyAsFile(SW_TO_NOT_DOWNLOAD);
		
		Log.log(Log.DEBUG, "skipDownload = " + skipDownload);
		Log.log(Log.DEBUG, "skipDownloadList = " + skipDownloadList);
		Log.log(Log.DEBUG, "selectionFile = " + selectionFile);
		Log.log(Log.DEBUG, "stagingDir = " + stagingDir);
		Log.log(Log.DEBUG, "sourceURLs = " + sourceURLs);
		Log.log(Log.DEBUG, "swToNotDownload = " + swToNotDownload);
		
		// The inputs are checked before any download starts, so a bad path fails early instead of
		// after some files have been fetched.
		if (swToNotDownload != null)
			ReadFailedException.validateReadableFile("Skip file", swToNotDownload);
		ReadFailedException.validateReadableFile("Selection file", selectionFile);
		// The directory must exist before downloadContents is checked for writability, because
		// that file lives inside it.
		FileHelper.ensureDirectory("Software cache directory", stagingDir);
		WriteFailedException.validateWritableFile(
		      "Software cache contents file", 
		      downloadContents);
		
		// Connection options are processed last, after the local paths have been checked.
		ConnectionOptions.processArguments(props);
	}
	
  /** 
   *  Read the skipSW file to determine what software we don't
   *  want to download.
   * 
   * @throws ReadFailedException a problem occurred on reading
   */
	private void readSkipFile() throws SWAException {
    // we have a file explicitly listing software we don't want to
    // download?
	    if (swToNotDownload != null) {
        // A read error part way through leaves earlier lines in skipDownloadList.
        BufferedReader bufreader = null;
        try {
            bufreader = 
                new BufferedReader(new FileReader(swToNotDownload));
            String line = null;
            
            while((line = bufreader.readLine()) != null) {
                // Lines are trimmed, so blank lines add an empty ID. An empty ID only matters if
                // some artifact ID is also empty.
                line = line.trim();
                skipDownloadList.add(line);
                Log.log(Log.DEBUG, "Adding " + line + 
                        " to the list of things to skip.");
            }
        } catch (IOException e) {
            throw new ReadFailedException(swToNotDownload,
                                          e.getMessage());
        } finally {
            if (bufreader != null)
                try {
                    bufreader.close();
                } catch (IOException e) {
                }
        }
    }
    
    // convert list of artifact IDs into set (for faster lookup later)
      for (Iterator skip=skipDownloadList.iterator(); skip.hasNext(); ) {
        String  name = (String) skip.next();
        artifactsToSkipSet.add (name);
      }
  }
    
  /** 
   * Read the selected artifacts.
   * 
   * @throws SWAException a problem occurred on reading
   */
   public void loadSelections() throws SWAException {
        try{
           // The DataLoader is a shared singleton, so it is cleared first so that artifacts from
           // an earlier load do not mix into this selection.
           DataLoader.getInstance().clear();
           DataLoader.getInstance().load(selectionFile);
            // artifacts must be set before execute iterates it. A PatchException is converted into
            // an SWAException, so execute stops here.
            artifacts = DataLoader.getInstance().getAllArtifacts();
        } catch (PatchException pe) {
            throw SWAExceptionHelper.convertPatchException(pe);
        }
	Log.log(Log.DEBUG,
		"artifacts = " + Identifier.toString(artifacts));
		
	return;
        }
	
	/**
	 * Take in an artifact and then figure out what location we should
	 * be copying to.
	 * 
	 * @param a	Software to process.
	 * @return Java File object containing path to associated software.
	 * @throws SWAException	Method cannot generate a proper path to the
	 *                      software.
	 */
	
	private File determineDestination(Artifact a) throws SWAException {
		String path = a.getPath();
		
               // maps the artifact path into the staging directory
		File dest = new File(stagingDir, path);
		try {
			String base = stagingDir.getCanonicalPath();
			// The trailing separator stops a sibling such as "/stage2" from passing the prefix
			// test for "/stage".
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			if (!dest.getCanonicalPath().startsWith(base))
				throw new WriteFailedException(
						"Software path " + path +
						" lies outside the software cache " + stagingDir);
		} catch (IOException e) {
			throw new WriteFailedException(
					"Unable to resolve software path " + path +
					".  " + e.getMessage());
		}
		return dest;
	}
	
	/**
	 * Take in a patch and then figure out what location we should
	 * be fetching it from.
	 * 
	 * @param a	   Software to process.
	 * @return List list of URL objects containing the path to associated software
	 * @throws SWAException	Method cannot generate a proper path to the
	 *                      software.
	 */
	
	private List determineSourceURLs(Artifact a) throws SWAException {
	    List result = new Vector();
                // The call's result is discarded. The source is always taken from sourceURLs.
                a.getProtocol();   // the protocol is not used
		String path = a.getPath();
		
		// go through the sourceURLs List, which was set from the command-line,
		// and resolve the artifact path against each of them
		for (Iterator it = sourceURLs.iterator(); it.hasNext(); ) {
			URL sourceLoc = (URL) it.next();
			URL itemURL  = null;
			
			try {
			     // resolves the path relative to the root URL
			     itemURL = new URL(sourceLoc, path);
			} catch (MalformedURLException e) {
				 // The first bad combination aborts the whole list for this artifact, and the
				 // UsageException escapes execute.
				 throw new UsageException("Constructed URL invalid " +
				 sourceLoc.toString() + "/" + path);
			}
			
			result.add(itemURL);
		}
		
		return result;
	}
	
	/**
	 * A boolean indicating that the software in question should or should
	 * not be downloaded.
	 * 
	 * @param artifact Artifact to check
	 * @return true if the downloading should occur.
	 * @throws SWAException
	 */
	
        private boolean isFetchNeeded(Artifact artifact) throws SWAException {
	    if (artifact == null)
		return false;
		
	    boolean needsFetching = true;
	    Log.log(Log.DEBUG, "Processing Artifact " + artifact.getId());
	    
            // destFile is the absolute path to where we want the local
            // file to be.  It may already exist in a partial or
            // totally valid state.
	    File    destFile  = determineDestination(artifact);
	    File    dir       = destFile.getParentFile();
	    String  name      = destFile.getName();
	    
	    // A missing file always needs fetching. An existing file is kept only when its size
	    // matches the artifact.
	    if (destFile.exists()) {
	        Log.log(Log.DEBUG, "File already exists:" + destFile);
	        
                // if the file looks good, we don't need fetching
	        try {
                    // if good, the file matches the size
	            ArtifactValidator.checkSize(artifact, destFile);
	            Log.log(Log.VERBOSE,
	                    "Size of \"" + artifact.getFilename() + 
		            "\" correct in the cache.");
	            needsFetching = false;
	        } catch (ValidationException e1) {
	            Log.log(Log.NOTE, e1.getMessage());
	            // invalid file needs to be moved out of the way
	            File badFile = null;
	            try {
	            	// The wrong-sized file is renamed to a unique "<name>.<random>.bad" in the
	            	// same directory, so repeated failures never overwrite one another.
	            	badFile = File.createTempFile(name + ".", ".bad", dir);
	        	   } catch (IOException e2) {
	        	       // badFile stays null
	           } // end try/catch
	            
	           // If the rename fails, the original ValidationException is rethrown, which aborts
	           // execute for every remaining artifact.
	           if ((badFile != null) && destFile.renameTo(badFile)) {
	        	
                // the relative (local dir structure) path to the 
                // file that gets added to the download.contents file
	            File relPath = new File(artifact.getPath());
	            relPath = relPath.getParentFile();
	            relPath = new File(relPath, badFile.getName());
	            
	            recordDownloadContents(relPath.toString());
	            
	            Log.log(Log.NOTE, 
	        	            "Invalid " + destFile + " renamed to " + badFile);
	            needsFetching = true;
	           } else {
	               // the invalid file could not be moved aside
	                   Log.log(Log.ERROR, "Failed to move aside invalid file " + destFile);
	                   throw e1;
	               }
	        } // end try/catch
	    } // end if
	    
	    return needsFetching;
	}
	
		/**
		 * Appends a relative path to the download contents file.
		 * 
		 * @param relativePath
		 * @throws WriteFailedException
		 */
		
	     private void recordDownloadContents(String relativePath) 
			throws WriteFailedException {
			// The file is opened in append mode, so entries from earlier runs are kept.
			if (contentsWriter == null) {
				try {
					contentsWriter = 
						new BufferedWriter(new FileWriter(downloadContents, true));
				} catch (IOException e1) {
					throw new WriteFailedException(
									"Unable to write to software cache " +
									downloadContents.toString() + ".  " + 
									e1.getMessage());
				}
			}
			
			try {
				contentsWriter.write(relativePath + "\n");
				// Each line is flushed at once so the entry survives even if a later step throws.
				contentsWriter.flush();
			} catch (IOException e2) {
				Log.log(Log.ERROR, 
							"Failed to record relative file " + 
							relativePath +
							" in the contents file.  It will need to be removed manually.");
				throw new WriteFailedException(e2.getMessage());
			}
	     }
	     
	     /**
	      * Executes the fetch command with regard to bits and download
	      * errors.
	      * 
	      * @return error code should something break.
	      * @throws SWAException
	      */
	     
	     public int execute() throws SWAException {
			// time to work, process the arguments and get things ready to go
			Log.log(Log.INFO, "Downloading Software from Vendor to Local Cache");
                        // process runtime arguments
			processArguments();
                        // process skip file argument (if set)
			readSkipFile();
                        // load the software to be downloaded
			loadSelections();
			
			// build a list of artifacts to be downloaded
			int  fm_res         = 0;  // is filemover exit code
			// res keeps the first non-zero download error code, and 0 means every download
			// succeeded.
			int  res            = 0; 
			long totalDownloadSize = 0;
			// Keyed by Identifier, so an artifact listed twice is checked and downloaded only
			// once.
			Map  artifactsToDownload = new HashMap();
			Map  artifactsToSkip = new HashMap();
			
			for (Iterator art = artifacts.iterator(); 
				art.hasNext(); ) {
				Artifact artifact    = (Artifact)art.next();
				String   filename    = artifact.getFilename();
				Identifier artifactId = artifact.getId();
				
                // don't download software indicated in the skip file
				if (artifactsToSkipSet.contains(artifactId.getId())) {
					artifactsToSkip.put(artifactId, filename);
					continue;
				}
				
                // don't download software that is either fully
                // present in the local cache in the correct state or
                // partially downloaded in an unrecoverable state
				// remember exceptions get thrown
                // 		out of isFetchNeeded and thus the entire
                // 		routine execute()
				if (!artifactsToDownload.containsKey(artifactId) &&
					isFetchNeeded(artifact)) {
					artifactsToDownload.put(artifactId, artifact);
					// This is the sum of all artifacts to fetch. It only feeds the log message
					// below.
					totalDownloadSize += artifact.getSize();
				}
			}
			
			// log the skipped downloads
			for (Iterator iter = artifactsToSkip.values().iterator();
				 iter.hasNext();) {
				String filename = (String)iter.next();
				Log.log(Log.VERBOSE, "Skipping download of \"" +
						filename + "\".");
			}
			
			Log.log(Log.NOTE,
					"Estimated total download size:  " +
					totalDownloadSize +
					" bytes.");
			// actually download the files
			int itemNumber = 0;
			int totalItems = artifactsToDownload.size();
			
			for (Iterator i = artifactsToDownload.values().iterator();
				 i.hasNext(); ) {
				Artifact artifact = (Artifact) i.next();
				
				try {
			    // get the filesystem location of the file
				    itemNumber++;
				    File destFile = determineDestination(artifact);
				    Log.log(Log.INFO,
						    "Downloading " + 
						    destFile.getName() +
						    " (" +
						    itemNumber +
						    " of "  +
						    totalItems +
						    ")");
				    // This running total is decremented per item but never read again.
				    totalDownloadSize -= artifact.getSize();
				    
                               // the actual file download only occurs
                               // if skipDownload flag is not set
				    if (!skipDownload) {
					// for a given list of URLs, the fetchFromURLList 
                                       // method
					// will find a URL that works and pick that for
					// the actual downloading
					URLHelper.fetchFromURLList(determineSourceURLs(artifact),
									   destFile,
									   new ArtifactValidator(artifact));
				    } // end skip file download block
                               
				    // write the downloader contents file
				    recordDownloadContents(artifact.getPath());
				    Log.log(Log.VERBOSE,
					     "Successfully downloaded " + 
						  destFile.getName());
				} catch (ReadFailedException e) {
					 // unable to download
				 	Log.log(Log.ERROR, 
						  "Download was unsuccessful: " + 
						  artifact.getId() + 
						  ".  " +
						  e.getMessage());
					 fm_res = e.getErrorCode();
					 
					 if ((fm_res != 0) && (res == 0)) 
						   // only preserve the first ERROR
						   res = fm_res;
					 
				} // end try/catch
			} // end for
							
			if (contentsWriter != null) {
				try {
					contentsWriter.close();
				} catch (Exception e) {
				} finally {
					// The writer is nulled even if close fails, so a later execute in the same JVM
					// opens a fresh one.
					contentsWriter = null;
				}
			}
			 
			return res;
	     }

	/**
	 * Program entry point.
	 * 
	 * @param args program input.
	 */
	
	public static void main(String[] args) {
	    ModuleHelper.execModule(args, new Fetch());
	}
}
