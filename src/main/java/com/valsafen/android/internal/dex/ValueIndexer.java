package com.valsafen.android.internal.dex;

/**
 * Gives the index of a method, string or type in the DEX file being written.
 */
public interface ValueIndexer {
    int indexOf(MethodReference reference);

    int indexOfString(String string);

    int indexOfType(String typeDescriptor);
}
