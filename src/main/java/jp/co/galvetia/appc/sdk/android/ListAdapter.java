/*
 * Builds each row of a ListView of app entries from a list of string-keyed maps, and picks the
 * title, description, price, rating and badge layout from the mode string given to the
 * constructor. The constructor loads three badge bitmaps and a placeholder icon from assets once.
 * getView reads the item through the parent ListView, reuses a recycled row's two child boxes
 * after clearing them, and fills them with newly built views. An icon comes from ImageCache when
 * present. Otherwise the placeholder is shown and an ImageViewTask downloads the image in the
 * background, caches it and swaps it in. All tasks of one adapter download one at a time, because
 * they share one lock.
 */
package jp.co.galvetia.appc.sdk.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import jp.co.galvetia.appc.sdk.android.utils.HttpClient;
import jp.co.galvetia.appc.sdk.android.utils.ImageCache;
import jp.co.galvetia.appc.sdk.android.utils.Logger;
import jp.co.galvetia.appc.sdk.android.utils.StringUtils;

/**
 * ・サムネイル付きリストの設定クラス
 * <p>このクラスは{@link BaseAdapter}を継承し、動的リストの項目の追加・作成をします.
 * 主に、リストの動的構成はこのクラスの{@link ListAdapter#getView}メソッド内に実装しています。
 * </p>
 */
public class ListAdapter extends BaseAdapter {

	public static final String LOG_TAG_BASE = "appC";
	public static final String LOG_TAG_UTILITY = "appC-ADVIEW";
	/**
	 * Shared logger tagged with LOG_TAG_UTILITY; getView itself logs through android.util.Log
	 * instead.
	 */
	public static final Logger LOGGER = new Logger(LOG_TAG_UTILITY);

	/**
	 * Compared by exact string in getView: "PR", "HotApps", "GameRanking" and "StaffReview" each
	 * change the row, and any other value gets the default layout; the constructor overwrites this
	 * initial empty value.
	 */
	private String mMode = new String("");
	/**
	 * Monitor held by every ImageViewTask of this adapter for its whole download, so icon fetches
	 * run one after another even if tasks run on a parallel executor.
	 */
	private Object objLock = new Object();
	private Context mContext;
	// 他クラスからデータを受け取るための変数  データmData
	List<? extends Map<String, ?>> mData;

	/**
	 * Badge bitmaps keyed "hot_l", "hot_m" and "hot_h"; a key is absent if its asset failed to
	 * load, and getView then draws no badge.
	 */
	private HashMap<String, Bitmap> hotIcon;
	/**
	 * Placeholder shown until a downloaded icon arrives; stays null if its asset failed to load.
	 */
	private Bitmap no_image;

