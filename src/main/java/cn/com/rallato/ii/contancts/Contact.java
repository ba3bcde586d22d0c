/*
 * Serializable holder of a contact's fields. Only the name is fixed at construction; the rest are
 * public fields or setters filled by the loaders. The display name, subtitle, image URL and extra
 * text that list rows use are derived from those fields.
 */
package cn.com.rallato.ii.contancts;

import cn.com.rallato.ii.util.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * A buddy or user as the contact screens show it, made from the IM engine's BuddyParams, or from
 * an address-book entry with its status.
 */
public class Contact implements Serializable {

	private final String name;
	/**
	 * Stays 0 unless setCmsId is called.
	 */
	private int cmsId;
	private String matchKey;

	public String userId;
	/** The user's sign. */
	public String emotionMood;
	/** The head image's file name. */
	public String avatarKey;
	/** The face clip's file name. */
	public String avatarThumbKey;
	public String initial;
	/**
	 * "1" when the contact is not a buddy, "2" when it is; an address-book number with no account
	 * is "0".
	 */
	public String buddyType;
	public String email;
	public String mobile;
	/** The user's nickname where the name is another one, as the address book's. */
	public String displayName;
	/** Whether a picker may toggle it, and whether it is picked. */
	public boolean selectable = true;
	public boolean selected;

	public Contact(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		// An empty display name falls back too: displayName "" with name "Li" gives "Li".
		return displayName == null || displayName.isEmpty() ? name : displayName;
	}

	public String getSubtitle() {
		return emotionMood;
	}

	public String getExtra() {
		// Returns whatever setMatchKey last stored, or null until then.
		return matchKey;
	}

	public String getImageUrl() {
		// Built from a fixed host plus avatarKey by StringUtils.buildThumbUrl.
		return StringUtils.buildThumbUrl("http://img.example:80/", avatarKey);
	}

	/**
	 * Where the name holds the text, or else one of its pinyin variants, ignoring case; -1 when it
	 * holds none.
	 */
	public int matchPosition(List variants, String text) {
		// The name and every probe are lowercased with the same default locale.
		String lower = name.toLowerCase(Locale.getDefault());
		int at = lower.indexOf(text.toLowerCase(Locale.getDefault()));
		// Variants are tried in list order only while nothing has matched, so the first hit wins.
		// For example, name "Zhang San", text "zs" and variants ["zhang"]: "zs" gives -1, then
		// "zhang" gives 0.
		for (int i = 0; at < 0 && i < variants.size(); i++) {
			at = lower.indexOf(((String) variants.get(i)).toLowerCase(Locale.getDefault()));
		}
		return at;
	}

	public void setMatchKey(String matchKey) {
		this.matchKey = matchKey;
	}

	public int getCmsId() {
		return cmsId;
	}

	public void setCmsId(int cmsId) {
		this.cmsId = cmsId;
	}
}
