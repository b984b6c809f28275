/*
 * Shows one folder's cover in a grid cell and loads its image lazily. setFolder binds a folder,
 * sets the date and name texts and resets the download flags. visibleFolderView requests the
 * thumbnail from DownloadHandler and hands a good image to AdaptImageTask. The task composes the
 * final bitmap off the main thread and installs it only if the view still shows the same folder.
 * unloadFolderView puts the placeholder back. The downloadingImage, downloadedImage and visible
 * flags decide when a new request may start, and hit limits the stats call to once per view
 * instance.
 */
package nl.galrelor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galrelor.R;
import nl.galrelor.data.Folder;
import nl.galrelor.library.App;
import nl.galrelor.library.DownloadHandler;
import nl.galrelor.library.DownloadOperation;
import nl.galrelor.library.StatsManager;

/*
 * Overview Cover View is the view that displays the leaflet cover in the gridview
 */

public class OverviewCoverView extends FrameLayout {

	private Folder folder;
	/**
	 * True from the thumbnail request until the composed bitmap is installed or the download
	 * fails; it blocks repeat requests.
	 */
	private boolean downloadingImage = false;
	private boolean downloadedImage = false;
	private boolean visible = false;
	/**
	 * Never reset, not even by setFolder, so each view instance reports at most one folder hit.
	 */
	private boolean hit = false;
	/**
	 * Set by the background task to the read state it drew; setFolder compares it to decide
	 * whether the cover must be rebuilt.
	 */
	private boolean read = false;

	public OverviewCoverView(Context context) {
		super(context);
	}

	public OverviewCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverviewCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 300 pixels times the density rounded down, limited to 80% of a smaller viewport. Density 1.5
	 * floors to 1, giving 300; with a 250-pixel viewport this becomes 200. A density below 1
	 * floors to 0 and returns 0.
	 */
	public static int getBestHeight(int viewportHeight, int viewportWidth) {
		int bestHeight = (int) (300 * Math.floor(App.sharedInstance()
				.getScreenDensity()));
		if (viewportHeight < bestHeight) {
			bestHeight = (int) (viewportHeight * 0.8);
		}
		return bestHeight;
	}

	/**
	 * Same rule as the height, with a 200-pixel base: density 2 gives 400, and a 300-pixel-wide
	 * viewport reduces it to 240.
	 */
	public static int getBestWidth(int viewportHeight, int viewportWidth) {
		int bestWidth = (int) (200 * Math.floor(App.sharedInstance()
				.getScreenDensity()));
		if (viewportWidth < bestWidth) {
			bestWidth = (int) (viewportWidth * 0.8);
		}
		return bestWidth;
	}

	public Folder getFolder() {
		return folder;
	}

	/**
	 * Recomputes the overlays from the current folder and flags. The favorite mark follows the
	 * retailer, the region text shows when the folder has 0 pages, and the name label and
	 * placeholder show only until a cover has been installed.
	 */
	public void updateMetaViews() {

		ImageView favoriteView = (ImageView) findViewById(R.id.imageFavorite);
		if (favoriteView != null) {
			if (folder != null && folder.getRetailer() != null
					&& folder.getRetailer().isFavorite()) {
				favoriteView.setVisibility(View.VISIBLE);
			} else {
				favoriteView.setVisibility(View.INVISIBLE);
			}
		}

		View coverRegionTextView = findViewById(R.id.imageCoverRegionText);
		if (coverRegionTextView != null) {
			if (folder != null && folder.getPages() == 0) {
				coverRegionTextView.setVisibility(View.VISIBLE);
			} else {
				coverRegionTextView.setVisibility(View.INVISIBLE);
			}
		}

		TextView labelView = (TextView) findViewById(R.id.labelCover);
		if (labelView != null) {
			if (folder != null && !downloadedImage) {
				labelView.setVisibility(View.VISIBLE);
			} else {
				labelView.setVisibility(View.GONE);
			}
		}

		ImageView imageView = (ImageView) findViewById(R.id.imageCover);
		if (imageView != null && !downloadedImage) {
			imageView.setImageResource(R.drawable.cover_placeholder);
		}
	}

