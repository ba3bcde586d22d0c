package cn.com.rallato.app.fragment;

import com.app.proto.messages.am;

import java.util.Comparator;

class MapDistanceComparator implements Comparator {
	final MapFragment fragment;

	MapDistanceComparator(MapFragment mapfragment) {
		fragment = mapfragment;
	}
	
	/**
	 * The difference is scaled by 1000 and truncated to int, so differences under 0.001 compare as
	 * equal.
	 */
	public int compareDistance(am profileinfo, am profileinfo1) {
        return (int)(1000D * (profileinfo.F() - profileinfo1.D()));
    }

	@Override
	public int compare(Object obj, Object obj1) {
		return compareDistance((am) obj, (am) obj1);
	}
}
