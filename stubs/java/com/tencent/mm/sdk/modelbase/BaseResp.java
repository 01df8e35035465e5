package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request (type 5 answers a payment;
 * errCode 0 paid, -1 failed, -2 cancelled).
 */
public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
