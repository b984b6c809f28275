/*
 * Shows one retailer's detail screen: name, joined category names, description, an optional
 * website button, a grid of its folders, a list of nearby stores and a logo fetched
 * asynchronously. The Retailer arrives as the serializable "retailer" extra and is kept in a field
 * for the click listeners and showStoreOnMap. Tapping a folder marks it read and hands it to
 * showFolder, which opens FolderViewerActivity. Tapping a store row opens RetailerMapActivity with
 * both store and retailer. Each lifecycle step is reported to the App singleton.
 */
package nl.galrelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nl.galrelor.constants.AppConstants;
import nl.galrelor.data.Folder;
import nl.galrelor.data.FolderCategory;
import nl.galrelor.data.Retailer;
import nl.galrelor.data.Store;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.App;
import nl.galrelor.library.AppPreferences;
import nl.galrelor.library.DownloadHandler;
import nl.galrelor.library.DownloadHandler.DownloadHandlerDelegate;
import nl.galrelor.library.DownloadOperation;
import nl.galrelor.library.FoldersGridAdapter;
import nl.galrelor.library.StatsManager;
import nl.galrelor.view.OverviewCoverView;

public class RetailerActivity extends Activity {

	/**
	 * Set from the intent in onCreate and read later by listeners and showStoreOnMap.
	 */
	private Retailer retailer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		App.sharedInstance().activityOnCreate(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_retailer);

		retailer = (Retailer) this.getIntent().getSerializableExtra("retailer");

		// category
		String categories = "";
		// Builds a comma-separated list, then trims the trailing separator. For categories A and B
		// the loop gives "A, B, " and the substring gives "A, B". With no categories the string
		// stays empty and the trim is skipped.
		for (FolderCategory cat : retailer.getCategories()) {
			categories += cat.getName() + ", ";
		}
		if (categories.length() > 0) {
			categories = categories.substring(0, categories.length() - 2);
		}

		// title bar
		((TextView) findViewById(R.id.NavigationbarTitle)).setText(retailer.getName());

		// top banner
		((TextView) findViewById(R.id.name)).setText(retailer.getName());
		((TextView) findViewById(R.id.category)).setText(categories);
		((TextView) findViewById(R.id.description)).setText(retailer.getDescription());

