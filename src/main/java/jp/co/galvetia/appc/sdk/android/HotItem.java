/*
 * Collects one server-listed app as string values under fixed keys in the package-visible values
 * map, which HotAppDataManager copies when a list is set. Each setter overwrites its own key, so a
 * second call for the same field replaces the first value. The status is kept apart from the map
 * and so is not part of what HotAppDataManager hands on.
 */
package jp.co.galvetia.appc.sdk.android;

import java.util.HashMap;

/**
 * One app of a list that the server sent, under the keys that HotAppDataManager hands on.
 */
public class HotItem {

	/** The item was read from a list. */
	public static final int STATUS_LISTLOAD = 1;

	/**
	 * Package-private so HotAppDataManager can copy it; a setter that was never called leaves its
	 * key absent, so readers get null for that key rather than an empty string.
	 */
	final HashMap<String, String> values = new HashMap<String, String>();
	private int status;

	public void setStatus(int status) { this.status = status; }

	public void setRank(String v) { values.put("app_rank", v); }
	public void setID(String v) { values.put("app_id", v); }
	public void setName(String v) { values.put("app_name", v); }
	public void setImage(String v) { values.put("app_image", v); }
	public void setVersion(String v) { values.put("app_version", v); }
	public void setPrice(String v) { values.put("app_price", v); }
	public void setRating(String v) { values.put("app_rating", v); }
	public void setDescription(String v) { values.put("app_description", v); }
	public void setMoment(String v) { values.put("app_moment", v); }
	public void setAdApps_ID(String v) { values.put("ad_apps_id", v); }
	public void setAppType(String v) { values.put("app_type", v); }
	public void setAppCategory(String v) { values.put("app_category", v); }
	public void setContentID(String v) { values.put("content_id", v); }
	public void setContentURL(String v) { values.put("content_url", v); }
	public void setContentAuthor(String v) { values.put("content_author", v); }
	public void setContentPromoTxt(String v) { values.put("content_promo_txt", v); }
	public void setContentBody(String v) { values.put("content_body", v); }
	public void setContentDate(String v) { values.put("content_date", v); }
	public void setBannerUrl(String v) { values.put("banner_url", v); }
	public void setRedirectUrl(String v) { values.put("redirect_url", v); }
	public void setMarkeeText(String v) { values.put("markee_text", v); }
}
