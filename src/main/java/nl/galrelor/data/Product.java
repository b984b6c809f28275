/*
 * Marked spot on a folder page read from JSON: "c" holds comma-separated x,y coordinates, "t" the
 * description, "u" the url and the optional "p" the page, with -1 when absent.
 */
package nl.galrelor.data;

import android.graphics.PointF;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Cloneable{
	private PointF posIcon;
	private PointF posCurrent;
	private String description;
	private String url;
	private int    page;
	
	public Product(JSONObject rawData) {
		try {
			posCurrent = new PointF();
			PointF pos = new PointF();
			String[] pointsSplit = rawData.getString("c").split(",");
			posIcon = new PointF(0, 0);
			// The icon goes at the largest x and the largest y taken separately, e.g. 1,5,3,2
			// gives (3,5). A trailing odd value is skipped, and negative values never move it
			// below 0.
			for(int i=0; i<(pointsSplit.length - 1); i+=2) {
				pos.set(Float.valueOf(pointsSplit[i]), Float.valueOf(pointsSplit[i+1]));
				if(pos.x > posIcon.x)
					posIcon.x = pos.x;
				if(pos.y > posIcon.y)
					posIcon.y = pos.y;
			}
			description = rawData.getString("t");
			url = rawData.getString("u");
			page = -1;
			if(rawData.has("p"))
				page = rawData.getInt("p");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public PointF getPosIcon() {
		return posIcon;
	}
	
	public PointF getPosCurrent() {
		return posCurrent;
	}
	public void setPosCurrent(PointF posInView) {
		this.posCurrent = posInView;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public int getPage() {
		return page;
	}
}
