/*
 * Holds the parsed top-level contents answer. The item list stays as JSON text and becomes AdItems
 * only when JsonParser.parseCampaigns runs, which the service and the activity each do separately.
 */
package com.igaworks.adpopcorn.pluslock.model;

/**
 * The server's contents answer: the campaign list as JSON text and its validity.
 */
public class ContentsModel {

	/**
	 * Null means the answer had no list; every reader checks this and then stops or shows no
	 * items.
	 */
	private String contents;
	private String contentsRollingOrder;
	private int gauge;
	private boolean hasGauge;
	/**
	 * In ticks; converted to epoch millis and stored as the validity time, until which screen off
	 * reuses the stored answer instead of asking the server.
	 */
	private long validDateTimeTicks;
	private long rpl;
	private String maxGaugeReward;
	private String rewardUnit;
	private String defaultImg;
	private String commonAuth;

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setContentsRollingOrder(String contentsRollingOrder) {
		this.contentsRollingOrder = contentsRollingOrder;
	}

	public void setGauge(int gauge) {
		this.gauge = gauge;
	}

	public void setHasGauge(boolean hasGauge) {
		this.hasGauge = hasGauge;
	}

	public long getValidDateTimeTicks() {
		return validDateTimeTicks;
	}

	public void setValidDateTimeTicks(long validDateTimeTicks) {
		this.validDateTimeTicks = validDateTimeTicks;
	}

	public long getRpl() {
		return rpl;
	}

	public void setRpl(long rpl) {
		this.rpl = rpl;
	}

	public void setMaxGaugeReward(String maxGaugeReward) {
		this.maxGaugeReward = maxGaugeReward;
	}

	public String getRewardUnit() {
		return rewardUnit;
	}

	public void setRewardUnit(String rewardUnit) {
		this.rewardUnit = rewardUnit;
	}

	public void setDefaultImg(String defaultImg) {
		this.defaultImg = defaultImg;
	}

	public void setCommonAuth(String commonAuth) {
		this.commonAuth = commonAuth;
	}
}
