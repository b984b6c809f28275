package nl.galrelor.mapclustering;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import nl.galrelor.data.Retailer;
import nl.galrelor.data.Store;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.view.MainScrollView;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * An item with a position, a title, a description, and an icon.
 * It is for use in an ItemizedOverlay
 */
public class ExtendedOverlayItem extends OverlayItem{
	private String mTitle, mDescription, mSubDescription;
	/**
	 * the related Drawable image: small image... 
	 * Could be for instance a thumbnail, an icon, a national flag, etc.
	 */
	private Drawable mImage;
	/**
	 * related object: an optional link to an underlying object, related to this item.
	 */
	private Object mRelatedObject;
	
	// the cluster marker this item represents (a single store or a cluster of stores)
	private OSMClusterMarker clusterMarker;
	private Context mContext;
	
	private String mMarkerType;
	
	// used for the alert dialog inside the InfoWindow
	private Retailer mRetailer;
	private Store mStore;
	
	private boolean mHighZoomLevel;
	private MapView _mapView;
	
	private AlertDialog.Builder extendedOverlayItemDialogBuilder;
	private AlertDialog extendedOverlayItemDialogAlert;
	
	/**
	 * Creates an item for the given marker; marker type "1" for a single store, "c" for a cluster.
	 */
	public ExtendedOverlayItem(Context context, OSMClusterMarker omarker, boolean highZoomLevel) {
		// The store's address becomes the item's snippet, so a marker without a store fails here
		// before any field is set.
		super(omarker.getTitle(), omarker.getStore().getAddress(), new GeoPoint(omarker.getLatCenter(), omarker.getLngCenter()));
		mTitle = omarker.getTitle();
		mDescription = omarker.getStore().getAddress();
		mSubDescription = null;
		mImage = null;
		mRelatedObject = null;
		this.clusterMarker = omarker;
		mContext = context;
		// A count of zero or below leaves the marker type null, and showBubble then does nothing
		// for this item.
		if (omarker.getCount() == 1) {
			mMarkerType = "1";
		} else if (omarker.getCount() > 1) {
			mMarkerType = "c";
		}
		
		// used for the alert dialog inside the InfoWindow
		mRetailer = omarker.getRetailer();
		mStore = omarker.getStore();

		mHighZoomLevel = highZoomLevel;
	}

