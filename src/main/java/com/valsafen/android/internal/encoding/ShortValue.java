/*
 * Encoded 16-bit signed value with type code 2. Values are compared numerically and written with
 * as many two's-complement bytes as their sign and magnitude need.
 */
package com.valsafen.android.internal.encoding;

import com.valsafen.android.internal.dex.ValueIndexer;

public class ShortValue extends EncodedValue {
   public int valueType = 2;
   public short value;

   public ShortValue(Object value) {
      // Unboxes a Short, so a null argument throws NullPointerException and any other type throws
      // ClassCastException.
      this.value = (Short)value;
   }

   @Override
   public int compareToValue(EncodedValue other) {
      int result = 0;
      if(this != other) {
         // The cast assumes the other value is a ShortValue.
         short otherValue = ((ShortValue)other).value;
         if(this.value != otherValue) {
            if(this.value > otherValue) {
               result = 1;
            } else {
               result = -1;
            }
         }
      }

      return result;
   }

   @Override
   public boolean equals(Object other) {
      boolean result = true;
      if(this != other) {
         matches: {
            if(other instanceof ShortValue) {
               ShortValue shortValue = (ShortValue)other;
               if(this.valueType == shortValue.valueType && this.value == shortValue.value) {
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
      // The short widens to int with its sign kept. So -1 encodes as header 2 plus one 0xFF byte,
      // while 300 needs header 34 plus the bytes 44 and 1.
      return ValueEncoder.encodeSignedInt(this.value, this.valueType);
   }

   @Override
   public int getValueType() {
      return this.valueType;
   }

   @Override
   public int hashCode() {
      return this.valueType + this.value * 15796;
   }

   @Override
   public String toString() {
      return String.valueOf(this.value);
   }

   public ShortValue(short value) {
      this.value = value;
   }
}
