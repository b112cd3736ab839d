/*
 * Mutable holder of one lock-screen content item, filled field by field through setters.
 * IgawPlusLockService and PlusLockActivity read it through the getters, and its nested Campaign
 * carries the video URL the service caches.
 */
package com.igaworks.adpopcorn.pluslock.model;

/**
 * One lock-screen content item as JsonParser reads it from the server's Contents list.
 */
public class AdItem {

	private int contentsType;
	private String imageUrl;
	private String impressionUrl;
	/**
	 * The URI opened by the push notification; when null, no push is posted for the item.
	 */
	private String inHouseDeepLink;
	private int inHouseType;
	private String inHouseAuth;
	private String redirectUrl;
	private long rewardQuantity;
	private String contentsKey;
	private boolean hasReward;
	private String clickReportUrl;
	private int viewType;
	private String iconImageUrl;
	private String participationStep;
	private String rewardCondition;
	private int campaignType;
	private String packageName;
	private String auth;
	private String campaignName;
	/**
	 * Null when the item has no campaign; downloadVideos checks this before reading the video URL.
	 */
	private Campaign campaign;
	/**
	 * Shown as the notification text; it is not checked for null.
	 */
	private String pushDescription;
	/**
	 * When null, IgawPlusLockService posts no push for this item.
	 */
	private String pushTitle;
	/**
	 * In server ticks, not millis; IgawPlusLockService converts them with
	 * DateTimeUtil.ticksToMillis before comparing with the clock.
	 */
	private long validDateTimeTicks;
	/**
	 * Used as the notification id, the PendingIntent request code and, as decimal text, the key
	 * under which a shown push is recorded.
	 */
	private int inhouseEventNo;
	private String appName;
	private boolean cpmCount;
	private boolean alwaysImp;

	public void setContentsType(int contentsType) {
		this.contentsType = contentsType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public String getInHouseDeepLink() {
		return inHouseDeepLink;
	}

	public void setInHouseDeepLink(String inHouseDeepLink) {
		this.inHouseDeepLink = inHouseDeepLink;
	}

	public void setInHouseType(int inHouseType) {
		this.inHouseType = inHouseType;
	}

	public void setInHouseAuth(String inHouseAuth) {
		this.inHouseAuth = inHouseAuth;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public long getRewardQuantity() {
		return rewardQuantity;
	}

	public void setRewardQuantity(long rewardQuantity) {
		this.rewardQuantity = rewardQuantity;
	}

	public String getContentsKey() {
		return contentsKey;
	}

	public void setContentsKey(String contentsKey) {
		this.contentsKey = contentsKey;
	}

	public void setHasReward(boolean hasReward) {
		this.hasReward = hasReward;
	}

	public void setClickReportUrl(String clickReportUrl) {
		this.clickReportUrl = clickReportUrl;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public void setParticipationStep(String participationStep) {
		this.participationStep = participationStep;
	}

	public void setRewardCondition(String rewardCondition) {
		this.rewardCondition = rewardCondition;
	}

	public int getCampaignType() {
		return campaignType;
	}

	public void setCampaignType(int campaignType) {
		this.campaignType = campaignType;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public Campaign getCampaign() {
		return campaign;
	}

	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}

	public String getPushDescription() {
		return pushDescription;
	}

	public void setPushDescription(String pushDescription) {
		this.pushDescription = pushDescription;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	public long getValidDateTimeTicks() {
		return validDateTimeTicks;
	}

	public void setValidDateTimeTicks(long validDateTimeTicks) {
		this.validDateTimeTicks = validDateTimeTicks;
	}

	public int getInhouseEventNo() {
		return inhouseEventNo;
	}

	public void setInhouseEventNo(int inhouseEventNo) {
		this.inhouseEventNo = inhouseEventNo;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setCpmCount(boolean cpmCount) {
		this.cpmCount = cpmCount;
	}

	public void setAlwaysImp(boolean alwaysImp) {
		this.alwaysImp = alwaysImp;
	}
}
