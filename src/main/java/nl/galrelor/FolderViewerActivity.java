/*
 * Shows one folder, passed in the launching intent, as paged images with a toolbar for stepping
 * pages, toggling a favorite, opening a thumbnail strip and cutting a region into a pinboard list.
 * The FolderViewerActivityHelper singleton holds the state the handlers share: the folder, the
 * current and highest page, the chosen cut list and the products per page. That state is filled in
 * onCreate and cleared in finish. onCreate defers setFolder until the scroll view is laid out, and
 * onResume repeats it later. Cutting runs startCut, then the cut overlay, then makeCut before
 * toggleCutView, which resets the chosen list.
 */
package nl.galrelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import nl.galrelor.data.Cut;
import nl.galrelor.data.CutList;
import nl.galrelor.data.Folder;
import nl.galrelor.data.Product;
import nl.galrelor.data.Retailer;
import nl.galrelor.helper.FolderViewerActivityHelper;
import nl.galrelor.library.App;
import nl.galrelor.library.AppPreferences;
import nl.galrelor.library.CutsManager;
import nl.galrelor.library.DeviceInfoManager;
import nl.galrelor.library.DownloadHandler;
import nl.galrelor.library.StatsManager;
import nl.galrelor.view.FolderViewer;
import nl.galrelor.view.FolderViewerCutView;
import nl.galrelor.view.FolderViewerScrollView;
import nl.galrelor.view.KeepAspectRatioImageView;

public class FolderViewerActivity extends Activity {
	
	/**
	 * Stays true until the first deferred setFolder runs; onResume reads it to skip the call that
	 * onCreate already schedules.
	 */
	private boolean		firstRun		= true;
	/**
	 * Whether the thumbnail strip is open; thumbsUpdate and thumbsUpdateActiveThumb do nothing
	 * while it is false.
	 */
	private boolean		thumbsVisible	= false;
	private Folder		folder			= null;
	
	/**
	 * One button per folder page, index 0 for the first page; rebuilt on each thumbsToggle and
	 * read by the thumbnail update methods.
	 */
	private ArrayList<ImageButton> thumbButtons = new ArrayList<ImageButton>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		App.sharedInstance().activityOnCreate(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_folderviewer);
		init();
		
		// Folder af passen
		Intent intent = getIntent();
		Folder f = (Folder) intent.getSerializableExtra("folder");
		// A folder with no retailer is refused too, since the favorite button reads the retailer.
		// After the toast the activity closes, so no button is left without a folder.
		if (f == null || (f != null && f.getRetailer() == null)) {
			Toast.makeText(this, "Fout bij inladen folder", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		FolderViewerScrollView sv = (FolderViewerScrollView) findViewById(R.id.folderScrollView);
		folder = f;
		
		// Favorite state
		ImageButton btnFavorite = (ImageButton) findViewById(R.id.btnFavorite);
		if (f.getRetailer().isFavorite()) {
			btnFavorite.setImageResource(R.drawable.icon_viewer_favorite_min);
		} else {
			btnFavorite.setImageResource(R.drawable.icon_viewer_favorite);
		}
		
		
		// The helper is set up only when the scroll view exists. The post runs after layout, so
		// setFolder can read the view's measured width.
		if (sv != null) {
			sv.init(f);
			FolderViewerActivityHelper.sharedInstance().setContext(this);
			FolderViewerActivityHelper.sharedInstance().setFolder(f);
			sv.post(new Runnable() {
	            public void run() {
	                // Cleared before setFolder, so this first call always jumps to the helper's
	                // stored page index.
	                FolderViewerActivity.this.firstRun = false;
	                Folder f = FolderViewerActivityHelper.sharedInstance().getFolder();
	                if (f != null) {
	                	setFolder(f);	
	                }
	            }
	        });
		}
	}
	
	@Override
	protected void onResume() {
		App.sharedInstance().activityOnResume(this);
		super.onResume();
		if (!firstRun) {
			Folder f = FolderViewerActivityHelper.sharedInstance().getFolder();
			if (f != null) {
				setFolder(f);
			}
		}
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
	public void finish() {
		// Downloads afbreken
		DownloadHandler.sharedInstance().cancelAllOperations();
		
		// Update statistics
		FolderViewerScrollView sv = (FolderViewerScrollView) findViewById(R.id.folderScrollView);
		// Stays -1 when the scroll view is gone, and that value is passed on to the statistics.
		int maxPage = -1;
		if (sv != null) {
			maxPage = FolderViewerActivityHelper.sharedInstance().getMaxPage();
		}
		// Reads the folder from the helper, so it must run before clearInstance below.
		StatsManager.sharedInstance().folderClosed(FolderViewerActivityHelper.sharedInstance().getFolder(), maxPage);
		
		// Op allerlaatst Viewer Helper clearen en afsluiten
		FolderViewerActivityHelper.clearInstance();
		super.finish();
	}
	
	//
	// Init
	//
	
	public void init() {
		
		KeepAspectRatioImageView btnPagePrevious	= (KeepAspectRatioImageView) findViewById(R.id.btnPagePrevious);
		KeepAspectRatioImageView btnPageNext		= (KeepAspectRatioImageView) findViewById(R.id.btnPageNext);
		
		// Naar vorige pagina
		btnPagePrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FolderViewerScrollView sv = (FolderViewerScrollView) findViewById(R.id.folderScrollView);
				if (sv != null) {
					// Stops at index 0, so pressing on the first page does nothing.
					int targetPage = sv.getCurrentPageIndex() - 1;
					if (targetPage >= 0) {
						sv.scrollToPageIndex(targetPage);				
					}
				}
			}
		});
		
