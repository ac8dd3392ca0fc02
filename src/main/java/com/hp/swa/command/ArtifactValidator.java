package com.hp.swa.command;

import com.hp.csrd.patchcore.common.artifact.Artifact;
import com.hp.csrd.patchcore.common.sec.Fingerprint;
import com.hp.csrd.patchcore.common.sec.FingerprintValidator;
import com.hp.csrd.patchcore.exception.PatchException;
import com.hp.swa.exception.ReadFailedException;
import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.SWAExceptionHelper;
import com.hp.swa.exception.ValidationException;
import com.hp.swa.util.IFileValidator;
import com.hp.swa.util.Log;
import com.hp.swa.util.URLHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * This class will validate that a recently downloaded file meets the following criteria based on its artifact
 * spec:
 * 
 * 1) The file size is correct
 * 2) The file contains the correct check sums
 */
public class ArtifactValidator implements IFileValidator
{
  private Artifact artifact = null;

  

  /**
   * Constructor
   */
  public ArtifactValidator( Artifact artifact )
  {
    this.artifact = artifact;
  }


  /**
   * Implements the IFileValidator Interface
   */ 
  public void validate( File rawFile )
    throws SWAException
  {
    Log.log( Log.DEBUG, "ArtifactValidator Validating file " + rawFile );
    checkSize( this.artifact, rawFile ); 
    checkFingerprints( this.artifact, rawFile ); 
  }


  /**
   * Implements the IFileValidator Interface
   */ 
  public long getExpectedSize()
  {
    return( this.artifact.getSize() );
  }



  /**
   * Checks the file size
   */
  public static void checkSize( Artifact a, File rawFile )
    throws SWAException
  {
    if ( a == null || rawFile == null )
    {
      return;
    }
    
    long realSize = 0;
    long expectedSize = a.getSize();

    if ( expectedSize > 0 )
    {
      try
      {
        realSize = rawFile.length();
      }
      catch ( Exception e )
      {
        throw new ReadFailedException( "Failed to determine size of " + rawFile + URLHelper.NL + " error: " + e.getMessage() );
      }

      if ( realSize != expectedSize )
      {
        throw new ValidationException( "Invalid " + rawFile + " has incorrect size " + realSize + " expected " + expectedSize );
      }
    }
  }


  /**
   * Compares the fingerprints in the catalog to what is actually on the system.
   */
  public static void checkFingerprints ( Artifact a, File rawFile )
    throws SWAException
  {
    // sanity check data: an artifact without fingerprints is rejected.
    List fingerprints = a.getFingerprints();
    if ( fingerprints == null || fingerprints.isEmpty() )
    {
      throw new ValidationException( "No fingerprint available for " + rawFile + "." );
    }

    for( Iterator itFP = fingerprints.iterator() ; itFP.hasNext() ; )
    {
      Fingerprint fp = (Fingerprint)itFP.next();
      // Every listed fingerprint has to match; the first mismatch throws and names its type.
      boolean good = true;
      try
      {
        good = FingerprintValidator.isValid( fp, rawFile );
      }
      catch( PatchException pe )
      {
        throw SWAExceptionHelper.convertPatchException( pe );
      }
      
      if( ! good )
      {
        throw new ValidationException( "File " + rawFile + " has incorrect " +
			fp.getType() + " fingerprint." );
      }
    }
  }
}
