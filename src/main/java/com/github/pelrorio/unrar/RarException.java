/*
 * Checked IOException subtype, with or without a message, kept by @Keep through code shrinking.
 */
package com.github.pelrorio.unrar;

import androidx.annotation.Keep;

import java.io.IOException;

@Keep
public class RarException extends IOException {
    public RarException() {
    }

    public RarException(String message) {
        super(message);
    }
}
