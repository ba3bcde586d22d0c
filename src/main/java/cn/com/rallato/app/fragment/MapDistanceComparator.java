/*
 * Orders ProfileInfo objects by longitude alone, ascending, with the difference scaled by 1000 and
 * truncated to an int.
 */
package cn.com.rallato.app.fragment;

import com.app.proto.messages.ProfileInfo;

import java.util.Comparator;

class MapDistanceComparator implements Comparator {
	final MapFragment fragment;

	MapDistanceComparator(MapFragment mapfragment) {
		fragment = mapfragment;
	}
	
	public int compareDistance(ProfileInfo profileinfo, ProfileInfo profileinfo1) {
        // Differences under 0.001 degrees truncate to 0 and compare equal, e.g. 116.4005 against
        // 116.4001 gives (int) 0.4 = 0.
        return (int)(1000D * (profileinfo.getLongitude() - profileinfo1.getLongitude()));
    }

	@Override
	public int compare(Object obj, Object obj1) {
		return compareDistance((ProfileInfo) obj, (ProfileInfo) obj1);
	}
}
