// Billing stand-in for Alipay's SDK (not served): no payment is made, every pay answers unpaid
// (resultStatus 6001) in Alipay's result format.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * orderInfo is never read in this stub, unlike Alipay's SDK, which pays the order it
	 * describes.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={未支付};result={}";
	}
}
