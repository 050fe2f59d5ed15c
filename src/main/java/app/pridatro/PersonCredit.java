/*
 * Turns a JSON array of person credits into PersonCredit entries holding a name and a role.
 */
package app.pridatro;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.reader.ReaderUtils;

public final class PersonCredit {
	public String name;
	public String role;

	/**
	 * Returns an empty list for a null array. Each element is read with getJSONObject, so a
	 * non-object element throws JSONException, which is printed before moving to the next index;
	 * the result may therefore hold fewer entries than the array.
	 */
	public static ArrayList<PersonCredit> parseList(JSONArray array) {
		ArrayList<PersonCredit> list = new ArrayList<>();

		if (array == null) return list;

		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject creditJson = array.getJSONObject(i);
				PersonCredit pc = new PersonCredit();

				String apiDetailUrl = ReaderUtils.optStringOrNull(creditJson, "api_detail_url");
				int id = creditJson.optInt("id");
				pc.name = ReaderUtils.optStringOrNull(creditJson, "name");
				String siteDetailUrl = ReaderUtils.optStringOrNull(creditJson, "site_detail_url");
				pc.role = ReaderUtils.optStringOrNull(creditJson, "role");

				list.add(pc);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}
}
