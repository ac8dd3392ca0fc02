/*
 * Downloads a catalog file to a local path unless the copy already there is recent enough. execute
 * first runs processArguments, which reads the remote URL list, the destination file and the
 * maximum age in hours from the shared properties, and also applies the connection options. Next
 * validCatalogExists reads the catalogDate value from the local file and compares it with the
 * maximum age. When that check fails, fetchCatalog downloads from the URL list and checks the
 * result with CatalogValidator. setup and loadDefaults register the options and their defaults.
 */
package com.hp.swa.command;

import com.hp.csrd.patchcore.util.FileUtil;
import com.hp.csrd.patchcore.util.xml.XMLHelper;
import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.UsageException;
import com.hp.swa.exception.WriteFailedException;
import com.hp.swa.util.Log;
import com.hp.swa.util.ParseOptions;
import com.hp.swa.util.SWAProperties;
import com.hp.swa.util.URLHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * Download catalog.
 */
public class Catalog implements IModule
{
	/**
	 *	Catalog file name (without decompressing).
	 */
	public static final String SWA_CATALOG_COMPRESSED = "swa_catalog.xml.gz";

	/**
	 *	Default remote catalog location.
	 */
	public static final String ITRC_FFS_CAT = "https://catalog.example/wpsl/bin/doc.pl/screen=wpslDownloadPatch/swa_catalog.xml.gz?PatchName=/export/patches/swa_catalog.xml.gz";

	/**
	 *	Extended command option used to enable a URL to download catalog from.
	 */
	public static final String CATALOG_REMOTE = "remote_catalog";
	/**
	 * default value of remote_catalog
	 */
	public static final String CATALOG_REMOTE_DEF = ITRC_FFS_CAT;

	/**
	 *	The extended command option, specifies if local catalog is still valid.
	 */
	public static final String CATALOG_MAX_AGE = "catalog_max_age";
	/**
	 * default value of catalog_max_age
	 */
	public static final int CATALOG_MAX_AGE_DEF = 24;
	/**
	 * String form of the default, because loadDefaults stores property values as strings; it must
	 * stay equal to CATALOG_MAX_AGE_DEF.
	 */
	public static final String CATALOG_MAX_AGE_DEF_STR = "24";

// Private variables
	private List remoteCatalogURLs = new Vector();
	/**
	 * Stays null until processArguments runs; validCatalogExists dereferences it, so execute must
	 * call processArguments first.
	 */
	private File catalogDest = null;
	/**
	 * Measured in hours: 0 forces a download and a negative value keeps any existing file.
	 */
	private int catalogMaxAge = CATALOG_MAX_AGE_DEF; // Catalog expired after 24 hours

	/**
	 * Declares each option name with its type, then lets ConnectionOptions declare its own
	 * options.
	 */
	public void setup(SWAProperties props) throws SWAException
	{
		props.allowOption("url", "catalog");
		props.allowOption("list", CATALOG_REMOTE);
		props.allowOption("int", CATALOG_MAX_AGE);
		ConnectionOptions.setup(props);
	}

	public void loadDefaults(SWAProperties props) throws SWAException
	{
		props.setProperty(CATALOG_REMOTE, CATALOG_REMOTE_DEF);
		props.setProperty(CATALOG_MAX_AGE, CATALOG_MAX_AGE_DEF_STR);
		ConnectionOptions.loadDefaults(props);
	}
       
    /**
     * Copies the options into fields; if any one remote entry fails to convert to a URL, the whole
     * command aborts with a UsageException.
     */
    private void processArguments() throws SWAException
    {
		SWAProperties props = SWAProperties.getSWAProperties();
   		List remoteCatalogs = props.getList(CATALOG_REMOTE);
   		if (remoteCatalogs == null)
   			throw new UsageException("Remote catalog location not specified.");

   		for (Iterator it = remoteCatalogs.iterator(); it.hasNext();)
   		{
   			String sourceLoc = (String)it.next();
   			try
   			{
   				URL url = ParseOptions.toURL(sourceLoc);
   				remoteCatalogURLs.add(url);
   			}
   			catch (Exception e)
   			{
   				throw new UsageException("Failed to constuct valid URL for " + CATALOG_REMOTE + " from " + sourceLoc);
   			}
		}

		catalogDest = props.getPropertyAsFile("catalog");

       	String prop = props.getProperty(CATALOG_MAX_AGE);
       	try
       	{
           	// A missing property gives a null here, which parseInt rejects, so that case also ends
           	// as the UsageException below.
           	catalogMaxAge = Integer.parseInt(prop);
       	}
      	catch (Exception e)
      	{
          	throw new UsageException("Value of argument \"" + CATALOG_MAX_AGE + "\" must be a valid integer.");
      	}

        Log.log(Log.DEBUG, "Option: remoteCatalogs = " + remoteCatalogs);
        Log.log(Log.DEBUG, "Option: catalogDest = " + catalogDest);
       	Log.log(Log.DEBUG, "Option: catalogMaxAge = " + catalogMaxAge);

		// Sets the proxies, timeouts and CRL settings before any download can use them.
		ConnectionOptions.processArguments(props);
	}

