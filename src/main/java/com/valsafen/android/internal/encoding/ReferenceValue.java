/*
 * Encoded value that wraps a MethodReference under type code 26. Ordering and equality follow the
 * wrapped reference. Encoding asks the ValueIndexer for the reference's index and writes that
 * index as a variable-length unsigned integer.
 */
package com.valsafen.android.internal.encoding;

import com.valsafen.android.internal.dex.MethodReference;
import com.valsafen.android.internal.dex.ValueIndexer;

public class ReferenceValue extends EncodedValue {
   public MethodReference reference;
   public int valueType = 26;

   public ReferenceValue(MethodReference reference) {
      this.reference = reference;
   }

   @Override
   public int compareToValue(EncodedValue other) {
      int result;
      if(this == other) {
         result = 0;
      } else {
         // Assumes the other value is also a ReferenceValue; any other subclass throws
         // ClassCastException.
         result = this.reference.compareTo(((ReferenceValue)other).reference);
      }

      return result;
   }

   @Override
   public boolean equals(Object other) {
      boolean result = true;
      if(this != other) {
         matches: {
            if(other instanceof ReferenceValue) {
               ReferenceValue value = (ReferenceValue)other;
               if(this.valueType == value.valueType && this.reference.equals(value.reference)) {
                  break matches;
               }
            }

            result = false;
         }
      }

      return result;
   }

   @Override
   public byte[] encode(ValueIndexer indexer) {
      // The header records how many bytes the index takes. For example, index 300 gives the header
      // (1 << 5) | 26 = 58, followed by the bytes 44 and 1.
      return ValueEncoder.encodeUnsignedInt(indexer.indexOf(this.reference), this.valueType);
   }

   @Override
   public int getValueType() {
      return this.valueType;
   }

   @Override
   public int hashCode() {
      return this.valueType + this.reference.hashCode() * 401577;
   }

   public ReferenceValue(Object reference) {
      // Casts the argument, so an object that is not a MethodReference throws ClassCastException.
      // A null is stored as is and fails later in compareToValue, equals or hashCode.
      this.reference = (MethodReference)reference;
   }
}
