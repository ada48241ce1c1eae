/*
 * Encoded type value with code 24 that keeps a type descriptor string. Comparison and equality use
 * the descriptor text, and encoding writes the ValueIndexer's index for that type as a
 * variable-length unsigned integer.
 */
package com.valsafen.android.internal.encoding;

import com.valsafen.android.internal.dex.ValueIndexer;

public class TypeValue extends EncodedValue {
   public int valueType = 24;
   public String typeDescriptor;

   public TypeValue(Object typeDescriptor) {
      // Neither constructor checks for null. A null descriptor is stored and makes compareToValue,
      // equals and hashCode throw.
      this.typeDescriptor = (String)typeDescriptor;
   }

   @Override
   public int compareToValue(EncodedValue other) {
      int result;
      if(this == other) {
         result = 0;
      } else {
         // Assumes the other value is a TypeValue; descriptors compare as plain strings.
         result = this.typeDescriptor.compareTo(((TypeValue)other).typeDescriptor);
      }

      return result;
   }

   @Override
   public boolean equals(Object other) {
      boolean result = true;
      if(this != other) {
         matches: {
            if(other instanceof TypeValue) {
               TypeValue value = (TypeValue)other;
               if(this.valueType == value.valueType && this.typeDescriptor.equals(value.typeDescriptor)) {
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
      return ValueEncoder.encodeUnsignedInt(indexer.indexOfType(this.typeDescriptor), this.valueType);
   }

   @Override
   public int getValueType() {
      return this.valueType;
   }

   @Override
   public int hashCode() {
      return this.valueType + this.typeDescriptor.hashCode();
   }

   public TypeValue(String typeDescriptor) {
      this.typeDescriptor = typeDescriptor;
   }
}
