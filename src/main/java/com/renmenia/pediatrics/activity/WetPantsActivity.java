/*
 * Shows the wet-pants alert screen, where the user can switch the audio alert on or off and start
 * monitoring. Starting a session asks the server for the monitoring parameters and caches them. It
 * then launches WetPantsMonitorActivity with the current time, and resets App.delogFlag so the
 * monitor shows its intro dialog. When the monitor finishes with the "showDialog" action, a dialog
 * asks whether the child wet the bed. The answer is sent to the server as 1 or 0. Both answer
 * buttons are blocked while that request runs.
 */
package com.renmenia.pediatrics.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.net.response.UrineTrousersParamsResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.Settings;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wet_pants)
public class WetPantsActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewById ImageView iv_bell;
	@ViewById TextView tv_bell_state ;
	@ViewById Button btn_begin_to_monitor;
	@ViewById ImageView question_mark;
	@ViewById TextView tv_title;
	@ViewById TextView warningLineTv;
	@Extra
	public int modeType = SMART_PAGER;
	/**
	 * Last answer sent from the dialog: 1 for the open button, 0 for the close button, -1 before
	 * any answer.
	 */
	private int value = -1;
	private Dialog dialog;
	Button btn_quilt_close, btn_quilt_open;
	private static final int REQUESTCODE_WETPANTS = 3;
	public static final int SMART_PAGER = 1;			//智能监测模式
	public static final int HAND_PAGER = 2;				//手动监测模式
	/**
	 * The bell icon and text follow the saved Settings flag each time views are set up, so the
	 * screen matches the value iv_bell last stored.
	 */
	@AfterViews
	protected void initAfterViews() {
		tv_title.setText(R.string.wet_pants);
		
		if(Settings.isOpenWetPants()){
			iv_bell.setImageResource(R.drawable.bell);
			tv_bell_state.setText(R.string.alert_open);
		}else{
			iv_bell.setImageResource(R.drawable.bell_off);
			tv_bell_state.setText(R.string.alert_close);
		}
	}
	
	
	@Click()
	void question_mark(){
		WetPantsNoticeActivity_.intent(context).action("SelectAlertMethod").start();
	}
	

	/**
	 * Flips the saved alert flag and updates icon and text to match. WetPantsMonitorActivity reads
	 * the same flag to decide whether to play the alert sound.
	 */
	@Click
	void iv_bell(){
		if(Settings.isOpenWetPants()){
			iv_bell.setImageResource(R.drawable.bell_off);
			tv_bell_state.setText(R.string.alert_close);
			Settings.setIsOpenbWetPants(false);
		}else{
			iv_bell.setImageResource(R.drawable.bell);
			tv_bell_state.setText(R.string.alert_open);
			Settings.setIsOpenbWetPants(true);
		}
	}
	
	/**
	 * The monitor is started straight away, without waiting for the parameter request. The current
	 * Date passed as startTime is the point from which the monitor counts elapsed minutes before
	 * checking stability. Setting App.delogFlag to 0 makes the monitor show its intro dialog on
	 * its first resume.
	 */
	@Click
	void btn_begin_to_monitor(){
		getWetPantsParamsFromServer();
		WetPantsMonitorActivity_.intent(context).extra("startTime", new Date()).startForResult(REQUESTCODE_WETPANTS);
		App.delogFlag = 0;
	}
	
	/**
	 * On success the result is cached under "WetPantsInfo", which WetPantsMonitorActivity.initData
	 * reads to replace its default thresholds. Because the monitor is launched in parallel, it
	 * uses whatever entry is in the cache when it starts.
	 */
	private void getWetPantsParamsFromServer() {

		BLL.getInstance().getWetPantsParams(
				new HttpModelHandler<UrineTrousersParamsResponse>() {

					@Override
					protected void onSuccess(UrineTrousersParamsResponse data,
							Response res) {
						Kit.logSuccess(res);
						
						app.acache.put("WetPantsInfo", data.result);
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("getKickQuiltInfo", res);
						showToastForNetEx(res);
					}
				});
	
	}


	/**
	 * The monitor returns an Intent with action "showDialog" after it detects a humidity rise. Any
	 * result carrying that action opens the question dialog, whatever the request code. A result
	 * with no data, as when the monitor is left with back, does nothing.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String action;
		if (null != data) {
			action = data.getAction();
			if("showDialog".equals(action)){
				dialog = new Dialog(this, R.style.register_dialog);
				if(dialog != null && !dialog.isShowing()){
					showDialog();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The layout is inflated again each time and both buttons go to this activity's onClick.
	 * requestWindowFeature has to come before setContentView, as Android requires. Because the
	 * dialog cannot be cancelled, the user must answer.
	 */
	private void showDialog(){
		View view = View.inflate(context, R.layout.delog_wet_pants_layout, null);
		btn_quilt_close = (Button)view.findViewById(R.id.btn_quilt_close);
		btn_quilt_open = (Button)view.findViewById(R.id.btn_quilt_open);
		btn_quilt_close.setOnClickListener(this);
		btn_quilt_open.setOnClickListener(this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The dialog is dismissed first, then the chosen value is sent: 1 for btn_quilt_open, 0 for
	 * btn_quilt_close.
	 */
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_quilt_open :
				dialog.dismiss();
				value = 1;
				whetherWetPants(value);
				
				break;
				
			case R.id.btn_quilt_close :
				dialog.dismiss();
				value = 0;
				whetherWetPants(value);
				
				break;

			default :
				break;
		}
    }
	
	/**
	 * 是否尿床
	 * @param value 
	 */
	public void whetherWetPants(int value){
		// Both buttons stay unclickable from the send until onFinish runs, which stops repeat
		// answers while the request is running. The request carries the account id, the current
		// child id and the value.
		btn_quilt_open.setClickable(false);
		btn_quilt_close.setClickable(false);
		BLL.getInstance().getWhetherWetPants(app.getAccountId(), app.getCurrentChildId(), value, new HttpModelHandler<BooleanResponse>(){
			
			@Override
			protected void onSuccess(BooleanResponse data, Response res) {
				Kit.logSuccess(res);
			}
			
			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("getServerInfo", res);
				showToastForNetEx(res);
			}
			
			@Override
			protected void onFinish() {
				btn_quilt_open.setClickable(true);
				btn_quilt_close.setClickable(true);
				super.onFinish();
			}
		});
	}
}
