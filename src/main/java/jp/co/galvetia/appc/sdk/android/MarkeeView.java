/*
 * Builds a tappable banner: a tiled background, a single-line scrolling marquee text, an
 * open-button image on the right and, unless the banner was already tapped today, a "new" image on
 * the left. getView chooses image sizes by display width and checks "click_date" in a private
 * SharedPreferences file named from AppControler.INF_VERSION and the package name. It then starts
 * getHttpResponseTask, which fetches a list through AppControler in the background and, on the UI
 * thread, sets the text from the first result's "markee_text". onClick stores today's date when
 * none is stored, removes the new image and opens WebViewActivity with type "pr_list"; it uses the
 * frame that getView builds, so getView must run first.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;

public class MarkeeView implements View.OnClickListener {

	/**
	 * Replaced by the background task's result and read in its onPostExecute.
	 */
	List<HashMap<String, String>> prResultList = new ArrayList<HashMap<String, String>>();

	/**
	 * Set only when the new image is shown; onClick removes it from the frame.
	 */
	private LinearLayout NewBtnViewHolder;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private FrameLayout pFrameLayout;

	// textview for marquee text
	private TextView markeeView;
	List<?> packageList;
	private String assetImagePath =  "appC_sdk/images/";
	private String backPatternImgName = assetImagePath + "marquee_back_putturn.png";    //背景イメージ
	private String NewIconSmallImgName = assetImagePath + "marquee_new_icon_s.png";     //newイメージ
	private String NewIconLargeImgName = assetImagePath + "marquee_new_icon_l.png";
	private String OpenBtnSmallImgName = assetImagePath + "marquee_open_btn_s.png";     // open イメージ
	private String OpenBtnLargeImgName = assetImagePath + "marquee_open_btn_l.png";
	/**
	 * Never reset to false, so once set it stays true for later getView calls on this instance.
	 */
	private Boolean newIconFlag = false;                    //newアイコン表示の判定。
	
	private Context mContext;       // アプリコンテキスト
	private String defaultTextColor="#ffffffff";
	private String mTextColor;

	/**
	 * The preferences file name is built from AppControler.INF_VERSION, not from this field.
	 */
	public static String INF_VERSION = "APPC_CPISDK_INF_X1";

	// constructor
	public MarkeeView(Activity activity) {
		mContext = activity;	
		// Called for its side effect on the shared controller; the returned instance is not kept.
		AppControler.getIncetance(activity, new Intent(""));
	}

	  //set the text color.
	  public void setTextColor(String textColor) {
		  // Takes effect only on the next getView; the value goes to Color.parseColor, which
		  // throws IllegalArgumentException for a string it cannot parse.
		  mTextColor = textColor;
	  }

	// build the marquee view
	public View getView() {
		int padding_top;   //テキスト上の余白
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = display.getWidth();        
        
        String openBtn, newMark; 
        
        // Widths above 480 px get the large images and 12 px top padding, so 720 picks large and
        // exactly 480 picks small.
        if ( displayWidth > 480 ) {
        	openBtn = OpenBtnLargeImgName;
        	newMark = NewIconLargeImgName;
        	padding_top = 12;
		}else {
			openBtn = OpenBtnSmallImgName;
			newMark = NewIconSmallImgName;
			padding_top = 5;
		}         

		// click_date is kept in SharedPreferences
		String FILE_INF = AppControler.INF_VERSION + "_" + mContext.getPackageName();
		SharedPreferences privatePref = mContext.getSharedPreferences(FILE_INF,
				Context.MODE_PRIVATE);
		String click_date = privatePref.getString("click_date", null);
		// With no stored date the new image shows. A stored date that differs from today's
		// "yyyy/MM/dd" string also shows it and is removed, so the next onClick writes today's
		// date again.
		if ( click_date == null || click_date.equals("")  ) {
			newIconFlag = true;
		} else {
			// 本日クリック済みかチェック
			SimpleDateFormat dfm = new SimpleDateFormat("yyyy/MM/dd");
			Calendar calendar = Calendar.getInstance();
			long CurrentTimeMillis = calendar.getTimeInMillis();
			String today_date = dfm.format(new Date(CurrentTimeMillis));
			if ( !click_date.equals(today_date) ) {
				newIconFlag = true;
				SharedPreferences.Editor editor = privatePref.edit();
				editor.remove("click_date");
				editor.commit();
			}
		}

		pFrameLayout = new FrameLayout(mContext);

		// set the background pattern
		InputStream is = null;
		try {
			is = mContext.getResources().getAssets().open(backPatternImgName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The bitmap is tiled in both directions to fill the banner background.
		Bitmap bm = BitmapFactory.decodeStream(is);
		BitmapDrawable back_pattern = new BitmapDrawable(bm);
		back_pattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		pFrameLayout.setBackgroundDrawable(back_pattern);


		// marquee text view
		markeeView = new TextView(mContext);
		markeeView.setPadding(0, padding_top, 0, 0);
		// Scrolling needs a single line, the MARQUEE ellipsize mode, focusability and the
		// setSelected call below; the scroll repeats up to 100 times.
		markeeView.setSingleLine();
		markeeView.setFocusableInTouchMode(true);
		markeeView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		markeeView.setMarqueeRepeatLimit(100);
		markeeView.setFocusable(true);
		markeeView.setGravity(Gravity.LEFT);
		markeeView.setTextSize(16); //字の大きさ

		//文字色 表示
		if (mTextColor != null && !mTextColor.equals("")) {
			markeeView.setTextColor(Color.parseColor(mTextColor)); 
		 } else {
			markeeView.setTextColor(Color.parseColor(defaultTextColor));
		}


		markeeView.invalidate();

		markeeView.setSelected(true);   //TextViewをスクロール

		// Children stack in the order they are added: the text first, then the open button, then
		// the new image on top.
		pFrameLayout.addView(markeeView, FP, FP);

		// オープンボタンイメージ
		LinearLayout openBtnViewHolder = new LinearLayout(mContext);
		ImageView open_btn_image_view = new ImageView(mContext);

		is = null;
		try {
			is = mContext.getResources().getAssets().open(openBtn);
		} catch (IOException e) {
			e.printStackTrace();
		}
		bm = BitmapFactory.decodeStream(is);
		open_btn_image_view.setImageBitmap(bm);


		openBtnViewHolder.addView(open_btn_image_view);
		openBtnViewHolder.setGravity(Gravity.RIGHT);

		// set this openBtnViewHolder to pFrame
		pFrameLayout.addView(openBtnViewHolder);


		// not clicked today: show the new icon
		if ( newIconFlag ) {
			NewBtnViewHolder = new LinearLayout(mContext);
			ImageView new_btn_image_view = new ImageView(mContext);

			is = null;
			try {
				is = mContext.getResources().getAssets().open(newMark);
			} catch (IOException e) {
				e.printStackTrace();
			}
			bm = BitmapFactory.decodeStream(is);
			new_btn_image_view.setImageBitmap(bm);

			NewBtnViewHolder.addView(new_btn_image_view);
			NewBtnViewHolder.setGravity(Gravity.LEFT);
			NewBtnViewHolder.setPadding(10, 0, 0, 0);

			// set this NewBtnViewHolder to pFrame
			pFrameLayout.addView(NewBtnViewHolder);	
		}

		//pFrameLayout set onclick();
		pFrameLayout.setOnClickListener(this);

		// Each getView call starts a new fetch; the text stays empty until it finishes.
		getHttpResponseTask res_task = new getHttpResponseTask();
		res_task.execute();

		return pFrameLayout;
	}

	// record the click date and open the PR list in WebViewActivity
	public void onClick(View v) {

		String FILE_INF = AppControler.INF_VERSION + "_" + mContext.getPackageName();
		SharedPreferences privatePref = mContext.getSharedPreferences(FILE_INF,
				Context.MODE_PRIVATE);
		String click_date = privatePref.getString("click_date", null);
		// Writes only when no date is stored, so the date is saved and the new image removed at
		// most once per day, matching the stale-date removal in getView.
		if ( (click_date == null || click_date.equals(""))  ) {
			SimpleDateFormat dfm = new SimpleDateFormat("yyyy/MM/dd");
			Calendar calendar = Calendar.getInstance();
			long CurrentTimeMillis = calendar.getTimeInMillis();
			String today_date = dfm.format(new Date(CurrentTimeMillis));

			SharedPreferences.Editor editor = privatePref.edit();
			editor.putString("click_date",today_date);
			editor.commit();
			pFrameLayout.removeView(NewBtnViewHolder);
	  }

		// display the PR list page
		Intent intent = new Intent(mContext, WebViewActivity.class);
		intent.putExtra("type","pr_list");
		mContext.startActivity(intent);
	}	

	/**
	 * fetches the PR list and shows its markee text
	 *
	 */

	private class getHttpResponseTask extends AsyncTask<Void, Void, Void> {


		@Override
		protected Void doInBackground(Void... params) {

			// The request sends parameter "m" with value "mv".
			HashMap<String, String> parameter = new HashMap<String, String>();
			// request parameter
			parameter.put("m", "mv");
			// instance  sdk
			AppControler threadinSdk = AppControler.getIncetance(mContext,
					new Intent());
			// start threadin sdk

			threadinSdk.getCPIList(mContext, parameter);


			// Read right after getCPIList returns, on this worker thread.
			prResultList = threadinSdk.mResult.convertResultAppData();

			return null;

		}

		@Override
		protected void onPostExecute(Void param) {
			// An empty result leaves the marquee text unchanged.
			int size = prResultList.size();
			if ( size != 0 ) {
				String markee_text = prResultList.get(0).get("markee_text");
				markeeView.setText(markee_text);
			}
		}

	}
}
