/*
 * Parses the server's list XML into HotItem objects and a map of control values. The items are
 * handed to a HotAppDataManager through setHotListData, and convertResultAppData renames the rows
 * that manager's getAllData returns into the keys callers use. One instance keeps both results:
 * parseListXml fills mCtrlData and mData, while getResult, getData and convertResultAppData only
 * read what earlier parses left. The control map is never cleared, so a key read in an earlier
 * parse stays until a later response carries the same tag.
 */
package jp.co.galvetia.appc.sdk.android;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.galvetia.appc.sdk.android.utils.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
* 結果解析クラス
*
*/

public class ResultParser {

	// 共通ロガー
	public static final String LOG_TAG_BASE = "appC";
	public static final String LOG_TAG_UTILITY = LOG_TAG_BASE + "-RESULT";
	public static final Logger LOGGER = new Logger(LOG_TAG_UTILITY);

	/**
	 * Created once per parser; it receives the item list of each successful parse and is shared
	 * with callers through getData.
	 */
	private HotAppDataManager mData;

	/**
	 * Control values keyed by XML tag name; each tag's text replaces any earlier value for that
	 * key.
	 */
	private HashMap<String, String> mCtrlData;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public ResultParser(final Context context) {
		mData = new HotAppDataManager();
		mCtrlData = new HashMap<String, String>();
	}

	/**
	 * 制御情報の返却
	 *
	 * @return HashMap 制御情報データ
	 */
	public HashMap<String, String> getResult() {
		// Returns the field itself, so a caller holding it sees values added by later parses.
		return mCtrlData;
	}

