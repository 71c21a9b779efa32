package utils;

import java.util.Arrays;

public class ArrayUtils {

	/**
	 * Index of the first element equal to value (null matches null), or -1.
	 */
	public static int indexOf(Object[] array, Object value) {
		for (int i = 0; i < array.length; i++) {
			if (value == null ? array[i] == null : value.equals(array[i]))
				return i;
		}
		return -1;
	}

	public static boolean equals(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
