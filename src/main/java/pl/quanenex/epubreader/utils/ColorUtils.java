/*
 * Formats a colour int as "#RRGGBB" in upper-case hex, dropping the alpha byte.
 */
package pl.quanenex.epubreader.utils;

public class ColorUtils {
    public static String convertToHex(int color) {
        // Masking keeps the low 24 bits, so 0x80FF0000 becomes "#FF0000".
        return String.format("#%06X", (0xFFFFFF & color));
    }
}
