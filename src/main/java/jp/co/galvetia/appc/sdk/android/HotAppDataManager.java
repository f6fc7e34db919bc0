package jp.co.galvetia.appc.sdk.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The apps of the last list read, each as a map of its values.
 */
public class HotAppDataManager {

	private final List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	public void setHotListData(ArrayList<HotItem> items) {
		// Each call replaces the whole list.
		data.clear();
		for (HotItem item : items) {
			// A copy, so later setters on the item do not change what is stored here.
			data.add(new HashMap<String, String>(item.values));
		}
	}

	public List<HashMap<String, String>> getAllData() {
		return data;
	}
}
