/*
 * Checks ConfigParser against resource files under /test. loadConfig fills the static price and
 * aboutUs fields, and readTextFile keeps a leading byte-order mark. Text without that mark comes
 * through as Latin-1 characters, and a required numeric key that cannot be found ends loading with
 * a NumberFormatException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ConfigParserTest {

    @Test
    public void loadsKeysAndAboutBlockFromBomCrlfFile() {
        ConfigParser.loadConfig("/test/sms.txt");
        assertEquals(2, ConfigParser.price);
        // The about block keeps its CRLF line breaks at both ends.
        assertEquals("\r\n版本1.0\r\n", ConfigParser.aboutUs);
        assertEquals('\uFEFF', ConfigParser.readTextFile("/test/sms.txt").charAt(0));
    }

    @Test
    public void withoutBomTheTextIsReadAsLatin1() {
        ConfigParser.loadConfig("/test/nobom.txt");
        assertEquals(3, ConfigParser.price);
        assertEquals("\u00e7\u0089\u0088", ConfigParser.aboutUs);
    }

    @Test
    public void lfOnlyLinesAreOneLineSoKeysAfterTheFirstAreMissing() {
        // With only LF breaks the whole text is one line, so the lookup for price returns null.
        String text = ConfigParser.readTextFile("/test/lf.txt");
        assertNull(ConfigParser.getConfigValue(text, "price"));
        try {
            ConfigParser.loadConfig("/test/lf.txt");
            fail("price is required");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void aMissingRequiredKeyStopsTheStart() {
        try {
            ConfigParser.loadConfig("/test/nosend.txt");
            fail("sendTimes is required");
        } catch (NumberFormatException expected) {
        }
    }
}
