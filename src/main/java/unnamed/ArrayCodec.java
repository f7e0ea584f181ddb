/*
 * Converts int arrays, int matrices and string arrays to and from byte blocks using big-endian
 * Data streams. Private pack and unpack helpers build a count-prefixed body. The public read and
 * write methods wrap that body in an outer int giving its byte size, so it can sit inside a larger
 * stream. A null array is written as size 0 and read back as null, while an empty array packs to a
 * four-byte count and reads back empty. Exceptions are printed and swallowed, so callers get null
 * or partial results instead.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ArrayCodec {

	/**
	 * The layout is the row count, then each row's length followed by its values. For {{1,2},{3}}
	 * that is 2,2,1,2,1,3, or 24 bytes. The result is null only for a null matrix; a null row
	 * throws inside the try and yields the bytes written so far.
	 */
	private static final byte[] packIntMatrix(int[][] array) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(out);
		byte[] ret = null;

		if (array != null) {
			int len = array.length;

			try {
				dout.writeInt(len);
				for (int i = 0; i < len; i++) {
					dout.writeInt(array[i].length);
					for (int j = 0; j < array[i].length; j++) {
						dout.writeInt(array[i][j]);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			ret = out.toByteArray();

		}
		return ret;

	}

	/**
	 * Reverses packIntMatrix. On truncated or corrupt input the error is printed and the partly
	 * filled matrix is returned, or null if reading the count or allocating the matrix fails.
	 */
	private static final int[][] unpackIntMatrix(byte[] input) {
		ByteArrayInputStream in = new ByteArrayInputStream(input);
		DataInputStream din = new DataInputStream(in);
		int[][] ret = null;
		try {

			int len = din.readInt();
			ret = new int[len][];

			for (int i = 0; i < len; i++) {
				int[] tmp = new int[din.readInt()];
				for (int j = 0; j < tmp.length; j++) {

					tmp[j] = din.readInt();

				}
				ret[i] = tmp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	private static final byte[] packIntArray(int[] array) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(out);
		byte[] ret = null;

		if (array != null) {
			int len = array.length;

			try {
				dout.writeInt(len);
				for (int i = 0; i < len; i++) {
					dout.writeInt(array[i]);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			ret = out.toByteArray();

		}
		return ret;

	}

	/**
	 * Reads the count, then that many ints; a buffer that runs short leaves trailing zeros in the
	 * returned array.
	 */
	private static final int[] unpackIntArray(byte[] input) {
		ByteArrayInputStream in = new ByteArrayInputStream(input);
		DataInputStream din = new DataInputStream(in);
		int[] ret = null;
		try {

			int len = din.readInt();
			ret = new int[len];

			for (int i = 0; i < len; i++) {
				ret[i] = din.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Each string goes through writeUTF, which writes a two-byte length plus modified UTF-8, so a
	 * string longer than 65535 encoded bytes throws and the block stops there.
	 */
	public static final byte[] packStrings(String[] strings) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream doutput = new DataOutputStream(out);
		byte[] ret = null;

		if (strings != null) {
			int len = strings.length;

			try {
				doutput.writeInt(len);
				for (int i = 0; i < len; i++) {
					doutput.writeUTF(strings[i]);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			ret = out.toByteArray();

		}
		return ret;

	}

	public static final String[] unpackStrings(byte[] packedBytes) {
		ByteArrayInputStream in = new ByteArrayInputStream(packedBytes);
		DataInputStream din = new DataInputStream(in);
		String[] ret = null;
		try {
			int len = din.readInt();
			ret = new String[len];
			for (int i = 0; i < len; i++) {
				ret[i] = din.readUTF();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * 从带长度前缀的字节块中读取int二维数组
	 * 
	 * @return int二维数组，长度为0时返回null
	 */
	public static final int[][] readIntMatrix(DataInputStream dis) {
		int[][] ret = null;
		int len = 0;
		try {
			Logger.log("dis"+dis);
			// The outer prefix is the byte size of the packed block, not the row count; 0 is the
			// marker writeIntMatrix uses for null.
			len = dis.readInt();
			Logger.log("len"+len);
			byte[] input = null;

			if (len == 0) {
				input = null;
			} else {
				input = new byte[len];
				dis.read(input);
			}
			if (input == null) {
				ret = null;
			} else {
				ret = unpackIntMatrix(input);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * 从带长度前缀的字节块中读取int数组
	 * 
	 * @return int数组，长度为0时返回null
	 */
	public static final int[] readIntArray(DataInputStream dis) {
		int[] ret = null;
		int len = 0;
		try {
			len = dis.readInt();

			byte[] input = null;

			if (len == 0) {
				input = null;
			} else {
				input = new byte[len];
				dis.read(input);
			}
			if (input == null) {
				ret = null;
			} else {
				ret = unpackIntArray(input);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * 把int二维数组打包后以带长度前缀的字节块写出，null写为长度0
	 */
	public static final void writeIntMatrix(DataOutputStream dos, int[][] arrays) {
		try {
			byte[] output = packIntMatrix(arrays);
			if (output == null) {
				dos.writeInt(0);
			} else {
				// For {{1,2},{3}} this writes 24 and then the 24 packed bytes, 28 bytes in total.
				dos.writeInt(output.length);
				dos.write(output);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 把int数组打包后以带长度前缀的字节块写出，null写为长度0
	 */
	public static final void writeIntArray(DataOutputStream dos, int[] array) {
		try {
			byte[] output = packIntArray(array);
			if (output == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(output.length);

				dos.write(output);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