	public void setFolder(Folder folder) {

		// Make sure each cover view has the same width/height
		this.setLayoutParams(new AbsListView.LayoutParams(
				App.sharedInstance().getFolderThumbWidth(),
				App.sharedInstance().getFolderThumbHeight()));

		// A folder version id of -1 marks a cell that is hidden. Setting downloadedImage to true
		// keeps visibleFolderView's guards from treating it as pending.
		if (folder != null
				&& folder.getFolderVersionId() == -1) {
			downloadingImage = false;
			downloadedImage = true;
			this.folder = folder;
			setVisibility(View.INVISIBLE);
			updateMetaViews();
		} else {
			setVisibility(View.VISIBLE);
			// Same folder with unchanged read state: the loaded cover is kept and only the
			// overlays are refreshed.
			if (folder != null
					&& this.folder != null
					&& folder.equals(this.folder)
					&& read == folder.isRead()) {
				updateMetaViews();
				return;
			}
			TextView textDescription = (TextView) findViewById(R.id.textDescription);
			if (textDescription != null) {
				// Start date as day/month and expiry as day/month/year, joined by the fixed
				// separator text.
				SimpleDateFormat sdfShort = new SimpleDateFormat("d/M", Locale.getDefault());
				SimpleDateFormat sdfLong = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());
				String subTitle = sdfShort.format(folder.getStartAt())
						+ " t/m " + sdfLong.format(folder.getExpireAt());
				textDescription.setText(subTitle);
			}
			TextView textCover = (TextView) findViewById(R.id.labelCover);
			if (textCover != null) {

				textCover.setVisibility(View.VISIBLE);
				textCover.setText(folder.getName());
			}
			this.folder = folder;
			// Clearing the flags lets the next visibleFolderView start a download for the new
			// folder.
			this.downloadingImage = false;
			this.downloadedImage = false;
			visible = false;
			// Once the new folder is set, so the badge and region text follow it.
			updateMetaViews();
		}

	}

	public void unloadFolderView() {

		// Acts only after a cover was installed; a view with a download still running keeps its
		// flags, so the result can still arrive.
		if (this.visible) {
			if (this.downloadedImage) {
				this.visible = false;
				this.downloadedImage = false;
				ImageView imageView = (ImageView) findViewById(R.id.imageCover);
				if (imageView != null) {
					imageView.setImageResource(R.drawable.cover_placeholder);
				}
				TextView textCover = (TextView) findViewById(R.id.labelCover);
				if (textCover != null) {
					textCover.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void visibleFolderView() {
		if (this.folder != null) {
			// Together, downloadingImage and visible keep repeated calls for the same binding from
			// issuing duplicate requests.
			if (!this.downloadingImage && !this.visible) {
				this.visible = true;
				App.log("Download thumb " + folder.getName());
				this.downloadingImage = true;
				final Folder requested = folder;
	
				DownloadHandler.sharedInstance().requestFolderThumb(folder,
						new DownloadHandler.DownloadHandlerDelegate() {
	
							@Override
							public void downloadReady(DownloadOperation operation) {
								Bitmap responseImage = operation.getResponseImage();
								// The view was bound to another folder meanwhile, which asks for its own cover.
								if (requested != folder) {
									return;
								}
	
								// An empty or zero-sized image counts as a failure; clearing both
								// flags lets the next visibleFolderView call retry.
								if (responseImage == null
										|| responseImage.getWidth() <= 0
										|| responseImage.getHeight() <= 0) {
									// Download failed; the next visibleFolderView asks again
									downloadingImage = false;
									visible = false;
								} else {
									new AdaptImageTask(requested)
											.execute(responseImage);
								}
							}
	
						});
			}
		}
	}

	/**
	 * Builds the displayed cover from the downloaded bitmap on a background thread and recycles
	 * that input bitmap when done.
	 */
	private class AdaptImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
		// The folder this cover is for; the view may be bound to another one before it is done.
		private final Folder folder;

		AdaptImageTask(Folder folder) {
			this.folder = folder;
		}

		protected Bitmap doInBackground(Bitmap... coverImages) {

			Bitmap coverImage = coverImages[0];

			int width = coverImage.getWidth();
			int height = coverImage.getHeight();

			final int rotationAngle = 6;

			// calculate the new size based on the sin(angle)
			double newWidth = width;
			double newHeight = height;
			// For 0-page folders the canvas grows by sin(6°) ≈ 0.1045 of the other side to fit the
			// rotated covers. For a 200×300 cover this gives 200 + 31.4 = 231 wide and 300 + 20.9
			// = 320 high after truncation.
			if (folder.getPages() == 0) {
				newWidth = width
						+ (height * Math.sin(rotationAngle / 180.0 * Math.PI));
				newHeight = height
						+ (width * Math.sin(rotationAngle / 180.0 * Math.PI));
			}
			// create a bitmap for the result
			Bitmap outputBitmap = Bitmap.createBitmap((int) (newWidth),
					(int) (newHeight), Bitmap.Config.ARGB_8888);

			// create a canvas to draw the results onto
			Canvas comboImage = new Canvas(outputBitmap);

			if (folder.getPages() == 0) {
				// TODO : Optimize by caching below Matrix object

				// Last cover
				Matrix matrix = new Matrix();

				double shadowPadding = 5;

				// Draw a shadow

				Bitmap shadowBitmap = Bitmap
						.createBitmap((int) (newWidth), (int) (newHeight),
								Bitmap.Config.ARGB_8888);
				Canvas shadowCanvas = new Canvas(shadowBitmap);
				Paint p = new Paint();
				p.setShadowLayer((float) shadowPadding, 0, 0, Color.BLACK);
				shadowCanvas.drawBitmap(coverImage, 0, 0, p);
				p.clearShadowLayer();

				// Darken the copy used for the underlying covers
				p.setColor(Color.rgb(1, 1, 1));
				p.setAlpha(52);
				shadowCanvas.drawRect(new Rect(0, 0, width, height), p);

				// Draw the two rotated underlying covers

				float tx = (float) (height * Math.sin(rotationAngle / 180.0f
						* Math.PI));
				matrix.postTranslate(tx, 0);
				matrix.postRotate(rotationAngle);
				comboImage
						.drawBitmap(shadowBitmap, matrix,
								null);
				matrix.postRotate(-rotationAngle);

				float ty = (float) (width * Math.sin(rotationAngle / 180.0f
						* Math.PI));
				matrix.postTranslate(-tx, ty);
				matrix.postRotate(-rotationAngle);
				comboImage
						.drawBitmap(shadowBitmap, matrix,
								null);
				matrix.postRotate(rotationAngle);
				matrix.postTranslate(0, -ty);

				tx /= 2;
				ty /= 2;
				matrix.postTranslate(tx, ty);

				// The top cover is drawn from the undarkened cover, with a shadow
				p.reset();
				p.setShadowLayer((float) shadowPadding, 0, 0, Color.BLACK);
				comboImage.drawBitmap(coverImage, matrix, p);

				shadowBitmap.recycle();

			} else {
				// Covers with pages are copied unrotated, and a read folder gets the read badge in
				// the bottom-left corner.
				comboImage.drawBitmap(coverImage, 0, 0, null);
				// Draw label on cover image
				if (folder.isRead()) {
					read = true;

					Bitmap bmpWatched = BitmapFactory.decodeResource(
							getResources(), R.drawable.cover_read);
					comboImage.drawBitmap(bmpWatched, 0, coverImage.getHeight()
							- bmpWatched.getHeight(), null);
					bmpWatched.recycle();
				} else {
					read = false;
				}
			}

			// Recycle
			coverImage.recycle();

			return outputBitmap;
		}

		protected void onPostExecute(Bitmap outputBitmap) {

			ImageView imageView = (ImageView) findViewById(R.id.imageCover);
			// The view may have been rebound while the task ran, so a result for another folder is
			// recycled instead of shown.
			if (folder != OverviewCoverView.this.folder) {
				outputBitmap.recycle();
			} else if (imageView != null) {
				imageView.setImageBitmap(outputBitmap);

				downloadingImage = false;
				downloadedImage = true;

				updateMetaViews();

				// The hit is counted only when the view is still marked visible at the moment the
				// cover appears.
				if (visible && !hit) {
					hit = true;
					StatsManager.sharedInstance().folderHit(folder);
				}
			}
		}
	}

}
