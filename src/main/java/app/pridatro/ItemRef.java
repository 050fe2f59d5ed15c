package app.pridatro;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.reader.ReaderUtils;

public final class ItemRef {
	public String name;

	/**
	 * A null array gives an empty list. An entry that isn't a JSON object is logged and skipped.
	 * Only name is stored.
	 */
	public static ArrayList<ItemRef> parseList(JSONArray array) {
		ArrayList<ItemRef> list = new ArrayList<>();

		if (array != null) {

			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject obj = array.getJSONObject(i);
					ItemRef ref = new ItemRef();

					String apiDetailUrl = ReaderUtils.optStringOrNull(obj, "api_detail_url");
					int id = obj.optInt("id");
					ref.name = ReaderUtils.optStringOrNull(obj, "name");
					String siteDetailUrl = ReaderUtils.optStringOrNull(obj, "site_detail_url");
					String count = ReaderUtils.optStringOrNull(obj, "count");

					list.add(ref);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
