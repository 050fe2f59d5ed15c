/*
 * Turns a JSON array of credit objects into ItemRef entries that hold only a name.
 */
package app.pridatro;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.reader.ReaderUtils;

public final class ItemRef {
	public String name;

	/**
	 * A null array returns an empty list. An element that is not a JSON object makes getJSONObject
	 * throw; the stack trace is printed and that element is left out, so later elements are still
	 * parsed.
	 */
	public static ArrayList<ItemRef> parseList(JSONArray array) {
		ArrayList<ItemRef> list = new ArrayList<>();

		if (array != null) {

			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject itemJson = array.getJSONObject(i);
					ItemRef ref = new ItemRef();

					String apiDetailUrl = ReaderUtils.optStringOrNull(itemJson, "api_detail_url");
					int id = itemJson.optInt("id");
					ref.name = ReaderUtils.optStringOrNull(itemJson, "name");
					String siteDetailUrl = ReaderUtils.optStringOrNull(itemJson, "site_detail_url");
					String count = ReaderUtils.optStringOrNull(itemJson, "count");

					list.add(ref);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
