package pl.quanenex.epubreader.book;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pl.quanenex.epubreader.activity.state.ReaderState;

public class ConfigHashGenerator {

    private static final String MD5 = "MD5";

    /**
     * gen -- generate the hash for the book configuration.
     * @param readerState
     * @return
     */
    public static String gen(ReaderState readerState) {
        // Any change to these values or to their order changes the resulting hash.
        String hashString = "";


        // concat product of reader state

        hashString = readerState.getOrientation() +
                readerState.getScrollType() +
                readerState.getMargin() +
                readerState.getFontSize() +
                readerState.getFontOrdinal();

        // hash it

        return makeHash(hashString, MD5);

    }


    /**
     * makeHash -- digest the string with the given algorithm and return it as lowercase hex.
     * @param string
     * @param type
     * @return
     */

    private static String makeHash(String string, String type) {
        byte[] hash;
        StringBuffer hexString = new StringBuffer();

        try {
            MessageDigest algorithm;
            algorithm = MessageDigest.getInstance(type);
            // getBytes() uses the platform default charset.
            algorithm.update(string.getBytes());

            hash = algorithm.digest();

            for (byte h : hash) {
                // Masking with 0xFF stops sign extension, so -1 gives "ff". The padding makes 0x0a
                // "0a", giving 32 hex characters for MD5.
                String hex_string = Integer.toHexString(0xFF & h);

                while(hex_string.length() < 2) hex_string = "0" + hex_string;

                hexString.append(hex_string);

            }

        } catch (NoSuchAlgorithmException e) {
            // If the algorithm is unavailable, an empty string is returned.
            e.printStackTrace();
        }


        return hexString.toString();

    }
}
