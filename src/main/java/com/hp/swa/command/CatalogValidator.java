/*
 * Checks that a downloaded catalog looks complete by scanning its text for three markers in order:
 * an opening items tag, a catalogDate tag, and a closing items tag. getInputStream opens the file
 * and decompresses it when the name contains ".gz". validate reads it line by line with that
 * stream and throws a ValidationException unless all three markers are seen.
 */
package com.hp.swa.command;

import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.ValidationException;
import com.hp.swa.util.IFileValidator;
import com.hp.swa.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

/**
 *	Validates catalog data.
 */
public class CatalogValidator implements IFileValidator
{
	public InputStream getInputStream(File file) throws IOException
	{
		InputStream res = new FileInputStream(file);

		// Decompression is chosen by the ".gz" anywhere in the file name, not by file content.
		if (file.getName().indexOf(".gz") >= 0)
		{
			try
			{
				return new GZIPInputStream(res);
			}
			catch (IOException e)
			{
				// Closes the file stream when the gzip header cannot be read, so the descriptor
				// does not leak, then rethrows the error.
				res.close();
				throw e;
			}
		}

		return res;
	}

	public void validate(File file) throws SWAException
	{
        Log.log(Log.DEBUG, "CatalogValidator Validating file " + file);

        // Index into expect of the next marker still needed; it only ever moves forward.
        int pos = 0;
        String[] expect = { "<items", "<catalogDate", "</items" };
        BufferedReader in = null;

        try
        {
        	in = new BufferedReader(new InputStreamReader(getInputStream(file)));
        	for (String line = in.readLine(); line != null; line = in.readLine())
        	{
        		// Markers that share a line are matched in order along it.
        		for (int at = line.indexOf(expect[pos]); at >= 0; at = line.indexOf(expect[pos], at))
        		{
        			// For example, the line "<items><catalogDate" finds "<items" at 0, then finds
        			// "<catalogDate" at 7 when searching from 0, leaving pos at 2.
        			pos++;
        			if (pos == expect.length)
        				return;
        		}
        	}
        }
		catch (Exception e)
        {

        }
		finally
        {
        	if (in != null)
        	{
        		try
        		{
        			in.close();
        		}
        		catch (Exception e) {}
        	}
        }

		// Reached when a marker is missing or when opening or reading failed, since those
		// exceptions are caught above.
		throw new ValidationException("Failed to validate catalog file " + file + ".");
	}

	public long getExpectedSize()
	{
		return 0;
	}
}
