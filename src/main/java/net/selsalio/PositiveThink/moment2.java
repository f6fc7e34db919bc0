/*
 * Hosts the Cocos2d-x game activity: it loads the native game library, passes a reference of
 * itself to native init, and lays banner, icon and exit ad views over the game surface. Each
 * private static sender wraps a request as a Message carrying one of the codes below and posts it
 * to the static _OFHandler. That handler is created in onCreate, so no sender may run before
 * onCreate. The handler itself acts on URL opening and icon-ad show or hide. showDialog doubles as
 * a command channel that toggles icon ads or shows the exit ad.
 */
package net.selsalio.PositiveThink;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.lang.ref.WeakReference;

import jp.beyond.bead.Bead;
import jp.co.cyberagent.AMoAdView;
import jp.maru.mrd.IconLoader;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class moment2 extends Cocos2dxActivity implements NendAdListener {

	public AMoAdView amoadView;
	public NendAdView nendAd;
	public jp.co.imobile.android.AdView imobileAd;
	protected AdView adView;
	private final String exitAdID = "YOUR_BEAD_EXIT_SID";

	private static final String _MEDIA_CODE = "YOUR_ICON_MEDIA_CODE";
	private Bead mBead;

	//アイコン広告 area
	private LinearLayout m_Asterisk;
	/**
	 * Shared by the four slot views built in initIconAd; showDialog starts and stops it, and
	 * onDestroy stops it.
	 */
	private IconLoader<Integer>iconAd;
	/**
	 * Outer container for m_Asterisk; the handler codes iconAdDisplayHandler and iconAdHideHandler
	 * switch its visibility.
	 */
	RelativeLayout m_IconAdMain;

	long currentTimeMillis = System.currentTimeMillis();
	/**
	 * Set at the start of onCreate; initIconAd and the BackClicked runnable read it, so it is null
	 * until onCreate runs.
	 */
	moment2 m_this;

	public CustomEventBannerListener mListener = null;

	static{
		// Runs once when the class loads, so the native methods below can be bound before any
		// instance uses them.
		System.loadLibrary("game");
	}
	
	private native void init(Object obj_this);
	private native void matchingFinish(Object obj_result);
	private native void netvs();
	private native void disconnect(int sts);
	private native void packet(byte[] byte_packet);
	private native void test_array(int[] i_packet_size, int[] i_packet);
	
	private static void fackYou(){
		
    	Message msg = new Message();
    	msg.what = fackYouHandler;
    	_OFHandler.sendMessage(msg);
	}
	
	private static void showLeaderboard(){
		
    	Message msg = new Message();
    	msg.what = showLeaderboardHandler;
    	_OFHandler.sendMessage(msg);
	}
	
	private static void showDashboard(){
		
    	Message msg = new Message();
    	msg.what = showDashboardHandler;
    	_OFHandler.sendMessage(msg);
	}
	
	private static void showNetvs(){
		
    	Message msg = new Message();
    	msg.what = showNetvsHandler;
    	_OFHandler.sendMessage(msg);
	}
	
	/**
	 * The two user values travel in arg1 and arg2 of the message.
	 */
	private static void netvsResult(int param_user_1, int param_user_2){

    	Message msg = new Message();
    	msg.what = netvsResultHandler;
    	msg.arg1 = param_user_1;
    	msg.arg2 = param_user_2;
    	_OFHandler.sendMessage(msg);
	}

	private static void netvsLocal()
	{
    	Message msg = new Message();
    	msg.what = netvsLocalHandler;
    	_OFHandler.sendMessage(msg);
	}

	private static void netvsEnd()
	{
    	Message msg = new Message();
    	msg.what = netvsEndHandler;
    	_OFHandler.sendMessage(msg);
	}

	static String m_open_url;
	private static void openURL(String url)
	{
    	Message msg = new Message();
    	msg.what = openURLHandler;
    	// The handler reads m_open_url when it processes the message, not when it is posted, so it
    	// opens whichever URL was stored last.
    	m_open_url = url;
    	_OFHandler.sendMessage(msg);
	}

	private static void submitScore(int score, int gamerule) {
		Message msg = new Message();
		msg.what = submitScoreHandler;
		msg.arg1 = score;
		msg.arg2 = gamerule;
    	_OFHandler.sendMessage(msg);
	}

	static byte[] m_byte_packet_netvs_count;
	private static void packetNetvs(byte[] byte_packet)
	{
    	Message msg = new Message();
    	msg.what = packetNetvsHandler;
    	// The array is kept by reference in a static field; the message itself carries only the
    	// code.
    	m_byte_packet_netvs_count = byte_packet;
    	_OFHandler.sendMessage(msg);
    }
	
	/**
	 * Message codes for _OFHandler; each sender puts one in msg.what, and they must stay distinct
	 * because handleMessage picks its branch by value.
	 */
	protected static final int fackYouHandler = 0x101;

	protected static final int showLeaderboardHandler = 0x102;

	protected static final int showDashboardHandler = 0x103;

	protected static final int packetNetvsHandler = 0x105;

	protected static final int submitScoreHandler = 0x104;
	
	protected static final int showNetvsHandler = 0x109;
	
	protected static final int netvsResultHandler = 0x106;
	
	protected static final int netvsLocalHandler = 0x108;
	
	protected static final int netvsEndHandler = 0x110;
	
	protected static final int openURLHandler = 0x111;

	protected static final int iconAdDisplayHandler = 0x112;
	protected static final int iconAdHideHandler = 0x113;

	/**
	 * Static, so it outlives any one activity instance and holds whichever handler the latest
	 * onCreate created.
	 */
	private static Handler _OFHandler;

	/**
	 * アイコン広告の初期化
	 */
	private void initIconAd()
	{
		m_Asterisk = new LinearLayout(this);
		// Full width and 80 dp tall, pinned to the parent's bottom; at density 2 the height is 160
		// px.
		RelativeLayout.LayoutParams paramsMoiconAd = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,(int)(80 * getResources().getDisplayMetrics().density));
		paramsMoiconAd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		m_Asterisk.setGravity(Gravity.CENTER_HORIZONTAL);
		m_Asterisk.setLayoutParams(paramsMoiconAd);
		iconAd = new IconLoader<Integer>(_MEDIA_CODE, this);

		iconAd.setRefreshInterval(15);

		// アイコン広告サブビューを生成
		for (int ii = 0; ii < 4; ii++) {

			LinearLayout iconAdView = new LinearLayout(m_this);
			// Each of the four slots has width 1 and weight 1, so the horizontal row splits its
			// width evenly among them.
			LinearLayout.LayoutParams paramsIconAdSubView = new LinearLayout.LayoutParams(
					1,(int)(80 * getResources().getDisplayMetrics().density));
			paramsIconAdSubView.weight = 1.0f;
			paramsIconAdSubView.gravity = Gravity.LEFT;
			iconAdView.setLayoutParams(paramsIconAdSubView);
			// Each slot view is passed, together with the shared loader, to a new Asterisk.
			new Asterisk(m_this, iconAdView, iconAd);

			m_Asterisk.addView(iconAdView);
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        m_this = this;
        // m_this must be set before initIconAd runs further down; native init receives a
        // WeakReference rather than the activity itself.
        init(new WeakReference<moment2>(this));

        // The no-argument Handler binds to the thread running onCreate, so handleMessage runs
        // there whichever thread posts.
        _OFHandler = new Handler() {
        	@Override
    		public void handleMessage(Message msg)
        	{
        		switch (msg.what)
        		{
        			case packetNetvsHandler:
        				break;
        			case submitScoreHandler:
        				break;
	        		case openURLHandler:
	        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_open_url)));
	        			break;
	        		case iconAdDisplayHandler:	// アイコン広告表示
	        			m_IconAdMain.setVisibility(View.VISIBLE);
	        			break;
	        		case iconAdHideHandler:	// アイコン広告非表示
	        			m_IconAdMain.setVisibility(View.GONE);
	        			break;
        		}
        		super.handleMessage(msg);
        	}
        };

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// A full-screen vertical layout over the game surface holds the AdMob banner.
		addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		layout.addView(adView);
		
		amoadView = (AMoAdView)getLayoutInflater().inflate(R.layout.amoad ,null);
        amoadView.setSid("YOUR_AMOAD_SID");
        amoadView.stopRotation();
        // 表示位置調整
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        disp.getMetrics(metrics);
        // 50 dp in pixels, e.g. 100 px at density 2; it sets the i-mobile view height.
        int height = (int)(50 * metrics.density);
        
        imobileAd = jp.co.imobile.android.AdView.createForAdWhirl(this, 45756, 85049);
        imobileAd.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height));
        imobileAd.stop();

        // Creates the nend view and registers this activity as its listener.
        RefreshNendAd();

		//アイコン広告
		m_IconAdMain = new RelativeLayout(this);
		initIconAd();
		// initIconAd has just built m_Asterisk, so it exists by the time it is added here.
		m_IconAdMain.addView(m_Asterisk);
		addContentView(m_IconAdMain, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		
        // The exit ad is requested up front so that BackClicked can show it later; its finish
        // button ends the ad and kills the whole process, not just this activity.
        mBead = Bead.createExitInstance(exitAdID, Bead.ContentsOrientation.Auto);
        mBead.requestAd(this);
		mBead.setOnFinishClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBead.endAd();
				android.os.Process.killProcess( android.os.Process.myPid() );
			}
		});
        
        AdRequest request = new AdRequest();
        adView.loadAd(request);
	}

	@Override
	protected void onDestroy() {
		// the icon ads stop refreshing and the banner is let go with the screen
		iconAd.stopLoading();
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onFailedToReceiveAd(NendAdView nendAdView) {
		// Failure is handled the same way as success: the view is paused after either result.
		Log.d("nend", "onFailedToReceiveAd");
		nendAdView.pause();
	}

	@Override
	public void onReceiveAd(NendAdView nendAdView) {
		Log.d("nend", "onReceiveAd");
		nendAdView.pause();
	}

	@Override
	public void showDialog(final String pTitle, final String pMessage) {
		// A title of "command" turns the call into a control message; any other title is dropped,
		// since the superclass method is never called.
		if(pTitle.equals("command") && pMessage.indexOf("iconAd") >= 0){
			
			// The text after the first "@" decides: "0" hides the icon ads and anything else shows
			// them. The message must contain "@", or index 1 does not exist and split throws.
			String tmpMsg = pMessage.split("@")[1];
			if (tmpMsg.equals("0")) {
				// Both branches do nothing while iconAd is null, that is, before initIconAd has
				// run.
				if (iconAd != null) {
					iconAd.stopLoading();
					
					// The visibility change is posted to _OFHandler so that it runs on the
					// handler's thread.
					Message msg = new Message();
					msg.what = iconAdHideHandler;
					_OFHandler.sendMessage(msg);
				}
			} else {
				if (iconAd != null) {
					iconAd.startLoading();

					Message msg = new Message();
					msg.what = iconAdDisplayHandler;
					_OFHandler.sendMessage(msg);
				}
			}
		}
        else if(pTitle.equals("command") && pMessage.indexOf("BackClicked") >= 0){
        	// Showing the exit ad goes through runOnUiThread, and nothing happens if mBead is
        	// still null.
        	m_this.runOnUiThread(new Runnable() {
    			public void run()
    			{
    				if(mBead != null){
    					mBead.showAd(m_this);
    				}
    	        }
    		});
		}
	}
	
	public void RefreshNendAd()
	{
		Log.d("nend", "RefreshNendAd");
		if(nendAd != null){
			// An earlier view is detached from this listener before being dropped, so it can no
			// longer call back into this activity.
			nendAd.setListener(null);
			nendAd = null;
		}

		nendAd = new NendAdView(this, 34913, "YOUR_NEND_API_KEY");
		nendAd.setListener(this);
	}

}
