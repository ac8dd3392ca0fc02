package com.hp.swa.util;

import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.UsageException;

import java.io.File;

/**
 * A validator that always fails validation.
 */
public class RejectValidator implements IFileValidator {

    /**
     * This method will always throw an exception.
     */
    public void validate( File f ) throws com.hp.swa.exception.SWAException {
       // Every file is rejected, so fetchFromURLList gives up with this error after trying every
       // URL.
       throw new UsageException( "test exception" );
    }

    /**
     * Zero means no expected size, so progress is shown without a percentage.
     */
    public long getExpectedSize() {
        return 0;
    }

}
