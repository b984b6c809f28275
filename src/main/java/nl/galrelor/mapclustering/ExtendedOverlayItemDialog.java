/*
 * Shows the stores of a map cluster in a list dialog and then, for the chosen store, a second
 * dialog to open its retailer screen or plan a route to it. Rows are built by matching the
 * marker's per-index retailer and store ids against the shared OSMCluster lists. The same row
 * index is used again on click to find that retailer or store.
 */
package nl.galrelor.mapclustering;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import nl.galrelor.R;
import nl.galrelor.RetailerActivity;
import nl.galrelor.data.Retailer;
import nl.galrelor.library.UserLocationManager;

public class ExtendedOverlayItemDialog {
	
	/**
	 * Builder and dialog for the second, options dialog; they are replaced on each row click, so
	 * the close button dismisses the one created last.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog alert;
	
	private Context mContext;

	private OSMClusterMarker clusterMarker;
	
	public ExtendedOverlayItemDialog(OSMClusterMarker clusterMarker, Context context) {
		this.clusterMarker = clusterMarker;
		mContext = context;
	}
	
	/**
	 * Needs the marker's retailersInHighCluster and storesInHighCluster and the OSMCluster lists
	 * to be filled before it is called.
	 */
	public void onClickHighZoomLevelCluster() {

		// display the cluster in a listview dialog	
		
		// prepare the list view arraylist for dialog
		ArrayList<ExtendedOverlayItemDialogRowItem> rowItemAL = new ArrayList<ExtendedOverlayItemDialogRowItem>();
		// fill arraylist with relevent store info
		for (int i=0;i<clusterMarker.retailersInHighCluster.size();i++) {
			// These defaults stay when no id matches, giving image id 0 and an empty title or
			// address; if several entries match, the last one wins.
			int imageId = 0;
			String title = "";
			String address = "";
			for (int j=0;j<OSMCluster.allRetailersInHighCluster.size();j++) {
				if (OSMCluster.allRetailersInHighCluster.get(j).getId() == clusterMarker.retailersInHighCluster.get(i)) {
					// The retailer id itself is used as the row's image id.
					imageId = OSMCluster.allRetailersInHighCluster.get(j).getId();
					title = OSMCluster.allRetailersInHighCluster.get(j).getName()+"";
				}
			}
			// Index i also selects from storesInHighCluster, so that list must run parallel to
			// retailersInHighCluster and be at least as long; the retailer at index 2 pairs with
			// the store at index 2.
			for (int j=0;j<OSMCluster.allStoresInHighCluster.size();j++) {
				if (OSMCluster.allStoresInHighCluster.get(j).getId() == clusterMarker.storesInHighCluster.get(i)) {
					address = OSMCluster.allStoresInHighCluster.get(j).getAddress()+"";
				}
			}
			ExtendedOverlayItemDialogRowItem row = new ExtendedOverlayItemDialogRowItem(imageId, title, address);
			rowItemAL.add(row);
		}
		
		// set adapter
		final ExtendedOverlayItemDialogAdapter arrayAdapter = new ExtendedOverlayItemDialogAdapter(
				mContext,
				R.layout.osm_extendedoverlayitem_rowitem,
				rowItemAL);
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
        builderSingle.setTitle("Selecteer een vestiging");

        builderSingle.setNegativeButton("Sluiten", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // handle what happens when user clicks one of the options in the list view, after which another (dialog) menu pops up where user can select how to interact with the selected store
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int whichRetailerInDialog) {
            	
                // Option 0 opens the retailer screen and option 1 plans a route, so this order
                // must match the item checks below.
                CharSequence options[] = new CharSequence[] {"Naar winkel", "Route plannen"};
                builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Opties van vestiging");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int item) {	
                		if (item == 0) {
                			// Stays null if no retailer id matches, and is put into the intent as
                			// is.
                			Retailer retailer = null;
                			for (int j=0;j<OSMCluster.allRetailersInHighCluster.size();j++) {
                				if (OSMCluster.allRetailersInHighCluster.get(j).getId() == clusterMarker.retailersInHighCluster.get(whichRetailerInDialog)) {
                					retailer = OSMCluster.allRetailersInHighCluster.get(j);
                				}
                			}
                			Intent intent = new Intent(mContext, RetailerActivity.class);
            				intent.putExtra("retailer", retailer);
            				mContext.startActivity(intent);
            				
                		} else if (item == 1) {
                			// If no store id matches, the route ends at 0,0.
                			double storeLat=0, storeLng=0;
                			for (int j=0;j<OSMCluster.allStoresInHighCluster.size();j++) {
	                				if (OSMCluster.allStoresInHighCluster.get(j).getId() == clusterMarker.storesInHighCluster.get(whichRetailerInDialog)) {
	                					storeLat = OSMCluster.allStoresInHighCluster.get(j).getLat();
	                					storeLng = OSMCluster.allStoresInHighCluster.get(j).getLng();
	                				}
                			}
                			// The route runs from the user's current location to the store as two
                			// lat,lng pairs, for example saddr=52.1,5.1&daddr=52.3,4.9.
                			Intent intent = new Intent(Intent.ACTION_VIEW, 
                				    Uri.parse("http://maps.google.com/maps?" + 
                				    "saddr=" +
                				    UserLocationManager.sharedInstance().getLat() + "," +
                				    UserLocationManager.sharedInstance().getLng() +
                				    "&daddr=" +
                				    storeLat + "," +
                				    storeLng
                				    ));
                			mContext.startActivity(intent);
                		}
                	}
                });

                builder.setNegativeButton("Sluiten", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Reads the alert field, which is assigned below before the dialog is
                    	// shown, so it is set by the time this button can be pressed.
                    	alert.dismiss();
                    }
                });
                builder.setCancelable(true);
                
                alert = builder.create();
                alert.show();
            }
        });
        // Only the list dialog is shown here; the options dialog is built when a row is clicked.
        builderSingle.show();
        
	}
	
}
