/*
 * Parses one volume JSON object into a plain record whose public fields the result rows bind.
 * Missing keys give null strings or zero numbers, not exceptions. Each entry of the issues array
 * is parsed separately.
 */
package app.pridatro;

import java.util.ArrayList;

import app.reader.ReaderUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Volume {
    public String apiDetailUrl;
    /**
     * From count_of_issues, and 0 when that key is absent; rows then show no count.
     */
    public int countOfIssues;
    public String description;
    public int id;
    public ImageUrls image;
    public String name;
    public TextFieldUpdater publisher;
    public String siteDetailUrl;
    public String startYear;

    public static Volume fromJson(JSONObject json) {
        Volume volume;
        JSONObject publisherJson;
        // Null input returns null with no parsing.
        if(json == null) {
            volume = null;
        } else {
            volume = new Volume();
            volume.countOfIssues = 0;
            ReaderUtils.optStringOrNull(json, "aliases");
            volume.apiDetailUrl = ReaderUtils.optStringOrNull(json, "api_detail_url");
            ItemRef.parseList(json.optJSONArray("characters"));
            volume.countOfIssues = json.optInt("count_of_issues");
            JSONArray issues = json.optJSONArray("issues");
            ArrayList list = new ArrayList();
            if(issues != null)
            {
                // Each issue entry is parsed in its own try, so a malformed one is logged and
                // skipped while the rest still parse.
                for(int i = 0; i < issues.length(); i++)
                {
                    try
                    {
                        list.add(new Issue(issues.getJSONObject(i)));
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
            ReaderUtils.optStringOrNull(json, "date_added");
            ReaderUtils.optStringOrNull(json, "date_last_updated");
            ReaderUtils.optStringOrNull(json, "deck");
            String rawDescription = ReaderUtils.optStringOrNull(json, "description");
            // Null or empty descriptions become null; any other description passes through
            // Issue.stripHtml and is trimmed.
            volume.description = rawDescription == null? null : !rawDescription.isEmpty() ? Issue.stripHtml(rawDescription).trim() : null;
            volume.id = json.optInt("id");
            volume.image = ImageUrls.parse(json.optJSONObject("image"));
            volume.name = ReaderUtils.optStringOrNull(json, "name");
            publisherJson = json.optJSONObject("publisher");
            TextFieldUpdater publisher = null;
            // publisher stays null when the key is missing; otherwise its text is the publisher's
            // name, which may itself be null.
            if(publisherJson != null)
            {
                publisher = new TextFieldUpdater();
                ReaderUtils.optStringOrNull(publisherJson, "api_detail_url");
                publisherJson.optInt("id");
                publisher.text = ReaderUtils.optStringOrNull(publisherJson, "name");
            }
            volume.publisher = publisher;
            PersonCredit.parseList(json.optJSONArray("peoples"));
            volume.siteDetailUrl = ReaderUtils.optStringOrNull(json, "site_detail_url");
            volume.startYear = ReaderUtils.optStringOrNull(json, "start_year");
        }
        return volume;
    }

    /**
     * Prints only the two URLs, the id and the name, not the description, counts or publisher.
     */
    @Override
    public String toString() {
        return "Volume{" +
                "apiDetailUrl='" + apiDetailUrl + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", siteDetailUrl='" + siteDetailUrl + '\'' +
                '}';
    }
}
