package com.cyvebex.RemoteWaterMeter;

/**
 * Hex text and byte helpers for the command frames built by DeviceControl.
 */
public class HexUtil {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * "0000ABCD" gives {0x00, 0x00, 0xAB, 0xCD}; two hex digits make one byte.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		String hex = hexString.toUpperCase();
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Two upper-case hex digits a byte.
	 */
	public static String encodeHexStr(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(HEX_DIGITS[(b >> 4) & 0x0F]);
			sb.append(HEX_DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Writes value into buffer[offset] to buffer[offset+3], low byte first.
	 */
	public static void int2Bytessmall(byte[] buffer, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			buffer[offset + i] = (byte) ((value >> (8 * i)) & 0xFF);
		}
	}

	/**
	 * CRC-8 (polynomial 0x07, initial value 0) over data[from] to data[to], both included.
	 */
	public static byte calc_crc(byte[] data, int from, int to) {
		int crc = 0;
		for (int i = from; i <= to; i++) {
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				if ((crc & 0x80) != 0) {
					crc = ((crc << 1) ^ 0x07) & 0xFF;
				} else {
					crc = (crc << 1) & 0xFF;
				}
			}
		}
		return (byte) crc;
	}
}
