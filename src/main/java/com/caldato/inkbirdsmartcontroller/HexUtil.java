package com.caldato.inkbirdsmartcontroller;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * Encoding of the device frames. Command and the screens use this one; the stand-in gateway follows it.
 *
 * - Hex text: 2 characters a byte, no separators, upper case on output, any case on input.
 * - Multi-byte integers are little-endian.
 * - Signed temperature, 3 bytes (T1, T2, CA, task T1/T2, cook AT/CT, 0x86 and 0x89 readings):
 *   byte 0 is the sign ("00" for >= 0, "01" for < 0), bytes 1-2 are round(|t| * 10) as LE16.
 *   25.5 -> "00FF00", -12.5 -> "017D00", 0 -> "000000", 120 -> "00B004", 662 -> "00DC19".
 * - Hum CA, 1 byte: bit 7 is the sign, bits 0-6 the magnitude. -3 -> "83", 5 -> "05".
 * - Unsigned one-byte values (H1, H2, PT, hour, minute, task count): the byte, shown in decimal
 *   ("3C" <-> "60").
 * - Cook time: LE16 minutes, 300 -> "2C01".
 * - Time stamps: LE32 seconds since 2000-01-01T00:00:00Z (946684800 s after the epoch).
 * - Task record on the wire, 16 bytes: mode, PT, T1, T2, start, end.
 *   Inside the app a task is 48 characters: mode(2) PT(2 hex) T1(6) T2(6) start(16) end(16),
 *   start and end as local "yyyy-MM-dd HH:mm".
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();
    private static final long BASE_2000 = 946684800L;
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";

    public static String bytesToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(DIGITS[(x >> 4) & 0x0F]).append(DIGITS[x & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Two hex characters make one byte. Text that is not hex (for example "null") throws
     * NumberFormatException.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /**
     * One hex byte to decimal text of at least 2 digits: "3C" gives "60", "05" gives "05".
     */
    public static String hexStringToString(String twoHex) {
        return InputToString(Integer.parseInt(twoHex, 16));
    }

    /**
     * Decimal text of 0..255 to 2 hex digits: "30" gives "1E". null, non-numeric or out of range
     * gives null.
     */
    public static String stringToHexString(String decimal) {
        try {
            long n = Math.round(Double.parseDouble(decimal));
            return n < 0 || n > 255 ? null : String.format(Locale.US, "%02X", n);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Reverses the byte order of a 4-byte value, left-padding the input to 8 digits first:
     * "e10" gives "100E0000" and "100E0000" gives "00000E10".
     */
    public static String LongStringTrans(String hex) {
        String h = ("00000000" + hex).substring(hex.length());
        return (h.substring(6, 8) + h.substring(4, 6) + h.substring(2, 4) + h.substring(0, 2))
                .toUpperCase(Locale.US);
    }

    /**
     * Big-endian hex seconds since 2000 to local "yyyy-MM-dd HH:mm".
     */
    public static String FormatTime(String hexSeconds) throws ParseException {
        long seconds = Long.parseLong(hexSeconds, 16) + BASE_2000;
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date(seconds * 1000));
    }

    /**
     * Local "yyyy-MM-dd HH:mm" to seconds since 2000-01-01T00:00:00Z; the inverse of FormatTime.
     */
    public static int sBetween(String dateTime16) throws ParseException {
        Date d = new SimpleDateFormat(DATE_TIME, Locale.US).parse(dateTime16);
        return (int) (d.getTime() / 1000 - BASE_2000);
    }

    /**
     * Decodes a 3-byte temperature that the frame gives in ℃ (isCelsius) or ℉ and returns it in
     * the app unit with one decimal, e.g. "25.5".
     */
    public static String UnitCheck(boolean isCelsius, String sixHex) {
        double t = decodeTemp(sixHex);
        boolean appCelsius = "℃".equals(InkbirdSmartController.getUnit());
        if (isCelsius && !appCelsius) {
            t = t * 9 / 5 + 32;
        } else if (!isCelsius && appCelsius) {
            t = (t - 32) * 5 / 9;
        }
        return oneDecimal(t);
    }

    /**
     * As UnitCheck for the calibration offset, which converts without the 32 shift.
     */
    public static String CAUnitCheck(boolean isCelsius, String sixHex) {
        double t = decodeTemp(sixHex);
        boolean appCelsius = "℃".equals(InkbirdSmartController.getUnit());
        if (isCelsius && !appCelsius) {
            t = t * 9 / 5;
        } else if (!isCelsius && appCelsius) {
            t = t * 5 / 9;
        }
        return oneDecimal(t);
    }

    /**
     * Decimal text of at least 2 digits: 5 gives "05", 123 gives "123".
     */
    public static String InputToString(int n) {
        return String.format(Locale.US, "%02d", n);
    }

    /**
     * null for null or blank text, otherwise the text itself.
     */
    public static String CheckInput(String text) {
        return text == null || text.trim().isEmpty() ? null : text;
    }

    public static boolean ModelSet(String twoHex) {
        return "01".equals(twoHex);
    }

    public static String ModelString(boolean b) {
        return b ? "01" : "00";
    }

    /**
     * True when both texts are numbers at least gap apart, in either order. Under ℉ the gap is
     * rounded up to whole degrees (0.5 becomes 1).
     */
    public static boolean T1CompareToT2(String t1, String t2, double gap) {
        try {
            double d = Math.abs(Double.parseDouble(t1) - Double.parseDouble(t2));
            double min = "℃".equals(InkbirdSmartController.getUnit()) ? gap : Math.ceil(gap);
            return Math.round(d * 10) >= Math.round(min * 10);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Decimal text to the 3-byte temperature: "-12.5" gives "017D00". null or not a number gives
     * null.
     */
    public static String SignedTempToHexString(String decimal) {
        try {
            double t = Double.parseDouble(decimal);
            long n = Math.round(Math.abs(t) * 10);
            if (n > 0xFFFF) {
                return null;
            }
            return (t < 0 && n != 0 ? "01" : "00") + le16((int) n);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The 3-byte temperature to one-decimal text, no unit conversion.
     */
    public static String HexStringToSignedTemp(String sixHex) {
        return oneDecimal(decodeTemp(sixHex));
    }

    /**
     * Signed integer text to the one-byte hum CA: "-3" gives "83". null or invalid gives null.
     */
    public static String SignedHumToHexString(String decimal) {
        try {
            long n = Math.round(Double.parseDouble(decimal));
            if (Math.abs(n) > 0x7F) {
                return null;
            }
            return String.format(Locale.US, "%02X", n < 0 ? 0x80 | -n : n);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    public static String HexStringToSignedHum(String twoHex) {
        int b = Integer.parseInt(twoHex, 16);
        return String.valueOf((b & 0x80) != 0 ? -(b & 0x7F) : b & 0x7F);
    }

    /**
     * Cook AT/CT text, e.g. "110.0", to the 3-byte temperature; empty or invalid gives null.
     */
    public static String CookInputToHexString(String decimal) {
        return SignedTempToHexString(CheckInput(decimal));
    }

    /**
     * Minutes 0..65535 to LE16: "300" gives "2C01". Empty or invalid gives null.
     */
    public static String CookTimeToHexString(String minutes) {
        try {
            int n = Integer.parseInt(minutes.trim());
            return n < 0 || n > 0xFFFF ? null : le16(n);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String le16(int n) {
        return String.format(Locale.US, "%02X%02X", n & 0xFF, (n >> 8) & 0xFF);
    }

    private static double decodeTemp(String sixHex) {
        int n = Integer.parseInt(sixHex.substring(4, 6) + sixHex.substring(2, 4), 16);
        return Integer.parseInt(sixHex.substring(0, 2), 16) != 0 ? -n / 10.0 : n / 10.0;
    }

    /**
     * Rounds to tenths, so -0.0 prints as "0.0".
     */
    private static String oneDecimal(double t) {
        return String.format(Locale.US, "%.1f", Math.round(t * 10) / 10.0);
    }
}