		// Naar volgende pagina
		btnPageNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FolderViewerScrollView sv = (FolderViewerScrollView) findViewById(R.id.folderScrollView);
				if (sv != null) {
					if (DeviceInfoManager.getScreenOrientationLandscape(FolderViewerActivity.this)) {
						int targetPage = sv.getCurrentPageIndex() + 1;
						int pageCount = sv.getFolderPagesCount();
						int currentDualPageLastPage = targetPage;
						// In landscape page 0 stands alone and later views hold pairs, so view t
						// starts at page 2t-1, the same index thumbsUpdateActiveThumb uses; e.g.
						// target view 3 gives 3 + 2 = 5, and the move happens only if the folder
						// has more than 5 pages.
						if (targetPage > 1) {
							// Two pages per view in landscape mode
							currentDualPageLastPage += (targetPage - 1);
						}
						
						if (currentDualPageLastPage < pageCount) {
							sv.scrollToPageIndex(targetPage);
						}
					} else {
						int targetPage = sv.getCurrentPageIndex() + 1;
						int pageCount = sv.getFolderPagesCount();
						// Portrait shows one page per view, so the view index equals the page
						// index.
						if (targetPage < pageCount) {
							sv.scrollToPageIndex(targetPage);
						}	
					}
				}
			}
		});

		// Favorite
		ImageButton btnFavorite = (ImageButton) findViewById(R.id.btnFavorite);
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles and saves the retailer's favorite flag, then picks the icon and toast
				// from the new value.
				Folder folder = FolderViewerActivityHelper.sharedInstance().getFolder();
				App.log("folder favorite ding " + folder);
				Retailer retailer = folder.getRetailer();
				retailer.setFavorite(!retailer.isFavorite());
				AppPreferences.sharedInstance().saveRetailerFavorite(retailer);
				
				// Icoon bijwerken
				ImageButton favBtn =  (ImageButton) findViewById(R.id.btnFavorite);
				if (retailer.isFavorite()) {
					favBtn.setImageResource(R.drawable.icon_viewer_favorite_min);
					Toast.makeText(getApplicationContext(), "Toegevoegd aan favorieten", Toast.LENGTH_SHORT).show();
				} else {
					favBtn.setImageResource(R.drawable.icon_viewer_favorite);
					Toast.makeText(getApplicationContext(), "Verwijderd van favorieten", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Knipsel starten
		ImageButton btnStartCut = (ImageButton) findViewById(R.id.btnStartCut);
		btnStartCut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCut();
			}
		});
		
		// Thumbnails laten zien
		ImageButton btnThumbs = (ImageButton) findViewById(R.id.btnThumbs);
		btnThumbs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thumbsToggle();
			}
		});
		
		// Knipsel annuleren
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCutView();
			}
		});
		
		// Knipsel maken
		Button btnMakeCut = (Button) findViewById(R.id.btnMakeCut);
		btnMakeCut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// makeCut must run first, because toggleCutView clears the chosen cut list that
				// makeCut reads.
				makeCut();
				toggleCutView();
			}
		});
	}
	
	//
	// Folder
	//
	
	public void setFolder(Folder f) {
		// Fills the title bar and page label, reinitialises the scroll view and restores the
		// helper's page index. The scroll view must already be laid out, since its width picks the
		// subtitle form.
		FolderViewerScrollView sv = (FolderViewerScrollView) findViewById(R.id.folderScrollView);
		
		setTitle(f.getName());
		
		FrameLayout.LayoutParams layoutParamsLabel = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		TextView tvPageLabel = (TextView) this.findViewById(R.id.pageLabel);
		tvPageLabel.setLayoutParams(layoutParamsLabel);
		tvPageLabel.setText("1 van " + f.getPages());
		
		TextView tvFolderTitle 		= (TextView) this.findViewById(R.id.FolderViewerNavigationbarTitle);
		TextView tvFolderSubTitle 	= (TextView) this.findViewById(R.id.FolderViewerNavigationbarSubTitle);
		tvFolderTitle.setText(f.getName());
		// Views at least 800 px wide get the long subtitle with start and end dates; narrower ones
		// show only the end date in numeric form.
		if (sv.getWidth() >= 800) {
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM", Locale.getDefault());
			tvFolderSubTitle.setText("Geldig van " + sdf1.format(f.getStartAt()) + " t/m " + sdf2.format(f.getExpireAt()));
		} else {
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			tvFolderSubTitle.setText("t/m " + sdf2.format(f.getExpireAt()));
		}
		sv.init(f);
		
		int lastPage = FolderViewerActivityHelper.sharedInstance().getCurrentPageIndex();
		// On the first run the jump is skipped when the stored index is 0, the start position;
		// otherwise the stored page is always restored, e.g. after a resume.
		if (!firstRun || (firstRun && lastPage > 0)) {
			sv.gotoPageIndex(lastPage);		
		}
	}
	
	//
	// Thumbs
	//

	public void thumbsToggle() {
		
		// Cleared on every call; when the strip closes the list stays empty, so the update methods
		// have no buttons to touch.
		thumbButtons.clear();
		
		final LinearLayout thumbsScrollLayout 	= (LinearLayout) findViewById(R.id.thumbsScrollLayout);
		final LinearLayout footerBar 			= (LinearLayout) findViewById(R.id.toolbar);
		
		thumbsVisible = !thumbsVisible;
		if (thumbsVisible) {
			
			footerBar.setVisibility(View.GONE);
			
			// Slides the strip up from one own height below into its place, over 500 ms.
			Animation slideUpAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    										Animation.RELATIVE_TO_SELF,  0.0f,
                    										Animation.RELATIVE_TO_SELF,  1.0f,
                    										Animation.RELATIVE_TO_SELF,  0.0f);
			slideUpAnim.setDuration(500);
			
			thumbsScrollLayout.setVisibility(View.VISIBLE);
			((View)thumbsScrollLayout.getParent()).setVisibility(View.VISIBLE);
			
			thumbsScrollLayout.setAnimation(slideUpAnim);
			
			thumbsScrollLayout.removeAllViews();

			
			for (int i = 0; i < folder.getPages(); i++) {
				LinearLayout lp = new LinearLayout(this);
				lp.setOrientation(LinearLayout.VERTICAL);
				lp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				ImageButton ib = new ImageButton(this);
				LinearLayout.LayoutParams ibParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ibParams.gravity = Gravity.CENTER;
				ib.setLayoutParams(ibParams);
				// The view id carries the 0-based page index that the click handler reads back.
				ib.setId(i);
				ib.setBackgroundColor(Color.TRANSPARENT);
				ib.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pageIndex = v.getId();
						
						FolderViewerScrollView folderScrollView = (FolderViewerScrollView) findViewById(R.id.folderScrollView);
						
						// get right page
						if (!App.sharedInstance().isLowPerformance() && folderScrollView.getLandscapeMode()) {
							if (pageIndex > 0) {
								// Maps a page to the landscape view holding it: page 0 stays
								// alone, then pairs, so pages 1 and 2 give view 1 and pages 3 and
								// 4 give view 2.
								pageIndex = (int) Math.floor( (pageIndex - 1) / 2.0) + 1; 	
							}
						}
						
						folderScrollView.scrollToPageIndex(pageIndex);
						// Closes the strip after jumping.
						thumbsToggle();
					}
				});
				
				
				LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				labelParams.gravity = Gravity.CENTER;
				
				TextView tv = new TextView(this);
				tv.setLayoutParams(labelParams);
				// Labels are 1-based.
				tv.setText("" + (i + 1));
				tv.setTextColor(getResources().getColor(R.color.color_white));
				
				lp.addView(ib);
				lp.addView(tv);
				
				thumbButtons.add(ib);
				
				thumbsScrollLayout.addView(lp);
			}
			
			// Check active buttons
			thumbsUpdateActiveThumb();
			
			// Update thumbs
			if (!thumbsUpdate()) {
				// Check queue for missing thumbnails
				FolderViewerActivityHelper.sharedInstance().checkThumbsDownloadQueue();
			}
		} else {
			thumbsScrollLayout.removeAllViews();
			thumbsScrollLayout.setVisibility(View.GONE);
			((View)thumbsScrollLayout.getParent()).setVisibility(View.GONE);
			
			footerBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fills thumbnail buttons from the cache in page order, skipping those tagged "1" as already
	 * loaded. At the first page with no cached image it shows the app icon, tags it "0" and
	 * returns false, leaving later buttons untouched; otherwise, or when the strip is closed, it
	 * returns true.
	 */
	public boolean thumbsUpdate() {
		if (thumbsVisible) {
			int count = thumbButtons.size();
			for (int i = 0; i < count; i++) {
				ImageButton ib = thumbButtons.get(i);
				
				if (ib.getTag() != null && Integer.parseInt((String) ib.getTag()) == 1) {
					continue;
				}
				
				// Cached thumbnails are numbered from 1, so button i asks for page i + 1.
				Bitmap thumb = getThumbImage(i + 1);
				if (thumb == null) {
					thumbButtons.get(i).setImageResource(R.drawable.icon);
					thumbButtons.get(i).setTag("0");

					return false;
				} else {
					// We now have an image
					thumbButtons.get(i).setTag("1");

					thumbButtons.get(i).setImageBitmap(thumb);
				}
			}
		}
		
		return true;
	}

	/**
	 * Highlights the thumbnails of the pages on screen. In landscape mode without low performance,
	 * view p>0 starts at page 2p-1 and that page and the next are marked, so view 2 marks thumbs 3
	 * and 4; otherwise only the thumb equal to the view index is marked.
	 */
	public void thumbsUpdateActiveThumb () {		
		if (thumbsVisible) {
			FolderViewerScrollView folderScrollView = (FolderViewerScrollView) findViewById(R.id.folderScrollView);
			int pageIndex = folderScrollView.getCurrentPageIndex();
			// Correct page for landscape view
			if (pageIndex > 0 && !App.sharedInstance().isLowPerformance() && folderScrollView.getLandscapeMode()) {
				pageIndex = (pageIndex - 1) * 2 + 1;
			}
			
			int count = thumbButtons.size();
			for (int i = 0; i < count; i++) {
				if (App.sharedInstance().isLowPerformance() || !folderScrollView.getLandscapeMode()) {
					if (i == pageIndex) {
						thumbButtons.get(i).setBackgroundResource(R.color.color_purple);

					} else {
						thumbButtons.get(i).setBackgroundColor(Color.TRANSPARENT);
					}
				} else {
					if (i == pageIndex || (pageIndex > 0 && i == pageIndex + 1)) {
						thumbButtons.get(i).setBackgroundResource(R.color.color_purple);

					} else {
						thumbButtons.get(i).setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
		}
	}
	
	public void thumbsHideIfVisible() {
		if (thumbsVisible) {
			thumbsToggle();
		}
	}
	
	/**
	 * Returns the cached thumbnail for a 1-based page only while the cache entry is valid for the
	 * folder's updatedAt time, else null.
	 */
	public Bitmap getThumbImage(int pageIndex) {
		String cacheFile = folder.getCacheFilenamePageThumb(pageIndex);
		long updatedAt = folder.getUpdatedAt();
		if (DownloadHandler.sharedInstance().validCachedImage(updatedAt, cacheFile)) {
			// Laden uit cache
			return DownloadHandler.sharedInstance().loadCachedImage(cacheFile);
		}
		return null;
	}
	
	//
	// Cutting
	//
	
	/**
	 * Hides the toolbar and asks which pinboard list the new cut is added to.
	 * The toolbar is shown again when the dialog is cancelled.
	 */
	public void startCut() {
		
		findViewById(R.id.toolbar).setVisibility(View.GONE);
		
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
	    mBuilder.setTitle("Toevoegen aan prikbord");
	    
	    ArrayList<CutList> cutLists = CutsManager.sharedInstance().getLists();
	    CharSequence[] sArray = new CharSequence[cutLists.size()];
	    int i = 0;
	    for (CutList cl : cutLists) {
	    	sArray[i] = cl.getName();
	    	i++;
	    }
	    
	    
	    // The click handler walks the lists again in the same order, so which maps to the list at
	    // that position.
	    mBuilder.setItems(sArray, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
				// Called before setCutList, because toggleCutView resets the cut list to null.
				toggleCutView(); 
				
				int i = 0;
				for (CutList cl : CutsManager.sharedInstance().getLists()) {
					if (which == i) {
						FolderViewerActivityHelper.sharedInstance().setCutList(cl);
						break;
					}
					i++;
				}
				
				FolderViewerScrollView sv = (FolderViewerScrollView) findViewById(R.id.folderScrollView);
				FolderViewerCutView fvc = (FolderViewerCutView) findViewById(R.id.folderViewerCutView);
				// Binds the overlay to the current page container, whose offsets makeCut later
				// subtracts.
				fvc.setContainer( sv.pageViewer().getPageContainer() );
	        }
	    });
	    mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
			}
	    });
	    mBuilder.setCancelable(true);

	    mBuilder.show();
	}
	
	/**
	 * Switches between the toolbar with page label and the cut overlay with its cancel and make
	 * buttons, based on the overlay's visibility; every call first clears the chosen cut list.
	 */
	public void toggleCutView() {
		FolderViewerActivityHelper.sharedInstance().setCutList(null);
		
		FolderViewerCutView fvc = (FolderViewerCutView) findViewById(R.id.folderViewerCutView);
		View toolBar = findViewById(R.id.toolbar);
		View pageLabel = findViewById(R.id.pageLabel);
		
		View btnCancel = findViewById(R.id.btnCancel);
		View btnMakeCut = findViewById(R.id.btnMakeCut);
		if (fvc.getVisibility() == View.GONE) {
			toolBar.setVisibility(View.GONE);
			pageLabel.setVisibility(View.GONE);
			
			btnCancel.setVisibility(View.VISIBLE);
			btnMakeCut.setVisibility(View.VISIBLE);
			fvc.setVisibility(View.VISIBLE);
		} else {
			toolBar.setVisibility(View.VISIBLE);
			pageLabel.setVisibility(View.VISIBLE);
			
			btnCancel.setVisibility(View.GONE);
			btnMakeCut.setVisibility(View.GONE);
			fvc.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Does nothing unless a cut list is chosen and the overlay is showing.
	 */
	public void makeCut() {
		CutList cl = FolderViewerActivityHelper.sharedInstance().getCutList();
		Folder folder = FolderViewerActivityHelper.sharedInstance().getFolder();
			
		if (cl != null) {
			// Make cut from image
			FolderViewerScrollView sv = (FolderViewerScrollView) findViewById(R.id.folderScrollView);
			FolderViewerCutView fvc = (FolderViewerCutView) findViewById(R.id.folderViewerCutView);
			if (fvc.getVisibility() == View.GONE) return;
			
			FolderViewer fv = sv.pageViewer();
			RectF cutRect = fvc.getCutArea();
			// Correct for image offsets
			RectF container = sv.pageViewer().getPageContainer();
			// The cut area comes in overlay coordinates; shifting it by the container origin makes
			// it relative to the page image, e.g. left 150 with container left 50 gives 100.
			cutRect.top -= container.top;
			cutRect.left -= container.left;
			cutRect.bottom -= container.top;
			cutRect.right -= container.left;
			
			Bitmap cutImage = fv.cutOutOfView(cutRect);
			Cut newCut = new Cut(Cut.CutType.CutTypeImage, folder);
			newCut.setImage(cutImage);
			cl.addCut(newCut);
			
			// Saves all lists after adding the new cut.
			CutsManager.sharedInstance().save();
			
			// Cleanup
			cutImage.recycle();
			
			Toast.makeText(this, "Knipsel opgeslagen op prikbord '" + cl.getName() + "'", Toast.LENGTH_SHORT).show();
		}		
	}
	
	//
	// Products
	//
	
	public ArrayList<Product> getProducts(int pageIndex)
	{
		// Products are keyed by the page index as a string; the result is null when the helper has
		// no map or no entry for that page.
		HashMap<String, ArrayList<Product>> pProducts = FolderViewerActivityHelper.sharedInstance().getProducts();

		if (pProducts == null) {
			return null;
		}
		
		return pProducts.get( "" + pageIndex );
	}
	
	/**
	 * A null product hides the product overlays; any other product opens a menu to toggle zoom or
	 * open the product URL.
	 */
	public void productHit(final Product product)
	{
		FolderViewerScrollView sv = (FolderViewerScrollView) findViewById(R.id.folderScrollView);
		
		
		if (product == null) {
			// Hide products
			sv.toggleProductsHide();
		} else {
		
			final FolderViewer fv = sv.pageViewer();
		
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		    mBuilder.setNegativeButton("Annuleren", null);
		    
		    
		    CharSequence[] sArray = new CharSequence[] { "Inzoomen", "Naar webshop" };
		    // The first item's label matches the zoom state when the menu opens; the click handler
		    // checks that state again.
		    if (fv.isZoomedIn()) {
		    	sArray[0] = "Uitzoomen";
		    }
		    
		    mBuilder.setItems(sArray, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						dialog.dismiss();
					} else if (which == 0) {
						
						// Toggle zoom
						FolderViewerScrollView sv = (FolderViewerScrollView) findViewById(R.id.folderScrollView);
						FolderViewer fv = sv.pageViewer();
						
						if (fv.isZoomedIn()) {
							fv.zoomOut();
						} else {
							fv.zoomAtLastPoint();
						}
						
					} else if (which == 1) {
						// Opens the product URL with ACTION_VIEW, which any app that handles web
						// links can take.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(product.getUrl()));
					    startActivity(browserIntent);
					}
		        }
		    });
		    mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
		    });
		    mBuilder.setCancelable(true);
		    
		    mBuilder.show();
		}
	}
}
