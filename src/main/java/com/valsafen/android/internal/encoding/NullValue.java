/*
 * Encoded null value with no payload. Every instance sorts equal to every other, and its encoding
 * is a single byte holding the type code 30.
 */
package com.valsafen.android.internal.encoding;

import com.valsafen.android.internal.dex.ValueIndexer;

public class NullValue extends EncodedValue {
   public int valueType = 30;

   @Override
   public int compareToValue(EncodedValue other) {
      // Returns 0 without looking at the argument, so any two values of this class sort as equal.
      return 0;
   }

   @Override
   public boolean equals(Object other) {
      boolean result = true;
      if(this != other) {
         matches: {
            if(other instanceof NullValue) {
               NullValue value = (NullValue)other;
               if(this.valueType == value.valueType) {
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
      byte[] bytes = new byte[1];
      // The lone byte is the header. encodeHeader would give the same 30, because type codes of 28
      // and up are stored without a byte count.
      bytes[0] = 30;
      return bytes;
   }

   @Override
   public int getValueType() {
      return this.valueType;
   }

   @Override
   public int hashCode() {
      return this.valueType;
   }

   @Override
   public String toString() {
      return "null";
   }
}
