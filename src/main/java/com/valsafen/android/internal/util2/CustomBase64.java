/*
 * Encodes and decodes strings in Base64 form, but maps each 6-bit group through a per-instance
 * alphabet instead of the standard one, with the character at index 64 serving as the pad symbol,
 * so an alphabet needs at least 65 characters. The alphabet for local is assembled from the
 * distinct characters of a fixed string list, and the alphabet for http is a string decoded
 * through local, so the static block must build local first. Characters are handled as single
 * bytes: encode packs three chars into 24 bits and decode unpacks each group of four symbols into
 * up to three code points.
 */
package com.valsafen.android.internal.util2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomBase64 {

    /**
     * Base64 codec with a custom alphabet built from the characters of a fixed list of strings.
     */

    public static CustomBase64 local;
    public static CustomBase64 http;

    private final String alphabet;

    static {
        local = new CustomBase64(buildAlphabet());
        // http depends on local being assigned on the line above.
        http = new CustomBase64(local.decode("aDtm.Dd_DE.4DuN$CeaD $t?FUa0ac'NlYsgU]dU*|sMCON9NL.i'YU M:.LiEb5TLaTOu18F|'v*:s7C41nOMop"));
    }

    public CustomBase64(String alphabet) {
        this.alphabet = alphabet;
    }

    public static String decodeDefault(CustomBase64 base64) {
        // Decodes the same literal that builds the http alphabet, so with local as the argument it
        // returns that alphabet string.
        return base64.decode("aDtm.Dd_DE.4DuN$CeaD $t?FUa0ac'NlYsgU]dU*|sMCON9NL.i'YU M:.LiEb5TLaTOu18F|'v*:s7C41nOMop");
    }

    public String decode(String string) {
        StringBuilder output = new StringBuilder();
        if (string == null) {
            // Null input yields an empty string rather than an exception.
            return "";
        }
        // complete string
        int remainder = string.length() % 4;
        // Input whose length is not a multiple of four is filled with the pad symbol, e.g. length
        // 6 gets two pads, so the four-at-a-time loop never reads past the end.
        if (remainder > 0) {
            StringBuilder stringBuilder = new StringBuilder(string);
            for (int i = remainder; i < 4; i++) {
                stringBuilder.append(this.alphabet.charAt(64));
            }
            string = stringBuilder.toString();
        }
        // read 4 char at once
        for (int i = 0; i < string.length(); i += 4) {
            int a = alphabet.indexOf(string.charAt(i));
            int b = alphabet.indexOf(string.charAt(i + 1));
            int c = alphabet.indexOf(string.charAt(i + 2));
            int d = alphabet.indexOf(string.charAt(i + 3));

            // Four 6-bit values join into one 24-bit group; x, y and z are its high, middle and
            // low bytes.
            int l = (a << 18) | (b << 12) | (c << 6) | d;
            int x = (l >>> 16) & 0xff;
            int y = (l >>> 8) & 0xff;
            int z = l & 0xff;

            // A pad in third position means one byte was encoded, a pad in fourth position means
            // two. The extra bit a pad value of 64 adds lands only in the byte that is then
            // skipped: c == 64 sets bit 12 inside y, and d == 64 sets bit 6 inside z.
            if (c == 64) {
                output.appendCodePoint(x);
            } else {
                if (d == 64) {
                    output.appendCodePoint(x);
                    output.appendCodePoint(y);
                } else {
                    output.appendCodePoint(x);
                    output.appendCodePoint(y);
                    output.appendCodePoint(z);
                }
            }
        }
        return output.toString();
    }

    /**
     * Chars are packed as 8-bit values, so input is expected to hold only chars below 256.
     */
    public String encode(String string) {
        StringBuilder pad = new StringBuilder();
        StringBuilder output = new StringBuilder();

        // complete string
        int remainder = string.length() % 3;
        // Length is filled to a multiple of three with NUL chars, and one pad symbol is recorded
        // per NUL, e.g. length 4 gets two NULs and two pad symbols.
        if (remainder > 0) {
            StringBuilder stringBuilder = new StringBuilder(string);
            for (int i = remainder; i < 3; i++) {
                pad.append(this.alphabet.charAt(64));
                stringBuilder.append('\0');
            }
            string = stringBuilder.toString();
        }

        // encode 3 char at once
        for (int i = 0; i < string.length(); i += 3) {
            int l = (string.charAt(i) << 16) | (string.charAt(i + 1) << 8) | (string.charAt(i + 2));

            output.append(this.alphabet.charAt((l >> 18) & 0x3f))
                    .append(this.alphabet.charAt((l >> 12) & 0x3f))
                    .append(this.alphabet.charAt((l >> 6) & 0x3f))
                    .append(this.alphabet.charAt(l & 0x3f));
        }

        String result = output.toString();
        // The recorded pads are never appended; their count only trims the same number of trailing
        // symbols made from the NUL filler. E.g. 4 chars become 6, encode to 8 symbols, and 6
        // remain; decode later refills those 6 to 8 with pads.
        return result.substring(0, result.length() - pad.toString().length());
    }

    /**
     * Keeps each character the first time it appears, in list order, so the order of the strings
     * and of their characters fixes every symbol's index.
     */
    public static String buildAlphabet() {
        List<Character> characters = new ArrayList<>();
        List<String> strings = Arrays.asList(
                "object", "$", "undefined", "function", "Cannot find module '", "MODULE_NOT_FOUND", "*", "com.widevine.alpha", "urn:mpeg:dash:mp4protection:2011", "^",
                "urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed", "__proto__", "@@iterator", "getUTCHours", "setUTCFullYear", "25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?", "SegmentBase",
                "RateChangeEvent", "Symbol(", "Symbol.", "; codecs=\"");
        for (int i = 0; i < strings.size(); i++) {
            String str = strings.get(i);
            for (int j = 0; j < str.length(); j++) {
                char c = str.charAt(j);
                if (!characters.contains(c)) {
                    characters.add(c);
                }
            }
        }
        // TextUtils.join concatenates the characters with no separator.
        return TextUtils.join("", characters);
    }
}
