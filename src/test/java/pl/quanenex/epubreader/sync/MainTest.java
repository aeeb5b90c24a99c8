/*
 * Checks the command-line tool Main. It must print exactly one https URL ending in a slash,
 * followed by a timestamp and a 64-digit lower-case hex hash. The hash must be the SHA-256 of the
 * timestamp followed by fixed provider and user strings. Standard output is captured and then
 * restored in finally, even if main throws.
 */
package pl.quanenex.epubreader.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

/** Job 23: the signed download URL tool. */
public class MainTest {

    @Test
    public void printsUrlSignedWithTimestampProviderAndUser() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        long before = System.currentTimeMillis();
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        Matcher url = Pattern.compile("(https://\\S+/)\\?timestamp=(\\d+)&hash=([0-9a-f]{64})\\s*").matcher(printed.toString());
        assertTrue(printed.toString(), url.matches());
        // The timestamp is taken at run time, no earlier than the start of the test.
        assertTrue(Long.parseLong(url.group(2)) >= before);
        assertEquals(DigestUtils.sha256Hex(url.group(2) + "Virtualo" + "1000000"), url.group(3));
    }
}
