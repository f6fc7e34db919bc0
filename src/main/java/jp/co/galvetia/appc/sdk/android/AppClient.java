package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.HashMap;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;

/**
 * App_c Android SDK本体
 */
public class AppClient {

	/**
	 * Process-wide singleton; it acts for the Context that last asked for it.
	 */
	private static AppClient instance = null;
	Context mContext;
	AppControler mySdk;

	/**
	 * .ctr
	 * 
	 * @param context Android context
	 */
    public AppClient(Context context){
		mySdk = AppControler.getIncetance(context, new Intent(""));
		mContext = context;
    }

    
    /**
     * getInstance - 本クラスのインスタンスをthredsafeな形で取り出します。
     * 
     * @param context Android context
     */
    public static synchronized AppClient getInstance(Context context){
    	if(instance == null){
    		instance = new AppClient(context);
    	}
    	instance.mContext = context;
        return instance;
    }
    
    /**
     * 初期化済みかどうかを返します
     * @return
     */
    public boolean isInitialized(){
		return mySdk.isInitialized();
	}
    
    /**
     * 規約確認画面に遷移するメソッドです。
     * 処理完了後に指定されたClassへ遷移します。
     * @param activity
     * @param redirect_class
     */
    public void goToAgreement(Activity activity, String redirect_class){
		Intent it =  new Intent(activity, AgreementStarter.class);
		// Passing "" makes AgreementStarter return a result instead of starting another class.
		it.putExtra("redirect_class", redirect_class);
		activity.startActivity(it);
	}
    
    /**
     * GIDの送信許諾・許諾破棄
     * @param setFlag true:許諾する false:許諾を破棄(取り消し)する
     */
    public void setPermission(boolean setFlag){
    	if(setFlag){
    		mySdk.setMyPrefLogPermission("1");
    		mySdk.configure();
    	}else{
    		// On revoke, logging is turned off before the permission is stored as "0", then an
    		// ordered broadcast asks receivers to remove the GID.
    		mySdk.sendLogOff(mContext, null);
    		mySdk.setMyPrefLogPermission("0");
			Intent remove_intent = new Intent( "jp.co.galvetia.appc.sdk.android.remote.command.gid.remove");
    		mContext.sendOrderedBroadcast(remove_intent, null, new BroadcastReceiver(){
    			
    			public void onReceive(Context context, Intent intent)
    			{
    			}		
    		},
    		null, Activity.RESULT_OK, "r1", new Bundle());
    	}

    	// configure() runs on both paths, so granting calls it twice.
    	mySdk.configure();
    }
    
    /**
     * 許諾状況を取得します
     * 
     * @return true=許諾済み false=許諾していない
     */
    public boolean isPermitted(){
    	return mySdk.isPemmitedLogSend();
    }
    
    /**
     * CPIの直接受け付け
     * ペイロード不要な場合の簡易送信メソッドです
     * @param context フォアグランドのActivity
     * @param targetPackage 招待対象のpackage
     */
	public void registCPI(Context context, String targetPackage, String tag){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("target_package", targetPackage);
    	mySdk.registCPI(context, params,tag);
	}
    
	/**
	 * CPIを登録してマーケットへ遷移します
	 * @param context Android context
	 * @param params 呼び出し元から渡されるパラメータ
	 */
    public void registCPI_Move2Market(Context context, HashMap<String,String> params, String tag){
    	mySdk.registCPI_Move2Market(context, params, tag);
    }

    /**
     * PVを登録してマーケットへ遷移します
     * @param context Android context
     * @param params 呼び出し元から渡されるパラメータ
     */
    public void registPV_Move2PvMarket(Context context, HashMap<String,String> params, String tag){
    	mySdk.registPV_Move2Market(context, params, tag);
    }
    
    /**
     * GIDを取得します
     */
    public String getID(){
    	return mySdk.getMyGID();
    }
 
    /**
     * コンテンツ終了 
     */
    public void appEnd(){
    	((Activity)mContext).moveTaskToBack(true); 
    }
    
    /**
     * 戻るボタン押下時の広告エリアを表示します
     * @param root アクティビティのContentView
     */
    public void callBackBtnAdArea( ViewGroup root ){
    	backBtnAdArea bb = backBtnAdArea.getInstance(mContext);
    	bb.getAdArea(root);
    }
    
    /**
     * 戻るボタン押下時の広告エリアを準備します
     * @param root アクティビティのContentViewを渡して下さい
     */
    public void callBackBtnAdAreaInit(ViewGroup root){
    	backBtnAdArea bb = backBtnAdArea.getInstance(mContext);
		bb.init(root);
    }
    
}
