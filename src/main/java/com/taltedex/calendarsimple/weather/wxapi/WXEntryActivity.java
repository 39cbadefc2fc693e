/*
 * Receives callbacks from the WeChat open SDK. When the activity is created and each time a new
 * intent arrives, it gives the intent to the SDK, which calls back onReq or onResp on this
 * activity. Requests are accepted but not acted on. Every response shows a toast chosen by its
 * result code and then closes the activity.
 */
package com.taltedex.calendarsimple.weather.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.taltedex.calendarsimple.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler 
{
	
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
		//通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Gives the launching intent to the SDK, which dispatches it to onReq or onResp on this
        // activity when it holds a WeChat request or response.
        api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	    // Stores the new intent so that later getIntent() calls return it rather than the one the
	    // activity was created with.
	    setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
		switch (req.getType()) 
		{
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			    break;
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Each branch shows a long toast for the result code and calls finish(). Any code not
		// listed, including other failures, falls to the unknown-error message.
		switch (resp.errCode)
		{
			case BaseResp.ErrCode.ERR_OK:
				Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_LONG).show();
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_LONG).show();
				finish();
				break;
		}
		
		// This still runs after finish() above, because finish() only schedules the close. A
		// mini-program launch response is recognised by its type before the cast on the next line.
		if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) 
		{

		    WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
		    String extraData =launchMiniProgramResp.extMsg;

		} 

	}

}
