/*
 * Plain JUnit checks of the hex frames that DeviceControl builds, reading fields at fixed
 * hex-digit offsets: two digits make one byte.
 */
package com.cyvebex.RemoteWaterMeter;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Test;

public class DeviceControlTest {

	@Test
	public void legacyFrameCarriesAddressValueAndCrc() {
		// A 34-byte frame is 68 hex digits. substring(14, 22) covers bytes 7 to 10, and
		// substring(38, 46) covers bytes 19 to 22, where 1000 shows as 000003E8.
		String frame = DeviceControl.getCmdString("9912345678", (byte) 0x02, 1000, 0);
		byte[] bytes = HexUtil.hexStringToBytes(frame);

		assertEquals(34, bytes.length);
		assertEquals("7F7F7F02", frame.substring(0, 8));
		assertEquals("12345678", frame.substring(14, 22));
		assertEquals("000003E8", frame.substring(38, 46));
		assertEquals("BB", frame.substring(58, 60));
		// Byte 30 is the CRC over bytes 3 to 29, taken with both ends included.
		assertEquals(HexUtil.calc_crc(bytes, 3, 29), bytes[30]);
		assertEquals("6F6F6F", frame.substring(62));

		// A short address is upper-cased and padded on the left with zeros; an unknown command
		// code gives an empty string.
		assertEquals("00000ABC", DeviceControl.getCmdString("abc", (byte) 0x08, 2, 0).substring(14, 22));
		assertEquals("", DeviceControl.getCmdString("12345678", (byte) 0x77, 0, 0));
	}

	@Test
	public void crcIsCrc8WithPolynomial07OverTheInclusiveRange() {
		byte[] data = "x123456789x".getBytes(StandardCharsets.US_ASCII);
		// The range 1 to 9 covers exactly the nine digits and skips both 'x' bytes. All-zero input
		// stays 0, because the CRC starts at 0 and shifting 0 never sets a bit.
		assertEquals((byte) 0xF4, HexUtil.calc_crc(data, 1, 9));
		assertEquals((byte) 0x00, HexUtil.calc_crc(new byte[] {0, 0}, 0, 1));
	}

	@Test
	public void cat1FramesEndWithTheirInvertedSumAnd16() {
		assertEquals("6860100300480000B716", DeviceControl.getcmddata(0x10, 0, 0, 0));
		assertEquals("68601004008701000275" + "16", DeviceControl.getcmddata(0x08, 2, 0, 0));
		// The value 0x01020304 appears as 04030201, low byte first.
		assertEquals("6860100B00960800" + "04030201" + "00000000" + "5716", DeviceControl.getcmddata(-106, 0x01020304, 0, 0));
		assertEquals("", DeviceControl.getcmddata(0x77, 0, 0, 0));
	}

	@Test
	public void pictureDataFrameCarriesTodaysDayOfMonth() {
		// 0x98 - 256 is -104, the signed byte for 0x98. The day of month sits at digits 20 to 21,
		// so the 28th shows as "1C".
		String frame = DeviceControl.getcmddata(0x98 - 256, 0, 0, 0);
		assertEquals("98", frame.substring(10, 12));
		assertEquals(String.format("%02X", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), frame.substring(20, 22));
	}
}
