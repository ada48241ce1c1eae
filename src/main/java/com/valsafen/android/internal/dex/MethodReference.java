/*
 * Names a method by its defining class, name and descriptor, and orders references by comparing
 * those strings in that order.
 */
package com.valsafen.android.internal.dex;

import java.util.Objects;

/**
 * A method named by its defining class, name and descriptor, ordered in that sequence.
 */
public final class MethodReference implements Comparable<MethodReference> {
    private final String definingClass;
    private final String name;
    private final String descriptor;

    public MethodReference(String definingClass, String name, String descriptor) {
        this.definingClass = definingClass;
        this.name = name;
        this.descriptor = descriptor;
    }

    @Override
    public int compareTo(MethodReference other) {
        int result = definingClass.compareTo(other.definingClass);
        if (result == 0) {
            result = name.compareTo(other.name);
        }
        // The descriptor breaks ties, so two overloads with the same name in one class are ordered
        // by their descriptor strings.
        return result != 0 ? result : descriptor.compareTo(other.descriptor);
    }

    @Override
    public boolean equals(Object other) {
        // Equality follows compareTo over the same three fields that hashCode uses, so equal
        // references hash alike.
        return other instanceof MethodReference && compareTo((MethodReference) other) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(definingClass, name, descriptor);
    }
}
