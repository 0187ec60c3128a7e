package com.evvitec.common.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * File and stream helpers.
 */
public class FileUtils {
    /** @return everything left in the stream */
    public static byte[] readStreamAsBytes(InputStream in) throws IOException {
        // Reads to end of stream. The stream is not closed here.
        return in.readAllBytes();
    }
}
