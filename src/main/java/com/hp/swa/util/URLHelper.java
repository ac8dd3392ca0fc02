package com.hp.swa.util;

import com.hp.swa.command.ConnectionOptions;
import com.hp.swa.exception.ReadFailedException;
import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.UsageException;
import com.hp.swa.exception.WriteFailedException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Static utility methods for retrieving content from URLs.
 */
public class URLHelper {
 
    /**
     * Read buffer size in bytes for each copy step.
     */
    private static final int CHUNKSIZE = 4096;
    /**
     * Minimum time in milliseconds between progress log messages.
     */
    private static final long timeInterval = 15000;
    // The platform line separator.
    public static final String NL = System.getProperty( "line.separator", "\n" );

    /**
     * Create an InputStream from the given URL.
     * If the GET command option is set then that command will be run externally using the URL
     * as an argument.
     */
    private static InputStream openInputStream( URL url, boolean uncompress ) throws com.hp.swa.exception.SWAException {


        String getCommand = ConnectionOptions.getAlternateGetCommand();
        InputStream instream = null;
        try {
            // Without an alternate get command the URL is opened in-process; HTTPS connections are
            // checked against a CRL only when that option is set.
            if ( null == getCommand ) {
                URLConnection conn = url.openConnection();
                conn.connect();
                if ( conn instanceof HttpsURLConnection ) {
                    // Check the connection for valid certificates if HTTPS protocol was used
                    if ( ConnectionOptions.getCrlCheck() ) {
                        ConnectionOptions.validateAgainstCRL( ( HttpsURLConnection ) conn );
                    }
                }
                instream = conn.getInputStream();
            } else {
                String commandString = getCommand + " " + url.toString();
                RunCommand command = new RunCommand( commandString );
                instream = command.getInputStream();
                // The stderr thread is started after the process starts, so stderr is drained
                // while the caller reads stdout.
                command.start();
           }
            if (uncompress) {
                Log.log(Log.VERBOSE, "Uncompressing stream" );
                // A bad gzip header already fails here while the stream is being opened, and is
                // reported as a ReadFailedException.
                instream = new GZIPInputStream( instream );
            }
            return instream;
        } catch( IOException e ) {
            // A bad gzip header leaves the opened source stream behind; it is closed here.
            if( instream != null ) {
                try {
                    instream.close();
                } catch ( IOException ce ) {
                }
            }
           throw new ReadFailedException( url, "URL cannot be opened.  " + e.getMessage() );
        }
    }
    /**
     * Create an Output Stream instance
    */
    private static OutputStream openOutputStream( File file, boolean compress  ) throws WriteFailedException {
        OutputStream out = null;
        try {
            out = new FileOutputStream( file );
            if ( compress ){
                out = new GZIPOutputStream( out );
            }
            return out;
        } catch( IOException e ) {           
            if( out != null ) {
                try {
                    out.close();
                } catch ( IOException ce ) {
                }
            }
            throw new WriteFailedException( file, "File cannot be opened.  " + e.getMessage() );
        }
    }
    /**
     * Helper method to determine if a filename seems to represent data that is gzipped
     * based on the filename extension.
     * @param path Could be a simple filename or a URL
     * @returns <tt>true</tt> if the filename contains a substring ".gz"
     */
    public static boolean isCompressed( String path ) {
        if( path == null ) return false;
        // Only the last path component counts, so a ".gz" in a directory name is not taken for
        // compression.
        return (path.substring( path.lastIndexOf( '/' ) + 1 ).indexOf(".gz") > 0);
    }

    /**
     * Read data from the given URL to a file.
     * If the Get command option is set then that command will be run externally using the URL
     * as an argument.
     * A compressed URL is decompressed into an uncompressed file, and an uncompressed URL
     * is compressed into a compressed file.
     * @param url Map the given URL source into this target file.
     * @param dest The destination File abstraction to store the contents.
     * @param expectedSize The bytes size to expect from the source.  Set this to zero if you don't have a preference.
     */
    public static void copyContentToFile( URL url, File dest, long expectedSize ) throws com.hp.swa.exception.SWAException {

        byte[] buf = new byte[CHUNKSIZE];
        InputStream in = null;
        OutputStream out = null;
        Date lastTime = new Date();

        // Check if we need to run uncompression on a stream
        // Be careful with logic here.  If already matching then it is still decompressed.
        boolean uncompressin = false;
        boolean compressout = false;
        // Data is converted only when the source and destination disagree; if both are compressed
        // the bytes are copied as they are.
        if( isCompressed( url.toString()) && !isCompressed( dest.toString()) ) {
           uncompressin = true;
        }
        if( ! isCompressed( url.toString()) && isCompressed( dest.toString()) ) {
           compressout = true;
        }

        // open the URL and wait for data.
        in = new BufferedInputStream( openInputStream( url, uncompressin) );

        try {
            // Create the file and setup the streams.
            out = openOutputStream( dest, compressout );

            int bytesRead = 0;
            long totalBytesRead = 0;
            while( ( bytesRead = in.read( buf, 0, CHUNKSIZE )) != -1 ) { // get some bytes

                if( bytesRead != 0 ) {
                    totalBytesRead += bytesRead;
                    try {
                        out.write( buf, 0, bytesRead ); // save the bytes read to dest.
                    } catch( IOException e ) {
                        throw new WriteFailedException( dest, e.getMessage());
                    }
                }

                // Display progress if there's enough time diff.
                Date currentTime = new Date();
                if( ( currentTime.getTime() - lastTime.getTime()) > timeInterval ) {
                    lastTime = currentTime;
                    double percent;
                    if ( expectedSize > 0 ) {
                        // Integer arithmetic truncates: 1500 of 4000 bytes gives 150000/4000 = 37.
                        // The value can go over 100 if more bytes arrive than expected.
                        percent = ( 100 * totalBytesRead)/expectedSize;
                        int intPercent = (int) percent;
                        Log.log(Log.INFO, "Download: " + (totalBytesRead/1000)+ "kB (" + intPercent+"% complete)");
                    } else {
                        Log.log(Log.INFO, "Download: " + (totalBytesRead/1000 )+ "kB read");
                    }

                }
            }
            // Progress is shown in units of 1000 bytes but the final size uses 1024, so the two
            // figures differ slightly.
            Log.log(Log.INFO, "Download complete: " + (totalBytesRead/1024) + "kB" );

        } catch( IOException e ) {
            throw new ReadFailedException( url, e.getMessage());
        } finally {
        if( in != null )
            try{
                in.close();
            } catch ( IOException e ) {
                Log.log(Log.WARN, "Unable to close file " + in.toString() );
            }
        if( out != null )
            try{
                out.close();
            } catch ( IOException e ) {
                Log.log(Log.WARN, "Unable to close file " + out.toString() );
                // Closing writes what is still buffered (the gzip trailer among it), so the copy
                // has failed.
                throw new WriteFailedException( dest, e.getMessage() );
            }
        }
    }

