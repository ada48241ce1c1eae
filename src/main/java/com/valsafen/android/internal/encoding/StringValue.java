/*
 * Encoded string value with type code 23. It keeps the text itself, but encodes only the index
 * that the ValueIndexer assigns to that string, written as a variable-length unsigned integer.
 */
package com.valsafen.android.internal.encoding;

import com.valsafen.android.internal.dex.ValueIndexer;

public class StringValue extends EncodedValue {
   public int valueType = 23;
   public String text;

   public StringValue(String text) {
      // A null text is rejected at construction, which lets compareToValue, equals and hashCode
      // use the text without null checks.
      if(text == null) {
         throw new RuntimeException("EncodedValue");
      } else {
         this.text = text;
      }
   }

   @Override
   public int compareToValue(EncodedValue other) {
      int result;
      if(this == other) {
         result = 0;
      } else {
         // String.compareTo orders by UTF-16 code unit, so "B" sorts before "a". The cast assumes
         // the other value is a StringValue.
         result = this.text.compareTo(((StringValue)other).text);
      }

      return result;
   }

   @Override
   public boolean equals(Object other) {
      boolean result = true;
      if(this != other) {
         matches: {
            if(other instanceof StringValue) {
               StringValue value = (StringValue)other;
               if(this.valueType == value.valueType && this.text.equals(value.text)) {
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
      return ValueEncoder.encodeUnsignedInt(indexer.indexOfString(this.text), this.valueType);
   }

   @Override
   public int getValueType() {
      return this.valueType;
   }

   @Override
   public int hashCode() {
      return this.valueType + this.text.hashCode();
   }

   @Override
   public String toString() {
      // Wraps the text in double quotes for display without escaping, so embedded quotes or
      // newlines appear unchanged.
      StringBuilder builder = new StringBuilder("\"");
      builder.append(this.text);
      builder.append('\"');
      return builder.toString();
   }
}
