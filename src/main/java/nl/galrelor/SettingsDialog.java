/*
 * Settings screen shown as an untitled window with a close image and two checkboxes, each writing
 * straight to AppPreferences. The reset checkbox works as a one-shot trigger: ticking it calls
 * resetFavorites, and onStart unticks it each time the screen becomes visible again. Toggling
 * notifications saves the choice and then asks App to apply it through setNotifications. Lifecycle
 * steps are reported to App after the super calls.
 */
package nl.galrelor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;

import nl.galrelor.library.App;
import nl.galrelor.library.AppPreferences;

public class SettingsDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.sharedInstance().activityOnCreate(this);
		// requestWindowFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_settings);

		((ImageView) findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		CheckBox checkBoxResetRead = (CheckBox) findViewById(R.id.checkBoxResetRead);
		// The box is unticked before the listener is attached, so this call cannot trigger a
		// reset.
		checkBoxResetRead.setChecked(false);
		checkBoxResetRead.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked) {
					AppPreferences.sharedInstance().resetFavorites();
				}
			}
		});

		CheckBox checkBoxNotifications = (CheckBox) findViewById(R.id.checkBoxNotifications);
		// The initial state is set before the listener is attached, so opening the screen does not
		// call setNotifications.
		if (AppPreferences.sharedInstance().willRecieveNotifications()) {
			checkBoxNotifications.setChecked(true);
		} else {
			checkBoxNotifications.setChecked(false);
		}
		checkBoxNotifications.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked) {
					// Set in preferences
					AppPreferences.sharedInstance().setRecieveNotifications(true);
					// In both branches the preference is stored before App.setNotifications runs.
					App.sharedInstance().setNotifications(getBaseContext());
				} else {
					AppPreferences.sharedInstance().setRecieveNotifications(false);
					App.sharedInstance().setNotifications(getBaseContext());
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		CheckBox checkBoxResetRead = (CheckBox) findViewById(R.id.checkBoxResetRead);
		// Unticking here fires the listener with checked false, which does nothing. The next tick
		// therefore triggers a fresh reset.
		checkBoxResetRead.setChecked(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.sharedInstance().activityOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.sharedInstance().activityOnPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.sharedInstance().activityOnDestroy(this);
	}
}