    /**
     *  Copy the first successful item from the source URL list to the target File.
     *  @param urls An ordered list of URLs to use for retrieving the intended destination. 
     *  @param dest File where the data should end up on the local filesystem.
     *  @param validator An IFileValidator that has the ability to validate the file before it is accepted.
     *  @exception com.hp.swa.exception.SWAException Failure to find or write the file.
     */
    public static void fetchFromURLList( List urls, File dest, IFileValidator validator ) throws com.hp.swa.exception.SWAException{

        Iterator it;
        URL url;

        if ( dest == null ) {
            throw new UsageException("No destination file specified.");
        }
        if ( urls == null || urls.size() == 0 ) {
            throw new UsageException( "No source URLs specified for " + dest + "." );
        }

        String filename = dest.getName();
        File dir = dest.getParentFile();

        FileHelper.ensureDirectory( "Software Cache directory", dir );

        // Keep the failure from the furthest step reached by any URL.
        int failstep = 0;
        SWAException failure = null;

        it = urls.iterator();
        url = null;
        while( it.hasNext()) {
            
            url = (URL) it.next();

            Log.log(Log.VERBOSE, "Downloading \""+
                                    dest.getPath() +
                                    "\"" +
                                    " from the remote location \""+
                                    url + "\"" );
            // Create a temp file
            File tempFile = null;
            try {
                try {
                    // The temporary file is created in the destination directory so the rename
                    // that follows stays on the same file system.
                    tempFile = File.createTempFile( filename+ ".", ".tmp", dir );
                } catch( IOException e ) {
                    // Failure here still tries the next URL if one exists.
                    if( failstep < 1 ) {
                        failstep = 1;
                        failure = new WriteFailedException( tempFile, e.getMessage() );
                    }
                    // Every failure path clears url, so after the loop a non-null url means the
                    // last attempt succeeded.
                    url = null;
                    continue; // try the next URL if it exists
                }
                try {

                    long expectedSize = 0;
                    if ( validator != null ) {
                        expectedSize = validator.getExpectedSize();
                    }


                    copyContentToFile( url, tempFile, expectedSize );
                } catch( SWAException e ) {
                    // Failure here still tries the next URL if one exists.
                    if( failstep < 2 ) {
                        failstep = 2;
                        failure = e;
                    }
                    url = null;
                    continue; // try the next URL if it exists
                }

                // The tempFile should now contain the content from the URL.

                // Check if the content is good
                if( validator != null ) {
                    try {
                        validator.validate( tempFile );
                    } catch (SWAException e ) {
                        if( failstep < 3 ) {
                            failstep = 3;
                            failure = e;
                        }
                        url = null;
                        continue;
                    }
                }

                // Rename the temp file
                if ( ! tempFile.renameTo(dest) ) {
                    String error = "Failed to rename " + tempFile + " to " + dest;
                    Log.log( Log.ERROR, error );
                    if( failstep < 4 ) {
                        failstep = 4;
                        failure = new WriteFailedException( error );
                    }
                    url = null;
                    continue;
                }

                // We got here, so it's a valid file
                break;
            } finally {
                // Remove the temp file if it is still there
                if ( tempFile != null && tempFile.exists() ) {
                    try {
                        // After a successful rename the temporary file no longer exists, so only
                        // failed attempts are deleted here.
                        tempFile.delete();
                    } catch ( Exception e ) {
                        Log.log( Log.DEBUG, e );
                        throw new WriteFailedException( "Failed to delete temporary file: "
                                + tempFile + NL + e.getMessage() );
                    }
                }
            }

        } // End of while loop.

        // Reached only when every URL failed, and failure then holds the error from the furthest
        // step reached.
        if (url == null) {
            throw failure;
        }

    } // End of fetchFromURLList()



}
