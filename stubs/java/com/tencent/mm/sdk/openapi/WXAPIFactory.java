package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory, with no WeChat to pay through: a sent request comes
 * back at once as an unpaid payment (type 5, errCode -2) to <app package>.wxapi.WXPayEntryActivity,
 * whose handleIntent hands it to onResp. The context is only used when a request is sent.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public void registerApp(String appId) {
			}

			public void sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra("wxapi_resp_type", 5);
				intent.putExtra("wxapi_resp_errcode", -2);
				context.startActivity(intent);
			}

			public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("wxapi_resp_type")) {
					return;
				}
				final int type = intent.getIntExtra("wxapi_resp_type", 0);
				BaseResp resp = new BaseResp() {
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra("wxapi_resp_errcode", 0);
				handler.onResp(resp);
			}
		};
	}
}
