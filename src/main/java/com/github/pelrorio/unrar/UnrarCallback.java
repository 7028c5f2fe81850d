/*
 * Closeable callback that receives data as a ByteBuffer plus a length, and supplies a password
 * string when asked.
 */
package com.github.pelrorio.unrar;

import androidx.annotation.Keep;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

@Keep
public interface UnrarCallback extends Closeable {
    @Keep
    void processData(ByteBuffer data, int length) throws IOException;

    @Keep
    String needPassword();
}
