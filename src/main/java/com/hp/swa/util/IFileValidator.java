package com.hp.swa.util;

import com.hp.swa.exception.SWAException;

import java.io.File;

/**
 * Interface for objects that implement checking files for presence and correct
 * contents. 
 */
public interface IFileValidator {
    /**
     * Validate the given file. If it's not the expected file, throw an
     * exception.
     * 
     * @param file the file to validate
     * @throws SWAException if file is invalid
     */
    void validate(File file) throws SWAException;
    
    /**
     * Return the expected size of the file.
     *
     * @return the expected size of the file in bytes.
     */
    long getExpectedSize();
}
