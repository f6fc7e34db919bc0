package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.utils.HttpClient;
import jp.co.galvetia.appc.sdk.android.utils.ImageCache;
import jp.co.galvetia.appc.sdk.android.utils.ImageUtils;

public class backBtnAdArea {
	
	private static backBtnAdArea instance = null;
	
	private int displayWidth;
	private int displayHeight;
	
	private int areaTopWidth;
	private int areaTopHeight;
	
	private int areaBottomWidth;
	private int areaBottomHeight;
	
	private int adImageWidth;
	private int adImageHeight;
	
	private int btnInstallWidth;
	private int btnInstallHeight;

	private int btnExitWidth;
	private int btnExitHeight;

	private int btnOtherAppWidth;
	private int btnOtherAppHeight;
	
	private int btnCancelWidth;
	private int btnCancelHeight;

	private int FreeMarkWidth;
	private int FreeMarkHeight;

	private ViewGroup root;
	private FrameLayout fl;
	private FrameLayout fl2;
	private LinearLayout ll;
	
	private LinearLayout ll_top;
	private LinearLayout ll_bottom;
	private LinearLayout ll_free;

	private Button btn;
	private Boolean disp_flag = false;

	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	
	private ImageView iv;
	private String uri;
	
	private List<HashMap<String, String>> prResultList;
	
	Context mContext = null;

	private final String imgBaseDir = "http://android.adserver.example/images/banner/appc/back_btn/";
	private String ad_apps_id = "";
	private String target_package = "";
	private String redirect_url = "";
	
	private String assetImagePath = "appC_sdk/images/";
	
	/**
	 * One shared instance, which builds its views with and acts for the Context of the latest call.
	 */
	public static synchronized backBtnAdArea getInstance(Context context) {
		if (instance == null) {
			instance = new backBtnAdArea(context);
		}
		instance.mContext = context;
 
		return instance;
	}
	
	public backBtnAdArea(Context context) {
		mContext = context;
	}
	
	/**
	 * parent_root is not stored here. This only detaches any overlay left over from before.
	 */
	public void init(ViewGroup parent_root) {
		
		removeAssetsView();
	}
	
	/**
	 * Sends the whole task to the back instead of finishing the Activity, so mContext must be an
	 * Activity.
	 */
	public void appEnd() {
		((Activity) mContext).moveTaskToBack(true);
	}
	
	public void getAdArea(ViewGroup parent_root){
		if (!disp_flag) {
			root = parent_root;
			addAdArea();
		}
	}
	
	/**
	 * Sizes are derived from the display width. With a 1080 px portrait width, the top area is 972
	 * x 833, the bottom area 972 x 441 and the ad image 631 x 631. The install button is 709 x
	 * 145, exit and other-app are 382 x 145, the cancel mark is 194 and the free mark is 291.
	 */
	private void sizeInit() {
		final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		this.displayWidth = display.getWidth();
		this.displayHeight = display.getHeight();
		
		this.areaTopWidth = (int) (this.displayWidth * 0.90);
		this.areaTopHeight = (int) (this.areaTopWidth * 0.8571);
		
		// Landscape uses 40% of the width instead of 90%. For example, a 1920 px display gives a
		// top width of 768, so the panel fits the shorter height. All other sizes scale from this
		// value.
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			this.areaTopWidth = (int) (this.displayWidth * 0.40);
			this.areaTopHeight = (int) (this.areaTopWidth * 0.8571);
		}
		
		this.areaBottomWidth = this.areaTopWidth;
		this.areaBottomHeight = (int) (this.areaTopWidth * 0.4542);
		
		this.adImageWidth = (int) (this.areaTopWidth * 0.65);
		this.adImageHeight = this.adImageWidth;
		
		this.btnInstallWidth = (int) (this.areaBottomWidth * 0.73);
		this.btnInstallHeight = (int) (this.areaBottomHeight * 0.33);

		this.btnExitWidth = (int) (this.btnInstallWidth * 0.54);
		this.btnExitHeight = this.btnInstallHeight;

		this.btnOtherAppWidth = this.btnExitWidth;
		this.btnOtherAppHeight = this.btnExitHeight;

		this.btnCancelWidth 		= (int) (this.areaTopWidth * 0.20);
		this.btnCancelHeight 		= this.btnCancelWidth;