	/**
	 * 新然獲得済みのアプリ情報を取得する
	 *
	 */
	public List<HashMap<String, String>> convertResultAppData() {
		// Rows from mData are key-to-text maps in the server's naming; each becomes a new map
		// under the public key names, keeping getAllData's order.
		List<HashMap<String, String>> preSetData = mData.getAllData();
		List<HashMap<String, String>> resultData = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < preSetData.size(); i++) {
			HashMap<String, String> preMap = preSetData.get(i);
			HashMap<String, String> childMap = new HashMap<String, String>();

			// Renaming example: app_id becomes package and app_image becomes icon_url; a key
			// absent from the row gives a null value here, since HashMap.get returns null.
			childMap.put("package", preMap.get("app_id"));
			childMap.put("title", preMap.get("app_name"));
			childMap.put("description", preMap.get("app_description"));
			childMap.put("markee_text", preMap.get("markee_text"));
			childMap.put("icon_url", preMap.get("app_image"));
			childMap.put("banner_url", preMap.get("banner_url"));
			childMap.put("redirect_url", preMap.get("redirect_url"));
			childMap.put("price", preMap.get("app_price"));
			childMap.put("rating", preMap.get("app_rating"));
			childMap.put("moment", preMap.get("app_moment"));
			childMap.put("rank", preMap.get("app_rank"));
			childMap.put("type", preMap.get("app_type"));
			childMap.put("category", preMap.get("app_category"));
			childMap.put("ad_apps_id", preMap.get("ad_apps_id"));
			childMap.put("content_url", preMap.get("content_url"));
			childMap.put("content_body", preMap.get("content_body"));

			childMap.put("content_id", preMap.get("content_id"));
			childMap.put("content_promo_txt", preMap.get("content_promo_txt"));
			childMap.put("content_date", preMap.get("content_date"));
			childMap.put("content_author", preMap.get("content_author"));
			resultData.add(childMap);
		}
		return resultData;
	}

	/**
	 * アプリーストリスト情報のXMLを解析する
	 *
	 * @param result XML文字列
	 * @return ArrayList 解析したアプリ情報のリスト
	 */
	public ArrayList<HotItem> parseListXml(final String result)
			throws IOException, XmlPullParserException {
		// Rootデータをリストに入れる
		ArrayList<HotItem> resultData = new ArrayList<HotItem>();

		// XML解析
		XmlPullParser parser = Xml.newPullParser();
		// Null or empty input skips parsing, leaves mData and mCtrlData as they were, and returns
		// an empty list.
		if (result != null && !result.equals("")) {
			try {
				parser.setInput(new StringReader(result));
				HotItem currentItem = null;
				// Pull loop: each pass handles the current event, then advances with next(), until
				// END_DOCUMENT.
				int eventType = parser.getEventType();

				// XMLから必要な情報を取り出し
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();

						// 制御情報
						if (tag.equals("status") ) {
							// nextText returns the element's text and leaves the parser on that
							// element's end tag, which next() then steps past, so the END_TAG case
							// never sees these elements.
							mCtrlData.put("status", parser.nextText());
						} else if (tag.equals("status_msg")) {
							mCtrlData.put("status_msg", parser.nextText());
						} else if (tag.equals("action")) {
							mCtrlData.put("action", parser.nextText());
						} else if (tag.equals("gid")) {
							mCtrlData.put("gid", parser.nextText());
						} else if (tag.equals("from_app")) {
							mCtrlData.put("from_app", parser.nextText());
						} else if (tag.equals("dialog")) {
							mCtrlData.put("dialog", parser.nextText());
						} else if (tag.equals("dialog_msg")) {
							mCtrlData.put("dialog_msg", parser.nextText());
						} else if (tag.equals("dialog_link")) {
							mCtrlData.put("dialog_link", parser.nextText());
						} else if (tag.equals("dialog_link_target")) {
							mCtrlData.put("dialog_link_target", parser.nextText());
						} else if (tag.equals("dialog_link_by_finish")) {
							mCtrlData.put("dialog_link_by_finish", parser.nextText());
						} else if (tag.equals("dialog_cache_second")) {
							mCtrlData.put("dialog_cache_second", parser.nextText());
						} else if (tag.equals("command")) {
							mCtrlData.put("command", parser.nextText());
						} else if (tag.equals("intent_name")) {
							mCtrlData.put("intent_name", parser.nextText());
						} else if (tag.equals("install_package")) {
							mCtrlData.put("install_package", parser.nextText());
						} else if (tag.equals("update_package")) {
							mCtrlData.put("update_package", parser.nextText());
						} else if (tag.equals("delete_package")) {
							mCtrlData.put("delete_package", parser.nextText());
						} else if (tag.equals("reinstall_flag")) {
							mCtrlData.put("reinstall_flag", parser.nextText());
						} else if (tag.equals("target_package")) {
							mCtrlData.put("target_package", parser.nextText());
						} else if (tag.equals("schema")) {
							mCtrlData.put("schema", parser.nextText());
						} else if (tag.equals("type")) {
							mCtrlData.put("type", parser.nextText());
						} else if (tag.equals("list_mode")) {
							mCtrlData.put("list_mode", parser.nextText());
						} else if (tag.equals("list_title")) {
							mCtrlData.put("list_title", parser.nextText());
						} else if (tag.equals("ranking_name")) {
							mCtrlData.put("ranking_name", parser.nextText());
						} else if (tag.equals("ranking_description")) {
							mCtrlData.put("ranking_description", parser.nextText());
						}

						// アプリ情報
						if (tag.equals("app")) {
							// A new item starts at each app start tag; child tags met before the
							// first app start tag are skipped because currentItem is still null.
							currentItem = new HotItem();
						} else if (currentItem != null) {
							 if (tag.equals("app_rank")) {
							   currentItem.setRank(parser.nextText());
							 } else if (tag.equals("app_id")) {
							   currentItem.setID(parser.nextText());
							 } else if (tag.equals("app_name")) {
							   currentItem.setName(parser.nextText());
							 } else if (tag.equals("app_image")) {
							   currentItem.setImage(parser.nextText());
							 } else if (tag.equals("app_version")) {
							   currentItem.setVersion(parser.nextText());
							 } else if (tag.equals("app_price")) {
							   currentItem.setPrice(parser.nextText());
							 } else if (tag.equals("app_rating")) {
							   currentItem.setRating(parser.nextText());
							 } else if (tag.equals("app_description")) {
							   currentItem.setDescription(parser.nextText());
							 } else if (tag.equals("app_moment")) {
							   currentItem.setMoment(parser.nextText());
							 } else if (tag.equals("ad_apps_id")) {
							   currentItem.setAdApps_ID(parser.nextText());
							 } else if (tag.equals("app_type")) {
							   currentItem.setAppType(parser.nextText());
							 } else if (tag.equals("app_am_category")) {
							   currentItem.setAppCategory(parser.nextText());
							 } else if (tag.equals("content_id")) {
							   currentItem.setContentID(parser.nextText());
							 } else if (tag.equals("content_url")) {
								   currentItem.setContentURL(parser.nextText());
							 } else if (tag.equals("content_author")) {
								   currentItem.setContentAuthor(parser.nextText());
							 } else if (tag.equals("content_promo_txt")) {
								   currentItem.setContentPromoTxt(parser.nextText());
							 } else if (tag.equals("content_body")) {
								   currentItem.setContentBody(parser.nextText());
							 } else if (tag.equals("content_date")) {
								   currentItem.setContentDate(parser.nextText());
							 } else if (tag.equals("banner_url")) {
								   currentItem.setBannerUrl(parser.nextText());
						 	 } else if (tag.equals("redirect_url")) {
								   currentItem.setRedirectUrl(parser.nextText());
							 } else if (tag.equals("markee_text")) {
								   currentItem.setMarkeeText(parser.nextText());
							 }
						}
						break;
					case XmlPullParser.END_TAG:
						// The app end tag is reached here because app itself is never read with
						// nextText. It stamps the item STATUS_LISTLOAD and appends it, so two app
						// elements give a two-item list in document order.
						if (parser.getName().equals("app")) {
							currentItem.setStatus(HotItem.STATUS_LISTLOAD);
							resultData.add(currentItem);
						}
						break;
					default:
						break;
					}

					eventType = parser.next();
				}
			} catch (final Exception e) {
				// a broken answer is not kept in part: the caller learns of it
				e.printStackTrace();
				// Rethrown before setHotListData runs, so mData keeps its previous list, while
				// mCtrlData may already hold values read before the failure.
				throw e;
			}

			// データをセット
			mData.setHotListData(resultData);
		} else {
			resultData = new ArrayList<HotItem>();
		}

		return resultData;
	}

	public void printMap(final Map<?, ?> map) {
		// Walks every entry without output; a null map throws NullPointerException here.
		Iterator<?> entries = map.entrySet().iterator();
		while (entries.hasNext()) {
			// 走査のみで出力は行わない
			entries.next();
		}
	}

	/**
	 * データセットを返却
	 *
	 * @return HotAppDataManager データセット
	 */
	public HotAppDataManager getData() {
		// The same manager that parseListXml fills on each successful parse.
		return mData;
	}
}
