package com.cyvelio.dam.location;

/**
 * Simulate Result interface from GMS
 */
public interface Result {

    /**
     * Returns the outcome status of the finished request.
     */
    Status getStatus();

}
