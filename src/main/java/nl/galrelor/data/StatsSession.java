/*
 * Collects usage statistics for one session: when it started, how long it lasted, how often each
 * folder edition was hit, and a record for each opening of a folder. All times are whole seconds
 * of the device clock plus the API manager's offset. Calls are expected in order: folderOpened
 * before folderClosed for the same edition, and close before asJSONObject so the lifetime is
 * filled in. Custom writeObject and readObject let the session go through Java serialization
 * although its sparse arrays cannot.
 */
package nl.galrelor.data;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import nl.galrelor.library.APIManager;
import nl.galrelor.library.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsSession implements Serializable {
	private static final long serialVersionUID = 1L;
	private int startTimestamp;
	private int lifetime;
	// The sparse arrays are not Serializable: writeObject and readObject carry their entries.
	private transient SparseArray<ArrayList<HashMap<String, Integer>>> log;
	/**
	 * Hit count per folder edition id.
	 */
	private transient SparseIntArray hits;

	public StatsSession() {
		this.lifetime = 0;
		this.log = new SparseArray<ArrayList<HashMap<String, Integer>>>();
		this.hits = new SparseIntArray();
		// The offset is added in milliseconds before dividing, giving seconds on the API manager's
		// clock.
		this.startTimestamp = (int)((System.currentTimeMillis() + APIManager.sharedInstance().getTimestampOffset()) / 1000);
	}

	/**
	 * A session counts only with at least one opening logged and hits on two or more distinct
	 * editions.
	 */
	public boolean validSession() {
		return (this.log.size() > 0 && this.hits.size() > 1);
	}

	/**
	 * Adds 1 to the edition's hit count; an unseen edition ends up at 1.
	 */
	public void folderHit(Folder folder) {
		Integer hit = this.hits.get(folder.getFolderEditionId());
		if(hit == null) {
			this.hits.put(folder.getFolderEditionId(), 1);
		}
		else {
			this.hits.put(folder.getFolderEditionId(), this.hits.get(folder.getFolderEditionId()) + 1);
		}
	}

	/**
	 * Appends a new open record; the list is created on the edition's first opening and put back
	 * under its id.
	 */
	public void folderOpened(Folder folder, int from) {
		ArrayList<HashMap<String, Integer>> entry = this.log.get(folder.getFolderEditionId());
		if(entry == null)
			entry = new ArrayList<HashMap<String, Integer>>();

		HashMap<String, Integer> values = new HashMap<String, Integer>();
		values.put("f", from);
		values.put("s", (int)((System.currentTimeMillis() + APIManager.sharedInstance().getTimestampOffset()) / 1000));
		if(folder.getRetailer().isFavorite()) {
			values.put("rf", 1);
		}
		entry.add(values);

		this.log.put(folder.getFolderEditionId(), entry);
	}

	/**
	 * Completes the latest open record of the edition with the page count and the seconds since it
	 * opened. With no record for the edition only an error is logged, and a null folder is
	 * ignored.
	 */
	public void folderClosed(Folder folder, int pages) {
		if(folder != null) {
			ArrayList<HashMap<String, Integer>> entry = this.log.get(folder.getFolderEditionId());
			if ((entry != null) || (entry != null && this.log.size() == 0)) {
				HashMap<String, Integer> currEntry = entry.get(entry.size() - 1);
				currEntry.put("mp", pages);
				// Example: opened at 1000 and closed at 1090 gives d = 90.
				currEntry.put("d", (int)((System.currentTimeMillis() + APIManager.sharedInstance().getTimestampOffset()) / 1000) - currEntry.get("s"));
				this.log.put(folder.getFolderEditionId(), entry);
			} else {
				Log.e("Reclamefolder", "Error while adding stats");
			}
		}
	}

	/**
	 * Writes the log size, then key and list pairs, then the hits size, then key and count pairs;
	 * readObject must read in exactly this order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(this.log.size());
		for(int i = 0; i < this.log.size(); i++) {
			out.writeInt(this.log.keyAt(i));
			out.writeObject(this.log.valueAt(i));
		}
		out.writeInt(this.hits.size());
		for(int i = 0; i < this.hits.size(); i++) {
			out.writeInt(this.hits.keyAt(i));
			out.writeInt(this.hits.valueAt(i));
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The transient arrays are null after default reading and are rebuilt here.
		in.defaultReadObject();
		this.log = new SparseArray<ArrayList<HashMap<String, Integer>>>();
		for(int n = in.readInt(); n > 0; n--) {
			this.log.put(in.readInt(), (ArrayList<HashMap<String, Integer>>) in.readObject());
		}
		this.hits = new SparseIntArray();
		for(int n = in.readInt(); n > 0; n--) {
			this.hits.put(in.readInt(), in.readInt());
		}
	}

	public void close() {
		// The lifetime stays 0 until this runs; calling it again measures from the start again.
		this.lifetime = (int)((System.currentTimeMillis() + APIManager.sharedInstance().getTimestampOffset()) / 1000) - this.startTimestamp;
	}

	/**
	 * Builds {"s": start, "d": lifetime, "l": {edition: [records]}, "h": {edition: hits}}, with
	 * edition ids as string keys. A JSONException is logged and the partly filled object is still
	 * returned.
	 */
	public JSONObject asJSONObject() {
		JSONObject jsonSession = new JSONObject();
		try {
			jsonSession.put("s", this.startTimestamp);
			jsonSession.put("d", this.lifetime);
			JSONObject jsonLog = new JSONObject();
			for(int i = 0; i < this.log.size(); i++) {
				int id = this.log.keyAt(i);
				ArrayList<HashMap<String, Integer>> entryArray = this.log.get(id);
				JSONArray jsonEntryArray = new JSONArray();

				Iterator<HashMap<String, Integer>> it = entryArray.iterator();
				while(it.hasNext()) {
					HashMap<String, Integer> entry = it.next(); 
					JSONObject jsonEntry = new JSONObject();
					Set<String> keys = entry.keySet();
					for(String key : keys) {
						jsonEntry.put(key, entry.get(key));
					}
					jsonEntryArray.put(jsonEntry);
				}
				jsonLog.put(id + "", jsonEntryArray);
			}
			jsonSession.put("l", jsonLog);
			JSONObject jsonHits = new JSONObject();
			for(int i = 0; i < this.hits.size(); i++) {
				int id = this.hits.keyAt(i);
				jsonHits.put(id + "", this.hits.get(id));
			}
			jsonSession.put("h", jsonHits);
		} catch (JSONException e) {
			App.log(e.toString());
		}	

		return jsonSession;
	}
}
