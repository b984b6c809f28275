/*
 * Binds one Cut to a list row whose child views are found by id, so the row's layout must already
 * be inflated into this frame before setCut runs. setCut fills the title, the cover or note, the
 * subtitle and the check mark from the cut, then keeps the cut; isChecked and toggleChecked read
 * and flip that same cut, so setCut must come first.
 */
package nl.galrelor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galrelor.R;
import nl.galrelor.data.Cut;
import nl.galrelor.data.Folder;

public class CutsItemView extends FrameLayout {

	/**
	 * Set only by setCut and null until then.
	 */
	private Cut cut;
	
	public CutsItemView(Context context) {
		super(context);
	}

	public CutsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CutsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setCut(Cut cut) {
		this.cut = cut;
		
		// assign a random pin color (1 keeps the layout's default pin)
		ImageView imagePin = (ImageView) findViewById(R.id.cutitem_dot);
		// Math.random() lies in [0,1), so the cast yields 0 to 3 and the sum 1 to 4 with equal
		// odds; the pin is picked again on every call, so a reused row can change pin.
		int random = (int) (Math.random() * 4.0) + 1;
		switch (random) {
		case 2:
			imagePin.setImageResource(R.drawable.cutlist_item_pin_2);
			break;
		case 3:
			imagePin.setImageResource(R.drawable.cutlist_item_pin_3);
			break;
		case 4:
			imagePin.setImageResource(R.drawable.cutlist_item_pin_4);
			break;
		}

		// assign cut
		((TextView) findViewById(R.id.cutitem_title)).setText(cut.getTitle());
	
		if (cut.getType() == Cut.CutType.CutTypeImage) {
			Bitmap image = cut.getImage();
			((ImageView) findViewById(R.id.cutitem_cover)).setImageBitmap(image);

			// tijd in het sub titel
			Folder folder = cut.getLinkedFolder();
			if (folder != null) {
				// The start date is printed as day and month without padding or year; the expire
				// date adds a four-digit year.
				SimpleDateFormat dateFormatShort = new SimpleDateFormat("d/M", Locale.getDefault());
				SimpleDateFormat dateFormatLong = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());

				String subTitle = dateFormatShort.format(folder.getStartAt()) + " t/m " + dateFormatLong.format(folder.getExpireAt());
				((TextView) findViewById(R.id.cutitem_subtitle)).setText(subTitle);
			} else {
				((TextView) findViewById(R.id.cutitem_subtitle)).setText("Verlopen");
			}
			
			((TextView) findViewById(R.id.cutitem_note)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.cutitem_cover)).setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.cutitem_note)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.cutitem_note)).setText(cut.getNote());

			((ImageView) findViewById(R.id.cutitem_cover)).setVisibility(View.GONE);
			
			((TextView) findViewById(R.id.cutitem_subtitle)).setText(cut.textTimeAgoSimple(false));
		}
		// INVISIBLE rather than GONE keeps the mark's space in the layout.
		if (cut.isChecked()) {
			((ImageView) findViewById(R.id.cutitem_check)).setVisibility(View.VISIBLE);
		} else {		
			((ImageView) findViewById(R.id.cutitem_check)).setVisibility(View.INVISIBLE);        	
		}
	}

	public Cut getCut() {
		return cut;
	}
	
	public boolean isChecked() {
		return cut.isChecked();
	}
	
	/**
	 * Flips the model flag and the mark's visibility together, so the row matches the cut without
	 * another setCut call.
	 */
	public void toggleChecked() {
		if (cut.isChecked()) {
		    ((ImageView) findViewById(R.id.cutitem_check)).setVisibility(View.INVISIBLE);        	
			cut.setChecked(false);
		} else {
		    ((ImageView) findViewById(R.id.cutitem_check)).setVisibility(View.VISIBLE);        	
			cut.setChecked(true);
		}
	}
	
}
