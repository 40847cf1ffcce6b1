package mellaria.mobi.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PhoneUtilsTest {

    @Test
    public void numbersAreNormalizedAndComparedByTheirEnding() {
        assertEquals("+33612345678", PhoneUtils.strictify("+33 (6) 12-34.56 78"));
        assertEquals("+33612345678", PhoneUtils.strictify(PhoneUtils.strictify("+33 (6) 12-34.56 78")));
        assertEquals("0612", PhoneUtils.strictify("06+12"));
        assertEquals("33612", PhoneUtils.strictify("+33 612", false));
        assertEquals("", PhoneUtils.strictify("Bank"));
        assertNull(PhoneUtils.strictify(null));

        assertEquals("612345678", PhoneUtils.minify("+33 6 12 34 56 78"));
        assertEquals("5678", PhoneUtils.minify("+33 6 12 34 56 78", 4));
        assertEquals("123", PhoneUtils.minify("+123"));

        assertTrue(PhoneUtils.equals("06 12 34 56 78", "+33612345678"));
        assertTrue(PhoneUtils.equals("2345678", "0033 1 23 45 678"));
        assertTrue(PhoneUtils.equals("123", "+1 23"));
        assertFalse(PhoneUtils.equals("+33612345678", "+33712345678"));
        assertFalse(PhoneUtils.equals("345678", "12345678"));
        assertFalse(PhoneUtils.equals("Bank", "Shop"));
        assertFalse(PhoneUtils.equals(null, "123"));
    }

    @Test
    public void signUpNumberRules() {
        assertEquals("612345678", PhoneUtils.removeCountryPrefix("+33612345678", "33"));
        assertEquals("612345678", PhoneUtils.removeCountryPrefix("0033612345678", "33"));
        assertEquals("612345678", PhoneUtils.removeCountryPrefix("33612345678", "33"));
        assertEquals("3312345678", PhoneUtils.removeCountryPrefix("3312345678", "33"));
        assertEquals("0612345678", PhoneUtils.removeCountryPrefix("0612345678", "33"));
        assertNull(PhoneUtils.removeCountryPrefix(null, "33"));

        assertTrue(PhoneUtils.isNumeric("+33612345678"));
        assertFalse(PhoneUtils.isNumeric("33 612"));
        assertFalse(PhoneUtils.isNumeric("+"));
        assertFalse(PhoneUtils.isNumeric(""));

        assertTrue(PhoneUtils.isNumberLengthValid("33612345678"));
        assertTrue(PhoneUtils.isNumberLengthValid("12345678"));
        assertTrue(PhoneUtils.isNumberLengthValid("123456789012345"));
        assertFalse(PhoneUtils.isNumberLengthValid("1234567"));
        assertFalse(PhoneUtils.isNumberLengthValid("1234567890123456"));
    }
}
