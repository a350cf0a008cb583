/*
 * Converts between numbers and fixed-length byte arrays in big-endian (high byte first) or
 * little-endian (low byte first) order, plus a few string and array helpers. The float methods
 * reuse the int methods through Float's raw bit conversions. The swap methods feed a little-endian
 * encoder into a big-endian decoder to reverse byte order. The decoders read only the first four
 * or two elements and throw ArrayIndexOutOfBoundsException on shorter arrays.
 */
package com.baidu.platformsdk.crypto;

public class ByteUtils {
	
	/**
	 * byte数据转型为int,高位在前
	 * @param bytes
	 * @return
	 */
	public static int bytesToIntBigEndian(byte[] bytes) {  
		// Each byte is lifted to 0..255 by adding 256 when negative, and the sum is shifted by
		// multiplying by 256. Example: {0x01, 0x02, 0x03, 0xFF} gives ((1*256+2)*256+3)*256+255 =
		// 16909311. A first byte of 0x80 or more wraps the result negative.
		int addr = 0;  
		for (int i = 0; i < 3; i++) {  
			if (bytes[i] >= 0) {  
				addr = addr + bytes[i];  
			} else {  
				addr = addr + 256 + bytes[i];  
			}  
			addr = addr * 256;  
		}  
		if (bytes[3] >= 0) {  
			addr = addr + bytes[3];  
		} else {  
			addr = addr + 256 + bytes[3];  
		}  
		return addr;  
	  }  
	
	/**
	 * byte数据转型为int,低位在前
	 * @param bytes
	 * @return
	 */
	public static int bytesToIntLittleEndian(byte[] bytes) {
		int addr = 0;
		for (int i = 0; i < 3; i++) {
			// Same accumulation as the big-endian version, but it walks indices 3, 2 and 1 before
			// adding bytes[0], so bytes[3] ends up most significant.
			int index = 3 - i;
			if (bytes[index] >= 0) {
				addr = addr + bytes[index];
			} else {
				addr = addr + 256 + bytes[index];
			}
			addr = addr * 256;
		}
		if (bytes[0] >= 0) {
			addr = addr + bytes[0];
		} else {
			addr = addr + 256 + bytes[0];
		}
		return addr;
	}
	
	/**
	 * byte数据转型为float,高位在前
	 * @param bytes
	 * @return
	 */
	public static float bytesToFloatBigEndian(byte[] bytes) {
		// Masking with 0xff stops sign extension; without it, byte -1 would set all the upper
		// bits. Example: {0x3F, 0x80, 0, 0} yields 1.0f.
		int bits = (bytes[0] & 0xff) << 8 | bytes[1] & 0xff;
		bits = bits << 8 | bytes[2] & 0xff;
		bits = bits << 8 | bytes[3] & 0xff;
		return Float.intBitsToFloat(bits);
	}
	
	/**
	 * byte数组转换成short,低位在前
	 * @param b
	 * @return
	 */
	public static short bytesToShortLittleEndian(byte[] b) {  
		int mask = 0xff;
		int temp = 0;  
		int res = 0;  
		res <<= 8;  
		// b[1] becomes the high byte, so {0x34, 0x12} yields 0x1234 = 4660. Results above 0x7FFF
		// turn negative through the short cast.
		temp = b[1] & mask;  
		res |= temp;  
		res <<= 8;  
		temp = b[0] & mask;  
		res |= temp;  
		return (short)res;  
	}  
	
	/**
	 * byte数组转换成short,高位在前
	 * @param b
	 * @return
	 */
	static public short bytesToShortBigEndian(byte[] b) {
		int mask = 0xff;
		int temp = 0;
		int res = 0;
		res <<= 8;
		// b[0] becomes the high byte, so {0x12, 0x34} yields 4660.
		temp = b[0] & mask;
		res |= temp;
		res <<= 8;
		temp = b[1] & mask;
		res |= temp;
		return (short) res;
	}
	
	/**
	 * byte数组转换成float，低位在前
	 * @param b
	 * @return
	 */
	public static float bytesToFloatLittleEndian(byte[] b) {  
		int mask = 0xff;
		int temp = 0;  
		int res = 0;  
		res <<= 8;  
		temp = b[3] & mask;  
		res |= temp;  
		res <<= 8;  
		temp = b[2] & mask;  
		res |= temp;  
		res <<= 8;  
		temp = b[1] & mask;  
		res |= temp;  
		res <<= 8;  
		temp = b[0] & mask;  
		res |= temp;  
		return Float.intBitsToFloat(res);
	}  
	
