package com.valsafen.android.internal.encoding;

import com.valsafen.android.internal.dex.ValueIndexer;

/**
 * A DEX encoded_value. Values order by their type first, then by their own value.
 */
public abstract class EncodedValue implements Comparable<EncodedValue> {
    public abstract int compareToValue(EncodedValue other);

    public abstract byte[] encode(ValueIndexer indexer);

    public abstract int getValueType();

    @Override
    public int compareTo(EncodedValue other) {
        int byType = Integer.compare(getValueType(), other.getValueType());
        return byType != 0 ? byType : compareToValue(other);
    }
}
