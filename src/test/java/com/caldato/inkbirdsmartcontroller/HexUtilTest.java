/*
 * Checks HexUtil's conversions between readable values and the hex fields of frames. These cover
 * signed temperatures in the app's unit, single bytes, humidity, cook time, and time stamps
 * counted in little-endian seconds since 2000 UTC. Unit and default time zone are static state, so
 * each test restores them.
 */
package com.caldato.inkbirdsmartcontroller;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The frame encoding of HexUtil's top comment that the screens, Command and the gateway share. */
public class HexUtilTest {
    /**
     * JUnit builds a new instance per test, so this captures the zone before any test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        InkbirdSmartController.setUnit(null);
    }

    @Test
    public void temperaturesRoundTripAndConvertToTheAppUnit() {
        InkbirdSmartController.setUnit("℃");
        String[][] cases = {{"25.5", "00FF00"}, {"-12.5", "017D00"}, {"0.0", "000000"}, {"662.0", "00DC19"}};
        for (String[] c : cases) {
            assertEquals(c[1], HexUtil.SignedTempToHexString(c[0]));
            assertEquals(c[0], HexUtil.HexStringToSignedTemp(c[1]));
            // With the unit in ℃, UnitCheck(true, …) returns the decoded value unchanged.
            assertEquals(c[0], HexUtil.UnitCheck(true, c[1]));
        }
        assertEquals("-3.6", HexUtil.UnitCheck(false, "00FF00"));
        assertEquals("3.0", HexUtil.CAUnitCheck(false, "003600"));
        InkbirdSmartController.setUnit("℉");
        assertEquals("77.9", HexUtil.UnitCheck(true, "00FF00"));
        assertEquals("-12.5", HexUtil.UnitCheck(false, "017D00"));
        // This is the same conversion under ℉, set by the earlier setUnit call.
        assertEquals("5.4", HexUtil.CAUnitCheck(true, "001E00"));
        assertNull(HexUtil.SignedTempToHexString("warm"));
    }

    @Test
    public void byteFieldsRoundTrip() {
        assertEquals("60", HexUtil.hexStringToString("3C"));
        // Decimal results keep two digits, so 5 reads "05".
        assertEquals("05", HexUtil.hexStringToString("05"));
        assertEquals("3C", HexUtil.stringToHexString(HexUtil.hexStringToString("3C")));
        // 256 is outside a single byte, so the result is null.
        assertNull(HexUtil.stringToHexString("256"));
        assertEquals("83", HexUtil.SignedHumToHexString("-3"));
        assertEquals("-3", HexUtil.HexStringToSignedHum("83"));
        assertEquals("05", HexUtil.SignedHumToHexString("5"));
        // 300 is 0x012C, written low byte first.
        assertEquals("2C01", HexUtil.CookTimeToHexString("300"));
        assertEquals("0A1E", HexUtil.bytesToHexString(HexUtil.hexStringToBytes("0a1E")));
    }

    @Test
    public void timeStampsAreLittleEndianSecondsSince2000Utc() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // The value is padded to eight digits, "00000E10", and its bytes are reversed; applying
        // this again restores the order.
        assertEquals("100E0000", HexUtil.LongStringTrans("e10"));
        assertEquals("00000E10", HexUtil.LongStringTrans("100E0000"));
        // 0xE10 is 3600 s, one hour after midnight UTC, which shows as 09:00 in GMT+8.
        assertEquals("2000-01-01 09:00", HexUtil.FormatTime("00000E10"));
        assertEquals(3600, HexUtil.sBetween("2000-01-01 09:00"));
        // 770558400 is a whole number of minutes, so the minute-precision string gives the same
        // seconds back.
        assertEquals(770558400, HexUtil.sBetween(HexUtil.FormatTime(Integer.toHexString(770558400))));
    }
}
