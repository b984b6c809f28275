/*
 * Queues downloads and runs at most multipleConnections of them at a time, which is set to one.
 * Each request builds a DownloadOperation, adds it to a priority queue and calls checkOperations,
 * which moves the head of the queue into the active list and starts it. operationFinished, and
 * cancelling by delegate, free a slot and start the next operation. Cache files live in the
 * directory given to setCacheDir, and the age checks compare file modification times in
 * milliseconds.
 */
package nl.galrelor.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.PriorityBlockingQueue;

import nl.galrelor.data.Folder;
import nl.galrelor.data.Retailer;

public class DownloadHandler
{
	private static DownloadHandler instance;
	
	/**
	 * Waiting operations, taken in DownloadOperation's natural ordering; PriorityBlockingQueue
	 * requires its elements to be comparable.
	 */
	private PriorityBlockingQueue<DownloadOperation> queue = new PriorityBlockingQueue<DownloadOperation>();
	/**
	 * Operations started and not yet finished or cancelled; its size is checked against
	 * multipleConnections.
	 */
	private Vector<DownloadOperation> operationsActive = new Vector<DownloadOperation>();

	public interface DownloadHandlerDelegate
	{
		public void downloadReady(DownloadOperation operation);
	}
	
	private String cacheDir = null;
	/**
	 * Upper limit on simultaneously running operations.
	 */
	private int multipleConnections = 1;
	
	public static DownloadHandler sharedInstance()
	{
		if (DownloadHandler.instance == null)
		{
			DownloadHandler.instance = new DownloadHandler();
		}
		
		return DownloadHandler.instance;
	}
	
	public String getCacheDir()
	{
		return cacheDir;
	}

	public void setCacheDir(String cacheDir)
	{
		// The trailing slash lets the other methods join file names by plain string concatenation.
		this.cacheDir = cacheDir + '/';

		File dir = new File(this.cacheDir);

		if (!dir.exists())  dir.mkdirs();
	}
	
	public void cleanOldCache()
	{
		// 604,800,000 ms, small enough for int arithmetic before it widens to long.
		final long WEEK_TIMESTAMP = 1000 * 60 * 60 * 24 * 7;
		long currentTimestamp = System.currentTimeMillis();

		File directory = new File(cacheDir);
		File [] fileList = directory.listFiles();
		if (fileList != null)
		{
			for (int i = 0; i < fileList.length; i++)
			{
				// A file last modified eight days ago fails this test and is deleted, while one
				// from six days ago stays; files are judged only by age.
				if (fileList[i].lastModified() + WEEK_TIMESTAMP < currentTimestamp)
				{
					fileList[i].delete();
				}	
			}
		}
	}

	public void requestDownloadOperation(DownloadOperation operation)
	{
		queue.add(operation);
		checkOperations();
	}

	public void requestDownload(String url, DownloadHandlerDelegate delegate)
	{
		DownloadOperation operation = new DownloadOperation(url, delegate, DownloadOperation.DownloadType.String);
		queue.add(operation);
		checkOperations();
	}
	
	public void requestImageDownload(String url, DownloadHandlerDelegate delegate)
	{
		DownloadOperation operation = new DownloadOperation(url, delegate, DownloadOperation.DownloadType.Image);
		queue.add(operation);
		checkOperations();
	}

