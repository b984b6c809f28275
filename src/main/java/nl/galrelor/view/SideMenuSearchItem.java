/*
 * Shows one folder as a search-result row with its name, its validity range and a cover thumbnail.
 * setFolder fills in the texts and requests the thumbnail through one reused download delegate.
 * Detaching the row from its window cancels any request still pending for it.
 */
package nl.galrelor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galrelor.R;
import nl.galrelor.data.Folder;
import nl.galrelor.library.DownloadHandler;
import nl.galrelor.library.DownloadOperation;

public class SideMenuSearchItem extends TableRow {
	
	private Folder folder = null;
	private DownloadHandler.DownloadHandlerDelegate downloadDelegate = null;
	
	public SideMenuSearchItem(Context context,  AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Folder getFolder() {
		return folder;
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
		
		// The delegate is created once and kept for all later setFolder calls.
		if (downloadDelegate == null) {
			downloadDelegate = new DownloadHandler.DownloadHandlerDelegate() {				
				@Override
				public void downloadReady(DownloadOperation operation) {
					Bitmap image = operation.getResponseImage();
					if (image != null) {
						ImageView iv = (ImageView)findViewById(R.id.imageCover);
						if (iv != null) {
							iv.setImageBitmap(image);
						} else {
							// If the cover view is not found, the bitmap is released rather than
							// kept.
							image.recycle();
						}
					}
				}
			};
		} else {
			// A new folder cancels the thumbnail still coming for the earlier one.
			DownloadHandler.sharedInstance().cancelAllOperationsFromDelegate(downloadDelegate);
		}
		
		SimpleDateFormat sdfShort = new SimpleDateFormat("d/M", Locale.getDefault());
		SimpleDateFormat sdfLong = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());
		TextView tv = (TextView)findViewById(R.id.textFolderName);
		tv.setText(folder.getName());
		tv = (TextView)findViewById(R.id.textFolderDescription);
		// The start date shows as day/month and the expiry date as day/month/year, in the default
		// locale, joined by " t/m ".
		tv.setText(sdfShort.format(folder.getStartAt()) + " t/m " + sdfLong.format(folder.getExpireAt()));
		DownloadHandler.sharedInstance().requestFolderThumb(folder, downloadDelegate);	
	}	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Cancelling here stops a pending thumbnail from being delivered to a row that is no
		// longer attached.
		if (downloadDelegate != null) {
			DownloadHandler.sharedInstance().cancelAllOperationsFromDelegate(downloadDelegate);
		}
	}
	
}
