package nl.galrelor.mapclustering;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.galrelor.RetailerActivity;
import nl.galrelor.data.Retailer;
import nl.galrelor.data.Store;
import nl.galrelor.library.UserLocationManager;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Base class for an InfoWindow that can be anchored to a marker or to another position on a MapView.
 * Closing an open InfoWindow shows a dialog with options for the related store.
 */
public abstract class InfoWindow {
	/**
	 * the InfoWindow view
	 */
	protected View mView;
	/**
	 * MapView on which the InfoWindow is anchored
	 */
	protected MapView mMapView;
	
	private Context mContext;

	/**
	 * true if the InfoWindow is currently open
	 */
	protected boolean mIsVisible;
	
	/**
	 * The view is created once here and reused on every open; it is only added to the map in
	 * open().
	 */
	public InfoWindow(int layoutResId, MapView mapView){
		mMapView = mapView; 
		mIsVisible = false;
		ViewGroup parent = (ViewGroup)mapView.getParent();
		mContext = mapView.getContext();
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(layoutResId, parent, false);
	}
	
	/**
	 * @return the InfoWindow view to be customized
	 */
	public View getView(){
		return mView;
	}
	
	/**
	 * Open the InfoWindow on the map. A call to open() will always call the onOpen() method.
	 * @param item the item on which the InfoWindow is to be opened.
	 * @param position the position of the view.
	 * @param offsetX the offset on the X axis, in pixels.
	 * @param offsetY the offset on the Y axis, in pixels. 
	 */
	public void open(Object item, GeoPoint position, int offsetX, int offsetY){
		// onOpen runs before the view is re-added, so it can fill the view while it is still
		// detached.
		onOpen(item);
		MapView.LayoutParams lp = 
			new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				position, MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY);
		
		// Reopening an already visible window goes through close() and therefore also shows the
		// store options dialog.
		close();
		
		mMapView.addView(mView, lp);
		mIsVisible = true;
	}
	private Retailer mRetailer;
	private Store mStore;
	// used for the alert dialog inside the InfoWindow
	public void setMarkerAlertDialogParams(Retailer retailer, Store store) {
		mRetailer = retailer;
		mStore = store;
	}
	
	public abstract void onClose();

	public void closeWithoutOpeningDialog() {
		// Guarded by mIsVisible so a second close does not try to remove a view that has no
		// parent.
		if (mIsVisible){
			mIsVisible = false;
			((ViewGroup)mView.getParent()).removeView(mView);
			onClose();
		}
	}
	
	public void close(){
		if (mIsVisible){
			mIsVisible = false;
			((ViewGroup)mView.getParent()).removeView(mView);

			// Closing a visible window always leads to the options dialog; use
			// closeWithoutOpeningDialog to avoid it.
			onClose();
            
            CharSequence options[] = new CharSequence[] {"Naar winkel", "Route plannen"};
            
            builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Opties van vestiging");
            builder.setItems(options, new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int item) {	
            		// Without both retailer and store set, choosing an option does nothing but
            		// close the dialog.
            		if (mRetailer != null && mStore != null) {
	            		if (item == 0) {
	            			Intent intent = new Intent(mContext, RetailerActivity.class);
	        				intent.putExtra("retailer", mRetailer);
	        				mContext.startActivity(intent);
	        				
	            		} else if (item == 1) {
	            			Intent intent = new Intent(Intent.ACTION_VIEW, 
	            				    Uri.parse("http://maps.google.com/maps?" + 
	            				    "saddr=" +
	            				    UserLocationManager.sharedInstance().getLat() + "," +
	            				    UserLocationManager.sharedInstance().getLng() +
	            				    "&daddr=" +
	            				    mStore.getLat() + "," +
	            				    mStore.getLng()
	            				    ));
	            			mContext.startActivity(intent);
	            		}
            		}
            	}
            });

            builder.setNegativeButton("Sluiten", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                	alert.dismiss();
                }
            });
            builder.setCancelable(true);
            
            alert = builder.create();
            alert.show();
        }
	}
	
	/**
     * Defines what is done when the InfoWindow is open.
     * @param item the item on which the InfoWindow is open
     */
    public abstract void onOpen(Object item);
    private AlertDialog.Builder builder;
	private AlertDialog alert;
	
	/**
	 * @return true if the InfoWindow is currently open
	 */
	public boolean isOpen(){
		return mIsVisible;
	}
}
