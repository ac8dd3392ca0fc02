package com.hp.swa.util;

import java.io.File;

/**
 * A validator that always accepts.
 */
public class AcceptValidator implements IFileValidator {

    /**
     * This method will always accept.
     */
    public void validate( File f ){}

    /**
     * Zero expected size means no percentage is shown in download progress.
     */
    public long getExpectedSize() {
        return 0;
    }

}
