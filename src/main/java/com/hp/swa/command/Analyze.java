/*
 * Runs a patch analysis driven by command-line options. It loads a catalog and one or more
 * inventory files, or builds a single placeholder system for a full release. Each system is
 * assessed against a target built from the chosen analyzers, and the analyses are written to an
 * XML file. execute fixes the call order: processArguments fills the fields, loadInventories
 * builds systems, initApplication loads the shared DataLoader and reloads the CBO caches,
 * validateParameters checks the OS and patches against that catalog, analyze fills result, and
 * render writes it. The fields are the only channel between these steps, so calling a step early
 * leaves the nulls it depends on.
 */
package com.hp.swa.command;

import com.hp.csrd.patchcore.asl.analyzer.AnalystHelper;
import com.hp.csrd.patchcore.cbo.bean.aggr.AggregateCBO;
import com.hp.csrd.patchcore.cbo.bean.artifact.ArtifactCBO;
import com.hp.csrd.patchcore.cbo.bean.context.ContextCBO;
import com.hp.csrd.patchcore.cbo.bean.patch.PatchCBO;
import com.hp.csrd.patchcore.cbo.bean.rule.RuleCBO;
import com.hp.csrd.patchcore.cbo.data.CBOSearchResult;
import com.hp.csrd.patchcore.common.analysis.Analysis;
import com.hp.csrd.patchcore.common.analysis.AnalysisResults;
import com.hp.csrd.patchcore.common.analysis.issue.IgnoreFilter;
import com.hp.csrd.patchcore.common.analysis.issue.PatchIssue;
import com.hp.csrd.patchcore.common.context.OSId;
import com.hp.csrd.patchcore.common.id.Identifier;
import com.hp.csrd.patchcore.common.patch.PatchId;
import com.hp.csrd.patchcore.common.shared.DataLoader;
import com.hp.csrd.patchcore.common.strategy.IStrategy;
import com.hp.csrd.patchcore.common.system.PatchSystem;
import com.hp.csrd.patchcore.common.system.PatchSystemHelper;
import com.hp.csrd.patchcore.common.system.SimplePatchSystem;
import com.hp.csrd.patchcore.common.system.SystemId;
import com.hp.csrd.patchcore.common.target.TargetSystem;
import com.hp.csrd.patchcore.exception.InvalidFieldException;
import com.hp.csrd.patchcore.exception.ObjectNotLocatedException;
import com.hp.csrd.patchcore.exception.PatchException;
import com.hp.csrd.patchcore.util.codec.CodecHelper;
import com.hp.swa.exception.BusinessException;
import com.hp.swa.exception.InvalidArgumentException;
import com.hp.swa.exception.ParseFailedException;
import com.hp.swa.exception.ReadFailedException;
import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.SystemException;
import com.hp.swa.exception.UsageException;
import com.hp.swa.exception.WriteFailedException;
import com.hp.swa.util.Log;
import com.hp.swa.util.SWAProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class Analyze implements IModule {

	private static String VERSION = "1.0";

    private List ignoreFiles = null;
    private File catalogFile = null;
    private List inventoryFiles = null;
    private File analysisFile = null;
    private OSId osid = null;
	private TargetSystem target = null;
	private IgnoreFilter ignore = null;
    /**
     * Systems to analyze; they come from the inventories, or are a single full-release system.
     * This stays null until loadInventories runs, and analyze returns without doing anything while
     * it is null.
     */
    private List systems = null;

    // if set true, then "no inventory" is assumed.
    private boolean isFullRelease = false;

    // app props that we want to stuff into the analysis.
    private List appProps = null;

    // the catalog URL.
    private URL catalogLoc = null;

    // the catalog date.
    private Date catalogDate = null;

    /**
     * Holds one Analysis per system, in the order of systems; render serializes the whole list
     * under the "analysis" element.
     */
    private List result = new LinkedList();

	public final static String FULL_RELEASE = "full_release";
    public final static String ASSUME_ALL_ANCESTORS = "assume_all_ancestors";
    public final static String OS_VERSION = "os_version";
    public final static String ANALYZER_LIST = "analyzer_list";
    public final static String IGNORE = "ignore";
    
    public File getAnalysisFile() { return analysisFile; }
    public List getIgnoreFiles() { return ignoreFiles; }
    public List getInventoryFiles() { return inventoryFiles; }
    public File getCatalogFile() { return catalogFile; }
    public OSId getOSId() { return osid; }
	public TargetSystem getTarget() { return target; }
	public IgnoreFilter getIgnore() { return ignore; }
    public List getSystems() { return systems; }


	public final static String RESOLVE_REC    = "REC";
	public final static String RESOLVE_MIN    = "MIN";
	public final static String RESOLVE_LATEST = "LATEST";
	public final static String [] RESOLVE_CHOICES = { RESOLVE_REC, RESOLVE_MIN, RESOLVE_LATEST };

	public final static String ANALYSIS_SEC   = "SEC";
	public final static String ANALYSIS_CRIT  = "CRIT";
	public final static String ANALYSIS_PW    = "PW";
	public final static String ANALYSIS_PCW   = "PCW";
	public final static String ANALYSIS_QPK   = "QPK";
	public final static String ANALYSIS_APPLIC= "APPLIC";
	public final static String ANALYSIS_PATCH = "PATCH";
	public final static String ANALYSIS_CHAIN = "CHAIN";

	/**
	 * Default analyzer selection that loadDefaults stores as the analyzer_list value; its entries
	 * QPK, SEC and PCW turn on qpk, security and cwarn in processArguments.
	 */
	public final static String ANALYSIS_DEF   = "QPK SEC PCW";


	/**
	 * Declares each accepted option with its kind: catalog and analysis are read back as files,
	 * inventory and ignore as file lists, and the analyzer list as a list of strings. -Z is
	 * registered as a short name for the analyzer list.
	 */
	public void setup( SWAProperties props )
		throws SWAException
	{
		props.allowOption( "url",    "catalog" );
		props.allowOption( "list",   "inventory" );
		props.allowOption( "url",    "analysis" );

		props.allowOption( "list",   IGNORE );
		props.allowOption( "flag",   ASSUME_ALL_ANCESTORS );
		props.allowOption( "string", OS_VERSION );
		props.allowOption( "string", FULL_RELEASE );
		props.allowOption( "list",   ANALYZER_LIST );

		props.setAlias( "-Z", ANALYZER_LIST );
	}
    

	/**
	 * Values used when the options are absent: ancestors are not assumed, and the analyzers are
	 * those of ANALYSIS_DEF.
	 */
	public void loadDefaults( SWAProperties props )
		throws SWAException
	{
        props.setProperty( ASSUME_ALL_ANCESTORS, "false" );
        props.setProperty( ANALYZER_LIST, ANALYSIS_DEF );
	}


	/**
	 * Normalizes an OS string into osid; a null string leaves osid as it was. Example: " B.11.31 "
	 * trims to "B.11.31", loses its "B." prefix to become "11.31", and matches the first pattern,
	 * giving OSId "hpux:11.31". A string that already has the "hpux:" prefix is used unchanged,
	 * and anything else throws InvalidArgumentException.
	 */
	private void setOSId( String osstr )
		throws InvalidArgumentException
	{
		if( osstr != null )
		{
			osstr = osstr.trim();

			if( osstr.startsWith( "B." ) || osstr.startsWith( "b." ) )
			{
				osstr = osstr.substring( 2 );
			}

			// The pattern needs "11." followed by digits, and zero digits also match, so "11." is
			// accepted while "10.20" is rejected.
			if( osstr.matches( "11\\.\\d*" ) )
			{
				osid = new OSId( "hpux:" + osstr );
			}
			else if( osstr.matches( "hpux:11\\.\\d*" ) )
			{
				osid = new OSId( osstr );
			}
			else
			{
				throw new InvalidArgumentException( "Unrecognized OS \""+
					osstr + ".\"" );
			}
		}
	}


	/**
	 * Parse errors from the library become ParseFailedException carrying the library message. A
	 * null or empty system list becomes ReadFailedException, so a normal return always holds at
	 * least one system.
	 */
	public static List loadInventory( File invFile )
		throws SWAException
	{
		List systems = null;
		try
		{
			systems = PatchSystemHelper.createPatchSystems( invFile );
		}
		catch( PatchException e )
		{
			// Add PC exception message so more specific error results.
			throw new ParseFailedException( invFile,
				e.getMessage() );
		}

		if( ( systems == null ) || ( systems.size() == 0 ) )
		{
			throw new ReadFailedException( "Failed to read inventory from \"" +
				invFile + ".\"" );
		}
		
		// debug output showing each system.
		try
		{
			// This loop is debug output only; any serialization error is swallowed so that logging
			// can never fail the load.
			for( Iterator it = systems.iterator() ; it.hasNext() ; )
			{
				PatchSystem s = (PatchSystem)it.next();
				Log.log( Log.DEBUG, "system:  " + 
					CodecHelper.serializeToString( s.getPatchSystemDescription(),
						"system", null ) );
			}
		}
		catch( Exception ignore )
		{
		}

		return systems;
	}


    /**
     * In full-release mode systems is replaced by one SimplePatchSystem with id "fullRelease" and
     * the OS taken from the full_release option. Otherwise the systems of every inventory file are
     * appended in file order. inventoryFiles is set only in the inventory branch of
     * processArguments, which must run first, and a second call keeps appending to the existing
     * list.
     */
    public void loadInventories()
        throws SWAException
    {
        if( isFullRelease )
        {
            systems = new Vector();
            systems.add( new SimplePatchSystem( new SystemId( "fullRelease" ), getOSId() ) );
        }
        else
        {

            for( Iterator it = inventoryFiles.iterator() ;it.hasNext() ; )
            {
                File inventoryFile = (File)it.next();
                List iSystems = loadInventory( inventoryFile );
                if( ( iSystems != null ) && ( iSystems.size() > 0 ) )
                {
                    if( systems == null )
                    {
                        systems = new Vector();
                    }
                    systems.addAll( iSystems );
                }
            }
        }
    }

    
	/**
	 * Reads everything from the shared SWAProperties. The catalog must be readable and the
	 * analysis file writable before any other option is examined.
	 */
	public void processArguments()
		throws SWAException
	{
		SWAProperties props = SWAProperties.getSWAProperties();

        boolean assumeAncestors = false;
		boolean security   = false;
		boolean critical   = false;
		boolean ncwarn     = false;
		boolean cwarn      = false;
		boolean qpk        = false;
        boolean applic     = false;
		Vector exact       = null;
		Vector lowwater    = null;
        String prop = null;

		this.catalogFile  = props.getPropertyAsFile( "catalog" );

		this.analysisFile = props.getPropertyAsFile( "analysis" );

        this.ignoreFiles  = props.getFileList( IGNORE );
        Log.log( Log.DEBUG, "catalogFile ="  + this.catalogFile );
        Log.log( Log.DEBUG, "analysisFile =" + this.analysisFile );
        Log.log( Log.DEBUG, "ignoreFiles =" + this.ignoreFiles);

		ReadFailedException.validateReadableFile( "Catalog file", this.catalogFile );
		WriteFailedException.validateWritableFile( "Analysis file", this.analysisFile );

        // check that full release was specified.
        prop = props.getProperty( FULL_RELEASE );
        // The value of full_release doubles as the OS string. For example, full_release "11.31"
        // turns on full-release mode and sets osid to "hpux:11.31". In this branch the inventory
        // and os_version options are not read, and ancestors are always assumed.
        if( prop != null )
        {
            isFullRelease = true;
            setOSId( prop );

            assumeAncestors = true;
        }
        else
        {
    		this.inventoryFiles = props.getFileList( "inventory" );
            Log.log( Log.DEBUG, "inventoryFiles =" + this.inventoryFiles );
    		if( ( this.inventoryFiles == null ) || ( this.inventoryFiles.size() == 0  ) )
    		{
    			throw new InvalidArgumentException( "Inventory files not specified." );
    		}
    		ReadFailedException.validateReadableFiles( "Inventory file",
    			this.inventoryFiles );

    		setOSId( props.getProperty( OS_VERSION ) );
        
            assumeAncestors = props.getPropertyAsBool( ASSUME_ALL_ANCESTORS );
        }

		List analyzers = props.getList( ANALYZER_LIST );
        Log.log( Log.DEBUG, "analyzers:" + analyzers);

		// Fixed analyzer names are matched without regard to case, and PW sets both warning flags,
		// so it implies PCW. PATCH and CHAIN entries are matched by a case-sensitive prefix:
		// "PATCH=" is removed, the rest goes to PatchId.parse, and repeated entries accumulate
		// into exact or lowwater respectively.
		for( Iterator it = analyzers.iterator() ; it.hasNext() ; )
		{
			String which = ((String)it.next());


			if( ANALYSIS_SEC.equalsIgnoreCase( which ) )
			{
				security = true;
			}
			else if( ANALYSIS_CRIT.equalsIgnoreCase( which ) )
			{
				critical = true;
			}
			else if( ANALYSIS_PW.equalsIgnoreCase( which ) )
			{
				ncwarn = true;
				cwarn = true;
			}
			else if( ANALYSIS_PCW.equalsIgnoreCase( which ) )
			{
				cwarn = true;
			}
			else if( ANALYSIS_QPK.equalsIgnoreCase( which ) )
			{
				qpk = true;
			}
			else if( ANALYSIS_APPLIC.equalsIgnoreCase( which ) )
			{
				applic = true;
			}

			else if( which.startsWith( ANALYSIS_PATCH ) )
			{
				String patches = which.replaceAll( ANALYSIS_PATCH+"=", "" );
				Vector v = PatchId.parse(patches);
				if (exact == null) exact = v;
				else exact.addAll(v);
			}
			else if( which.startsWith( ANALYSIS_CHAIN ) )
			{
				String patches = which.replaceAll( ANALYSIS_CHAIN+"=", "" );
				Vector v = PatchId.parse(patches);
				if (lowwater == null) lowwater = v;
				else lowwater.addAll(v);
			}

			else
			{
				throw new InvalidArgumentException( "Unrecognized analyzer \""+
					which + ".\"" );
			}
		}

		// An analyzer list that enables nothing, including an empty one, is rejected here. PATCH
		// or CHAIN alone is enough to pass this check.
		if (   (!security) && (!critical) && (!cwarn) && (!ncwarn)
			&& (!qpk)      && (!applic)     && (lowwater == null) && (exact == null) )
		{
			throw new UsageException( "Please specify at least one analyzer." );
		}

		// exact and lowwater stay null when no PATCH or CHAIN entry was given. The third flag is
		// passed as false in every case.
		target = new TargetSystem ( security, critical,  false, cwarn, ncwarn, qpk, applic, exact, lowwater );

        // Set in full-release mode, or when assume_all_ancestors is true.
        if( assumeAncestors )
        {
            target.setApplicMode( IStrategy.APPLIC_ALL );
        }
 
		try { Log.log( Log.DEBUG, "target = " + CodecHelper.serializeToString( target, "target", null ) ); } catch ( Exception ignore ) {}

        // The filter is built only when ignore files were given. Otherwise ignore stays null,
        // analyze passes null to the assessment, and render writes no ignoreURL elements.
        if( this.ignoreFiles != null )
        {
			ReadFailedException.validateReadableFiles( "Ignore file",
				this.ignoreFiles );

			try
			{
	        	this.ignore  = new IgnoreFilter(this.ignoreFiles );
			}
			catch ( PatchException e )
			{
				throw new ReadFailedException( "Failed to read ignore files \"" +
					e.getMessage() + ".\"" );
			}

		}
	}


	/**
	 * Loads the catalog into the process-wide DataLoader after clearing it. A catalog object that
	 * cannot be located is reported as a read failure, and any other patch error as a parse
	 * failure.
	 */
	public void initApplication()
		throws SWAException
	{
		DataLoader dl = DataLoader.getInstance();

		try
		{
			Log.log( Log.DEBUG, "Reading catalog" );
			dl.clear();
			dl.load( this.catalogFile );
		}
		catch( ObjectNotLocatedException e )
		{
			throw new ReadFailedException( this.catalogFile, e.getMessage() );
		}
		catch( PatchException e )
		{
			throw new ParseFailedException( this.catalogFile, e.getMessage() );
		}

		String catalogVersion = dl.getCatalogVersion();
        Log.log( Log.DEBUG, "catalogVersion =" + catalogVersion );
		// Only catalog versions beginning with "1." are accepted; "1.4" passes, while "2.0" or a
		// missing version ends with a UsageException.
		if( ( catalogVersion == null ) || ( ! catalogVersion.startsWith( "1." ) ) )
		{
			throw new UsageException( "This version of Software Assistant (" + VERSION + ") is not compatible with the catalog that it attempting to use (version " +
				catalogVersion + ").  A new version of Software Assistant is necessary and can be found at http://www.vendor.example/go/swa." );
		}

    	// The caches are reloaded after the load so that the CBO lookups used later read the newly
    	// loaded catalog. Any failure during the reload becomes a SystemException.
    	try
    	{
    		// build from the new database.
    		ContextCBO.create().reloadCache();
    		PatchCBO.create().reloadCache();
    		RuleCBO.create().reloadCache();
    		AggregateCBO.create().reloadCache();
    		ArtifactCBO.create().reloadCache();
    	}
    	catch( Exception e )
    	{
    		throw new SystemException( e.getMessage() );
    	}
	}


	/**
	 * Needs initApplication to have run, since both checks query the loaded catalog. If the OS is
	 * not found, the message drops the prefix before the first colon, so "hpux:11.99" is reported
	 * as "11.99". Any requested patch that the catalog does not locate makes the whole run fail,
	 * with a message listing those patches.
	 */
	public void validateParameters()
		throws SWAException
	{
		if( this.osid != null )
		{
			try
			{
				ContextCBO.create().getOS( this.osid );
			}
			catch( Exception e )
			{
				String s = this.osid.toString();
				int pos = s.indexOf( ':' );
				if( pos > 0 )
				{
					s = s.substring( pos+1 );
				}
				throw new InvalidArgumentException( "Unrecognized OS \""+
					s + ".\"" );
			}
		}
		
		List allPatches = target.getAllRequestedPatches();
		if ( (allPatches != null) && (allPatches.size() > 0) )
		{
			CBOSearchResult validateResult = null;
			try
			{
				validateResult = PatchCBO.create().locatePatchIds( allPatches, null );
			}
			catch( Exception e )
			{
				throw new SystemException( e.getMessage() );
			}
			List notFoundPatches = validateResult.getNotFound();
			if ( notFoundPatches.size() > 0 )
			{
				throw new UsageException( "The following patches are not recognized:  \"" +
					Identifier.toString( notFoundPatches ) + ".\"" );
			}
		}
	}


	/**
	 * Logs, at VVERBOSE level, each issue that the ignore filter removed from an analysis. A null
	 * at any level of the analysis simply ends the method.
	 */
	private void logFilteredIssues ( Analysis analysis )
	{
		if ( analysis == null ) return;
		AnalysisResults aRes = analysis.getAnalysisResults();
		if ( aRes == null ) return;
		List filteredIssues = aRes.getFilteredIssues();
		if ( filteredIssues == null ) return;
		for ( Iterator iter =  filteredIssues.iterator(); iter.hasNext(); )
		{
			PatchIssue issue = (PatchIssue)iter.next();
			Log.log ( Log.VVERBOSE, "Ignoring " + 
				issue.getId() + " " +
				issue.getDescriptionEN());
		}
		
	}


	/**
	 * The catalog properties, URL and date are captured here for render to write.
	 */
	private void analyze()
		throws SWAException
	{
        if( systems == null )
        {
            return;
        }

        try
        {
            this.appProps = AnalystHelper.getAnalysisAppProps();
            this.catalogLoc = DataLoader.getInstance().getCatalogURL();
            this.catalogDate = DataLoader.getInstance().getCatalogDate();

            // an OS given as an argument overrides the OS of each inventory system.
            for( Iterator it = systems.iterator() ; it.hasNext() ; )
            {
                PatchSystem system = (PatchSystem)it.next();
                OSId overrideOSId = getOSId();
                if( overrideOSId != null )
                {
                    Log.log( Log.INFO, "Overriding inventory OS with " + overrideOSId );
                    system.setOSId( overrideOSId );
                }
                Analysis analysis = AnalystHelper.assessSystemAgainstTarget( false, system, target, ignore );
                result.add( analysis );
                logFilteredIssues ( analysis );
			
            }
		}
		catch( PatchException pe )
		{
			// An InvalidFieldException about the inventory OS gets a clearer message. The
			// exception type "system" maps to SystemException and every other type to
			// BusinessException. Analyses already added to result stay there, but render is not
			// reached, because execute lets the exception through.
			String type = pe.getType();
			String message = pe.getMessage();

			if( pe instanceof InvalidFieldException )
			{
				InvalidFieldException ife = (InvalidFieldException)pe;
				if( AnalystHelper.INVENTORY_OS.equals( ife.getResource() ) )
				{
					message = "Cannot analyze inventory with specified OS \"" + ife.getValue() + "\".";
				}
			}
			if( "system".equals( type ) ) 
			{
				throw new SystemException ( message );
			}
			else
			{
				throw new BusinessException ( message );
			}
		}
	}


    /**
     * Called only at DEBUG level; it dumps the loader and cache state, and any error is logged
     * rather than thrown.
     */
    public void diagnose()
    {
        try
        {
            Log.log( Log.DEBUG, DataLoader.getInstance().diagnose() );
            Log.log( Log.DEBUG, ContextCBO.create().diagnose().getTextAsString() );
            Log.log( Log.DEBUG, PatchCBO.create().diagnose().getTextAsString() );
            Log.log( Log.DEBUG, AggregateCBO.create().diagnose().getTextAsString() );
            Log.log( Log.DEBUG, ArtifactCBO.create().diagnose().getTextAsString() );
        }
        catch ( Exception e )
        {
            Log.log( Log.DEBUG, e );
        }
    }
    

	/**
	 * Writes a root element with xmlVer 4, then the analysis properties, catalog URL and date,
	 * this file's URL, the current time, one ignoreURL per ignore file, and the results. Missing
	 * parent directories are created first.
	 */
	public void render()
		throws SWAException
	{
		PrintWriter out = null;
		try
		{
            File parent = this.analysisFile.getParentFile();
			if ( parent != null ) parent.mkdirs();
			out = new PrintWriter( new FileOutputStream( this.analysisFile ) );

			out.println( "<analyses xmlVer=\"4\">" );

            // write out the appprops list
            CodecHelper.serialize( this.appProps, "property", out, null );

            CodecHelper.serialize( this.catalogLoc, "catalogURL", out, null );

			CodecHelper.serialize( this.catalogDate, "catalogDate", out, null );

			URL url = this.analysisFile.toURL();
            CodecHelper.serialize( url, "analysisURL", out, null );

			Date d = new Date();
            CodecHelper.serialize( d, "analysisDate", out, null );

			if( this.ignore != null )
			{
				List list = this.ignore.getFiles();
				if ( list != null )
				{
					for ( Iterator it = list.iterator(); it.hasNext(); )
					{
						File ignoreFile = ((File)it.next());
						URL ignoreURL = ignoreFile.toURL();
						CodecHelper.serialize( ignoreURL, "ignoreURL", out, null );
					}
				}
			}
            CodecHelper.serialize( this.result, "analysis", out, null );
 
			out.println( "</analyses>" );
			// PrintWriter keeps its write errors to itself; checkError flushes and reports them.
			if( out.checkError() )
			{
				throw new IOException( "Error writing the analysis." );
			}
		}
		catch( Exception e )
		{
            Log.log( Log.DEBUG, e );
			throw new WriteFailedException( this.analysisFile, e.getMessage() );
		}
		finally
		{
			if( out != null )
			{
				try
				{
					out.flush();
					out.close();
				}
				catch( Exception ignore )
				{
				}
			}
		}
	}
	

	public int execute()
		throws SWAException
	{
		Log.log( Log.INFO, "Performing Analysis" );

		processArguments();
		loadInventories();
		initApplication();
		validateParameters();
        // diagnose runs only when debug output would be logged, so its cache dumps cost nothing
        // otherwise.
        if( Log.wouldLog( Log.DEBUG ) )
        {
            diagnose();
        }
        analyze();
        render();

        Log.log( Log.VVERBOSE, "Analysis successful" );

		// Failures leave this method through exceptions, so reaching this line means every step
		// succeeded.
		return 0; // success
	}


	public static void main( String [] args )
		throws Exception
	{
		// Hands the raw arguments and a fresh module to ModuleHelper, which is responsible for
		// running it.
		ModuleHelper.execModule( args, new Analyze() );
	}

}