		// website
		Button btnWebsite = (Button) findViewById(R.id.btnWebsite);
		// The button appears only for a non-empty URL. Otherwise it is set to GONE so it takes no
		// layout space.
		if (retailer.getUrl() != null && retailer.getUrl().length() > 0) {

			btnWebsite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(retailer.getUrl()));
					startActivity(browserIntent);
				}
			});

		} else {
			btnWebsite.setVisibility(View.GONE);
		}

		// folders
		FoldersGridAdapter adapter = new FoldersGridAdapter(this);
		GridView gridView = (GridView) findViewById(R.id.foldersGridView);
		gridView.setAdapter(adapter);
		// load folders in retailer
		ArrayList<Folder> foldersInRetailer = new ArrayList<Folder>();
		// Keeps only the folders from APIManager whose retailer id equals this retailer's id. Null
		// folders and folders without a retailer are skipped.
		ArrayList<Folder> folders = APIManager.sharedInstance().getFolders();
		for (int i = 0; i < folders.size(); i++) {
			if (folders.get(i) != null && folders.get(i).getRetailer() != null && folders.get(i).getRetailer().getId() == retailer.getId()) {
				foldersInRetailer.add(folders.get(i));
			}
		}

		adapter.setFolders(foldersInRetailer);
		adapter.setAllVisible();

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
				// Each grid cell is an OverviewCoverView carrying its Folder. The read flag is set
				// on the object and saved through AppPreferences before the folder is opened.
				Folder folder = ((OverviewCoverView) v).getFolder();
				folder.setRead(true);
				AppPreferences.sharedInstance().folderRead(folder, true);

				showFolder(folder);
			}
		});

		// retailerLocationsNearby
		TextView retailerLocationsNearbyHeader = (TextView) findViewById(R.id.retailerLocationsNearbyHeader);
		TableLayout retailerLocationsNearby = (TableLayout) findViewById(R.id.retailerLocationsNearby);
		// The nearby section follows the AppConstants_feature_map flag. If either view is missing,
		// neither branch changes visibility.
		if (retailerLocationsNearbyHeader != null && retailerLocationsNearby != null && !AppConstants.AppConstants_feature_map) {
			retailerLocationsNearbyHeader.setVisibility(View.GONE);
			retailerLocationsNearby.setVisibility(View.GONE);
		} else if (retailerLocationsNearbyHeader != null && retailerLocationsNearby != null && AppConstants.AppConstants_feature_map) {
			retailerLocationsNearbyHeader.setVisibility(View.VISIBLE);
			retailerLocationsNearby.setVisibility(View.VISIBLE);

		}

		// Rows are rebuilt from scratch, so any views already in the table are removed first.
		retailerLocationsNearby.removeAllViews();
		ArrayList<Store> storesNearby = retailer.getNearbyStores();
		if (storesNearby.size() > 0) {
			for (Store st : storesNearby) {

				LayoutInflater inflater = LayoutInflater.from(retailerLocationsNearby.getContext());
				// Each row is inflated without a parent and then added. The Store is kept as the
				// row's tag so the click listener can tell which store was tapped.
				View v = inflater.inflate(R.layout.retailer_location_row, null);
				v.setTag(st);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// show store on map
						showStoreOnMap((Store) v.getTag());
					}
				});
				retailerLocationsNearby.addView(v);

				TextView title = (TextView) v.findViewById(R.id.title);
				TextView subTitle = (TextView) v.findViewById(R.id.subtitle);
				title.setText(st.getAddress());
				// The subtitle shows the distance in kilometres, then the zipcode and city.
				subTitle.setText(st.getDistance() + " Km | " + st.getZipcode() + ", " + st.getCity());
			}

		} else {

			// With no nearby stores, one placeholder row is inflated straight into the table.
			// Inflating with a root returns the table itself, so findViewById searches inside it.
			// The row gets fixed text pointing the user back to choose a location.
			View v = getLayoutInflater().inflate(R.layout.retailer_location_row, retailerLocationsNearby);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView subTitle = (TextView) v.findViewById(R.id.subtitle);
			title.setText("Geen vestigingen gevonden");
			subTitle.setText("Ga terug naar overzicht en kies een locatie");
		}

		// image loading
		DownloadHandler.sharedInstance().requestImageDownload(retailer.getLogoName(), new DownloadHandlerDelegate() {

			@Override
			public void downloadReady(DownloadOperation op) {
				// If the logo view can be found, the bitmap is shown and made visible. Otherwise
				// the bitmap is recycled to free its memory.
				Bitmap bmp = op.getResponseImage();
				if (bmp != null) {
					ImageView iv = (ImageView) findViewById(R.id.logo);
					if (iv != null) {
						iv.setImageBitmap(bmp);
						((ImageView) findViewById(R.id.logo)).setVisibility(View.VISIBLE);
					} else {
						bmp.recycle();
					}
				}
			}
		});

	}

	public void showStoreOnMap(Store store) {
		// show the map screen and center on the store
		Intent selectIntent = new Intent(this, RetailerMapActivity.class);
		// RetailerMapActivity reads both objects back under these same keys.
		selectIntent.putExtra("store", store);
		selectIntent.putExtra("retailer", retailer);
		startActivity(selectIntent);
	}

	@Override
	protected void onResume() {
		App.sharedInstance().activityOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		App.sharedInstance().activityOnPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		App.sharedInstance().activityOnDestroy(this);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Returning null means no managed dialog is ever created.
		return null;
	}

	/**
	 * A folder with a version id of 0 or less is ignored silently. With pages it is logged to
	 * StatsManager as opened from the retailer screen and then shown. With zero pages a toast
	 * reports it temporarily unavailable.
	 */
	public void showFolder(Folder folder) {
		if (folder.getFolderVersionId() > 0) {
			if (folder.getPages() > 0) {
				int from = StatsManager.StatsFromRetailer;
				StatsManager.sharedInstance().folderOpened(folder, from);
				Intent intent = new Intent(this, FolderViewerActivity.class);
				intent.putExtra("folder", folder);
				startActivity(intent);
			} else {
				Toast.makeText(this, "De '" + folder.getName() + "' folder is tijdelijk niet beschikbaar, probeer het later nog eens.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
