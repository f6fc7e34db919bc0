package jp.co.galvetia.appc.sdk.android.preference;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.galvetia.appc.sdk.android.ResultParser;
import jp.co.galvetia.appc.sdk.android.utils.HttpClient;

/**
 * The SDK's controller: the user's permission and GID, kept in the preferences file
 * INF_VERSION + "_" + package, and the requests to the SDK's server (manifest meta-data
 * appc_server_url): HTTP GET with the mode m, media_pn, gid, the caller's params and tag.
 */
public class AppControler {

	public static final String INF_VERSION = "APPC_CPISDK_INF_X1";

	private static final String TAG = "appC";
	private static final String KEY_PERMISSION = "log_permission";
	private static final String KEY_GID = "gid";

	/**
	 * Created on the first getIncetance call; every later call returns this same object.
	 */
	private static AppControler instance = null;

	/** What the last getCPIList call got from the server. */
	public ResultParser mResult;

	private Context mContext;
	private Thread gidRequest;

	/** The SDK's screens broadcast this when the user drops the GID. */
	private final BroadcastReceiver gidRemoveReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the GID is dropped. The permission stays, so isInitialized remains true.
			getPref().edit().remove(KEY_GID).commit();
		}
	};

	/**
	 * The one controller, bound to the caller's application. The intent is not read.
	 */
	public static synchronized AppControler getIncetance(Context context, Intent intent) {
		if (instance == null) {
			instance = new AppControler();
		}
		Context app = context.getApplicationContext();
		// A new application context resets mResult and registers the receiver on it. The same
		// context again does neither, so the receiver is not registered twice.
		if (instance.mContext != app) {
			instance.mContext = app;
			instance.mResult = new ResultParser(app);
			app.registerReceiver(instance.gidRemoveReceiver,
					new IntentFilter("jp.co.galvetia.appc.sdk.android.remote.command.gid.remove"));
		}
		return instance;
	}

	private SharedPreferences getPref() {
		return mContext.getSharedPreferences(INF_VERSION + "_" + mContext.getPackageName(), Context.MODE_PRIVATE);
	}

	/** "1": the user permits the GID and the usage log; "0": not. */
	public void setMyPrefLogPermission(String permission) {
		// Any string is stored. Only "1" counts as permitted; anything else, "0" included, counts
		// as answered but refused.
		getPref().edit().putString(KEY_PERMISSION, permission).commit();
	}

	/** The user has answered the agreement. */
	public boolean isInitialized() {
		return getPref().getString(KEY_PERMISSION, null) != null;
	}

	public boolean isPemmitedLogSend() {
		return "1".equals(getPref().getString(KEY_PERMISSION, null));
	}

	public String getMyGID() {
		return getPref().getString(KEY_GID, "");
	}

	/** The app declares no server: the SDK stays off. */
	public boolean isDisable() {
		return AppPreference.loadMetaData(mContext, "appc_server_url") == null;
	}

	/**
	 * Permitted without a GID: asks the server for one in the background. Not permitted: no GID
	 * is kept.
	 */
	public synchronized void configure() {
		// Refusing drops the GID at once. A request already running then stores nothing, because
		// it checks the permission again before writing.
		if (!isPemmitedLogSend()) {
			getPref().edit().remove(KEY_GID).commit();
		} else if (getMyGID().equals("") && (gidRequest == null || !gidRequest.isAlive())) {
			final String url = buildUrl("gid", null, null);
			gidRequest = new Thread(new Runnable() {
				public void run() {
					// request catches its own failures, so an unreachable server just leaves no
					// GID until the next configure.
					String gid = request(url).getResult().get("gid");
					if (gid != null && !gid.equals("") && isPemmitedLogSend()) {
						getPref().edit().putString(KEY_GID, gid).commit();
					}
				}
			});
			gidRequest.start();
		}
	}

	/**
	 * Fetches the list of the mode params.get("m") into mResult; waits for the answer, so callers
	 * run off the UI thread. Any failure leaves an empty list.
	 */
	public void getCPIList(Context context, HashMap<String, String> params) {
		// params should hold "m". Without it the mode is null, and buildUrl then sends no m at
		// all.
		mResult = request(buildUrl(params.get("m"), params, null));
	}

	public void registCPI(Context context, HashMap<String, String> params, String tag) {
		send(buildUrl("cpi", params, tag));
	}

	public void registCPI_Move2Market(Context context, HashMap<String, String> params, String tag) {
		// send runs on its own thread, so the market opens without waiting for the server.
		send(buildUrl("cpi", params, tag));
		move2Market(context, params);
	}

	public void registPV_Move2Market(Context context, HashMap<String, String> params, String tag) {
		send(buildUrl("pv", params, tag));
		move2Market(context, params);
	}

	/** Tells the server that this GID sends no more; extra may be null. */
	public void sendLogOff(Context context, HashMap<String, String> extra) {
		send(buildUrl("logoff", extra, null));
	}

	/** Opens redirect_url when given, else the market page of target_package. */
	private void move2Market(Context context, HashMap<String, String> params) {
		String url = params.get("redirect_url");
		if (url == null || url.equals("")) {
			url = "market://details?id=" + params.get("target_package");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// An Activity starts it in its own task; any other context needs FLAG_ACTIVITY_NEW_TASK,
		// or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private String buildUrl(String mode, Map<String, String> params, String tag) {
		HashMap<String, String> query = new HashMap<String, String>();
		if (params != null) {
			query.putAll(params);
		}
		// m, media_pn, gid and tag are put after the caller's params, so they win over keys of the
		// same name.
		query.put("m", mode);
		query.put("media_pn", mContext.getPackageName());
		query.put("gid", getMyGID());
		if (tag != null) {
			query.put("tag", tag);
		}
		StringBuilder url = new StringBuilder(String.valueOf(AppPreference.loadMetaData(mContext, "appc_server_url")));
		char separator = url.indexOf("?") < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> e : query.entrySet()) {
				// Null values are left out, so a null mode or tag sends no key. An empty GID is
				// still sent as gid=.
				if (e.getValue() != null) {
					url.append(separator).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
					separator = '&';
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not reached.
			throw new IllegalStateException(e);
		}
		return url.toString();
	}

	/** The server's answer, parsed; empty when there is none. */
	private ResultParser request(String url) {
		ResultParser result = new ResultParser(mContext);
		try {
			result.parseListXml(HttpClient.get(url));
		} catch (Exception e) {
			// Any failure, network or parse, ends here. The result stays empty, and nothing is
			// thrown to the caller.
			Log.d(TAG, "no answer from " + url + ": " + e);
		}
		return result;
	}

	private void send(final String url) {
		// One thread per send; the answer is dropped and nothing is retried.
		new Thread(new Runnable() {
			public void run() {
				request(url);
			}
		}).start();
	}
}
