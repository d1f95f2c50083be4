/*
 * Lets objects serialize themselves through a StreamWriter for a given format version.
 */
package com.cyvelio.android.util;

import java.io.IOException;

public interface IBufferWriter {
    void writeToBuffer (StreamWriter writer, int version) throws IOException;
}
