/*
 * Orders camera sizes by height, then by width for equal heights, so a sort with it puts the
 * smallest sizes first.
 */
package cn.com.rallato.ii.util;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator {
		public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
			if (lhs.height != rhs.height)
				return lhs.height - rhs.height;
			else
				return lhs.width - rhs.width;
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			// Elements must be Camera.Size, or the cast throws ClassCastException.
			return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
		}
}
