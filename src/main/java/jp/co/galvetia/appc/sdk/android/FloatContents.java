/*
 * Builds a tabbed screen that shows lists fetched through AppControler, plus policy, opt-out and
 * detail pages. In onCreate a stored visibility value picks which tabs exist. This activity is the
 * content factory, so createTabContent builds each tab. For the four list tabs it starts a
 * background thread that fetches rows when the cached list is empty, then posts reloadLayout to
 * the main thread to draw them. onTabChanged clears the cache and rebuilds a list tab on each
 * visit, records it in returnTab for the return buttons, and ends the activity on Close. The
 * opt-out page turns log permission on or off and broadcasts an ID removal command.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galvetia.appc.sdk.android.preference.AgreementLayout;
import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.preference.AppPreference;

/**
 * Acts as its own tab content factory, tab listener, radio listener and click handler. The view
 * fields below are filled as the host asks for each tab, and the callbacks read them later.
 */
public class FloatContents extends TabActivity 
implements TabHost.OnTabChangeListener, TabHost.TabContentFactory, View.OnClickListener, 
RadioGroup.OnCheckedChangeListener, Thread.UncaughtExceptionHandler{
	
	/**
	 * Shorthands for the two layout sizes used when adding views.
	 */
	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Tab tags, matched by index to LABEL. createTabContent and onTabChanged compare incoming tags
	 * by identity with these entries. onCreate matches the redirect_tab extra against them to pick
	 * the start index.
	 */
	private static final String[] TAB = {
		"tab1", "tab2", "tab3", "tab4", "tab5",
		"tab6", "tab7", "tab8", "tab9"
	};
	
	/**
	 * Indicator labels for the tab at the same index in TAB; the indicators at indices 5 to 8 are
	 * hidden in onCreate.
	 */
	private static final String[] LABEL = {
		"PR", "HotApps Ranking", "GameRanking", "StaffReview", "Close",
		"PrivacyPolicy", "Opt-out", "Agreement", "StaffDetail"
	};
	
	/**
	 * Outer and inner containers per tab; the inner one holds the placeholder text until
	 * reloadLayout clears and refills it.
	 */
	LinearLayout pLinearLayout_tab1, cLinearLayout_tab1;
	LinearLayout pLinearLayout_tab2, cLinearLayout_tab2;
	LinearLayout pLinearLayout_tab3, cLinearLayout_tab3;
	LinearLayout pLinearLayout_tab4, cLinearLayout_tab4;
	LinearLayout pLinearLayout_tab5, cLinearLayout_tab5;
	LinearLayout pLinearLayout_tab6, cLinearLayout_tab6;
	LinearLayout pLinearLayout_tab7, cLinearLayout_tab7;
	LinearLayout pLinearLayout_tab8, cLinearLayout_tab8;
	LinearLayout pLinearLayout_tab9, cLinearLayout_tab9;
	
	/**
	 * Root views for the list tabs and the detail tab. The used ones carry ids 8001 to 8004 and
	 * 8009, so onTabChanged can find them again.
	 */
	RelativeLayout pRelativeLayout_tab1;
	RelativeLayout pRelativeLayout_tab2;
	RelativeLayout pRelativeLayout_tab3;
	RelativeLayout pRelativeLayout_tab4;
	RelativeLayout pRelativeLayout_tab5;
	RelativeLayout pRelativeLayout_tab9;
	
	TabHost tabHost, tabHost2;
	TabHost.TabSpec tab1, tab2, tab3, tab4, tab5, tab6, tab7, tab8, tab9;

	ListView lv_tab1, lv_tab2, lv_tab3, lv_tab4;
	ListAdapter la_tab1, la_tab2, la_tab3, la_tab4;
	
	/**
	 * Texts for the two radio choices on the opt-out page: the first goes on agreebox_yes, the
	 * second on agreebox_no.
	 */
	private static String AGREEMENT_TXT_YES = "appC ID\u3092\u65B0\u898F\u306B\u767A\u884C\u3059\u308B";
	private static String AGREEMENT_TXT_NO = "appC ID\u3092\u6D88\u53BB\u3057\u3001\u5229\u7528\u72B6\u6CC1\u9001\u4FE1\u3092\u505C\u6B62\u3059\u308B";
	/**
	 * Set in onCreate. The list click handlers, the opt-out page and onClick all read it, so they
	 * depend on onCreate having run first.
	 */
	private AppControler mySdk = null;

	/**
	 * Captured at construction, so anonymous classes and background tasks can pass this activity
	 * without an outer-class qualifier.
	 */
	private Activity mActivity = this;

	/**
	 * Tag of the last list tab selected, set by onTabChanged. The return buttons on the privacy,
	 * agreement and detail pages switch back to it. It stays empty until a list tab has been
	 * chosen.
	 */
	String returnTab = "";
	/**
	 * Content URL of the last tapped staff review row. The list click handler writes it just
	 * before switching to the detail tab, which loads it.
	 */
	String selectURL = "";
	
	/**
	 * Cached rows for each list mode. A null or empty list makes the next background task fetch
	 * again, and reloadLayout stores a non-empty list back into the field for its mode.
	 */
	List<HashMap<String, String>> prResultList = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> hotResultList = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> gmResultList = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> srResultList = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> recResultList = new ArrayList<HashMap<String, String>>();

	/**
	 * Registers the given package with mySdk under the staff-review source label, passing a single
	 * target_package parameter. When reached from page script through SdkBridge, it runs on the
	 * WebView's script bridge thread rather than the main thread.
	 */
	public void registCpiByStaffReview(String packageName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("target_package", packageName);
		mySdk.registCPI_Move2Market(this, params, "appC_sr");
    }

	/** What the StaffDetail page calls as window.SDK, and nothing else of this activity. */
	public class SdkBridge {
		/**
		 * This annotation is what lets the WebView expose the method to script on newer platform
		 * levels; there, unannotated public methods stay hidden.
		 */
		@JavascriptInterface
		public void registCpiByStaffReview(String packageName) {
			FloatContents.this.registCpiByStaffReview(packageName);
		}
	}
	
	/**
	 * Builds the three managed dialogs by id; the platform calls this once per id and reuses the
	 * dialog for later showDialog calls. All three are non-cancelable, so only OK closes them, and
	 * an unknown id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_PERMISSION_CLICK_NONE:
			builder.setTitle("エラー")
			.setMessage("項目が選択されていません。")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
			
		// Shown from the ordered broadcast's final receiver once a new ID has been requested; its
		// OK also finishes the activity.
		case DIALOG_PERMISSION_CLICK_YES:
			builder.setTitle("設定完了")
			.setMessage("appC ID\u3092\u65B0\u898F\u306B\u767A\u884C\u3057\u307E\u3057\u305F\u3002\n"
							+ "\u203B\u53D6\u5F97\u307E\u3067\u6642\u9593\u304C\u304B\u304B\u308B\u5834\u5408\u304C\u3042\u308A\u307E\u3059\u3002")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			});
			dialog = builder.create();
			break;

		// Shown right after the no choice is applied; OK only closes the dialog and leaves the
		// page open.
		case DIALOG_PERMISSION_CLICK_NO:
			builder.setTitle("設定完了")
			.setMessage("appC ID\u3092\u6D88\u53BB\u3057\u3001\u5229\u7528\u72B6\u6CC1\u306E\u9001\u4FE1\u505C\u6B62\u3092\u3057\u307E\u3057\u305F\u3002")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Left empty, so a reused dialog is shown exactly as onCreateDialog built it.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	/**
	 * Builds the page for the hidden tab TAB[5]: a scrolling white column holding the shared
	 * agreement body for this location. Below it sit two buttons: one opens the opt-out tab, the
	 * other returns to returnTab.
	 */
	private View createAgreeMent0(String createdTab){
		LinearLayout pLinearLayout = new LinearLayout(this);
		pLinearLayout.setBackgroundColor(Color.WHITE);
		pLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		// ScrollView生成
		ScrollView containerSv = new ScrollView(this);
		LinearLayout.LayoutParams lp_containerSv = new LinearLayout.LayoutParams(FP, WC);
		LinearLayout contentInSv = new LinearLayout(this);
		contentInSv.setBackgroundColor(Color.WHITE);
		contentInSv.setOrientation(LinearLayout.VERTICAL);
		// Content goes into an inner column because a ScrollView holds a single child.
		containerSv.addView(contentInSv);
		pLinearLayout.addView(containerSv, lp_containerSv);
		
		// いつもの規約部分生成
		LinearLayout body = AgreementLayout.getAgreementLayout(this, null, AgreementLayout.LOCATION_FLOAT_CONTENT_CONFIG0);
		
		// Jumps to the opt-out tab by its fixed tag, while the return button below depends on
		// returnTab.
		Button button_optout = new Button(this);
		button_optout.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				tabHost.setCurrentTabByTag(TAB[6]);
			}
		});
		button_optout.setText("オプトアウト");
		body.addView(button_optout);
		
		Button button_return = new Button(this);
		button_return.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				tabHost.setCurrentTabByTag(returnTab);
			}
		});
		button_return.setText("戻る");
		body.addView(button_return);
		
		contentInSv.addView(body);
		
		return pLinearLayout;
	}
	
	/**
	 * Builds the opt-out page for TAB[6]: shared agreement body, a yes/no radio group, a settings
	 * button handled by onClick, and a button back to TAB[5]. It also assigns the agreegroup,
	 * agreebox and button_ok fields that onClick reads, so onClick can act only after this tab's
	 * content exists.
	 */
	private View createAgreeMent1(String createdTab){
		
		LinearLayout pLinearLayout = new LinearLayout(this);
		pLinearLayout.setBackgroundColor(Color.WHITE);
		pLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		// ScrollView生成
		ScrollView containerSv = new ScrollView(this);
		LinearLayout.LayoutParams lp_containerSv = new LinearLayout.LayoutParams(FP, WC);
		LinearLayout contentInSv = new LinearLayout(this);
		contentInSv.setBackgroundColor(Color.WHITE);
		contentInSv.setOrientation(LinearLayout.VERTICAL);
		containerSv.addView(contentInSv);
		pLinearLayout.addView(containerSv, lp_containerSv);
		
		// いつもの規約部分生成
		LinearLayout body = AgreementLayout.getAgreementLayout(this, null, AgreementLayout.LOCATION_FLOAT_CONTENT_CONFIG1);
		
		// This activity is the change listener, but onCheckedChanged does nothing; the choice is
		// read only when button_ok is pressed.
		agreegroup = new RadioGroup(this);
		agreegroup.setOnCheckedChangeListener(this);

		// The fixed ids 0 and 1 are what onClick later passes to findViewById after reading the
		// checked id from the group.
		agreebox_yes = new RadioButton(this);
		agreebox_yes.setId(0);

		agreebox_no = new RadioButton(this);
		agreebox_no.setId(1);

		agreegroup.addView(agreebox_yes);
		agreegroup.addView(agreebox_no);

		agreebox_yes.setText(AGREEMENT_TXT_YES);
		agreebox_yes.setTextColor(Color.parseColor("#333333"));
		agreebox_yes.setTextSize(14f);

		agreebox_no.setText(AGREEMENT_TXT_NO);
		agreebox_no.setTextColor(Color.parseColor("#333333"));
		agreebox_no.setTextSize(14f);


		// Preselects the current state only when the SDK is initialized. Otherwise neither option
		// is checked, and pressing the settings button shows the none dialog.
		if(mySdk.isInitialized()){
			if(mySdk.isPemmitedLogSend()){
				agreegroup.check(agreebox_yes.getId());
			} else {
				agreegroup.check(agreebox_no.getId());
			}
		}
		
		body.addView(agreegroup);
		
		button_ok = new Button(this);
		button_ok.setOnClickListener(this);
		button_ok.setText("設定");
		body.addView(button_ok);
		
		Button button_return = new Button(this);
		button_return.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				tabHost.setCurrentTabByTag(TAB[5]);
			}
		});
		button_return.setText("戻る");
		body.addView(button_return);
		
		contentInSv.addView(body);
		
		return pLinearLayout;
	}
	
	/**
	 * Builds the page for the hidden tab TAB[7], which the first footer button of each list opens:
	 * the shared agreement body and a button back to returnTab.
	 */
	private View createAgreeMent2(String createdTab){
		LinearLayout pLinearLayout = new LinearLayout(this);
		pLinearLayout.setBackgroundColor(Color.WHITE);
		pLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		// ScrollView生成
		ScrollView containerSv = new ScrollView(this);
		LinearLayout.LayoutParams lp_containerSv = new LinearLayout.LayoutParams(FP, WC);
		LinearLayout contentInSv = new LinearLayout(this);
		contentInSv.setBackgroundColor(Color.WHITE);
		contentInSv.setOrientation(LinearLayout.VERTICAL);
		containerSv.addView(contentInSv);
		pLinearLayout.addView(containerSv, lp_containerSv);
		
		// いつもの規約部分生成
		LinearLayout body = AgreementLayout.getAgreementLayout(this, null, AgreementLayout.LOCATION_FLOAT_CONTENT_CONFIG2);
		
		Button button_return = new Button(this);
		button_return.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				tabHost.setCurrentTabByTag(returnTab);
			}
		});
		button_return.setText("戻る");
		body.addView(button_return);
		
		contentInSv.addView(body);
		
		return pLinearLayout;
	}
	
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_PERMISSION_CLICK_NONE = 1;
	private static final int DIALOG_PERMISSION_CLICK_YES = 2;
	private static final int DIALOG_PERMISSION_CLICK_NO = 3;

	/**
	 * Created by createAgreeMent1 and read by onClick; they stay null until the opt-out tab has
	 * been built.
	 */
	private RadioGroup agreegroup;
	private RadioButton agreebox_yes;
	private RadioButton agreebox_no;
	private Button button_ok;

	/**
	 * Acts only on the opt-out page's settings button. With nothing checked the group reports -1,
	 * findViewById returns null, and the none dialog is shown. Yes turns logging off and sends the
	 * ID removal broadcast; its final receiver then sets permission back on, reconfigures and
	 * shows the yes dialog. No turns logging off, reconfigures, sends the same broadcast with an
	 * empty final receiver, and shows the no dialog at once.
	 */
	public void onClick(View v) {
		if(v == button_ok){
			int radioId = agreegroup.getCheckedRadioButtonId();
			RadioButton tmpRb = (RadioButton)findViewById(radioId);

			if(tmpRb == null){
				// 未選択時のエラー
				try{
					showDialog(DIALOG_PERMISSION_CLICK_NONE);
				}catch(Exception e){
					e.printStackTrace();
				}
			} else if(tmpRb == agreebox_yes){
				// 新規発行
				// 利用状況のログを停止する。
				mySdk.sendLogOff(mActivity, null);
				// Permission is stored as 0 here and set to 1 only in the final receiver, after
				// the removal broadcast has passed through its receivers.
				mySdk.setMyPrefLogPermission("0");

				// 端末上のappC IDを消す。
				Intent remove_intent = new Intent("jp.co.galvetia.appc.sdk.android.remote.command.gid.remove");
				// An ordered broadcast with a result receiver: the platform calls that receiver
				// last, after all other receivers of the action. The initial values are code
				// RESULT_OK, data r1 and an empty extras bundle.
				sendOrderedBroadcast(remove_intent, null, new BroadcastReceiver(){
					@Override
					public void onReceive(Context context, Intent intent) {
						// Runs on the main thread after the broadcast completes, so configure sees
						// permission 1 and the yes dialog follows the removal.
						mySdk.setMyPrefLogPermission("1");
						mySdk.configure();
						
						try{
							showDialog(DIALOG_PERMISSION_CLICK_YES);
						}catch(Exception e){
							e.printStackTrace();
						}
						
					}	
				},
				null,
				Activity.RESULT_OK,
				"r1",
				new Bundle());
			} else if(tmpRb == agreebox_no){
				// 消す。
				// 利用状況のログを停止する。
				mySdk.sendLogOff(mActivity, null);
				// Unlike the yes branch, configure runs before the broadcast is sent, with
				// permission already stored as 0.
				mySdk.setMyPrefLogPermission("0");
				mySdk.configure();

				// 端末上のappC IDを消す。
				Intent remove_intent = new Intent("jp.co.galvetia.appc.sdk.android.remote.command.gid.remove");
				// The final receiver does nothing; the no dialog below is shown without waiting
				// for the broadcast to finish.
				sendOrderedBroadcast(remove_intent, null, new BroadcastReceiver(){
					@Override
					public void onReceive(Context context, Intent intent) {
					}	
				},
				null,
				Activity.RESULT_OK,
				"r1",
				new Bundle());

				try{
					showDialog(DIALOG_PERMISSION_CLICK_NO);
				}catch(Exception e){
					e.printStackTrace();
				}
			} else {
				// Reached when the found view is neither of the two radio buttons.
				try{
					showDialog(DIALOG_PERMISSION_CLICK_NONE);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}
		
	}


	/**
	 * Replaces the children of cLinear with a list built from resultList, or with an error text
	 * when the list is empty; resultList must not be null. Mode m (pr, ha, gm, rcm or sr) picks
	 * the adapter label, the tap behaviour and the cache field that keeps the list. It is called
	 * on the main thread by the task that createTabContent posts.
	 */
	private void reloadLayout(String m, LinearLayout cLinear, List<HashMap<String, String>> resultList){
		
		// The background color comes from stored SDK parameters, falling back to white when none
		// is set.
		int floatcontents_color_bg = AppPreference.loadAppCParameterColor(this, "appc_floatcontents_color_bg", Color.parseColor("#FFFFFF"));
		
		cLinear.setBackgroundColor(floatcontents_color_bg);
		// Clearing removes the placeholder text, or an earlier list, before the new view is added.
		cLinear.removeAllViews();
		
		int size = resultList.size();
		
		if(size > 0){
			ListView lv_tab = new ListView(this);
			
			ListAdapter la_tab = null;
			
			if(m.equals("pr")){
				la_tab = new ListAdapter(this, resultList, "PR");
			}else if(m.equals("ha")){
				la_tab = new ListAdapter(this, resultList, "HotApps");
			}else if(m.equals("gm")){
				la_tab = new ListAdapter(this, resultList, "GameRanking");
			}else if(m.equals("rcm")){
				la_tab = new ListAdapter(this, resultList, "Recommends");
			}else if(m.equals("sr")){
				la_tab = new ListAdapter(this, resultList, "StaffReview");
			}
			
			Button button0 = new Button(this);
			button0.setText("利用規約");
			button0.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v) {
					tabHost.setCurrentTabByTag(TAB[7]);
				}
			});
			
			Button button1 = new Button(this);
			button1.setText("プライバシーポリシー");
			button1.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v) {
					tabHost.setCurrentTabByTag(TAB[5]);
				}
			});
			
			// The footer buttons sit below the rows and open the agreement tab and the privacy
			// tab; they are added before setAdapter, as older list views require.
			lv_tab.addFooterView(button0);
			lv_tab.addFooterView(button1);
			
			// Copied into a final local so the click listener can read the mode.
			final String mode = m;
			
			// A transparent cache hint keeps the list background from turning dark while
			// scrolling.
			lv_tab.setCacheColorHint(Color.parseColor("#00000000"));
			lv_tab.setAdapter(la_tab);
			lv_tab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					
					// Reconfigures the SDK before each tap is handled.
					mySdk.configure();

					// Each row view carries its data as a map tag; taps on views without a tag do
					// nothing.
					@SuppressWarnings("unchecked")
					Map<String, Object> adObj = (Map<String, Object>)v.getTag();
					
					if(adObj != null){
						
						String targetPackageName = (String)adObj.get("package");
						String targetAdAppsID = (String)adObj.get("ad_apps_id");
						String targetURL = (String)adObj.get("content_url");
						String redirectURL = (String)adObj.get("redirect_url");
						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("target_package", targetPackageName);
						params.put("ad_apps_id", targetAdAppsID);
						params.put("target_web", targetURL);
						params.put("redirect_url", redirectURL);
						
						// The mode picks the source label sent with the registration; for example,
						// a tap in the ha list sends the label ending in _ha. For sr nothing is
						// registered: the content URL is stored and the detail tab opens to load
						// it.
						if(mode.equals("pr")){
							mySdk.registCPI_Move2Market(v.getContext(), params, "appC_pr");
						}else if(mode.equals("ha")){
							mySdk.registCPI_Move2Market(v.getContext(), params, "appC_ha");
						}else if(mode.equals("gm")){
							mySdk.registCPI_Move2Market(v.getContext(), params, "appC_gm");
						}else if(mode.equals("rcm")){
							mySdk.registCPI_Move2Market(v.getContext(), params, "appC_rcm");
						}else if(mode.equals("sr")){
							selectURL = targetURL;
							tabHost.setCurrentTabByTag(TAB[8]);
						}else{
							mySdk.registCPI_Move2Market(v.getContext(), params, "appC_def");
						}
					}
				}
			});
			
			// Keeps the shown list as the cache for its mode, so a later task skips the fetch
			// while the list stays non-empty.
			if (m.equals("pr")) {
				prResultList = resultList;
			}else if(m.equals("ha")){
				hotResultList = resultList;
			}else if(m.equals("rcm")){
				recResultList = resultList;
			}else if(m.equals("sr")){
				srResultList = resultList;
			}else if(m.equals("gm")){
				gmResultList = resultList;
			}
			
			cLinear.addView(lv_tab);
		}else{
			// An empty list is treated as a failed fetch, and only this message is shown.
			TextView tvError = new TextView(this);
			tvError.setText("通信エラーが発生しました。\n"
					+ "※電波状態の良い場所で再度試してみてください。\n");
			tvError.setTextColor(Color.parseColor("#323232"));
			cLinear.addView(tvError);
		}
	}
	
	/**
	 * Tab content factory, called by the host with a tab's tag. Each of the four list tabs gets a
	 * root with a fixed id holding a placeholder, plus a background HandlerThread. That thread
	 * uses the cached rows or fetches new ones with m set to the mode, then posts reloadLayout to
	 * the main thread. TAB[5] to TAB[7] get the policy pages and TAB[8] gets a WebView for
	 * selectURL. Any other tag, including Close, gets a bare TextView.
	 */
	public View createTabContent(String tab) {
		
		View content;
		
		int floatcontents_color_bg = AppPreference.loadAppCParameterColor(this, "appc_floatcontents_color_bg", Color.parseColor("#FFFFFF"));
		
		// Tags are compared by identity with the TAB entries, so the tag passed in must be the
		// very string given to newTabSpec.
		if (tab == TAB[0]) {
			
			content = pRelativeLayout_tab1 = new RelativeLayout(this);
			pLinearLayout_tab1 = new LinearLayout(this);
			// This id lets onTabChanged find the root again and rebuild its children.
			pRelativeLayout_tab1.setId(8001);
			pLinearLayout_tab1.setOrientation(LinearLayout.VERTICAL);
			pLinearLayout_tab1.setBackgroundColor(floatcontents_color_bg);
			
			cLinearLayout_tab1 = new LinearLayout(this);
			cLinearLayout_tab1.setOrientation(LinearLayout.VERTICAL);
			cLinearLayout_tab1.setBackgroundColor(floatcontents_color_bg);
			
			pLinearLayout_tab1.addView(cLinearLayout_tab1, new LinearLayout.LayoutParams(FP, FP));

			TextView tvNowDownloading = new TextView(this);
			tvNowDownloading.setText("Now Downloading ....");

			cLinearLayout_tab1.addView(tvNowDownloading);
			
			// Each call starts a new thread with its own looper for a single fetch; the task quits
			// that looper when it is done, which ends the thread.
			HandlerThread bgThread = new HandlerThread("BGThread");
			bgThread.start();
			Handler bgThreadHandler = new Handler(bgThread.getLooper());
			final LinearLayout cLinearLayout = cLinearLayout_tab1;
			bgThreadHandler.post(new Runnable() {
				public void run() {
					// this task's own list and layout: a later tab selection starts another task
					List<HashMap<String, String>> resultList = prResultList;
					
					// A list that onTabChanged cleared, or that was never filled, triggers a fetch
					// with m=pr; otherwise the cached rows are reused.
					if (resultList == null
							|| resultList.size() == 0) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("m", "pr");
						// A controller instance is obtained for the fetch, and its mResult is
						// converted into rows that also replace the cache.
						AppControler threadinSdk = AppControler.getIncetance(mActivity, new Intent());
						threadinSdk.getCPIList(FloatContents.this, params);
						prResultList = resultList = threadinSdk.mResult.convertResultAppData();
					}
					
					// Views may be touched only on the main thread, so drawing is posted there
					// with the list and layout this task captured.
					final List<HashMap<String, String>> shownList = resultList;
					Handler mainThreadHandler = new Handler(Looper.getMainLooper());
					mainThreadHandler.post(new Runnable() {
						public void run() {
							reloadLayout("pr", cLinearLayout, shownList);
						}
					});
					// Quits this HandlerThread's looper after posting; the work already posted to
					// the main thread is unaffected.
					Looper.myLooper().quit();
				}
			});

			pRelativeLayout_tab1.addView(pLinearLayout_tab1);
			
		} else if (tab == TAB[1]) {
			
			// Same flow as the PR tab, but with m=ha, cache hotResultList and root id 8002.
			content = pRelativeLayout_tab2 = new RelativeLayout(this);
			pLinearLayout_tab2 = new LinearLayout(this);
			pRelativeLayout_tab2.setId(8002);
			pLinearLayout_tab2.setOrientation(LinearLayout.VERTICAL);
			pLinearLayout_tab2.setBackgroundColor(floatcontents_color_bg);
			
			cLinearLayout_tab2 = new LinearLayout(this);
			cLinearLayout_tab2.setOrientation(LinearLayout.VERTICAL);
			cLinearLayout_tab2.setBackgroundColor(floatcontents_color_bg);
			
			pLinearLayout_tab2.addView(cLinearLayout_tab2, new LinearLayout.LayoutParams(FP, FP));

			TextView tvNowDownloading = new TextView(this);
			tvNowDownloading.setText("Now Downloading ....");

			cLinearLayout_tab2.addView(tvNowDownloading);
			
			HandlerThread bgThread = new HandlerThread("BGThread");
			bgThread.start();
			Handler bgThreadHandler = new Handler(bgThread.getLooper());
			final LinearLayout cLinearLayout = cLinearLayout_tab2;
			bgThreadHandler.post(new Runnable() {
				public void run() {
					List<HashMap<String, String>> resultList = hotResultList;

					if (resultList == null
							|| resultList.size() == 0) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("m", "ha");
						AppControler threadinSdk = AppControler.getIncetance(mActivity, new Intent());
						threadinSdk.getCPIList(FloatContents.this, params);
						hotResultList = resultList = threadinSdk.mResult.convertResultAppData();
					}
					
					final List<HashMap<String, String>> shownList = resultList;
					Handler mainThreadHandler = new Handler(Looper.getMainLooper());
					mainThreadHandler.post(new Runnable() {
						public void run() {
							reloadLayout("ha", cLinearLayout, shownList);
						}
					});
					Looper.myLooper().quit();
				}
			});

			pRelativeLayout_tab2.addView(pLinearLayout_tab2);
			
		} else if (tab == TAB[2]) {
			
			// Same flow as the PR tab, but with m=gm, cache gmResultList and root id 8003.
			content = pRelativeLayout_tab3 = new RelativeLayout(this);
			pLinearLayout_tab3 = new LinearLayout(this);
			pRelativeLayout_tab3.setId(8003);
			pLinearLayout_tab3.setOrientation(LinearLayout.VERTICAL);
			pLinearLayout_tab3.setBackgroundColor(floatcontents_color_bg);
			
			cLinearLayout_tab3 = new LinearLayout(this);
			cLinearLayout_tab3.setBackgroundColor(floatcontents_color_bg);
			cLinearLayout_tab3.setOrientation(LinearLayout.VERTICAL);
			
			pLinearLayout_tab3.addView(cLinearLayout_tab3, new LinearLayout.LayoutParams(FP, FP));

			TextView tvNowDownloading = new TextView(this);
			tvNowDownloading.setText("Now Downloading ....");

			cLinearLayout_tab3.addView(tvNowDownloading);
			
			HandlerThread bgThread = new HandlerThread("BGThread");
			bgThread.start();
			Handler bgThreadHandler = new Handler(bgThread.getLooper());
			final LinearLayout cLinearLayout = cLinearLayout_tab3;
			bgThreadHandler.post(new Runnable() {
				public void run() {
					List<HashMap<String, String>> resultList = gmResultList;
					
					if (resultList == null
							|| resultList.size() == 0) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("m", "gm");
						AppControler threadinSdk = AppControler.getIncetance(mActivity, new Intent());
						threadinSdk.getCPIList(FloatContents.this, params);
						gmResultList = resultList = threadinSdk.mResult.convertResultAppData();
					}
					
					final List<HashMap<String, String>> shownList = resultList;
					Handler mainThreadHandler = new Handler(Looper.getMainLooper());
					mainThreadHandler.post(new Runnable() {
						public void run() {
							reloadLayout("gm", cLinearLayout, shownList);
						}
					});
					Looper.myLooper().quit();
				}
			});

			pRelativeLayout_tab3.addView(pLinearLayout_tab3);
			
		} else if (tab == TAB[3]) {
			
			// Same flow as the PR tab, but with m=sr, cache srResultList and root id 8004; taps
			// here open the detail tab instead of registering.
			content = pRelativeLayout_tab4 = new RelativeLayout(this);
			pLinearLayout_tab4 = new LinearLayout(this);
			pRelativeLayout_tab4.setId(8004);
			pLinearLayout_tab4.setOrientation(LinearLayout.VERTICAL);
			pLinearLayout_tab4.setBackgroundColor(floatcontents_color_bg);

			cLinearLayout_tab4 = new LinearLayout(this);
			cLinearLayout_tab4.setOrientation(LinearLayout.VERTICAL);
			cLinearLayout_tab4.setBackgroundColor(floatcontents_color_bg);

			pLinearLayout_tab4.addView(cLinearLayout_tab4,
					new LinearLayout.LayoutParams(FP, FP));

			TextView tvNowDownloading = new TextView(this);
			tvNowDownloading.setText("Now Downloading ....");

			cLinearLayout_tab4.addView(tvNowDownloading);

			HandlerThread bgThread = new HandlerThread("BGThread");
			bgThread.start();
			Handler bgThreadHandler = new Handler(bgThread.getLooper());
			final LinearLayout cLinearLayout = cLinearLayout_tab4;
			bgThreadHandler.post(new Runnable() {
				public void run() {
					List<HashMap<String, String>> resultList = srResultList;

					if (resultList == null
							|| resultList.size() == 0) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("m", "sr");
						AppControler threadinSdk = AppControler.getIncetance(mActivity, new Intent());
						threadinSdk.getCPIList(FloatContents.this, params);
						srResultList = resultList = threadinSdk.mResult
								.convertResultAppData();
					}

					final List<HashMap<String, String>> shownList = resultList;
					Handler mainThreadHandler = new Handler(Looper
							.getMainLooper());
					mainThreadHandler.post(new Runnable() {
						public void run() {
							reloadLayout("sr",
									cLinearLayout, shownList);
						}
					});
					Looper.myLooper().quit();
				}
			});

			pRelativeLayout_tab4.addView(pLinearLayout_tab4);

		} else if (tab == TAB[5]) {//PrivacyPolicy
			
			// These casts hold because each createAgreeMent method returns a LinearLayout.
			content = pLinearLayout_tab6 = (LinearLayout)createAgreeMent0(tab);
			
		} else if (tab == TAB[6]) {//Opt-out
			
			content = pLinearLayout_tab7 = (LinearLayout) createAgreeMent1(tab);
			
		} else if (tab == TAB[7]) {//Agreement

			content = pLinearLayout_tab8 = (LinearLayout) createAgreeMent2(tab);
			
		} else if (tab == TAB[8]) {//StaffDetail
			
			// Script is enabled so the page can call registCpiByStaffReview through the bridge
			// object named SDK.
			WebView webview = new WebView(this);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.addJavascriptInterface(new SdkBridge(), "SDK");
			
			// One spinner dialog per detail page: shown when a page starts loading, updated with
			// progress from 0 to 100, and dismissed when loading ends if it is still showing.
			final ProgressDialog loading = new ProgressDialog(this);
			loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loading.setMessage("Now loading....");
			
			WebViewClient client = new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					if (loading.isShowing()) {
						loading.dismiss();
					}
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					loading.show();
				}
			};
			
			WebChromeClient chrome = new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					loading.setProgress(progress);
				}
			};
			
			webview.setWebViewClient(client);
			webview.setWebChromeClient(chrome);
			// selectURL must be set before this tab is built. The sr list click sets it before
			// switching tabs, and onTabChanged rebuilds this page on each visit so the current URL
			// loads.
			webview.loadUrl(selectURL);
			
			content = pRelativeLayout_tab9 = new RelativeLayout(this);
			pRelativeLayout_tab9.setId(8009);
			pRelativeLayout_tab9.addView(webview);
			
			Button button_return = new Button(this);
			button_return.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v) {
					tabHost.setCurrentTabByTag(returnTab);
				}
			});
			button_return.setText("戻る");
			
			RelativeLayout.LayoutParams param1 = createParam(WC, WC);
			// Any non-zero value turns on this boolean rule, pinning the return button to the
			// bottom over the WebView.
			param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

			pRelativeLayout_tab9.addView(button_return, param1);

		} else {
			// Close and any unknown tag get an empty text view; selecting Close ends the activity
			// in onTabChanged.
			content = new TextView(this);
		}

		return content;
	}
	
	/**
	 * Resolves the start tab from the redirect_tab extra, defaulting to index 0, then builds the
	 * tabs the stored visibility value chooses. Null, empty or A adds all nine tabs and hides
	 * TAB[5] to TAB[8]. B adds only StaffReview and Close, and any other value adds no tabs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before the tabs are built; the list pages, the opt-out page and onClick read it.
		mySdk = AppControler.getIncetance(this, new Intent(""));
		
		Bundle extras = getIntent().getExtras();
		String redirect_tab = null;
		if(extras != null){
			redirect_tab = extras.getString("redirect_tab");
		}
		
		int next_tab = 0;
		if(redirect_tab != null){
			// The loop scans every tag. For example, redirect_tab tab9 gives index 8, the hidden
			// detail tab, while an unknown tag leaves 0.
			for(int i=0; i<TAB.length; i++){
				if(TAB[i].equals(redirect_tab)){
					next_tab = i;
				}
			}
		}
		
		String float_contents_visibility = AppPreference.loadFloatContentsVisibility(mActivity);
		if(float_contents_visibility == null 
				|| float_contents_visibility.equals("")
				|| float_contents_visibility.equals("A")){
			
			Drawable d1, d2;
			
			tabHost = getTabHost();
			tabHost.setOnTabChangedListener(this);
			
			// A背景色の設定
			tabHost.setBackgroundColor(Color.WHITE);
			
			//PRランキング
			tab1 = tabHost.newTabSpec(TAB[0]);
			d1 = getResources().getDrawable(
					android.R.drawable.ic_menu_mylocation);
			tab1.setIndicator(LABEL[0], d1);
			tab1.setContent(this);
			tabHost.addTab(tab1);

			//HotApps
			d2 = getResources().getDrawable(
					android.R.drawable.ic_menu_recent_history);
			tab2 = tabHost.newTabSpec(TAB[1]);
			tab2.setIndicator(LABEL[1], d2);
			tab2.setContent(this);
			tabHost.addTab(tab2);
			
			//GameRanking
			Drawable d3 = getResources().getDrawable(
					android.R.drawable.ic_menu_myplaces);
			tab3 = tabHost.newTabSpec(TAB[2]);
			tab3.setIndicator(LABEL[2], d3);
			tab3.setContent(this);
			tabHost.addTab(tab3);
			
			//StaffReview
			Drawable d4 = getResources().getDrawable(
					android.R.drawable.ic_menu_agenda);
			tab4 = tabHost.newTabSpec(TAB[3]);
			tab4.setIndicator(LABEL[3], d4);
			tab4.setContent(this);
			tabHost.addTab(tab4);
			

			//Close
			Drawable d5 = getResources().getDrawable(
					android.R.drawable.ic_menu_close_clear_cancel);
			tab5 = tabHost.newTabSpec(TAB[4]);
			tab5.setIndicator(LABEL[4], d5);
			tab5.setContent(this);
			tabHost.addTab(tab5);

			//プライバシーポリシー（隠しタブ）
			Drawable d6 = getResources().getDrawable(
					android.R.drawable.ic_menu_save);
			tab6 = tabHost.newTabSpec(TAB[5]);
			tab6.setIndicator(LABEL[5], d6);
			tab6.setContent(this);
			tabHost.addTab(tab6);

			// GONE removes only the indicator from the bar. The tab can still be reached by
			// setCurrentTabByTag from a button, or by setCurrentTab from a redirect.
			tabHost.getTabWidget().getChildAt(5)
					.setVisibility(View.GONE);

			//オプトアウト（隠しタブ）
			Drawable d7 = getResources().getDrawable(
					android.R.drawable.ic_menu_save);
			tab7 = tabHost.newTabSpec(TAB[6]);
			tab7.setIndicator(LABEL[6], d7);
			tab7.setContent(this);
			tabHost.addTab(tab7);

			tabHost.getTabWidget().getChildAt(6)
					.setVisibility(View.GONE);
			
			//利用規約（隠しタブ）
			Drawable d8 = getResources().getDrawable(
					android.R.drawable.ic_menu_save);
			tab8 = tabHost.newTabSpec(TAB[7]);
			tab8.setIndicator(LABEL[7], d8);
			tab8.setContent(this);
			tabHost.addTab(tab8);

			tabHost.getTabWidget().getChildAt(7)
					.setVisibility(View.GONE);


			//スタッフレビュー詳細（隠しタブ）
			Drawable d9 = getResources().getDrawable(
					android.R.drawable.ic_menu_save);
			tab9 = tabHost.newTabSpec(TAB[8]);
			tab9.setIndicator(LABEL[8], d9);
			tab9.setContent(this);
			tabHost.addTab(tab9);

			tabHost.getTabWidget().getChildAt(8)
					.setVisibility(View.GONE);

			// タブ初期位置: after the hidden tabs, so that a redirect may name one
			tabHost.setCurrentTab(next_tab);

			
		}else{
			// In this layout StaffReview is index 0 and Close is index 1, and next_tab indexes
			// these two tabs; for example, redirect_tab tab2 gives 1 and selects Close.
			if(float_contents_visibility.equals("B")){
				
				tabHost = getTabHost();
				tabHost.setOnTabChangedListener(this);
				
				//StaffReview
				tab4 = tabHost.newTabSpec(TAB[3]);
				tab4.setIndicator(LABEL[3], getResources().getDrawable(android.R.drawable.ic_menu_save));
				tab4.setContent(this);
				tabHost.addTab(tab4);
				
				//Close
				tab5 = tabHost.newTabSpec(TAB[4]);
				tab5.setIndicator(LABEL[4], getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
				tab5.setContent(this);
				tabHost.addTab(tab5);
				
				// タブ初期位置
				tabHost.setCurrentTab(next_tab);
				
			}
		}
	 
	}
	
	/**
	 * Selection changes are ignored; onClick reads the checked button when the settings button is
	 * pressed.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	
	/**
	 * For the four list tabs, records the tag in returnTab. When the tab's root is already present
	 * by its id, it clears that mode's cache and nests a freshly built root inside it, so each
	 * visit shows the placeholder and fetches again. Close finishes the activity, and the detail
	 * tab is rebuilt the same way to load the current selectURL.
	 */
	public void onTabChanged(String tabId) {
		if (tabId == TAB[0]) {
			returnTab = tabId;
			RelativeLayout tabLayout = (RelativeLayout)findViewById(8001);
			
			if(tabLayout != null){
				
				// Clearing first is what makes the new background task fetch instead of reusing
				// the old list.
				prResultList = null;
				// The host keeps the first view the factory returned, so the new content goes
				// inside that root rather than replacing it.
				RelativeLayout newTabLayout = (RelativeLayout)createTabContent(tabId);
				
				tabLayout.removeAllViews();
				tabLayout.addView(newTabLayout);
				
				tabLayout.invalidate();
			}
			
		} else if (tabId == TAB[1]) {
			returnTab = tabId;
			RelativeLayout tabLayout = (RelativeLayout)findViewById(8002);
			
			if(tabLayout != null){
				
				hotResultList = null;
				RelativeLayout newTabLayout = (RelativeLayout)createTabContent(tabId);
				
				tabLayout.removeAllViews();
				tabLayout.addView(newTabLayout);
				
				tabLayout.invalidate();
			}
			
		} else if (tabId == TAB[2]) {
			returnTab = tabId;
			RelativeLayout tabLayout = (RelativeLayout)findViewById(8003);
			
			if(tabLayout != null){
				
				gmResultList = null;
				RelativeLayout newTabLayout = (RelativeLayout)createTabContent(tabId);
				
				tabLayout.removeAllViews();
				tabLayout.addView(newTabLayout);
				
				tabLayout.invalidate();
			}
			
		} else if (tabId == TAB[3]) {
			returnTab = tabId;
			RelativeLayout tabLayout = (RelativeLayout)findViewById(8004);
			
			if(tabLayout != null){
				
				srResultList = null;
				RelativeLayout newTabLayout = (RelativeLayout)createTabContent(tabId);
				
				tabLayout.removeAllViews();
				tabLayout.addView(newTabLayout);
				
				tabLayout.invalidate();
			}
			
		} else if (tabId == TAB[4]) {
			// Selecting Close ends the activity instead of showing its content.
			finish();
		} else if (tabId == TAB[5]) {
		} else if (tabId == TAB[6]) {
		} else if (tabId == TAB[7]) {
		} else if (tabId == TAB[8]) {
			// The detail page is rebuilt on each visit so its WebView loads the selectURL set by
			// the latest staff review tap.
			RelativeLayout tabLayout = (RelativeLayout)findViewById(8009);
			
			if(tabLayout != null){
				RelativeLayout newTabLayout = (RelativeLayout)createTabContent(tabId);
				
				tabLayout.removeAllViews();
				tabLayout.addView(newTabLayout);
				
				tabLayout.invalidate();
			}
		}
	}
	
	/**
	 * Ends the activity for any exception passed to it, whatever the thread.
	 */
	public void uncaughtException(Thread thread, Throwable throwable) {
		finish();
	}
	
	/**
	 * Creates RelativeLayout params of the given width and height with no rules set; callers add
	 * rules afterwards.
	 */
	private RelativeLayout.LayoutParams createParam(int w, int h) {
		return new RelativeLayout.LayoutParams(w, h);
	}
	
}
