/*
 * Test screen for the SDK. It adds to its layout a button that opens FloatContents, a button that
 * opens WebViewActivity with type "pr_list", and a MarkeeView ticker. onResume prepares the
 * back-button ad area on the content root through the AppClient singleton, and finish() shows that
 * area.
 */
package jp.co.galvetia.appc.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import net.selsalio.PositiveThink.R;

/**
 * App_c SDKの動作確認用アクティビティ
 */
public class AppCTest extends FragmentActivity {

	private Button button_option = null;
	private Button button_option2 = null;
	LinearLayout linearLayout;
    private Intent it = null;
    private Context mContext = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        new AgreementDialogHelper(this);

        mContext = this;
        setContentView(R.layout.main);
        LinearLayout ll  = (LinearLayout) findViewById(R.id.LinearLayout01);
        mContext = this;
        // Built once here and reused on every tap of the first button added to the layout.
        it =  new Intent(this, FloatContents.class);
        
        //フロートコンテンツの起動ボタンを作成
        button_option2 = new Button(this);
        button_option2.setText("ダイアログ起動");
        button_option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 mContext.startActivity(it);
            }
        });
                
        button_option = new Button(this);
        button_option.setText("Float Contents スタート！");
        button_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent it =  new Intent(mContext,  WebViewActivity.class);
              	// A fresh intent is made on each tap, carrying type "pr_list" for WebViewActivity.
              	it.putExtra("type", "pr_list");
            	mContext.startActivity(it);
            }
        });
        
        ll.addView(button_option2);
        ll.addView(button_option);

        MarkeeView mv = new MarkeeView(this);
        // The colour is an ARGB hex string, here opaque red.
        mv.setTextColor("#ffff0000");
        
        View mvv = mv.getView();
        ll.addView(mvv);
    }

    @Override
    public void onResume() {
    	super.onResume();

    	// getInstance rebinds the singleton's context to this activity, so the ad area is prepared
    	// for this screen.
    	AppClient ac = AppClient.getInstance(this);
    	ViewGroup contentRoot = (ViewGroup) findViewById(android.R.id.content);
    	ac.callBackBtnAdAreaInit(contentRoot);
    	
    }
    
    @Override
    public void finish() {
    	AppClient ac = AppClient.getInstance(this);
    	ViewGroup contentRoot = (ViewGroup) findViewById(android.R.id.content);
    	ac.callBackBtnAdArea(contentRoot);
    }
    
}
