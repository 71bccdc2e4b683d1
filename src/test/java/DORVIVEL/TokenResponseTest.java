/*
 * Checks that TokenResponse.isValid reads the expiry as UTC and asks for at least an hour left.
 * Expiry strings are built from the UTC clock and tried with the default zone moved to GMT+03:00.
 * 90 minutes ahead passes, while 50 ahead, 90 past and an unparsable text fail.
 */
package DORVIVEL;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.*;

class TokenResponseTest {

    static boolean valid(String expiresAt) {
        TokenResponse token = new TokenResponse();
        token.setExpires_at(expiresAt);
        return token.isValid();
    }

    static String in(int minutes) {
        // Formats the UTC time, the given number of minutes from now, with a literal T and a
        // trailing Z. A negative count gives a time in the past.
        return LocalDateTime.now(ZoneOffset.UTC).plusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    @Test
    void aTokenNeedsAWholeHourLeftOfItsUtcExpiry() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00")); // a shop's machine east of UTC
        try {
            assertTrue(valid(in(90)));
            assertFalse(valid(in(50)));
            assertFalse(valid(in(-90)));
            assertFalse(valid("tomorrow"));
        } finally {
            // Restoring the default zone in finally keeps the shifted zone from leaking into other
            // tests in the same JVM.
            TimeZone.setDefault(zone);
        }
    }
}
