/*
 * Holds the two limit values; cph is an int count and rpl a long, the same type as ContentsModel's
 * rpl.
 */
package com.igaworks.adpopcorn.pluslock.model;

/**
 * Impression limits: contents per hour and reward per lock.
 */
public class LimitModel {

	private int cph;
	private long rpl;

	public int getCph() {
		return cph;
	}

	public void setCph(int cph) {
		this.cph = cph;
	}

	public long getRpl() {
		return rpl;
	}

	public void setRpl(long rpl) {
		this.rpl = rpl;
	}
}
