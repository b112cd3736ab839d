/*
 * Mutable holder of a server result: the result flag, a numeric code, a message, a test flag and a
 * gauge value, each set separately.
 */
package com.igaworks.adpopcorn.pluslock.model;

/**
 * The outcome of an activation or other server request.
 */
public class ResultModel {

	private boolean test;
	private boolean result;
	private int resultCode;
	private String resultMsg;
	private int gauge;

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public void setGauge(int gauge) {
		this.gauge = gauge;
	}
}