		this.FreeMarkWidth 		= (int) (this.areaTopWidth * 0.30);
		this.FreeMarkHeight 		= this.FreeMarkWidth;
	}
	
	/**
	 * disp_flag is set first so repeated getAdArea calls add no second overlay until the overlay
	 * is dismissed or exited.
	 */
	private void addAdArea() {
		
		disp_flag = true;
		
		//-----------------------------
		//
		// 広告画面描画内容
		//
		//-----------------------------
		
		// 全体背景枠（画面いっぱい）
		fl = new FrameLayout(mContext);
		
		// Displayサイズ取得
		sizeInit();
		
		// 半透明背景
		btn = new Button(mContext);
        // The full-screen half-transparent button sits under the panel and takes the touches meant
        // for the app behind, with no listener attached.
        FrameLayout.LayoutParams btn_param = new FrameLayout.LayoutParams(FP,FP);

		btn.setLayoutParams(btn_param);
		btn.setBackgroundColor(Color.argb(128, 0, 0, 0));
		fl.addView(btn);
		
        // 内容格納枠
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(WC,WC);
		fl2 = new FrameLayout(mContext);
		fl2.setLayoutParams(fp);
		fl.addView(fl2);
		
		ll = new LinearLayout(mContext);
		fl2.addView(ll);
		
		FrameLayout.LayoutParams ll_param = new FrameLayout.LayoutParams(WC,WC);
		// Gravity is set on fp, the params already given to fl2, so the whole panel is centred in
		// fl. ll itself uses ll_param.
		fp.gravity = Gravity.CENTER; 
		
		ll.setLayoutParams(ll_param);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// add top Area
		ll_top = new LinearLayout(mContext);
		ll_top.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams ll_top_param = new LinearLayout.LayoutParams(this.areaTopWidth,this.areaTopHeight);
		ll_top.setLayoutParams(ll_top_param);
		ll_top.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	
		setAssetsImage(assetImagePath + "btn_area_bg_top.png" ,ll_top, this.areaTopWidth,this.areaTopHeight);
		
		// the ad image is loaded in the background and added to ll_top when ready
		getHttpResponseTask res_task = new getHttpResponseTask();
		res_task.execute();

		ll.addView(ll_top);
		
		// add Bottom Area
		ll_bottom = new LinearLayout(mContext);
		ll_bottom.setOrientation(LinearLayout.VERTICAL);
		ll_bottom.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams ll_bottom_param = new LinearLayout.LayoutParams(this.areaBottomWidth,this.areaBottomHeight);
		ll_bottom.setLayoutParams(ll_bottom_param);
		
		setAssetsImage(assetImagePath + "btn_area_bg_bottom_nomal.png" ,ll_bottom, this.areaBottomWidth,this.areaBottomHeight);
		
		ImageButton btn_install = new ImageButton(mContext);
		btn_install.setBackgroundColor(Color.argb(0, 0, 0, 0));
		LinearLayout.LayoutParams btn_install_param = new LinearLayout.LayoutParams(this.btnInstallWidth,this.btnInstallHeight);
		btn_install.setLayoutParams(btn_install_param);
		
		btn_install.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The bottom background is swapped to show which button was pressed, since the
				// buttons themselves are transparent.
				setAssetsImage(assetImagePath + "btn_area_bg_bottom_dl.png" ,ll_bottom, areaBottomWidth,areaBottomHeight);
				
				//-----------------------
				AppControler mySdk = AppControler.getIncetance(mContext, new Intent());
				HashMap<String, String>  params = new HashMap<String, String> ();
				params.put("target_package", target_package);
				params.put("ad_apps_id", ad_apps_id);
				params.put("redirect_url", redirect_url);
				// Uses the target_package, ad_apps_id and redirect_url chosen by the last finished
				// background task. All three are "" if none has finished.
				mySdk.registCPI_Move2Market(mContext,params,"back_btn");
				//-----------------------
			}
		});

		ll_bottom.addView(btn_install);

		LinearLayout ll_bottom_bottom = new LinearLayout(mContext);
		ll_bottom_bottom.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams ll_bottom_bottom_param = new LinearLayout.LayoutParams(WC,WC);
		ll_bottom_bottom.setLayoutParams(ll_bottom_bottom_param);
		
		ImageButton btn_exit = new ImageButton(mContext);
		btn_exit.setBackgroundColor(Color.argb(0, 0, 128, 0));
		LinearLayout.LayoutParams btn_exit_params = new LinearLayout.LayoutParams(this.btnExitWidth, this.btnExitHeight);
		btn_exit_params.width = this.btnExitWidth;
		btn_exit_params.height = this.btnExitHeight;
		
		btn_exit.setLayoutParams(btn_exit_params);
		btn_exit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setAssetsImage(assetImagePath + "btn_area_bg_bottom_exit.png", ll_bottom, areaBottomWidth, areaBottomHeight);
				disp_flag = false;
				appEnd();
			}
		});
		ll_bottom_bottom.addView(btn_exit);

		ImageButton btn_other_app = new ImageButton(mContext);
		btn_other_app.setBackgroundColor(Color.argb(0, 0, 0, 128));
		LinearLayout.LayoutParams btn_other_app_params = new LinearLayout.LayoutParams(this.btnOtherAppWidth, this.btnOtherAppHeight);
		btn_other_app_params.width = this.btnExitWidth;
		btn_other_app_params.height = this.btnExitHeight;
		
		btn_other_app.setLayoutParams(btn_other_app_params);
		btn_other_app.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setAssetsImage(assetImagePath + "btn_area_bg_bottom_other_app.png", ll_bottom, areaBottomWidth, areaBottomHeight);
				
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("type", "pr_list");
				mContext.startActivity(intent);
			}
		});
		ll_bottom_bottom.addView(btn_other_app);
		
		ll_bottom.addView(ll_bottom_bottom);
		ll.addView(ll_bottom);
		
		//-------------------------
		// add Cancel Mark
		LinearLayout ll_cancel = new LinearLayout(mContext);
		// The cancel row is as wide as the panel and right-aligned, placing the mark at the top
		// right corner of fl2.
		LinearLayout.LayoutParams ll_cancel_param = new LinearLayout.LayoutParams(this.areaTopWidth, this.btnCancelWidth);
		ll_cancel.setLayoutParams(ll_cancel_param);
		ll_cancel.setGravity(Gravity.RIGHT);
		
		LinearLayout ll_cancel_inner = new LinearLayout(mContext);
		LinearLayout.LayoutParams ll_cancel_inner_param = new LinearLayout.LayoutParams(this.btnCancelWidth, this.btnCancelWidth);
		ll_cancel_inner.setLayoutParams(ll_cancel_inner_param);
		
		setAssetsImage(assetImagePath + "btn_area_bg_bottom_cancel.png", ll_cancel_inner, btnCancelWidth, btnCancelWidth);
		
		ll_cancel.addView(ll_cancel_inner);
		
		ImageButton btn_cancel = new ImageButton(mContext);
		btn_cancel.setBackgroundColor(Color.argb(0, 0, 0, 0));
		LinearLayout.LayoutParams btn_cancel_params = new LinearLayout.LayoutParams(this.btnCancelWidth, this.btnCancelHeight);
		btn_cancel_params.width = this.btnCancelWidth;
		btn_cancel_params.height = this.btnCancelHeight;
		
		btn_cancel.setLayoutParams(btn_cancel_params);
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The overlay is hidden and then removed from its parent. disp_flag is cleared so
				// the next getAdArea builds it again.
				fl.setVisibility(View.INVISIBLE);
				disp_flag = false;
				setAssetsImage(assetImagePath + "btn_area_bg_bottom_nomal.png", ll_bottom, areaBottomWidth, areaBottomHeight);
				
				removeAssetsView();
			}
		});
		
		ll_cancel_inner.addView(btn_cancel);
		
		fl2.addView(ll_cancel);

		// add Free Mark
		ll_free = new LinearLayout(mContext);
		// The free mark row has the top area's size, with right and bottom gravity, so the mark
		// sits at the lower right of the top area, over the ad.
		LinearLayout.LayoutParams ll_free_param = new LinearLayout.LayoutParams(this.areaTopWidth, this.areaTopHeight);
		ll_free.setLayoutParams(ll_free_param);
		ll_free.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		
		LinearLayout ll_free_inner = new LinearLayout(mContext);
		LinearLayout.LayoutParams ll_free_inner_param = new LinearLayout.LayoutParams(this.FreeMarkWidth, this.FreeMarkHeight);
		ll_free_inner.setLayoutParams(ll_free_inner_param);
		
		setAssetsImage(assetImagePath + "btn_area_bg_bottom_free.png", ll_free_inner, FreeMarkWidth, FreeMarkHeight);
		
		ll_free.addView(ll_free_inner);
		fl2.addView(ll_free);
		
		// root must be set by getAdArea before this runs. bringToFront keeps the overlay above
		// views added to root earlier.
		root.addView(fl);

		fl.bringToFront();
	}
	
	
	/**
	 * The asset is decoded, scaled to width x height and set as the layout background, replacing
	 * any earlier one.
	 */
	private void setAssetsImage(String assets_file_name, LinearLayout target_layout, int width, int height){
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		
		Bitmap bm = null;
		try {
			InputStream is = mContext.getResources().getAssets().open(assets_file_name);
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// an asset that can't be read leaves the layout's background as it was
		if (bm == null) {
			return;
		}
		
		BitmapDrawable background_image = new BitmapDrawable(ImageUtils.resizeBitmapToSpecifiedSize(bm, width, height));
		target_layout.setBackgroundDrawable(background_image);
	}
	
	private void removeAssetsView(){
		ViewGroup parent_root_view = null;
		
		// Looks through the shared instance, so it removes the overlay the singleton last built.
		if(instance != null && instance.fl != null){
			parent_root_view = (ViewGroup) instance.fl.getParent();
		}
		
		if (parent_root_view != null) {
			parent_root_view.removeView(instance.fl);
		}
		
		disp_flag = false;
	}
	
	private class getHttpResponseTask extends AsyncTask<Void, Void, ImageView>{
		
		// the top area of the overlay that started this task
		private final LinearLayout top = ll_top;
		
		@Override
		protected ImageView doInBackground(Void... arg0) {
			HashMap<String, String> parameter = new HashMap<String,String>();
			parameter.put("m", "bb");
			
			AppControler threadinSdk = AppControler.getIncetance(mContext, new Intent());
			
			threadinSdk.getCPIList(mContext, parameter);
			
			// prResultList is written on the background thread; only a non-null, non-empty list
			// goes on to pick an ad.
			prResultList = threadinSdk.mResult.convertResultAppData();
			
			if(prResultList != null && prResultList.size() != 0){

				HashMap<String, String> data = null;
				
				// param循環
				int pr_count = prResultList.size();
				
				//-------------------------------------------------#
				int i =0;
				// The first listed app whose package is not installed (NameNotFoundException)
				// wins, so list order is priority order; installed apps are skipped.
				while(i < pr_count) {
					
					String ad_package = prResultList.get(i).get("package");
					
					PackageManager pm = mContext.getPackageManager();
					
					try {
						pm.getApplicationInfo(ad_package , 0);
					}
					catch(NameNotFoundException e) {
						// インストールされていない
						
						//-------若い方のIDですることに-------
						data = prResultList.get(i);
						break;
					}
					
					i++;
				}
				
				// すべてインストールされていた場合用
				if(data == null) data = prResultList.get(0);
				
				//-------------------------------------------------#
				
				target_package = "";
				if(data.get("package") != null && !data.get("package").equals("")){
					target_package = data.get("package");
				}
				
				ad_apps_id = "";
				
				iv = new ImageView(mContext);
				if(data.get("ad_apps_id") != null && !data.get("ad_apps_id").equals("")){
					
					// uri is only set when ad_apps_id is present. Otherwise the ImageView is still
					// returned, but onPostExecute shows no image for it.
					uri = imgBaseDir + data.get("ad_apps_id") + ".gif";

					LinearLayout.LayoutParams iv_param = new LinearLayout.LayoutParams(adImageWidth, adImageHeight);
					iv.setLayoutParams(iv_param);
					
					ad_apps_id = data.get("ad_apps_id");
				}
				
				redirect_url = "";
				if(data.get("redirect_url") != null && !data.get("redirect_url").equals("")){
					redirect_url = data.get("redirect_url");
				}
				
				return iv;
			}
			
			return null;
		}
		
		/**
		 * Runs on the UI thread, so the top area can be touched here. If the overlay is dismissed or
		 * built anew before this runs, the image goes to the old, detached top area.
		 */
		protected void onPostExecute(ImageView iv) {
			// no ad was returned, or it has no image
			if (iv == null || ad_apps_id.equals("")) {
				return;
			}

			// The image is added after the background asset. ll_top uses CENTER_HORIZONTAL |
			// BOTTOM gravity, so it sits at the bottom centre of the top area.
			top.addView(iv);
			updateImageView(mContext, uri, iv, adImageWidth, adImageHeight);
		}
	}
	
	// loads the image from the cache or the network and shows it with a fade-in
	private void updateImageView(Context context, String uri,
			final ImageView imageView, final int width, final int height) {
		// The Handler is created on the calling (UI) thread, so the posted runnables apply the
		// bitmap on that thread.
		final Handler mHandler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				// The cache is keyed by uri. A hit skips the network, and a miss downloads and
				// stores the image before it is resized.
				Bitmap b = ImageCache.getImage(uri);
				if (b == null) {
					try {
						b = HttpClient.getImage(uri);
						if (b != null) {
							ImageCache.setImage(uri, b);
							final Bitmap b2 = ImageUtils.resizeBitmapToSpecifiedSize(ImageCache.getImage(uri), width, height);
							mHandler.post(new Runnable() {
								public void run() {
									// Fades the image from half to full opacity over 500 ms as the
									// bitmap is set.
									AlphaAnimation alpha = new AlphaAnimation(0.5f , 1.0f );
									alpha.setDuration(500);
									imageView.startAnimation(alpha);
									
									imageView.setImageBitmap(b2);
								}
							});
						}
					} catch (Exception e) {
					}
				} else {
					final Bitmap b2 = ImageUtils.resizeBitmapToSpecifiedSize(ImageCache.getImage(uri), width, height);
					mHandler.post(new Runnable() {
						public void run() {
							AlphaAnimation alpha = new AlphaAnimation(0.5f , 1.0f );
							alpha.setDuration(500);
							imageView.startAnimation(alpha);
							
							imageView.setImageBitmap(b2);
						}
					});
				}
			}
		}).start();
	}
}
