/*
 * Shows the terms-agreement dialog through AgreementDialogHelper and then routes the user onward.
 * onCreate first asks AppControler for the SDK state. When the SDK is disabled, or initialized
 * with no "redirect_class" extra, it skips the dialog and goes straight to the stored startup
 * activity. Otherwise it puts up a blank full-screen layout and shows the dialog. The Yes and No
 * buttons apply the same routing on the "redirect_class" extra, and each button path ends in
 * finish().
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.preference.AppPreference;

public class AgreementStarter extends Activity {

	/**
	 * Created in onCreate before either showDialog call, so the dialog and its listeners exist
	 * before any dialog is requested.
	 */
	private  AgreementDialogHelper agHelper = null;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built by the helper, which also holds the Yes/No listeners set in
		// onCreate.
		return agHelper.alterOnCreateDialog(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		agHelper  = new AgreementDialogHelper(this);
		agHelper.setOnClickListenerByYes(new DialogInterface.OnClickListener() {								
			public void onClick(DialogInterface dialog, int id) {

				// With no extras, or no "redirect_class" key, the value is null and control falls
				// to the stored startup class. An empty string returns RESULT_OK with
				// CPI_SDK_AGREEMENT_DONE=true to the caller. Any other value is used as a class
				// name in this package context and started.
				Bundle extras= getIntent().getExtras();
				String redirect_type = null;
				
				if (extras != null) {
					redirect_type = extras.getString("redirect_class");
				}
				if(redirect_type != null){
					if(redirect_type.equals("")){
						Intent intent = new Intent();
						intent.putExtra("CPI_SDK_AGREEMENT_DONE", true);
						setResult(RESULT_OK,intent);
						finish();
					}else{
						Intent it = new Intent();
						it.setClassName(AgreementStarter.this, redirect_type);
						startActivity(it);
						finish();
					}
				}else{
					Intent it = new Intent();
					String clazzname = AppPreference.loadStartUpClass(AgreementStarter.this);
					// The startup class is launched only when one is stored and non-empty; either
					// way the activity finishes.
					if(clazzname != null && !clazzname.equals("")){
						it.setClassName(AgreementStarter.this, AppPreference.loadStartUpClass(AgreementStarter.this));
						startActivity(it);
					}
					finish();
				}
			}
		});
		// Uses the same routing as the Yes button, so declining also ends this screen and moves
		// on.
		agHelper.setOnClickListenerByNo(new DialogInterface.OnClickListener() {								
			public void onClick(DialogInterface dialog, int id) {
				Bundle extras= getIntent().getExtras();
				String redirect_type = null;
				if (extras != null) {
					redirect_type = extras.getString("redirect_class");
				}
				if(redirect_type != null){
					if(redirect_type.equals("")){
						Intent intent = new Intent();
						intent.putExtra("CPI_SDK_AGREEMENT_DONE", true);
						setResult(RESULT_OK,intent);
						finish();
					}else{
						Intent it = new Intent();
						it.setClassName(AgreementStarter.this, redirect_type);
						startActivity(it);
						finish();
					}
				}else{
					Intent it = new Intent();
					String clazzname = AppPreference.loadStartUpClass(AgreementStarter.this);
					if(clazzname != null && !clazzname.equals("")){
						it.setClassName(AgreementStarter.this, AppPreference.loadStartUpClass(AgreementStarter.this));
						startActivity(it);
					}
					finish();
				}
			}
		});
		AppControler mySdk = AppControler.getIncetance(this, new Intent(""));
		// A disabled SDK never shows the dialog; it forwards to the startup class at once.
		if(mySdk.isDisable()){
			Intent it = new Intent();
			String clazzname = AppPreference.loadStartUpClass(AgreementStarter.this);
			if(clazzname != null && !clazzname.equals("")){
				it.setClassName(AgreementStarter.this, AppPreference.loadStartUpClass(AgreementStarter.this));
				startActivity(it);
			}
			finish();
		}else if(!mySdk.isInitialized()){
			// The blank full-screen layout gives the dialog a background before it appears.
			LinearLayout bgLayout = new LinearLayout(this);
			bgLayout.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 
			LinearLayout.LayoutParams.MATCH_PARENT));
			setContentView(bgLayout);
			agHelper.showDialog();
		}else if((mySdk.isInitialized() && mySdk.isPemmitedLogSend()) || (mySdk.isInitialized() && !mySdk.isPemmitedLogSend())){
			Bundle extras= getIntent().getExtras();
			String redirect_type = null;
			if (extras != null) {
				redirect_type = extras.getString("redirect_class");
			}
			if(redirect_type != null){
				LinearLayout bgLayout = new LinearLayout(this);
				bgLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT));
				setContentView(bgLayout);
				agHelper.showDialog();
			}else{
				Intent it = new Intent();
				String clazzname = AppPreference.loadStartUpClass(AgreementStarter.this);
				if(clazzname != null && !clazzname.equals("")){
					it.setClassName(AgreementStarter.this, AppPreference.loadStartUpClass(AgreementStarter.this));
					startActivity(it);
				}
				finish();
			}
		}
	}
}