	/**
	 * float转换成byte数组，低位在前
	 * @param input
	 * @return
	 */
	public static byte[] floatToLittleEndianBytes(float input) {
		int res = Float.floatToRawIntBits(input);
		return intToBytesLittleEndian(res);
	}
	
	/**
	 * float转换成byte数组，高位在前
	 * @param input
	 * @return
	 */
	public static byte[] floatToBigEndianBytes(float input) {
		int res = Float.floatToRawIntBits(input);
		return intToBytesBigEndian(res);
	}
	
	/**
	 * int转换成byte数组，低位在前
	 * @param a
	 * @return
	 */
	public static byte[] intToBytesLittleEndian(int a) {
		byte[] ret = new byte[4];
		// Masking each arithmetically shifted value keeps exactly one byte: 0x12345678 gives
		// {0x78, 0x56, 0x34, 0x12}.
		ret[0] = (byte) (a & 0x0000FF);
		ret[1] = (byte) ((a >> 8) & 0x0000FF);
		ret[2] = (byte) ((a >> 16) & 0x0000FF);
		ret[3] = (byte) ((a >> 24) & 0x0000FF);
		return ret;
	}
	
	/**
	 * int转换成byte数组，高位在前
	 * @param a
	 * @return
	 */
	public static byte[] intToBytesBigEndian(int a) {
		byte[] ret = new byte[4];
		// Writes the same bytes in the opposite order: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
		ret[3] = (byte) (a & 0x0000FF);
		ret[2] = (byte) ((a >> 8) & 0x0000FF);
		ret[1] = (byte) ((a >> 16) & 0x0000FF);
		ret[0] = (byte) ((a >> 24) & 0x0000FF);
		return ret;
	}
	
	/**
	 * short转换成byte数组，低位在前
	 * @param a
	 * @return
	 */
	public static byte[] shortToBytesLittleEndian(short a) {
		byte[] ret = new byte[2];
		ret[0] = (byte) (a & 0x00FF);
		ret[1] = (byte) ((a >> 8) & 0x00FF);
		return ret;
	}
	
	/**
	 * short转换成byte数组，高位在前
	 * @param a
	 * @return
	 */
	public static byte[] shortToBytesBigEndian(short a) {
		byte[] ret = new byte[2];
		ret[1] = (byte) (a & 0x00FF);
		ret[0] = (byte) ((a >> 8) & 0x00FF);
		return ret;
	}
	
	/**
	 * int类型高低字节转换
	 * @param input
	 * @return
	 */
	public static int swapIntEndian(int input) {
		// Example: 0x12345678 is written little-endian as {0x78, 0x56, 0x34, 0x12} and read back
		// big-endian as 0x78563412.
		return bytesToIntBigEndian(intToBytesLittleEndian(input));
	}
	
	/**
	 * short型高低字节转换
	 * @param input
	 * @return
	 */
	public static short swapShortEndian(short input) {
		return bytesToShortBigEndian(shortToBytesLittleEndian(input));
	}
	
	/**
	 * float型高低高低转换
	 * @param input
	 * @return
	 */
	public static float swapFloatEndian(float input) {
		// Reverses the four bytes of the IEEE 754 bit pattern, not the numeric value.
		return bytesToFloatBigEndian(floatToLittleEndianBytes(input));
	}
	
	/**
	 * string转换成byte array
	 * @param in
	 * @return
	 */
	public static byte[] stringToBytes(String in) {
		return in.getBytes();
	}
	
	/**
	 * byte array转换成String
	 * @param bytes
	 * @return
	 */
	public static String bytesToString(byte[] bytes) {
		StringBuffer buff = new StringBuffer("");
		for(byte b : bytes) {
			// Produces one char per byte, valued 0..255, so multibyte encodings are not
			// reassembled into their characters.
			buff.append((char)(b & 0x00FF));
		}
		return buff.toString();
	}
	
	/**
	 * 翻转byte array
	 * @param bytes
	 * @return
	 */
	public static byte[] reverseBytes(byte[] bytes) {
        int size = bytes.length;
        byte[] buf = new byte[size];
        for (int i = 0; i < size; ++i) {
            // Fills a new array at the mirrored index, leaving the input unchanged; an empty input
            // gives an empty result.
            buf[size - i - 1] = bytes[i];
        }
        return buf;
	}
	
	/**
	 * add padding space to string until its encoded length reached desired padding length
	 * @param in
	 * @param targetPaddingLength
	 * @return
	 */
	public static byte[] padStringBytes(String in, int targetPaddingLength) {
		String out = in;
		// Length is counted in default-charset bytes, not characters. A string already at or
		// beyond the target is returned without padding or truncation.
		while (out.getBytes().length < targetPaddingLength) {
			out += " ";
		}
		return out.getBytes();
	}
}
