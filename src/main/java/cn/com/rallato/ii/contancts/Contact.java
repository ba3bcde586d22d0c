package cn.com.rallato.ii.contancts;

import java.io.Serializable;

/**
 * A buddy or user as the contact screens show it, made from the IM engine's BuddyParams.
 */
public class Contact implements Serializable {

	private final String name;
	private int cmsId;

	public String userId;
	public String emotionMood;
	public String avatarKey;
	public String avatarThumbKey;
	public String initial;
	/** "1" when the contact is not a buddy, "2" when it is. */
	public String buddyType;
	public String email;
	public String mobile;

	public Contact(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getCmsId() {
		return cmsId;
	}

	public void setCmsId(int cmsId) {
		this.cmsId = cmsId;
	}
}
