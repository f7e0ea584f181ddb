package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigParserTest {

    @Test
    public void loadsKeysAndAboutBlockFromBomCrlfFile() {
        ConfigParser.loadConfig("/test/sms.txt");
        assertEquals(2, ConfigParser.price);
        assertEquals("\r\n版本1.0\r\n", ConfigParser.aboutUs);
    }
}
