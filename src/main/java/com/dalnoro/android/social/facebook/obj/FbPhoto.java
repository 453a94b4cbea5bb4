/*
 * Holds one Facebook photo's metadata and chooses which size variant to load for a target view.
 * images maps each variant's larger side, in pixels, to its FbImage. getImagePath walks the map in
 * key order and takes the first variant that covers the requested size. If none does, it falls
 * back to the base source inherited from SocialPhoto. The other fields are stored and returned as
 * given.
 */
package com.dalnoro.android.social.facebook.obj;

import com.dalnoro.android.social.common.SocialPhoto;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class FbPhoto extends SocialPhoto {
	
	/**
	 * Keys are each variant's larger side. getImagePath takes the first key it meets that is large
	 * enough, so ascending key order, as in the TreeMap FbUtil builds, makes that the smallest
	 * fitting variant.
	 */
	private Map<Integer, FbImage> images;

	private long fromId;
	private String fromName;
	private Date createdTime;
	private Date updatedTime;
	private String picture;
	private String icon;
	private String link;

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getLink() {
		return link;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public Map<Integer, FbImage> getImages() {
		return images;
	}
	
	public void setImages(Map<Integer, FbImage> images) {
		this.images = images;
	}
	
	public void setFromId(long fromId) {
		this.fromId = fromId;
	}
	
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public void setUpdatedTime(Date updatedTime) {
		this.updatedTime = updatedTime;
	}

	public long getFromId() {
		return fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public Date getUpdatedTime() {
		return updatedTime;
	}
	
	@Override
	public String getImagePath(int height, int width) {
		String imagePath = null;
		if (images != null && !images.isEmpty()) {
			// Example: height 300 and width 200 request 300. With keys 130, 320 and 720, the
			// variant at 320 is chosen. A request of 1000 matches none and falls back to
			// getSource().
			int requestedSize = height > width ? height : width;
			Set<Integer> keys = images.keySet();
			for (Integer size : keys) {
				if (requestedSize <= size) {
					imagePath = images.get(size).getSource();
					break;
				}
			}
			if (imagePath == null) {
				imagePath = getSource();
			}
		} else if (getSource() != null){
			imagePath = getSource();
		}
		return imagePath;
	}

}
