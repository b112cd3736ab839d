/*
 * Holds one reward-history answer: a gauge number, a point amount and a unit kept as strings, and
 * whether the gauge applies. The manager fills it through the setters and the host reads it back
 * through the getters.
 */
package com.igaworks.adpopcorn.pluslock.model;

/**
 * The user's reward history as the server reports it.
 */
public class RewardHistoryModel {

	private int gauge;
	private String point;
	private String unit;
	private boolean hasGauge;

	public int getGauge() {
		return gauge;
	}

	public void setGauge(int gauge) {
		this.gauge = gauge;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public boolean hasGauge() {
		return hasGauge;
	}

	public void setHasGauge(boolean hasGauge) {
		this.hasGauge = hasGauge;
	}
}
