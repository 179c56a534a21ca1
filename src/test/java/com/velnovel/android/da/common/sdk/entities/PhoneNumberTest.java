package com.velnovel.android.da.common.sdk.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnovel.android.da.common.utilities.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTest {

    @Test
    public void realNumbersGiveTheirRegionAndAreaCode() {
        PhoneNumber london = new PhoneNumber("020 7946 0018", "GB");
        assertEquals("GB", london.getCountryIso());
        assertEquals("20", london.getAreaCode());
        assertFalse(london.isShortCode());
        assertEquals(Util.sha256("+442079460018"), london.getNumber());

        PhoneNumber tollFree = new PhoneNumber("+1 800 555 0199", "US");
        assertEquals("US", tollFree.getCountryIso());
        assertTrue(tollFree.isTollFree());
        assertEquals("", tollFree.getAreaCode());
    }

    @Test
    public void aMalformedNumberIsHashedRaw() {
        PhoneNumber number = new PhoneNumber("not a number", "GB");

        assertNull(number.getCountryIso());
        assertNull(number.getAreaCode());
        assertEquals(Util.sha256("not a number"), number.getNumber());
    }
}
