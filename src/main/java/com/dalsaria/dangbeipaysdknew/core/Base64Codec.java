/*
 * Converts between bytes and standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet with
 * '=' padding. encode puts a space after every 15 four-character groups. decodeTo skips whitespace
 * only between whole groups, so decode accepts what encode writes. decode gathers decodeTo's
 * output in memory and returns it as an array.
 */
package com.dalsaria.dangbeipaysdknew.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec
{
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Maps one Base64 character to its 6-bit value: 'A'–'Z' give 0–25, 'a'–'z' give 26–51, '0'–'9'
	 * give 52–61, '+' gives 62 and '/' gives 63. '=' gives 0 so that padded groups still sum, and
	 * any other character throws RuntimeException.
	 */
	private static int decodeChar(char code)
	{
		int c = 0;
		if (64 < code && code < 91)
		{
			c = code - 65;
		} else if (96 < code && code < 123)
		{
			c = code - 97 + 26;
		} else if (47 < code && code < 58)
		{
			c = code - 48 + 26 + 26;
		} else if (43 == code)
		{
			c = 62;
		} else if (47 == code)
		{
			c = 63;
		} else if (61 == code)
		{
			c = 0;
		} else
		{
			throw new RuntimeException("unexpected code: " + code);
		}
		return c;
	}

	public static String encode(byte[] data)
	{
		int len = data.length;
		StringBuffer out = new StringBuffer(len * 3 / 2);
		int i = 0;
		int index = 0;
		// 每15组插入一个空格
		int count = 0;
		// Each pass packs three bytes into 24 bits and emits four 6-bit indices; e.g. "Man" is
		// 0x4D616E, which splits into 19, 22, 5 and 46, giving "TWFu".
		while (i <= len - 3)
		{
			index = (data[i] & 0xff) << 16 | (data[i + 1] & 0xff) << 8
					| (data[i + 2] & 0xff);
			out.append(ALPHABET[index >> 18 & 0x3f]);
			out.append(ALPHABET[index >> 12 & 0x3f]);
			out.append(ALPHABET[index >> 6 & 0x3f]);
			out.append(ALPHABET[index & 0x3f]);
			i += 3;
			// count is tested before it is incremented, so the space follows the 15th, 30th, ...
			// group (every 60 characters). An input whose length is a multiple of 45 bytes
			// therefore ends with a trailing space.
			if (count++ >= 14)
			{
				count = 0;
				out.append(" ");
				continue;
			}
		}
		// 对剩余的字节进行处理。
		if (i == len - 2)
		{
			// 编码后的字符数据必须是4的倍数。
			index = (data[i] & 0xff) << 16 | (data[i + 1] & 0xff) << 8;
			// Two leftover bytes give three characters plus one '='; e.g. "Ma" becomes "TWE=".
			out.append(ALPHABET[index >> 18 & 0x3f]);
			out.append(ALPHABET[index >> 12 & 0x3f]);
			out.append(ALPHABET[index >> 6 & 0x3f]);
			out.append("=");
		}
		if (i == len - 1)
		{
			// 编码后的字符数据必须是4的倍数。
			index = (data[i] & 0xff) << 16;
			// One leftover byte gives two characters plus "==".
			out.append(ALPHABET[index >> 18 & 0x3f]);
			out.append(ALPHABET[index >> 12 & 0x3f]);
			out.append("==");
		}
		return out.toString();
	}

	/**
	 * Reads four characters at a time after skipping any characters at or below space. A group
	 * whose third or fourth character is '=' writes one or two bytes and ends decoding, so
	 * anything after the first padded group is ignored. A group cut short by the end of the string
	 * throws StringIndexOutOfBoundsException.
	 */
	private static void decodeTo(String base64Code, OutputStream osw)
			throws IOException
	{
		// 允许有空格。
		int len = base64Code.length();
		int pos = 0;
		while (true)
		{
			while (pos < len && base64Code.charAt(pos) <= ' ')
			{
				pos++;
			}
			if (pos == len)
			{
				return;
			}
			int b = decodeChar(base64Code.charAt(pos)) << 18;
			b += decodeChar(base64Code.charAt(pos + 1)) << 12;
			b += decodeChar(base64Code.charAt(pos + 2)) << 6;
			b += decodeChar(base64Code.charAt(pos + 3));
			osw.write((b >> 16) & 0xff);
			if (base64Code.charAt(pos + 2) != '=')
			{
				osw.write((b >> 8) & 0xff);
			} else
			{
				return;
			}
			if (base64Code.charAt(pos + 3) != '=')
			{
				osw.write(b & 0xff);
			} else
			{
				return;
			}
			pos += 4;
		}
	}

	/**
	 * Wraps IOException from decodeTo in an unchecked RuntimeException; bad characters and short
	 * groups also surface unchecked.
	 */
	public static byte[] decode(String base64Code)
	{
		byte[] data = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			decodeTo(base64Code, baos);
		} catch (IOException e)
		{
			throw new RuntimeException();
		}
		data = baos.toByteArray();
		try
		{
			baos.close();
		} catch (IOException e)
		{
			System.err.println("Error while decoding BASE64: " + e.toString());
		}
		return data;
	}

}