	/**
	 *
	 * コンストラクタ
	 *
	 * @param context
	 *            ListAdapterクラスで使用するContext
	 * @param itemList
	 *            リストに表示する結果データ
	 * @param listmode
	 *            リストの表示モード
	 */
	public ListAdapter(Context context,List<? extends Map<String, ?>> itemList,String listmode) {
		mContext = context;
		mData = itemList;
		mMode = listmode;

		String fileName_hot_l     = "appC_sdk/images/hot_l.png";
		String fileName_hot_m     = "appC_sdk/images/hot_m.png";
		String fileName_hot_h     = "appC_sdk/images/hot_h.png";
		String fileName_no_image  = "appC_sdk/images/app_noimage.png";
		
		hotIcon = new HashMap<String, Bitmap>();
		
		
	    // Each asset is decoded in its own try block, so a missing file leaves out only that entry
	    // and the others still load.
	    try {
	    	InputStream is = mContext.getResources().getAssets().open(fileName_hot_l);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			hotIcon.put("hot_l", bm);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    try {
	    	InputStream is = mContext.getResources().getAssets().open(fileName_hot_h);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			hotIcon.put("hot_h", bm);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    try {
	    	InputStream is = mContext.getResources().getAssets().open(fileName_hot_m);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			hotIcon.put("hot_m", bm);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    try {
	    	InputStream is = mContext.getResources().getAssets().open(fileName_no_image);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			no_image = bm;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * The position doubles as the item id, so ids follow list order rather than item identity.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns a row for the item at position, or an empty TextView if the item cannot be read as a
	 * map.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> data = new HashMap<String, Object>();
		ListView listView = (ListView) parent;
		// Stays false if the ListView lookup or the cast throws; the else branch at the end then
		// returns an empty TextView.
		boolean dataExistFlag = false;// データ結果の有無flag決める
		try {
			data = (Map<String, Object>) listView.getItemAtPosition(position);
			dataExistFlag = true;
		} catch (Exception e) {

		}
		View view = null;

		if (dataExistFlag) {

			// Only the row skeleton is recycled: a horizontal box holding a vertical left box
			// (icon) and a vertical right box (texts); all content views below are rebuilt on
			// every call.
			if (convertView == null) {
				LinearLayout linerEntireBox = new LinearLayout(parent.getContext());// 一項目全部アイテムボックス
				linerEntireBox.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout leftBox = new LinearLayout(linerEntireBox.getContext());// 左ボックス
				leftBox.setOrientation(LinearLayout.VERTICAL);
				LinearLayout rightBox = new LinearLayout(linerEntireBox.getContext());// 右のボックス
				rightBox.setOrientation(LinearLayout.VERTICAL);

				LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);// 右
				// The right box fills the remaining width with 10 px margins on every side.
				rightParams.setMargins(10, 10, 10, 10);

				// leftbox、rightboxを追加
				linerEntireBox.addView(leftBox);
				linerEntireBox.addView(rightBox, rightParams);

				convertView = linerEntireBox;
			}

			FrameLayout flImage = new FrameLayout(parent.getContext());//アイコン枠
			TextView tvAppID = new TextView(parent.getContext());//アプリID
			TextView tvAppName = new TextView(parent.getContext());//タイトル
			TextView tvAppDescription = new TextView(parent.getContext());//詳細解釈
			TextView tvAppPrice = new TextView(parent.getContext());// 価格

			// Small-style bar with five stars that moves in half-star steps, so a rating of 3.5
			// shows three and a half stars.
			RatingBar ratingBar = new RatingBar(parent.getContext(), null,
					android.R.attr.ratingBarStyleSmall);
			ratingBar.setNumStars(5);
			ratingBar.setMax(5);
			ratingBar.setStepSize(0.5f);
			ratingBar.setMinimumHeight(30);
			ImageView imageView = new ImageView(parent.getContext());//アイコン

			tvAppID.setText((String) data.get("package"));//アプリID using package name

			// タイトルのセット
			if (mMode.equals("PR")) {
				tvAppName.setText("[PR] " + data.get("title"));
				tvAppName.setTextColor(Color.parseColor("#7dd7f9"));
				tvAppName.setTextSize(14);
			} else if (mMode.equals("HotApps") || mMode.equals("GameRanking")) {				 
				tvAppName.setText(String.valueOf(position + 1) + "."
						+ data.get("title"));
				tvAppName.setTextColor(Color.parseColor("#7dd7f9"));
				tvAppName.setTextSize(14);
			} else if (mMode.equals("StaffReview")) {

				tvAppName.setText(String.valueOf(position + 1) + "."
						+ data.get("title"));
				tvAppName.setTextColor(Color.parseColor("#7dd7f9"));
				tvAppName.setTextSize(14);
			} else {
				tvAppName.setText((String) data.get("title"));
				tvAppName.setTextColor(Color.parseColor("#7dd7f9"));
				tvAppName.setTextSize(14);
			}

			// 説明文のセット
			if (mMode.equals("PR")) {
				tvAppDescription.setText((String) data.get("description"));
				tvAppDescription.setTextSize(12);
				tvAppDescription.setTextColor(Color.parseColor("#323232"));
			} else if (mMode.equals("StaffReview")) {
				tvAppDescription.setText(StringUtils.cutString(360,	(String) data.get("content_promo_txt"), "..."));
				tvAppDescription.setTextColor(Color.parseColor("#323232"));
				tvAppDescription.setTextSize(12);
				tvAppDescription.setLines(2);
			} else {
				tvAppDescription.setText(StringUtils.cutString(90, (String) data.get("description"), "..."));// cut the description into xxx...
				tvAppDescription.setTextSize(12);
				tvAppDescription.setLines(3);
				tvAppDescription.setTextColor(Color.parseColor("#323232"));
			}

			// 価格のセット
			if (mMode.equals("PR")) {// PRデータ費用
				// Price is padded by StringUtils.padding to width 10 with spaces in both branches.
				tvAppPrice.setText(StringUtils.padding((String) data.get("price"), 10, " "));
				tvAppPrice.setTextColor(Color.parseColor("#cecece"));

			} else {
				tvAppPrice.setText(StringUtils.padding((String) data.get("price"), 10, " "));
				tvAppPrice.setTextColor(Color.parseColor("#cecece"));

				// set the rating
				if (data.get("rating") != null && !data.get("rating").equals("")) {
					ratingBar.setRating(Float.parseFloat(StringUtils.convertForRatingStar((String) data.get("rating"))));
				}
			}
			tvAppPrice.setPadding(0, 0, 0, 0);
			tvAppPrice.setIncludeFontPadding(false);


			// A cache hit shows the icon at once; a miss shows the placeholder and starts a
			// download that replaces it when done.
			String imageUrl = (String) data.get("icon_url");
			// use the image cache
			Bitmap cachedImage = ImageCache.getImage(imageUrl);
			if (cachedImage != null) {
				imageView.setImageBitmap(cachedImage);
			} else {
				imageView.setImageBitmap(no_image);
				// Each miss starts its own task, so a URL that is still downloading can be
				// requested again when the row is rebound.
				ImageViewTask task = new ImageViewTask(imageView);
				try {
					// load the icon from the url in the background
					task.execute(new String[] { imageUrl });

				} catch (java.util.concurrent.RejectedExecutionException e) {
					// Thrown when the executor refuses the task; the row keeps the placeholder
					// until a later getView tries again.
					Log.d("appc", "rejectedExecutionException");
				}
			}


			// リスト内左右のボックスの設定
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);//一行の大きい
			layoutParams.setMargins(10, 10, 5, 10);// 空き

			// Icon box is a fixed 90 by 90 px, with the badge overlaid inside it.
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(90, 90);// 小アイコンの大きい
			layoutParams2.setMargins(10, 15, 5, 10);

			LinearLayout linerEntireBox = (LinearLayout) convertView;//linearView ボックス
			flImage.addView(imageView);

			// linerEntireBoxからleftbox、rightboxを取得
			LinearLayout leftBox = (LinearLayout) linerEntireBox.getChildAt(0);
			LinearLayout rightBox = (LinearLayout) linerEntireBox.getChildAt(1);
			leftBox.removeAllViews();
			rightBox.removeAllViews();

			// HotApps アイコンセット
			if (mMode.equals("HotApps")) { 
				// The "moment" value is parsed as an int and mapped by StringUtils.convertHotIcon
				// to a hotIcon key; a null or non-numeric value is caught here, so the row still
				// renders without a badge.
				try {
					String hot_icon = StringUtils.convertHotIcon(Integer.parseInt((String) data.get("moment")));
	        		
	        		Bitmap bm = hotIcon.get(hot_icon);
	        		
	        		if(bm != null) {
						ImageView hi = new ImageView(mContext);
						hi.setImageBitmap(bm);
						
						// Badge is 35 by 35 px, pinned to the bottom-right corner of the icon
						// frame.
						FrameLayout.LayoutParams flh = new FrameLayout.LayoutParams(35, 35);
						flh.gravity = Gravity.BOTTOM | Gravity.RIGHT;
						flh.leftMargin = 10;
						flh.rightMargin = 0;

						flImage.addView(hi,flh);
						
	        		}
	        		
				}
                catch(Exception e) {
                		e.printStackTrace();
                    }
			}

			leftBox.addView(flImage, layoutParams2); //画像
			rightBox.addView(tvAppName, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));// rightbox 項目名

			// StaffReview rows show the description, then a bottom-right line holding the reviewer
			// label and content_author; they have no category, price or rating.
			if (mMode.equals("StaffReview")) {
				rightBox.addView(tvAppDescription,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView tvContentReviewer = new TextView(parent.getContext());
				TextView tvContentAuthor = new TextView(parent.getContext());

				tvContentReviewer.setText("レビュアー:");
				tvContentReviewer.setTextSize(12);

				tvContentAuthor.setTextColor(Color.parseColor("#CCCCCC"));//lightgray

				LinearLayout boxInRight = new LinearLayout(linerEntireBox.getContext());
				boxInRight.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				boxInRight.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				boxInRight.setLayoutParams(layoutParams4);

				tvContentAuthor.setText(data.get("content_author") + "       ");
				tvContentAuthor.setTextSize(12);
				tvContentAuthor.setTextColor(Color.parseColor("#fdc200"));

				boxInRight.addView(tvContentReviewer);
				boxInRight.addView(tvContentAuthor);

				rightBox.addView(boxInRight, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {

				// A category line is added only for a non-empty "category": it reads "[type >
				// category]" when "type" is present, else "[category]".
				if (data.get("category") != null && !data.get("category").equals("")) {
					TextView tvAppCategory = new TextView(parent.getContext());//app_type_category tv
					tvAppCategory.setTextSize(10);

					if (data.get("type") != null) {
						if (data.get("type") != null && data.get("type").equals("ゲーム")) {
							tvAppCategory.setText("[" + data.get("type") + " > " + data.get("category") + "]");
							tvAppCategory.setTextColor(Color.parseColor("#fdc200"));
						} else {
							tvAppCategory.setText("[" + data.get("type") + " > " + data.get("category") + "]");
							tvAppCategory.setTextColor(Color.parseColor("#fdc200"));
						}
					} else {
						tvAppCategory.setText("[" + data.get("category") + "]");
						tvAppCategory.setTextColor(Color.parseColor("#fdc200"));
					}
					rightBox.addView(tvAppCategory, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				rightBox.addView(tvAppDescription,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT));
				// rightboxchild
				LinearLayout boxInRight = new LinearLayout(linerEntireBox.getContext());
				boxInRight.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				boxInRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				boxInRight.setLayoutParams(layoutParams4);

				// Non-PR rows show the price followed by a 20 px high rating bar, right-aligned;
				// PR rows show only the price.
				if(!mMode.equals("PR")) {

					boxInRight.addView(tvAppPrice);//価格
					boxInRight.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 20));// レーティング
					rightBox.addView(boxInRight, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				}else {
					boxInRight.addView(tvAppPrice);//価格
					rightBox.addView(boxInRight, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				}				
			}
			// The tag is replaced on each bind with this item's map.
			convertView.setTag(data);
			view = convertView;
		} else {
			// Fallback for unreadable items; it is not the recycled skeleton, so the next call for
			// this slot builds a new one.
			view = new TextView(mContext);
		}
		return view;
	}

	/**
	 *
	 * 画像取得の非同期通信タスク(非同期処理専用)
	 *
	 */
	public class ImageViewTask extends AsyncTask<String, Integer, Bitmap> {

		/**
		 * 画像を貼り付けるView
		 */
		private ImageView imageView;

		/**
		 * コンストラクタ
		 */
		public ImageViewTask(ImageView iv) {
			imageView = iv;
		}

		/**
		 * 非同期処理の直前に実行されるメソッド
		 */
		@Override
		protected void onPreExecute() {
		}

		/**
		 * 非同期処理を実行するメソッド
		 */
		@Override
		protected Bitmap doInBackground(String... params) {

			// 画像の取得は一件ずつ順番に行う
			synchronized (objLock) {
				// Only the first URL argument is used.
				String url = params[0];
				Bitmap b = null;

				try {
					// Any exception during download is swallowed and yields null. Only non-null
					// bitmaps are cached, so a failed URL is tried again on the next bind.
					b = HttpClient.getImage(url);
					if (b != null) {
						ImageCache.setImage(url, b);
					}
				} catch (Exception e) {
				}

				return b;
			}

		} // doInBackground(String... params)

		/**
		 * 非同期処理の実行後に呼び出されるメソッド
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			// a failed download keeps the placeholder
			if (result != null) {
				imageView.setImageBitmap(result);
			}
		}
	}

}
