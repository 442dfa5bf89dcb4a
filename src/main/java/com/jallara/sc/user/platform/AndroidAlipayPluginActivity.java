/*
 * Activity that runs one Alipay payment and hands its outcome back to the activity that started
 * it. It reads the order info, signature and serial from the starting intent, then URL-encodes the
 * signature and appends it with the RSA sign type. The blocking pay call runs on a worker thread,
 * which posts its result to mHandler on the main thread. The handler sets the text of the result
 * as this activity's result under "msg" and finishes.
 */
package com.jallara.sc.user.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.android.app.sdk.AliPay;

import java.net.URLEncoder;

public class AndroidAlipayPluginActivity extends Activity{
	
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	

	private Intent intent = null;

	String payResult;
	String jallaraSerial = null;
	
	public static final String TAG = "AliPay";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = this.getIntent();
		
		final String orderInfo = intent.getStringExtra("info");
	    String sign = intent.getStringExtra("sign");
	    jallaraSerial = intent.getStringExtra("jallaraSerial");
	    Log.i(TAG, "进入activity，准备执行快捷支付！");
	    
	    try {
	    	//进行url编码
	    	sign = URLEncoder.encode(sign);

	    	//进行支付操作
			final String info = orderInfo + "&sign=\"" + sign + "\"&"
					+ getSignType();
			// info is orderInfo followed by &sign="<encoded sign>"&sign_type="RSA".
			Log.i(TAG, "准备进行支付，info=" + info);
			// pay blocks until the payment ends, so it runs off the main thread, and mHandler
			// carries the answer back.
			Thread payThread = new Thread() {
				public void run() {
					AliPay alipay = new AliPay(AndroidAlipayPluginActivity.this,
							mHandler);
		
					String result = alipay.pay(info);
					Log.i(TAG, "支付操作完成，支付返回result" + result);
					
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
		
			payThread.start();
	    }catch(Exception e) {
	    	Log.i(TAG, "支付出现异常");
	    }
	}
	

	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			Result result = new Result((String) msg.obj);
			
			Log.i(TAG, "支付结果 " + result.getResult(jallaraSerial));

			switch (msg.what) {
			case RQF_PAY:
			// Both request codes end the same way. The serial is passed to getResult, and its
			// string becomes the "msg" extra returned with RESULT_OK.
			case RQF_LOGIN: {
				payResult = result.getResult(jallaraSerial).toString();
				Intent mIntent = new Intent();
				mIntent.putExtra("msg", payResult);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			}
			default:
				break;
			}
		};
	};

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
