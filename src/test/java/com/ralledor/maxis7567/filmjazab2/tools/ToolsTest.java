/*
 * Checks three static helpers at their edges: Validation's email, mobile and phone checks,
 * PriceConvertor's thousands grouping, and PostTimeCal turning a count of seconds into one whole
 * unit.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolsTest {

    @Test
    public void validationAcceptsAndRefuses() {
        assertTrue(Validation.checkEmail("user@example.com"));
        assertFalse(Validation.checkEmail("user@"));
        assertFalse(Validation.checkEmail(""));

        // Eleven digits starting with 09 pass; dropping the leading 0, dropping a digit or ending
        // in a letter fails.
        assertTrue(Validation.checkMobileNumber("09123456789"));
        assertFalse(Validation.checkMobileNumber("9123456789"));
        assertFalse(Validation.checkMobileNumber("0912345678"));
        assertFalse(Validation.checkMobileNumber("0912345678a"));

        // checkPhoneNumber also takes the +98 and 0098 forms of the same number but refuses one
        // starting 021 and the empty string.
        assertTrue(Validation.checkPhoneNumber("09123456789"));
        assertTrue(Validation.checkPhoneNumber("+989123456789"));
        assertTrue(Validation.checkPhoneNumber("00989123456789"));
        assertFalse(Validation.checkPhoneNumber("02112345678"));
        assertFalse(Validation.checkPhoneNumber(""));
    }

    @Test
    public void priceConvertorGroupsThousands() {
        assertEquals("0", PriceConvertor.Convert(0));
        assertEquals("950", PriceConvertor.Convert(950));
        // A long argument; 1250000 groups into three blocks with commas.
        assertEquals("1,250,000", PriceConvertor.Convert(1250000L));
    }

    @Test
    public void postTimeCalUsesLargestUnit() {
        // Each input is an exact multiple: 600 s is 10 minutes, 7200 s is 2 hours.
        assertEquals("45 ثانیه", PostTimeCal.Calculator(45));
        assertEquals("10 دقیقه", PostTimeCal.Calculator(600));
        assertEquals("2 ساعت", PostTimeCal.Calculator(7200));
        assertEquals("3 روز", PostTimeCal.Calculator(3 * 86400));
        // Expected values: 61 days gives 2 months and 400 days gives 1 year.
        assertEquals("2 ماه", PostTimeCal.Calculator(61 * 86400L));
        assertEquals("1 سال", PostTimeCal.Calculator(400 * 86400L));
    }
}