	private void validateCatalog(File file)  throws SWAException
	{
       	if (file == null)
			return;
		Log.log(Log.DEBUG, "Validating file " + file);
		Log.log(Log.WARN, "Validating catalog not implemented");
	}

	/**
	 * Checks in this order: a missing file means no, 0 means no, a negative age means yes, and
	 * otherwise the embedded date decides. Any exception while reading also gives false.
	 */
	private boolean validCatalogExists()
	{
		Log.log(Log.VERBOSE, "Checking existence and age of local catalog file");
		if (!catalogDest.exists())
		{
			Log.log(Log.VERBOSE, "Local catalog file does not exist");
			return false;
		}

		//If the max_age option is set, then we don't want to do the logic below
		if (catalogMaxAge == 0)
		{
			Log.log(Log.VERBOSE, "Local catalog file forced to be updated because the \"" +
					CATALOG_MAX_AGE + "\" extended option is set to \"" + catalogMaxAge + "\"");
			return false;
		}
		if (catalogMaxAge < 0)
		{
			Log.log(Log.VERBOSE, "Local catalog file forced to not be updated because the \"" +
					CATALOG_MAX_AGE + "\" extended option is set to \"" + catalogMaxAge + "\"");
			return true;
		}

		InputStream is = null;
		try
		{
			is = new FileInputStream(catalogDest);
			if (FileUtil.isCompressed(catalogDest))
			{
				Log.log(Log.VERBOSE, "Uncompressing stream");
				is = new GZIPInputStream(is);
			}
			Reader ir = new InputStreamReader(is, Charset.forName("UTF-8"));
			BufferedReader bir = new BufferedReader( ir );
			String line = null;
			while ((line = bir.readLine()) != null)
			{
				// Only lines that mention the marker are parsed; a date that is too old does not
				// stop the loop, so a later marker line can still make the file fresh.
				if (line.indexOf("catalogDate") >= 0)
				{
					// Adding 7 skips the length of value=" so start points at the first character
					// of the date.
					int start = line.indexOf("value=\"") + 7;
					int end = line.indexOf("\"", start);
					if (start < 0 || end < 0)
						return false;
					String dateStr = line.substring(start, end);
					Date catalogDate = XMLHelper.toDateTime(dateStr);
					if (catalogDate == null)
						return false;

					Date now = new Date();
					long diff = now.getTime() - catalogDate.getTime();
					// 60L keeps the product in long arithmetic; for the default of 24 hours this
					// gives 24*60*60*1000 = 86,400,000 ms.
					long maxDiff = catalogMaxAge * 60L * 60 * 1000;
					Log.log(Log.VVERBOSE, "Local catalog date is " + catalogDate);

					// A catalog date in the future gives a negative diff, which also counts as
					// fresh.
					if (maxDiff >= diff)
					{
						Log.log(Log.VERBOSE, "Local catalog file newer than " + catalogMaxAge + " hours");
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Closing the outermost stream also closes the file stream that a GZIPInputStream
			// wraps.
			if (is != null)
				try { is.close(); } catch (Exception e) {}
		}
		// Reached when no marker line was found, every date was too old, or reading failed.
		return false;
	}

	private void fetchCatalog() throws SWAException
	{
		//Name of the file to write to
		WriteFailedException.validateWritableFile("Catalog file", catalogDest);

		URLHelper.fetchFromURLList(remoteCatalogURLs, catalogDest, new CatalogValidator());
		Log.log(Log.VERBOSE, "Successfully downloaded catalog");
	}

    public int execute() throws SWAException
    {
        Log.log(Log.INFO, "Getting Catalog of Recommended Actions and Software");

        processArguments();

        if (!validCatalogExists())
        {
            fetchCatalog();
        }
		else
		{
			Log.log(Log.INFO, "Using existing local catalog file");
		}

        // Returns 0 on both paths; failures are reported only by the exceptions thrown above.
        return 0;
    }

	public static void main(String args[])
	{
		ModuleHelper.execModule(args, new Catalog());
	}
}
