package nl.galrelor.library;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import nl.galrelor.R;

/**
 * Builds cluster marker icons: a number drawn on a density-scaled base bitmap.
 */
public class MapIconProvider {
 
		/** The base image which should be used for drawing the cluster background. */
		private Bitmap baseIcon;
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/** The bounds of our text inside the cluster bubble. */
		private Rect textBounds = new Rect();
		Resources mResources;

		public MapIconProvider(Resources resources) {
			mResources = resources;

			DisplayMetrics metrics = resources.getDisplayMetrics();

			BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
			// Screen and target density are both the device density, so the bitmap is scaled for
			// this screen.
			bmfOptions.inScaled = true;
			bmfOptions.inScreenDensity = metrics.densityDpi;
			bmfOptions.inTargetDensity = metrics.densityDpi;

			baseIcon = BitmapFactory.decodeResource(mResources, R.drawable.map_cluster, bmfOptions);

			paint.setTextAlign(Paint.Align.CENTER);
			// 10dp converted to pixels, so the text keeps the same physical size on every density.
			float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.getDisplayMetrics());
			paint.setTextSize(textSize);
		}
	
		/**
		 * Draw a count text on top of the basic map icon.
		 * 
		 * @param markersCount
		 *            the number of markers to render on top of the icon.
		 * @return a new drawable with the given count rendered on top of the base icon.
		 */
		public Drawable getIconData(int markersCount) {

			// We need a mutable copy of our base icon
			Bitmap icon = baseIcon.copy(Bitmap.Config.ARGB_8888, true);

			String text = String.valueOf(markersCount);
			paint.getTextBounds(text, 0, text.length(), textBounds);
			float x = icon.getWidth() / 2.0f;
			// Centers the text bounds vertically; subtracting top, which is negative, moves down
			// to the baseline.
			float y = (icon.getHeight() - textBounds.height()) / 2.0f - textBounds.top;

			// Draw the count text
			Canvas canvas = new Canvas(icon);
			paint.setColor(Color.BLACK);

			canvas.drawText(text, x, y, paint);

			// Every call allocates a new ARGB_8888 bitmap, so icons are not shared between calls.
			BitmapDrawable bd = new BitmapDrawable(mResources, icon);
			return bd;
		}
	}
