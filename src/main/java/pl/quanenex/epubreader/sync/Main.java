/*
 * Prints a download URL built from a fixed base. It appends a millisecond timestamp and a
 * lowercase hex SHA-256 hash of the timestamp, provider and user id, concatenated in that order.
 */
package pl.quanenex.epubreader.sync;

import java.util.Calendar;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class Main {

    private static String BASE_DOWNLOAD_URL =
            "https://shop.example/download/shelf/transaction/" +
                    "1000000/position/200000/time/1400000000/";

    private static String USER_ID = "1000000";
    private static String PROVIDER = "Virtualo";

    public static void main(String[] args) {
        System.out.println(getDownloadUrl());
    }

    private static String getDownloadUrl() {
        String basicUrl = BASE_DOWNLOAD_URL;
        long timestamp = getTimeStamp();
        String hash = getDownloadHash(timestamp);
        return String.format("%s%stimestamp=%s&hash=%s",
                basicUrl,
                basicUrl.contains("?") ? "&" : "?",
                timestamp,
                hash);
    }

    private static String getDownloadHash(long timeStamp) {
        String valueToHash = timeStamp + PROVIDER + USER_ID;
        byte[] data = DigestUtils.sha256(valueToHash);
        return new String(Hex.encodeHex(data));
    }

    private static long getTimeStamp() {
        // Milliseconds since the epoch, the same value that is both hashed and printed.
        return Calendar.getInstance().getTimeInMillis();
    }

}
