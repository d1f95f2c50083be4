package com.cyvelio.dam.location;

/**
 * Generates a request code from the current time
 */
public class PendingIntentIdGenerator implements IdGenerator {

    @Override
    public int generateId() {
        // The cast keeps only the low 32 bits. The id can be negative and repeats about every 49.7
        // days.
        return (int) System.currentTimeMillis();
    }

}