	public void setTitle(String aTitle){
		mTitle = aTitle;
	}
	
	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}
	
	public void setSubDescription(String aSubDescription){
		mSubDescription = aSubDescription;
	}
	
	public void setImage(Drawable anImage){
		mImage = anImage;
	}
	
	public void setRelatedObject(Object relatedObject){
		mRelatedObject = relatedObject;
	}
	
	/**
	 * @return the title, or null if none
	 */
	@Override
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * @return the description, or null if none
	 */
	public String getDescription() {
		return mDescription;
	}
	
	/**
	 * @return the sub-description, or null if none
	 */
	public String getSubDescription(){
		return mSubDescription;
	}
	
	/** @return the image, or null if none */
	public Drawable getImage(){
		return mImage;
	}
	
	/** @return the related object associated to this item, or null if none. */
	public Object getRelatedObject(){
		return mRelatedObject;
	}

	/**
	 * Used to move the click reference point of the Marker Icon.
	 * @param hotSpot one of the predefined hotspots: NONE, CENTER, BOTTOM_CENTER, TOP_CENTER,
	 * RIGHT_CENTER, LEFT_CENTER, UPPER_RIGHT_CORNER, LOWER_RIGHT_CORNER, UPPER_LEFT_CORNER,
	 * LOWER_LEFT_CORNER; null is treated as BOTTOM_CENTER.
	 * @param offsetX : the icon width (value in pixels)
	 * @param offsetY : the icon height (value in pixels)
	 * @return the click point reference.
	 */
	public Point getHotspot(OverlayItem.HotspotPlace hotSpot, int offsetX, int offsetY) {
		Point hp = new Point();
		if (hotSpot == null)
			hotSpot = OverlayItem.HotspotPlace.BOTTOM_CENTER;
		switch(hotSpot) {
		case NONE:
			hp.set(0, 0);
			break;
		case CENTER:
			// Y offsets are negative because the hotspot is measured upward from the icon's bottom
			// edge; for a 40x60 icon CENTER gives (20, -30).
			hp.set(offsetX/2, -offsetY/2);
			break;
		case BOTTOM_CENTER:
			hp.set(offsetX/2, 0);
			break;
		case TOP_CENTER:
			hp.set(offsetX/2, -offsetY);
			break;
		case RIGHT_CENTER:
			hp.set(offsetX, -offsetY/2);
			break;
		case LEFT_CENTER:
			hp.set(0, -offsetY/2);
			break;
		case UPPER_RIGHT_CORNER:
			hp.set(offsetX, -offsetY);
			break;
		case LOWER_RIGHT_CORNER:
			hp.set(offsetX, 0);
			break;
		case UPPER_LEFT_CORNER:
			hp.set(0, -offsetY);
			break;
		case LOWER_LEFT_CORNER:
			hp.set(0, 0);
			break;
		}
		return hp;
	}
	
	public void showBubble(InfoWindow bubble, MapView mapView, boolean panIntoView){
    		Drawable marker = getMarker(0);
    		int offsetX = 0, offsetY = 0;
    		if (marker != null){
    			offsetX = marker.getIntrinsicWidth();
    			offsetY = marker.getIntrinsicHeight();
    		}
    		// The bubble is placed relative to the marker's own hotspot: with a CENTER marker of
    		// 40x60 the bubble offset becomes (20-20, 0+30) = (0, 30).
    		Point markerH = getHotspot(getMarkerHotspot(), offsetX, offsetY);
    		Point bubleH = getHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER, offsetX, offsetY);
    		bubleH.offset(-markerH.x, -markerH.y);
    		// if there is already a currentlyOpenPinBalloon, close that one first
    		if (MainScrollView.currentlyOpenPinBalloon != null) {
    			MainScrollView.currentlyOpenPinBalloon.closeWithoutOpeningDialog();
    			MainScrollView.currentlyOpenPinBalloon = null;
    		}
    		if (mMarkerType != null && mMarkerType.length() > 0) {
    			_mapView = mapView;
    			_mapView.getController().animateTo(this.getPoint());
    			if (mMarkerType.equals("1")) {
    				setMarkerImageInBalloon();
    	    		bubble.setMarkerAlertDialogParams(mRetailer, mStore);
    	    		bubble.open(this, this.getPoint(), bubleH.x, bubleH.y);
    	            MainScrollView.currentlyOpenPinBalloon = bubble;
    	    	} else if (mMarkerType.equals("c")) {
    	    		if (!mHighZoomLevel) {
    	    			// The cluster zoom runs 300 ms later on the main thread, so it follows the
    	    			// animateTo on the tapped point started just above instead of being cut
    	    			// short by it.
    	    			Handler h = new Handler(Looper.getMainLooper());
    	    			Runnable r = new Runnable() {
    	    				@Override 
    	    				public void run() {
    	    					_mapView.getController().animateTo(new GeoPoint(clusterMarker.getLatCenter(), clusterMarker.getLngCenter()));
    	    		    		// zoom the map to the bounds of the cluster
    	    		    		_mapView.zoomToBoundingBox(new BoundingBoxE6(clusterMarker.getLatN(), clusterMarker.getLngE(), clusterMarker.getLatZ(), clusterMarker.getLngW()));
    	    				}
    	    			};
    	    			h.postDelayed(r, 300);
    	    			
    	    		} else {
    	    			// show a list dialog of the stores in the cluster
    	    			ExtendedOverlayItemDialog EOIdialog = new ExtendedOverlayItemDialog(clusterMarker, mContext);
    	    			// At a high zoom level a cluster is not zoomed into further; its stores
    	    			// are listed instead.
    	    			EOIdialog.onClickHighZoomLevelCluster();
    	    		}
    	    	}
    		}
    }
	
	public void setMarkerImageInBalloon() {
		// Looks up the balloon icon by retailer id; if none is stored, the item keeps any image it
		// already had.
		Bitmap myBalloonBitmap = MainActivityHelper.sharedInstance().getMapRetailerBalloonIcon().get(clusterMarker.getStore().getRetailerId());
		if (myBalloonBitmap != null) {
			Drawable markerBalloonImgDrawable = new BitmapDrawable(mContext.getResources(), myBalloonBitmap);
			setImage(markerBalloonImgDrawable);
		}
	}
}
