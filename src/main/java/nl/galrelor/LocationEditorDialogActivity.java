/*
 * Lets the user pick how folders are filtered: nationwide, near a typed address, or near the
 * device's own location, with a map that shows the chosen area. A radio group sets tabIndex, and
 * refresTabContent applies that choice by clearing the location, enabling the address field, or
 * starting a location request. Location results come back through locationDelegate; a found
 * location triggers requestLocationData, which asks APIManager for nearby stores and refreshes the
 * folder list. A failed lookup shows an alert and switches back to the nationwide option. The
 * shared UserLocationManager instance holds the coordinates, radius and status that every step
 * reads.
 */
package nl.galrelor;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.App;
import nl.galrelor.library.UserLocationManager;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class LocationEditorDialogActivity extends Activity {
	private MapView openMapView;
	private TextView tabDescription;
	private EditText locationName_et;
	private SeekBar sliderDistance;
	private RadioGroup radioGroup;
	private RelativeLayout tabSettings;
	/**
	 * Selected option: 0 nationwide, 1 typed address, 2 device location. It is set only by the
	 * radio group listener and read by the tab, message and colour logic.
	 */
	private int tabIndex = 0;
	/**
	 * Shared callback for both the address search and the device location request, created in
	 * onCreate after initTabs so it exists before any search can start.
	 */
	private UserLocationManager.UserLocationDelegate locationDelegate;
	/**
	 * Non-null only while the search spinner is shown, so that showSearchPopup never stacks a
	 * second dialog.
	 */
	private ProgressDialog progressDialog;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be dropped before setContentView, since Android rejects window features
		// requested after content is set.
		App.sharedInstance().activityOnCreate(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_dialog_location);
		
		// initTabs comes before initMap, but the radio listener can call refreshMapView, which
		// tolerates a null map, so this order does not crash.
		initTabs();
	    initMap();
		
	    locationDelegate = new UserLocationManager.UserLocationDelegate() {
			@Override
			public void userLocationUpdated() {
				// LOCATION_FOUND puts the resolved address in the field and loads stores for it.
				// Any other final status is treated as a failure, while LOCATION_SEARCHING is
				// ignored because another update will follow.
				if(UserLocationManager.sharedInstance().getStatus() == UserLocationManager.LOCATION_FOUND){ //location found
					locationName_et.setText(UserLocationManager.sharedInstance().getLocationFormattedAddress());
					requestLocationData();
				}
				else if(UserLocationManager.sharedInstance().getStatus() != UserLocationManager.LOCATION_SEARCHING){ //not still searching
					setLocationNotFoundMessage();
				
					RadioButton nationalRB = (RadioButton) radioGroup.getChildAt(0);
					// Checking the nationwide button fires the group listener, which resets
					// tabIndex to 0 and clears the location. If that button is already checked,
					// toggle changes nothing and the listener does not run.
					nationalRB.toggle();
				}
				
			}
		};
	    
	}
	@Override
	protected void onStop() {
		  InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		    // Hides the soft keyboard when the activity stops, so it does not stay open over the
		    // next screen.
		    if (imm != null && imm.isAcceptingText()) 
		    	imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		    
		    super.onStop();

		}
	/**
	 * Sends the current coordinates and radius to the store lookup. The map is redrawn right away,
	 * without waiting for the reply, since it depends only on the location.
	 */
	public void requestLocationData()
	{
		APIManager.APIManagerDelegate delegate = new APIManager.APIManagerDelegate(){
		  
			@Override
			public void parseAllReady(Object response) {
				hideSearchPopup();
				// The response is cast to Boolean, so the API must report plain success or failure
				// here. A false result is handled like a failed location lookup.
				Boolean succes = (Boolean)response;
				if(!succes){
					setLocationNotFoundMessage();
					RadioButton nationalRB = (RadioButton) radioGroup.getChildAt(0);
					nationalRB.toggle();
				}
				
				// Folders are refreshed after both success and failure, so the list always
				// reflects the latest store state.
				MainActivityHelper.sharedInstance().getFolderManager().refreshFolders(); //refresh folders
			}
			
			
		};
		
		APIManager.sharedInstance().requestStoresNearby(UserLocationManager.sharedInstance().getLat(), UserLocationManager.sharedInstance().getLng(), UserLocationManager.sharedInstance().getRadius(), delegate);
		refreshMapView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		App.sharedInstance().activityOnResume(this);
		openMapView.post(new Runnable() { //when the view bounds are finished calculating zoomToBoundingBox
		    @SuppressWarnings("deprecation")
			public void run() {
				// Restores the radio selection from the shared location status whenever the
				// activity resumes. Checking the address button also runs refresTabContent for tab
				// 1, which empties the address field.
				if(UserLocationManager.sharedInstance().getStatus()==UserLocationManager.LOCATION_FOUND){ //location found

					RadioButton addressRB = (RadioButton) radioGroup.getChildAt(1);
					addressRB.toggle();
				}
				else{
					RadioButton nationalRB = (RadioButton) radioGroup.getChildAt(0);
					nationalRB.toggle();
					
					// The 200 ms delay lets the nationwide tab's own refreshMapView zoom finish
					// first, so this wider box, the same one used as the scroll limit in initMap,
					// wins.
					Handler handler = new Handler();

					handler.postDelayed(new Runnable() {
						 
						public void run() {
							openMapView.zoomToBoundingBox(new BoundingBoxE6(53.573, 7.339,50.681, 3.301));
						}
					}, 200);
				}
		    }
		});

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
	
	private void setLocationNotFoundMessage()
	{
		// The search spinner is closed first, so the alert is not left under an open progress
		// dialog.
		hideSearchPopup();
		
		String message;
		// Only the device-location option shows a hint about the phone's location settings; the
		// other options get a generic retry message.
		if(tabIndex == 2)
			message="Het kan zijn dat de optie ''GPS locatie bepalen door Wifi en/of Mobiele Netwerken'' uitstaat. Controleer in je GPS Instellingen of deze optie aanstaat en probeer het opnieuw.";
		else
			message="Kan locatie niet vinden, probeer nog eens";
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			  });

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
	 
			// show it
			alertDialog.show();
	}

	private void initTabs() {
		tabDescription = (TextView) findViewById(R.id.tabDescription);
		locationName_et = (EditText) findViewById(R.id.locationName_et);
		sliderDistance = (SeekBar) findViewById(R.id.popup_radius_slider);
		tabSettings = (RelativeLayout) findViewById(R.id.tabSettings);
		radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);

		// Field listeners are attached before the group listener, and both need the views found
		// above to be non-null.
		initTabFieldsListeners();

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// to listen and know which button is selected when user clicked on a button from tabWidget
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Maps each button id to tabIndex. An unknown id leaves tabIndex
						// unchanged, and the content is refreshed anyway.
						if (checkedId == R.id.national_rb)
							tabIndex = 0;
						else if (checkedId == R.id.address_rb)
							tabIndex = 1;
						else if (checkedId == R.id.mylocation_rb)
							tabIndex = 2;

						refresTabContent();


						if(tabIndex == 0){ //National
							InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
						    if (imm != null && imm.isAcceptingText()) 
						    	imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
						    
						}
						else if(tabIndex == 1){ //Selecteer adres - focus on search box >> open keyboard
							// For the address option, the text field gets focus and the keyboard
							// is shown so the user can type at once.
							locationName_et.requestFocus();
							InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
							if (imm != null) 
							    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
							
						}
						
						

					}
				});
	}
	public void submitLocation(){
		// Focus is cleared before the search starts so the field stops taking input while the
		// spinner is up. The result arrives through locationDelegate.
		locationName_et.clearFocus();
		String location = locationName_et.getText().toString();
		showSearchPopup();
		UserLocationManager.sharedInstance().searchLocationWithAddress(locationDelegate, location);
	}
	public void initTabFieldsListeners() {
		ImageView btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btnSubmit = (Button) findViewById(R.id.btnSearchLocation);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitLocation();
			}
		});

		locationName_et.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Submits only on key release, so one Enter press starts one search. Returning
				// false lets the field still handle the key normally.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					submitLocation();
				}
				return false;
			}
		});

		sliderDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The slider is offset by 5, so the smallest radius is 5 km. For example, progress
				// 15 gives a radius of 20 km, and stores are reloaded only if a location is
				// already known.
				UserLocationManager.sharedInstance().setRadius(seekBar.getProgress()+5);
				if(UserLocationManager.sharedInstance().getStatus()==UserLocationManager.LOCATION_FOUND){ //location found
					showSearchPopup();
					requestLocationData();
				}
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				TextView textView = (TextView) findViewById(R.id.popup_radius_text);
			    // Shows the same progress+5 value that onStopTrackingTouch stores, so the label
			    // matches the saved radius while dragging.
			    textView.setText("Met een straal van " + (progress+5) + " km"); 
				
			}
		});
		    	    // This is the reverse of the offset: a saved radius of 20 sets progress 15.
		    	    // The label is then set directly from the radius, because setProgress may not
		    	    // fire onProgressChanged when the value is unchanged.
		    	    sliderDistance.setProgress(UserLocationManager.sharedInstance().getRadius()-5);
		    	    
				    TextView textView = (TextView) findViewById(R.id.popup_radius_text);
				    textView.setText("Met een straal van " + UserLocationManager.sharedInstance().getRadius() + " km");
	}

	public void refresTabContent() {
		if (tabIndex == 0) //Landelijk
		{
			tabDescription
					.setText("Alle folders uit heel Nederland worden getoond.");
			tabSettings.setVisibility(View.GONE);
			// Choosing nationwide drops the stored location and nearby stores, so the folder
			// refresh shows the unfiltered list.
			UserLocationManager.sharedInstance().setNoLocation();
			APIManager.sharedInstance().clearStoresNearby();
			
			MainActivityHelper.sharedInstance().getFolderManager().refreshFolders(); //refresh folders

		} else if (tabIndex == 1) { //Selecteer Adres
			tabDescription
					.setText("Vul een plaatsnaam of postcode in om alleen de folders in jouw buurt te tonen.");
			tabSettings.setVisibility(View.VISIBLE);
			locationName_et.setEnabled(true);
			locationName_et.setText("");		
		} else if (tabIndex == 2) {
			tabDescription
					.setText("Je locatie wordt automatisch bepaald om alleen de folders in jouw buurt te tonen.");
			tabSettings.setVisibility(View.VISIBLE);

			locationName_et.setEnabled(false);
			// Tab 2 makes the field read-only and shows placeholder text; userLocationUpdated
			// later replaces it with the found address.
			locationName_et.setText("Zoeken...");
			
			showSearchPopup();
			
			UserLocationManager.sharedInstance().requestLocation(locationDelegate);
		}
		
		Button btnSubmit = (Button) findViewById(R.id.btnSearchLocation);
		if(btnSubmit!=null)
			btnSubmit.setVisibility( tabIndex != 1 ?Button.GONE:Button.VISIBLE); //toon submit alleen op adres sectie

		refreshMapView();
		// Colouring uses tabIndex as a child index, so the order of the radio group's children
		// must match the 0, 1, 2 mapping above.
		changeTabColor(tabIndex);

	}
	public void showSearchPopup(){
		if(progressDialog == null)
    		progressDialog = ProgressDialog.show(this, "", "Zoeken locatie...", true);
	}
	public void hideSearchPopup(){
		// Setting progressDialog back to null lets the next showSearchPopup create a fresh dialog.
		if(progressDialog != null){
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			
			progressDialog=null;
		}
	}
	public void initMap(){
		openMapView = (MapView) findViewById(R.id.openmapview);
		openMapView.setBuiltInZoomControls(false);
		// Multi-touch is turned off and the built-in zoom controls are hidden, and the scroll
		// limit below keeps panning inside a fixed box.
		openMapView.setMultiTouchControls(false); //turn of the map dragging
	   
	    openMapView.setMaxZoomLevel(18);
	    openMapView.setScrollableAreaLimit(new BoundingBoxE6(53.573,7.339,50.681,3.301));
	   
	    //Load tiles from the custom tile server
	    String baseUrl = "http://tiles.example/osm/";
	    // Tiles are 256 px PNGs for zoom levels 0 to 18, matching the maximum zoom set above.
	    final XYTileSource  custommap  = new XYTileSource("Local Tiles", null, 0, 18, 256, ".png", new String[] {baseUrl});

	    openMapView.setTileSource(custommap);
	}

	public void refreshMapView()
	{
		if (openMapView != null) {
			List<Overlay> listOfOverlays = openMapView.getOverlays();
			// All overlays are removed first, so at most one marker pin is shown after a refresh.
			listOfOverlays.removeAll(listOfOverlays); //clear map view overlays
		
			if (UserLocationManager.sharedInstance().getStatus()==UserLocationManager.LOCATION_FOUND) { //location found
				addMapMarkerPin(UserLocationManager.sharedInstance().getLat(), UserLocationManager.sharedInstance().getLng());
				zoomToGeoBoxFromLatLngRadius(UserLocationManager.sharedInstance().getLat(), UserLocationManager.sharedInstance().getLng(), UserLocationManager.sharedInstance().getRadius());
			} else {												//Center on middle of the Netherlands
				// With no location, the map zooms to a 150 km radius box around this fixed point.
				zoomToGeoBoxFromLatLngRadius(52.100556, 5.645833, 150);
			}
		}		
	}
	
	public void addMapMarkerPin(double lat,double lng) { 
		Drawable marker = getResources().getDrawable(R.drawable.map_marker_pin_48);
	    int markerWidth = marker.getIntrinsicWidth();
	    int markerHeight = marker.getIntrinsicHeight();    
	    marker.setBounds(0, markerHeight, markerWidth, 0);
	    ResourceProxy resourceProxy = new DefaultResourceProxyImpl(getApplicationContext());

	    MapItemizedOverlay myItemizedOverlay = new MapItemizedOverlay(marker, resourceProxy);
	    openMapView.getOverlays().add(myItemizedOverlay);


	    myItemizedOverlay.addItem(new GeoPoint(lat, lng), "mapMarker","mapMarker");	        
	}

	public void changeTabColor(int selectedTab) {
		if ( radioGroup != null) {
			// Walks every child and marks only the one whose index equals selectedTab. Any other
			// value, such as -1, leaves all tabs unselected.
			for (int i = (radioGroup.getChildCount())-1; i >= 0; i--) {
				RadioButton tab = (RadioButton) radioGroup.getChildAt(i);
				if (i == selectedTab) {
					tab.setBackgroundResource(R.drawable.style_underline_bottom_selected);
				} else {
					tab.setBackgroundResource(R.drawable.style_underline_bottom_unselected);
				}
			}
		}
	}

	public void zoomToGeoBoxFromLatLngRadius(double lat, double lng, double radiusInKM) {
		// meters per degree of latitude and of longitude
		double latMeters = 111044.736;
		double lngMeters = 67592.448; 

		// Each half-side is 500 * radius metres, so the box spans one radius in each direction.
		// For a 10 km radius, that is about 0.045 degrees of latitude and 0.074 degrees of
		// longitude from the centre.
		double geoBoxNWLat = lat + ((500 * radiusInKM) / latMeters); 
		double geoBoxNWLng = lng - ((500 * radiusInKM) / lngMeters); 
		 
		double geoBoxSELat = lat - ((500 * radiusInKM) / latMeters);
		double geoBoxSELng = lng + ((500 * radiusInKM) / lngMeters);
		
		// The arguments are passed in BoundingBoxE6 order: north, east, south, west.
		openMapView.zoomToBoundingBox(new BoundingBoxE6(geoBoxNWLat, geoBoxSELng,geoBoxSELat, geoBoxNWLng));
	}


}
