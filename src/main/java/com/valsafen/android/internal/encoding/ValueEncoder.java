/*
 * Static helpers that turn numbers into a header byte followed by a little-endian payload sized to
 * the value, plus small descriptor checks. Each encode method works out a byte count, writes the
 * payload from index 1, and places the header from encodeHeader at index 0. ShortValue uses
 * encodeSignedInt, and the index-based values use encodeUnsignedInt.
 */
package com.valsafen.android.internal.encoding;

public class ValueEncoder {
   // Packs (byteCount - 1) into the upper three bits and the value type into the lower five.
   public static byte encodeHeader(int byteCount, int valueType) {
      byte header;
      // Type 0 and type codes of 28 or more keep no byte count. For example, count 2 with type 4
      // gives (1 << 5) | 4 = 36, but count 2 with type 0 gives 0.
      if(valueType != 0 && valueType < 28) {
         header = (byte)(byteCount - 1 << 5 | valueType);
      } else {
         header = (byte)valueType;
      }

      return header;
   }

   public static byte[] encodeSignedInt(int value, int valueType) {
      int byteCount = signedIntByteCount(value);
      byte[] bytes = new byte[byteCount + 1];

      // Writes the low-order byte first. The arithmetic shift keeps the sign, and only byteCount
      // bytes are kept; for example, 300 gives 44 and then 1.
      for(int i = 1; i < bytes.length; ++i) {
         bytes[i] = (byte)value;
         value >>= 8;
      }

      bytes[0] = encodeHeader(byteCount, valueType);
      return bytes;
   }

   // Keeps only the high-order bytes, dropping trailing zero bytes.
   public static byte[] encodeSignedLong(long value, int valueType) {
      // The count runs from the top byte down to the lowest set bit. For example, 1L << 56 needs
      // one byte, so the value is shifted right by 56 and only the byte 1 is written.
      int byteCount = unsignedLongByteCount(value);
      long shifted = value >> 64 - byteCount * 8;
      byte[] bytes = new byte[byteCount + 1];

      for(int i = 1; i < bytes.length; ++i) {
         bytes[i] = (byte)((int)shifted);
         shifted >>= 8;
      }

      bytes[0] = encodeHeader(byteCount, valueType);
      return bytes;
   }

   public static byte[] encodeUnsignedInt(int value, int valueType) {
      // Treats the int as unsigned and stops adding bytes once all remaining higher bits are zero.
      // So 0 gives one byte, 300 gives two, and any negative int gives four.
      int byte0 = value & 255;
      int shifted = value >>> 8;
      int byte1 = 0;
      int upperHalf = 0;
      int byte2 = 0;
      int byte3 = 0;
      int byteCount = 1;
      if(shifted != 0) {
         byte1 = shifted & 255;
         upperHalf = value >>> 16;
         if(upperHalf != 0) {
            byte2 = upperHalf & 255;
            shifted = value >>> 24;
            if(shifted != 0) {
               byte3 = shifted & 255;
               byteCount = 4;
            } else {
               byteCount = 3;
            }
         } else {
            byteCount = 2;
         }
      }

      // The payload goes in ascending order from index 1, so bytes[1] always holds the lowest
      // byte.
      byte[] bytes = new byte[byteCount + 1];
      if(byteCount > 3) {
         bytes[4] = (byte)byte3;
      }

      if(byteCount > 2) {
         bytes[3] = (byte)byte2;
      }

      if(byteCount > 1) {
         bytes[2] = (byte)byte1;
      }

      bytes[1] = (byte)byte0;
      bytes[0] = encodeHeader(byteCount, valueType);
      return bytes;
   }

   public static byte[] encodeUnsignedLong(long value, int valueType) {
      // The count comes from signedLongByteCount, so a value whose top payload bit is set gets an
      // extra byte: 255 yields 0xFF and then 0x00.
      int byteCount = signedLongByteCount(value);
      byte[] bytes = new byte[byteCount + 1];

      for(int i = 1; i < bytes.length; ++i) {
         bytes[i] = (byte)((int)value);
         value >>= 8;
      }

      bytes[0] = encodeHeader(byteCount, valueType);
      return bytes;
   }

   public static boolean isReferenceDescriptor(String descriptor) {
      boolean result;
      // 91 and 76 are the characters '[' and 'L'. An empty descriptor throws
      // StringIndexOutOfBoundsException.
      if(descriptor.charAt(0) != 91 && descriptor.charAt(0) != 76) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public static boolean isStringDescriptor(String descriptor) {
      return descriptor.equals("Ljava/lang/String;");
   }

   public static int signedIntByteCount(int value) {
      // XOR with the sign folds negative values onto their complement, so the count covers the
      // sign bit. For example, 0, -1 and 127 need 1 byte, while 128 and -129 need 2. The result
      // always lies between 1 and 4.
      return 40 - Integer.numberOfLeadingZeros(value ^ value >> 31) >> 3;
   }

   public static int signedLongByteCount(long value) {
      // Uses the same folding for longs and gives 1 to 8 bytes. For 255, which has 56 leading
      // zeros, (72 - 56) >> 3 = 2.
      return 72 - Long.numberOfLeadingZeros(value ^ value >> 63) >> 3;
   }

   public static int unsignedLongByteCount(long value) {
      // Zero has 64 trailing zeros and would give a count of 0, so the count is forced to 1 to
      // keep at least one payload byte.
      int bitCount = 64 - Long.numberOfTrailingZeros(value);
      if(bitCount == 0) {
         bitCount = 1;
      }

      return bitCount + 7 >> 3;
   }

   // Maps a primitive type descriptor to its encoded value type; unknown descriptors yield 0.
   public static int valueTypeOfDescriptor(String descriptor) {
      int result;
      // Only the first character is read, so '[' or 'L' descriptors fall to the default, and an
      // empty string throws StringIndexOutOfBoundsException.
      switch (descriptor.charAt(0)) {
         case 'Z':
            {
               result = 31;
               break;
            }
         case 'B':
            {
               result = 0;
               break;
            }
         case 'C':
            {
               result = 3;
               break;
            }
         case 'S':
            {
               result = 2;
               break;
            }
         case 'I':
            {
               result = 4;
               break;
            }
         case 'F':
            {
               result = 16;
               break;
            }
         case 'J':
            {
               result = 6;
               break;
            }
         case 'D':
            {
               result = 17;
               break;
            }
         default:
            {
               // The exception exists only to print a stack trace when the runtime reports a
               // debuggable build. It is always caught, and the returned 0 cannot be told apart
               // from the result for 'B'.
               try {
                  throw new Exception("Unknown descriptor to convert: ".concat(descriptor));
               } catch (Exception e) {
                  if (com.tns.Runtime.isDebuggable()) {
                     e.printStackTrace();
                  }
               }
               result = 0;
            }
      }
      return result;
   }
}
