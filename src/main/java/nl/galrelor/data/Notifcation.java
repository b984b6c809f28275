/*
 * Message with a timestamp read from a JSON object; a missing message becomes empty, while a
 * missing timestamp is logged and leaves 0.
 */
package nl.galrelor.data;

import nl.galrelor.library.App;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifcation {
	private String message;
	private long timestamp;
	
	public Notifcation(JSONObject rawData) {
		try {
			this.message = (rawData.has("m") ? rawData.getString("m") : "");
			this.timestamp = rawData.getInt("s");
		} catch (JSONException e) {
			App.log(e.toString());
		}
	}

	public String getMessage() {
		return message;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