	public Bitmap requestCacheFolderThumb(Folder folder) {
		// Check existing bitmap
		File file = new File(cacheDir + folder.getCacheFilenameCover());
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(cacheDir + folder.getCacheFilenameCover());
			return bitmap;
		}
		return null;
	}
	
	public void requestFolderThumb(Folder folder, DownloadHandlerDelegate delegate)
	{
		// Setup operation
		String url = folder.getDir() + App.sharedInstance().getApiImagePrefix() + "/thumb.jpg";
		DownloadOperation operation = new DownloadOperation(url, delegate, DownloadOperation.DownloadType.Image);
        operation.setCacheUpdateAfter(folder.getUpdatedAt());
        operation.setCacheFile(cacheDir + folder.getCacheFilenameCover());
		queue.add(operation);
		checkOperations();
	}

	public void requestFolderThumbs(Folder folder, int thumbsIndex, DownloadHandlerDelegate delegate)
	{
		// Setup operation
		String url = folder.getDir() + App.sharedInstance().getApiImagePrefix() + "/thumbs_merged_" + thumbsIndex + ".jpg";
		// No cache file is set, so merged thumbs are fetched every time.
		DownloadOperation operation = new DownloadOperation(url, delegate, DownloadOperation.DownloadType.Image);
		queue.add(operation);
		checkOperations();
	}
	
	public void requestFolderPage(Folder folder, int page, DownloadHandlerDelegate delegate)
	{
		// Setup operation
		String url = folder.getDir() + App.sharedInstance().getApiImagePrefix(true) + "/" + "page_" + (page + 1) + ".jpg";
		// Pages are zero-based here but one-based on the server, so page 0 requests page_1.jpg.
		DownloadOperation operation = new DownloadOperation(url, delegate, DownloadOperation.DownloadType.Image);
        operation.setCacheUpdateAfter(folder.getUpdatedAt());
		operation.setCacheFile(cacheDir + folder.getCacheFilenamePage(page));
		queue.add(operation);
		checkOperations();
	}

	public void requestRetailerMapPin(Retailer retailer, DownloadHandlerDelegate delegate)
	{
		if (retailer.getLogoMapPinUrl() != null)
		{
            DownloadOperation operation = new DownloadOperation(retailer.getLogoMapPinUrl(), delegate, DownloadOperation.DownloadType.Image);
            operation.setObject(retailer.getId());
            operation.setCacheFile(cacheDir + "map-pin-" + retailer.getId() + ".png");
            // In milliseconds, as the file times: a cached pin is used for one day (86400000 ms).
            operation.setCacheUpdateAfter(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
            queue.add(operation);
            checkOperations();
        }
	}

	public void requestRetailerMapPinBalloonLogo(Retailer retailer, DownloadHandlerDelegate delegate)
	{
		if (retailer.getLogoName() != null) {
			DownloadOperation operationBalloon = new DownloadOperation(retailer.getLogoName(), delegate, DownloadOperation.DownloadType.Image);
			// Negating the id sets this apart from the same retailer's pin, for example 42 for the
			// pin and -42 for the balloon, when ids are positive.
			operationBalloon.setObject(retailer.getId() * -1);
			operationBalloon.setCacheFile(cacheDir + "map-pin-balloon-" + retailer.getId() + ".png");
			// Same one-day window as the map pin.
			operationBalloon.setCacheUpdateAfter(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
			queue.add(operationBalloon);
			checkOperations();
		}
	}

	public boolean validFolderPageCache(Folder folder, int page)
	{
		boolean validCache = false;
		
		String cacheFile = cacheDir + folder.getCacheFilenamePage(page);
		
		File file = new File(cacheFile);
		if (file.exists())
		{
			// An updatedAt of zero or less never gives a valid cache, and the file must be
			// strictly newer: a file modified at exactly updatedAt is not valid.
			if (folder.getUpdatedAt() > 0 && file.lastModified() > folder.getUpdatedAt())
			{
				validCache = true;
			}
		}
		
		return validCache;
	}

	public boolean validCachedImage(long updatedAt, String cacheFilename)
	{
		boolean validCache = false;

		// Same rule as validFolderPageCache, but the name is resolved with File(parent, child)
		// instead of string joining.
		File file = new File(cacheDir, cacheFilename);
		if (file.exists())
		{
			if (updatedAt > 0 && file.lastModified() > updatedAt)
			{
				validCache = true;
			}
		}

		return validCache;
	}

	public Bitmap loadCachedImage(String cacheFilename)
	{
		File file = new File(cacheDir, cacheFilename);
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public void saveCachedImage(Bitmap bitmap, String cacheFilename)
	{
		try
		{
			File file = new File(cacheDir, cacheFilename);
			if (!file.exists())
				file.createNewFile();

			FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
			// Always JPEG at quality 60, whatever extension cacheFilename has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			out.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void checkOperations()
	{
		// Starts at most one operation per call; if more slots were free, the rest would wait for
		// the next request or finish.
		if (operationsActive.size() < multipleConnections)
		{
			if (queue.size() > 0)
			{
				DownloadOperation operation = queue.poll();
				String [] params = new String [0];
				operation.execute(params);
				// Tracked as active right after starting, so isQueueEmpty and the cancel methods
				// see it.
				operationsActive.add(operation);
			}	
		}
	}
	
	public boolean isQueueEmpty()
	{
		// True only when nothing is waiting and nothing is running.
		return (queue.size() == 0 && operationsActive.size() == 0);
	}
	
	public void cancelAllOperations()
	{
		queue.clear();

		for (DownloadOperation operation : operationsActive)
			operation.cancel(true);
		// Unlike cancelling by delegate, this does not call checkOperations, since the queue is
		// already empty.
		operationsActive.clear();
	}

	public void cancelAllOperationsFromDelegate(DownloadHandlerDelegate delegate)
	{
		Iterator<DownloadOperation> activeIterator = operationsActive.iterator();
		while (activeIterator.hasNext())
		{
			DownloadOperation operation = activeIterator.next();
			if (operation.getDelegate().equals(delegate))
			{
				operation.cancel(true);
				// Removing through the iterator avoids a ConcurrentModificationException on the
				// Vector.
				activeIterator.remove();
			}
		}
		// The queue's iterator works on a snapshot, so removing from the queue inside this loop
		// does not throw.
		for (DownloadOperation operation : queue)
		{
			if (operation.getDelegate().equals(delegate))
			{
				queue.remove(operation);
			}
		}
		// A cancelled operation never reports finished, so the freed slot is filled here.
		checkOperations();
	}

	public void operationFinished(DownloadOperation operation)
	{
		// Frees the slot held by this operation and starts the next waiting one, if any.
		operationsActive.remove(operation);
		checkOperations();
	}
}
