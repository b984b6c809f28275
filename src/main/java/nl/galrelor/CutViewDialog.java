/*
 * Shows one cut in a dialog: its image, its title, and either its linked folder's date range or a
 * fixed label when no folder is linked. It also has a button that toggles the cut's checked flag
 * and a button that deletes the cut from the current list and saves. setCut must run after
 * onCreate, because it looks up views from the layout set there.
 */
package nl.galrelor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galrelor.data.Cut;
import nl.galrelor.data.CutList;
import nl.galrelor.data.Folder;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.CutsManager;

public class CutViewDialog extends Dialog {

	/**
	 * Assigned by setCut and read by both click listeners, so they act on the most recently passed
	 * cut.
	 */
	private Cut cut = null;
	
	/*
	 * Constructors
	 */
	
	public CutViewDialog(final Context context) {
		super(context);
	}

	/*
	 * Methods
	 */
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		this.setContentView(R.layout.dialog_cutview);
		this.setTitle("Knipsel");
		this.setCanceledOnTouchOutside(true);
	}
		
	/**
	 * Calling this before the dialog is created leaves findViewById returning null, which fails on
	 * the first view access.
	 */
	public void setCut(final Cut aCut) {
		this.cut = aCut;
		
		final ImageView imagePreview = (ImageView)findViewById(R.id.cutviewImage);
		imagePreview.setImageBitmap(this.cut.getImage());
		
		((TextView)findViewById(R.id.textRetailerName)).setText(this.cut.getTitle());
		
		final Folder folder = this.cut.getLinkedFolder();
		if(null != folder) {
	        // The short pattern drops the year and leading zeros, so day 5 of month 3 gives "5/3".
	        final SimpleDateFormat dateFormatShort = new SimpleDateFormat("d/M", Locale.getDefault());
	        final SimpleDateFormat dateFormatLong  = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());
		
	        final String subTitle = dateFormatShort.format(folder.getStartAt()) + " t/m " + dateFormatLong.format(folder.getExpireAt());
	        ((TextView)findViewById(R.id.textDescription)).setText(subTitle);
		}
		else {
			((TextView)findViewById(R.id.textDescription)).setText("Verlopen");
		}
		
		final Button btnMark = (Button)findViewById(R.id.btnCutMark);
		btnMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The label is updated before dismiss, but no save happens here, unlike the delete
				// path.
				cut.setChecked(!cut.isChecked());
				if(cut.isChecked()) {
					((Button)v).setText("Demarkeren");
				}
				else {
					((Button)v).setText("Markeren");
				}
				dismiss();
			}
		});
		// Sets the initial label from the current state, matching what the listener writes after a
		// toggle.
		if(this.cut.isChecked()) {
			btnMark.setText("Demarkeren");
		}
		else {
			btnMark.setText("Markeren");
		}
		
		final Button btnDelete = (Button)findViewById(R.id.btnCutDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The cast throws if the current view is not a CutList.
				final CutList list = (CutList)MainActivityHelper.sharedInstance().getCurrentView();
				list.deleteCut(cut, true);
				CutsManager.sharedInstance().save();
		
				dismiss();
			}
		});
	}
}
