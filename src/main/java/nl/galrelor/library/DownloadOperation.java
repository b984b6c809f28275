/*
 * Downloads one URL on a background thread as text or as a bitmap, with an optional file cache.
 * doInBackground first reads the cache file when cacheUpdateAfter is set and the file is newer
 * than that value plus the API manager's timestamp offset. Otherwise it does a GET, copies the
 * body into the cache file and decodes it, leaving the result in responseData or responseImage.
 * onPostExecute then passes the operation to its delegate and to the download handler's shared
 * instance, and instances order by creation through a static counter.
 */
package nl.galrelor.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadOperation extends AsyncTask<String, Void, Object> implements Comparable<DownloadOperation> {

	public enum DownloadType {
		String, Image;
	}

	private URL url;
	private Object object;
	private DownloadType type = DownloadType.String;
	/**
	 * A timestamp in the same unit as File.lastModified; at zero or below the cache file is never
	 * read, only written when cacheFile is set.
	 */
	private long cacheUpdateAfter;
	private String cacheFile;
	private String responseData;
	private Bitmap responseImage;
	private DownloadHandler.DownloadHandlerDelegate delgate;
	// Operations are taken in the order they were made.
	private static long created;
	/**
	 * Each instance takes the counter's current value and then bumps it: the first gets 0, the
	 * next 1, so compareTo puts older operations first.
	 */
	private final long order = created++;

	public DownloadOperation(String urlForDownload,
			DownloadHandler.DownloadHandlerDelegate delgate, DownloadType type) {
		try {
			// On a malformed URL the stack trace is printed and url stays null.
			url = new URL(urlForDownload);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		this.delgate = delgate;
		this.type = type;
	}

	@Override
	public int compareTo(DownloadOperation another) {
		return Long.compare(order, another.order);
	}

	public String getUrl() {
		return url.toString();
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public long getCacheUpdateAfter() {
		return cacheUpdateAfter;
	}

	public void setCacheUpdateAfter(long cacheUpdateAfter) {
		this.cacheUpdateAfter = cacheUpdateAfter;
	}

	public String getCacheFile() {
		return cacheFile;
	}

	public void setCacheFile(String cacheFile) {
		this.cacheFile = cacheFile;
	}

	public Bitmap getResponseImage() {
		return responseImage;
	}

	public String getResponseData() {
		return responseData;
	}

	public DownloadHandler.DownloadHandlerDelegate getDelegate() {
		return delgate;
	}

	@Override
	protected Object doInBackground(String... params) {
		HttpURLConnection connection = null;
		FileOutputStream streamFile = null;
		ByteArrayOutputStream streamString = null;
		boolean cacheValid = false;
		try {
			if (cacheFile != null) {
				File file = new File(cacheFile);

				// Example: cacheUpdateAfter 1000 and offset 200 give a threshold of 1200, so a
				// file modified at 1500 is read from disk and one modified at 1100 is downloaded
				// again.
				if (cacheUpdateAfter > 0
						&& file.lastModified() > cacheUpdateAfter
								+ APIManager.sharedInstance().getTimestampOffset()) {
					if (type == DownloadType.String) {
						FileInputStream fileStream = new FileInputStream(file);
						// available() is taken as the file's full size, and the whole file is read
						// in one call.
						int size = fileStream.available();
						byte[] buffer = new byte[size];
						fileStream.read(buffer);
						fileStream.close();
						responseData = new String(buffer);
					} else if (type == DownloadType.Image) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// No density scaling, and RGB_565 stores 2 bytes per pixel without alpha;
						// the same options are used on all three decode paths.
						options.inScaled = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						responseImage = BitmapFactory.decodeFile(
								file.getAbsolutePath(), options);
					}
					// An image that fails to decode leaves responseImage null, so the download
					// still runs; a text read always counts as valid, even from an empty file,
					// since it yields an empty string rather than null.
					cacheValid = responseData != null || responseImage != null;
				}
			}
			if (!cacheValid) {
				App.log("Download " + url.toString());
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET"); // set the connection
													// method to GET
				connection.setReadTimeout(15000);
				connection.connect();
				
				// Codes of 400 and up are logged; getInputStream then usually throws, which lands
				// in the general catch below.
				if (connection.getResponseCode() >= 400) {
					ConnectionErrorLog.log(url.toString(), connection.getResponseCode());
				}
				InputStream streamInput = connection.getInputStream();

				// Text, or anything with a cache file, goes through the buffer loop; an uncached
				// image is decoded straight from the stream.
				if (cacheFile != null || type != DownloadType.Image) {
					if (type == DownloadType.String) {
						streamString = new ByteArrayOutputStream();
					}
					if (cacheFile != null) {
						streamFile = new FileOutputStream(new File(cacheFile));
					}
					byte buffer[] = new byte[1024];
					int inLen = 0;
					// The loop ends when read returns 0 or -1.
					while ((inLen = streamInput.read(buffer)) > 0) {
						if (type == DownloadType.String) {
							// The bytes are decoded at the end, so a multi-byte character split
							// across chunks stays whole.
							streamString.write(buffer, 0, inLen);
						}
						if (streamFile != null) {
							streamFile.write(buffer, 0, inLen);
						}
					}

					if (type == DownloadType.String) {
						// The bytes are decoded with the platform default charset.
						responseData = streamString.toString();
					} else if (type == DownloadType.Image) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inScaled = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// The cached image is decoded back from the file just written, not from
						// memory.
						responseImage = BitmapFactory.decodeFile(cacheFile,
								options);
					}
					if (streamFile != null) {
						streamFile.close();
					}
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					responseImage = BitmapFactory.decodeStream(streamInput,
							null, options);
				}
			}
		} catch(InterruptedIOException e) {
			// Read timeouts (SocketTimeoutException is an InterruptedIOException) land here and
			// delete the cache file, so a partial body is not read as cache next time.
			if (cacheFile != null) {
				File file = new File(cacheFile);
				if(file != null && file.exists()) {
					file.delete();
				}
			}
			App.log("Delete by interupt !!!");
		}
		catch (Exception e) {
			e.printStackTrace();
			// A read error can leave a partial cache file too.
			if (streamFile != null) {
				new File(cacheFile).delete();
			}
		} finally {
			if (connection != null) {
				connection.disconnect(); // disconnect the connection
			}
			// Closing a FileOutputStream a second time after the close in the try block has no
			// effect.
			if (streamFile != null) {
				try {
					streamFile.close();
				} catch (IOException e) {
				}
			}
		}

		// Always null: callers read the response through the getters once onPostExecute runs.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (delgate != null) {
			delgate.downloadReady(this);
		}
		DownloadHandler.sharedInstance().operationFinished(this);
	}
}
