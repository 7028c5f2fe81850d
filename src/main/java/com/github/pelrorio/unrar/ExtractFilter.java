/*
 * Per-entry predicate over RarEntry; @Keep stops code shrinking from removing it.
 */
package com.github.pelrorio.unrar;

import androidx.annotation.Keep;

@Keep
public interface ExtractFilter {
    boolean accept(RarEntry rarEntry);
}
