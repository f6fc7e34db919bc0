/*
 * Builds an auto-scrolling banner carousel. getView reads previously clicked ad ids from the
 * appc_click_history table, starts getHttpResponseTask to fetch the ad list, and returns a
 * LinearLayout holding a ViewPager one tenth of the screen tall. When the task finishes, it
 * installs MyPagerAdapter and starts a loop that moves the pager back and forth every ten seconds.
 * Each page shows a banner loaded on a background thread, plus a "new" badge for ads not yet
 * clicked. A click records the ad in the table and passes its data to
 * AppControler.registCPI_Move2Market.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.utils.HttpClient;
import jp.co.galvetia.appc.sdk.android.utils.ImageCache;
import jp.co.galvetia.appc.sdk.android.utils.ImageUtils;

public class FloatViewPager{
	
	private MyPagerAdapter mPagerAdapter;
	private Handler handler = new Handler();
	/**
	 * Direction of the auto-scroll: false moves forward, true moves back.
	 */
	private boolean reverseFlg = false;
	/**
	 * Delay in milliseconds between auto-scroll steps.
	 */
	private final int REPEAT_INTERVAL = 10000;

	private Context mContext;
	private int target_width;
	private int target_height;
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private LinearLayout pLinearLayout;
	private int TH = 0;
	/**
	 * Reference banner size; the target banner height keeps this 720:120 ratio at the screen
	 * width.
	 */
	private double banner_width = 720;
	private double banner_height = 120;

	/**
	 * Page count. The task replaces it with the fetched list size before the adapter is set, so
	 * getCount reports the fetched size.
	 */
	private int NUM_OF_VIEWS = 5;
	private ViewPager mViewPager;

	/**
	 * Ad rows from the server. The pages read their ad_apps_id, package and redirect_url keys.
	 */
	List<HashMap<String, String>> prResultList = new ArrayList<HashMap<String,String>>();
	/**
	 * Ids of ads already clicked; an id missing from this list gets the "new" badge.
	 */
	List<String> packageList;
	// 10秒ごとに表示を切り替える
	private Runnable runnable;
	
	public FloatViewPager(Activity activity) {
		mContext = activity;
	}

	public View getView() {

    	Log.d("viewPager", "getView");

    	mViewPager = new ViewPager(mContext);
    	mViewPager.setId(100);

    	pLinearLayout = new LinearLayout(mContext);
    	pLinearLayout.setGravity(Gravity.LEFT);
		
    	MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(mContext);
		SQLiteDatabase mydb = hlpr.getReadableDatabase();
		packageList = new ArrayList<String>();
		
		String sql = "SELECT * FROM appc_click_history";
		Cursor c = mydb.rawQuery(sql, null);
		boolean isEof = c.moveToFirst();
		
		while (isEof){
			// Column index 1 of each row is taken as the ad id, whatever the row's type.
			packageList.add(c.getString(1));
			isEof = c.moveToNext();
		}
		c.close();
		mydb.close();
    	
		getHttpResponseTask res_task = new getHttpResponseTask();
		// Started only after mViewPager exists, since onPostExecute sets the adapter on it.
		res_task.execute();
		
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int displayWidth  = display.getWidth();
		int displayHeight = display.getHeight();
		//デバイスのアスペクト比を元に画像の高さを出す
		target_width  = displayWidth;
		
		// This is double division because banner_width is a double. On a 1080-pixel-wide screen
		// the scale is 1.5 and target_height is 180.
		double scale_width = target_width / banner_width;
		target_height = (int)(banner_height * scale_width);
		
		// The pager itself is one tenth of the screen height, e.g. 192 on a 1920-pixel screen,
		// independent of target_height.
		TH = displayHeight/10;
		pLinearLayout.addView(mViewPager, FP, TH);

    	return pLinearLayout;
	}

	private class MyPagerAdapter extends PagerAdapter  {
        public int getCount() {
            return NUM_OF_VIEWS;
        }
        /**
         * A page is built fresh on each call. The returned view is also the page key, which
         * isViewFromObject compares by identity.
         */
        public Object instantiateItem(View collection, int position) {
        	
        	LinearFloatInnerView innerLayout = new LinearFloatInnerView(mContext, "banner");
        	View innerView = innerLayout.getInnerView(position);
            
        	
        	((ViewPager) collection).addView(innerView, WC, TH);
        	return innerView;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a clicked ad loses
            // its "new" badge.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }
    }
    
    
	public class LinearFloatInnerView implements  View.OnClickListener{

		/**
		 * Keeps nothing; every page reads the outer class's fields.
		 */
		public LinearFloatInnerView(Context context, String type){
		}

		public View getInnerView(int position){
			HashMap<String, String> data = prResultList.get(position);
			FrameLayout innerLayout = new FrameLayout(mContext);

			ImageView bn_image_view = new ImageView(mContext);
        	bn_image_view.setScaleType(ImageView.ScaleType.FIT_START);
        	// The tag holds the ad id and the view id holds the list position; onClick reads both
        	// back.
        	bn_image_view.setTag(data.get("ad_apps_id"));
        	bn_image_view.setId(position);
        	
        	bn_image_view.setBackgroundColor(Color.BLACK);
        	String banner_url = "http://android.giveapp.jp/images/banner/appc/"+data.get("ad_apps_id")+".png";
        	
        	bn_image_view.setOnClickListener(this);
        		
        	innerLayout.addView(bn_image_view, new LinearLayout.LayoutParams(FP, WC));
        	// The page returns at once with a black placeholder; the bitmap arrives later from
        	// updateImageView.
        	updateImageView(mContext, banner_url, bn_image_view, target_width, target_height );
        	
        	// The badge is overlaid in the same FrameLayout; if the asset cannot be read, the view
        	// is added empty.
        	if(packageList.indexOf(data.get("ad_apps_id")) == -1){
        		ImageView new_image_view = new ImageView(mContext);
        		try {
	            	InputStream is = mContext.getResources().getAssets().open("appC_sdk/images/banner_new_image.png");
	            	Bitmap bm = BitmapFactory.decodeStream(is);
	            	is.close();
	            	new_image_view.setImageBitmap(bm);
        		} catch( IOException e ) {
        		}

        		innerLayout.addView(new_image_view);
        	}
        	
			return innerLayout;
			
		}
		

		public void onClick(View v) {
        	// Added to the in-memory list first, so the rebuilt pages drop the badge right away.
        	packageList.add(v.getTag().toString());
        	
        	mViewPager.getAdapter().notifyDataSetChanged();
        	
        	MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(mContext);
    		SQLiteDatabase mydb = hlpr.getWritableDatabase();

    		try{
    			// The lookup and the insert share one transaction, so a row is written only when
    			// no 'app' row exists for this id. If setTransactionSuccessful is not reached, the
    			// finally block rolls the transaction back.
    			mydb.beginTransaction();
    			String sql = "SELECT * FROM appc_click_history WHERE ad_apps_id = ? AND type = 'app'";
    			Cursor c = mydb.rawQuery(sql, new String[]{ v.getTag().toString() });
    			boolean isEof = c.moveToFirst();
    			if( !isEof ){
    				String insert_sql = "INSERT INTO appc_click_history (ad_apps_id,type) VALUES (?,'app')";
    				mydb.execSQL(insert_sql, new Object[]{ v.getTag().toString() });
    			}
    			c.close();
    			mydb.setTransactionSuccessful();
    		}finally{
    			mydb.endTransaction();
    		}
        	mydb.close();
        	
        	
			AppControler mySdk = AppControler.getIncetance(mContext, new Intent());
			HashMap<String,String> params = new HashMap<String,String>();
			// v.getId() is the page position set in getInnerView, so it indexes the same row the
			// banner came from.
			params.put("target_package", prResultList.get(v.getId()).get("package"));
			params.put("ad_apps_id", prResultList.get(v.getId()).get("ad_apps_id"));
			params.put("redirect_url", prResultList.get(v.getId()).get("redirect_url"));
			mySdk.registCPI_Move2Market(mContext,params,"appC_marquee");
        }
		
		private void updateImageView(Context context, final String uri, final ImageView imageView, int width, int height ) {
			// Created on the thread that builds the pages, so the posted runnables update the
			// ImageView on that thread.
			final Handler mHandler = new Handler();

	        new Thread( new Runnable() {
	            public void run() {
	            	// Checks the cache first; on a miss the image is downloaded and cached. Either
	            	// way, the cached copy is resized to width x height and faded in from half
	            	// opacity on mHandler. Download errors are swallowed and the placeholder
	            	// stays.
	            	Bitmap b = ImageCache.getImage(uri);
	
					if(b == null){
		            	try{
		            		b = HttpClient.getImage(uri);
		
		            		if( b != null ) {
		            			ImageCache.setImage(uri, b);

		            			final Bitmap b2 = ImageUtils.resizeBitmapToSpecifiedSize(ImageCache.getImage(uri), width, height);

		            			mHandler.post( new Runnable() {
		            				public void run() {
		            					AlphaAnimation  alpha = new AlphaAnimation(0.5f,1.0f);
		            				    alpha.setDuration(500);
		            				    imageView.startAnimation(alpha);
		            					imageView.setImageBitmap(b2);
		            				}
		            			});
		            		}
		            	} catch( Exception e ) {
		            	}
					}else{
						final Bitmap b2 = ImageUtils.resizeBitmapToSpecifiedSize(ImageCache.getImage(uri), width, height);

						mHandler.post( new Runnable() {
							public void run() {
								AlphaAnimation  alpha = new AlphaAnimation(0.5f,1.0f);
							    alpha.setDuration(500);
							    imageView.startAnimation(alpha);
								imageView.setImageBitmap(b2);
							}
						});
					}
      
	            }
	        } ).start();
		}
	}
	
	

	
	private class getHttpResponseTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {

			HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("m", "vp");
            
            AppControler threadinSdk = AppControler.getIncetance(mContext, new Intent());
            
            threadinSdk.getCPIList(mContext, parameter);
            
            // Runs off the UI thread. prResultList and NUM_OF_VIEWS are replaced here, and the
            // adapter reads them only after onPostExecute sets it.
            prResultList = threadinSdk.mResult.convertResultAppData();
            NUM_OF_VIEWS = prResultList.size();
            
            return null;
		}
    	
		@Override
		protected void onPostExecute( Void result ) {
        	mPagerAdapter  = new MyPagerAdapter();
            mViewPager.setAdapter(mPagerAdapter);
	            
            runnable = new Runnable(){
    			@Override
    			public void run() {
    				// the host activity has closed: the loop ends and lets it go
    				if (((Activity) mContext).isFinishing()) {
    					return;
    				}
    				int nowId = mViewPager.getCurrentItem();
    				int nextId;
    				
    				//広告の数を超えていないかのチェック
    				if( reverseFlg == false){
    					nextId = nowId+1;
    				}else{
    					nextId = nowId-1;
    				}
    				
    				 // Bounces at the ends. With 3 pages, stepping forward from 2 gives 3, which
    				 // becomes 1 and reverses the direction. Stepping back from 0 gives -1, which
    				 // becomes 1 and turns forward again.
    				 if (nextId >= NUM_OF_VIEWS) {
    		                nextId   -= 2;
    		                reverseFlg = true;
    		            } else if (nextId < 0) {
    		                nextId   += 2;
    		                reverseFlg = false;
    		            }
    				//表示項目を送る
    				mViewPager.setCurrentItem(nextId);
    				// Reschedules itself, so the loop runs until the host activity finishes.
    				handler.postDelayed(this, REPEAT_INTERVAL);
    			}
    	    };
    	    // The first step comes ten seconds after the adapter is set.
    	    handler.postDelayed(runnable, REPEAT_INTERVAL);
		}
	}
	
}
