/*
 * Mutable holder of one campaign's display and play fields, filled through setters and reached
 * through AdItem.getCampaign.
 */
package com.igaworks.adpopcorn.pluslock.model;

/**
 * The video or type 16 campaign attached to an AdItem.
 */
public class Campaign {

	private int adType;
	private double averageRating;
	private String clickAction;
	private String desc;
	private String iconImageUrl;
	private String landscapeImageUrl;
	private String name;
	private String numberOfDownloads;
	private int playType;
	private String redirectUrl;
	/**
	 * When not null, IgawPlusLockService downloads the video into ImageCache at the next contents
	 * refresh.
	 */
	private String videoUrl;
	private boolean autoRedirect;
	private String contentsKey;
	private int viewType;

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setAverageRating(double averageRating) {
		this.averageRating = averageRating;
	}

	public void setClickAction(String clickAction) {
		this.clickAction = clickAction;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public void setLandscapeImageUrl(String landscapeImageUrl) {
		this.landscapeImageUrl = landscapeImageUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumberOfDownloads(String numberOfDownloads) {
		this.numberOfDownloads = numberOfDownloads;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setAutoRedirect(boolean autoRedirect) {
		this.autoRedirect = autoRedirect;
	}

	public String getContentsKey() {
		return contentsKey;
	}

	public void setContentsKey(String contentsKey) {
		this.contentsKey = contentsKey;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
