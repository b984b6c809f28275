/*
 * Shows one retailer as a list row. setRetailer shows the name text, hides the logo image and asks
 * the shared DownloadHandler for the logo. When the logo arrives, a single reused delegate puts it
 * in place of the text. Because the delegate is reused, a later setRetailer can cancel the logo
 * still pending for the previous retailer.
 */
package nl.galrelor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import nl.galrelor.R;
import nl.galrelor.data.Retailer;
import nl.galrelor.library.DownloadHandler;
import nl.galrelor.library.DownloadOperation;

public class RetailersItemView extends FrameLayout {
	
	private Retailer retailer;
	private DownloadHandler.DownloadHandlerDelegate downloadDelegate;

	public RetailersItemView(Context context) {
		super(context);
	}

	public RetailersItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RetailersItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/* getters / setters */
	
	public void setRetailer(Retailer retailer) {
		this.retailer = retailer;
		
		// The delegate is made on the first call only, and later calls cancel its outstanding
		// requests so a stale logo cannot overwrite the new retailer.
		if (downloadDelegate == null) {
			downloadDelegate = new DownloadHandler.DownloadHandlerDelegate() {				
				@Override
				public void downloadReady(DownloadOperation operation) {
					Bitmap image = operation.getResponseImage();
					if (image != null) {
						ImageView iv = (ImageView) findViewById(R.id.retailers_item_image);
						if (iv != null) {
							iv.setImageBitmap(image);
							((ImageView) findViewById(R.id.retailers_item_image)).setVisibility(VISIBLE);
							((TextView) findViewById(R.id.retailers_item_text)).setVisibility(INVISIBLE);
						} else {
							// If the image view is not found, the decoded bitmap is released
							// rather than kept.
							image.recycle();
						}
					}
				}
			};
		} else {
			DownloadHandler.sharedInstance().cancelAllOperationsFromDelegate(downloadDelegate);
		}
		
		((ImageView) findViewById(R.id.retailers_item_image)).setVisibility(INVISIBLE);
		((ImageView) findViewById(R.id.retailers_item_image)).setImageBitmap(null);
		((TextView) findViewById(R.id.retailers_item_text)).setVisibility(VISIBLE);
		((TextView) findViewById(R.id.retailers_item_text)).setText(retailer.getName());
		DownloadHandler.sharedInstance().requestImageDownload(retailer.getLogoName(), downloadDelegate);
	}
	
	public Retailer getRetailer() {
		return retailer;
	}
	
}
