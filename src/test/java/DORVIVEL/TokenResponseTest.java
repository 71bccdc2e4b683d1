package DORVIVEL;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.jupiter.api.Assertions.*;

class TokenResponseTest {

    static boolean valid(String expiresAt) {
        TokenResponse token = new TokenResponse();
        token.setExpires_at(expiresAt);
        return token.isValid();
    }

    static String in(int minutes) {
        return LocalDateTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    @Test
    void aTokenNeedsAWholeHourLeft() {
        assertTrue(valid(in(90)));
        assertFalse(valid(in(50)));
        assertFalse(valid(in(-90)));
        assertFalse(valid("tomorrow"));
    }
}
