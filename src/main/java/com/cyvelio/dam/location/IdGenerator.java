package com.cyvelio.dam.location;

/**
 * Generates an int used as request code
 */
public interface IdGenerator {

    /**
     * This contract does not require values to be unique or positive.
     */
    int generateId();

}
