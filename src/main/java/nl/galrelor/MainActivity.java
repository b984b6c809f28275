/*
 * Hosts the app's main screen. The screen is a horizontally scrolled strip with a left category
 * menu, the main content and a right search/location menu, plus a loading screen and an optional
 * splash banner. When a resume needs new data, apiStartLoading fetches the latest modifications,
 * apiStartLoadingAll then fetches everything, and apiLoaded refreshes folders and views before
 * showing the splash banner or the overview; a failure at either step raises a retry dialog that
 * restarts the chain. Otherwise a resume refreshes the current view in place. The current view,
 * the menu open/closed flags, map visibility and the side menu width live in the shared
 * MainActivityHelper singleton, which changeView and both toggle methods read and update.
 */
package nl.galrelor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import nl.galrelor.constants.AppConstants;
import nl.galrelor.data.Cut;
import nl.galrelor.data.CutList;
import nl.galrelor.data.Folder;
import nl.galrelor.data.FolderCategory;
import nl.galrelor.data.Retailer;
import nl.galrelor.gridview.GridView;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.App;
import nl.galrelor.library.AppPreferences;
import nl.galrelor.library.ConnectionErrorLog;
import nl.galrelor.library.SplashBanner;
import nl.galrelor.library.StatsManager;
import nl.galrelor.library.UserLocationManager;
import nl.galrelor.view.MainScrollView;
import nl.galrelor.view.SideMenuCategoriesTableView;
import nl.galrelor.view.SideMenuSearchFolderTableView;

/**
 * The Main Activity
 * 
 */
public class MainActivity extends FragmentActivity {

	public Point headerLocationTextBarPoint;

	/**
	 * Time in milliseconds of the last single back press that showed the exit toast. 0 means no
	 * press is pending, so the next press only arms the exit.
	 */
	private long backButtonClickTime = 0;
	/**
	 * Set when the splash banner is tapped while it links to a folder page. The delayed splash
	 * task reads it to open that folder before the overview, then clears it.
	 */
	private boolean splashBannerFolderClicked = false;
    /**
     * True from onCreate until the first resume consumes it, so that resume runs a full
     * refreshView instead of the lighter refresh. A resume that starts loading also clears it,
     * because apiLoaded calls refreshView itself.
     */
    private boolean didOnCreate = false;

	/**
	 *  On create, will be called when new user opens app
	 */
	protected void onCreate(Bundle savedInstanceState) {
		App.sharedInstance().activityOnCreate(this);
		App.sharedInstance().useContext(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Side menu width starts as 400 density-independent pixels converted to pixels, and is
		// capped so at least 38 pixels of screen width stay outside the menu. Example: density 2.0
		// gives 800; on a 720 px wide screen it becomes 720 - 38 = 682.
		int sideMenuMaxWidth = (int) (400.0 * App.sharedInstance().getScreenDensity());

		// Desired parameters
		final int desiredSlack = 38;

		// Max wide
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth(); // deprecated
		if (screenWidth - desiredSlack <= sideMenuMaxWidth) {
			sideMenuMaxWidth = screenWidth - desiredSlack;
		}
		// Stored in the helper because the toggle methods and getSideMenuWidth read it back as the
		// scroll offset of the main content.
		MainActivityHelper.sharedInstance().setSideMenuWidth(sideMenuMaxWidth);

		// Both menus get the same width as the margins set on the main layout below, so each menu
		// matches the space beside the content.
		findViewById(R.id.sideMenuLayout).setLayoutParams(new FrameLayout.LayoutParams(sideMenuMaxWidth,LayoutParams.WRAP_CONTENT)); // Also future slide will use this width
		findViewById(R.id.sideMenuSearchFolderScrollView).setLayoutParams(new LinearLayout.LayoutParams(sideMenuMaxWidth,LayoutParams.WRAP_CONTENT)); // Also future slide will use this width

		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
		// The main layout is one screen wide with a side-menu-wide margin on each side, giving a
		// strip of menu, content, menu. Scroll x 0 shows the left menu, x = width shows the
		// content, and x = 2 * width shows the right menu; these are the offsets the toggle
		// methods scroll to.
		layoutParams.width = screenWidth;
		layoutParams.setMargins(sideMenuMaxWidth, 0, sideMenuMaxWidth, 0);
		mainLayout.setLayoutParams(layoutParams);

		// The toggles read this flag to decide whether to slide open or closed, so it must start
		// as closed.
		MainActivityHelper.sharedInstance().setSideMenuIsClosed(true);

        this.didOnCreate = true;
	}

	/**
	 *  On resume, will be called every time user opens app
	 */
	@Override
	protected void onResume() {
		// Each lifecycle method reports to the App singleton before calling the superclass.
		App.sharedInstance().activityOnResume(this);
        super.onResume();

        // Show status bar
        this.updateLocationBar();

        // Check database
        if (APIManager.sharedInstance().isUpdateNeeded()) {

            // Set loading view visible
            final View mainProgressBar = findViewById(R.id.loadingView);
            // The loading view stays up through both API requests; only apiLoaded hides it again.
            mainProgressBar.setVisibility(View.VISIBLE);

            // Start loading
            this.apiStartLoading();
            // Cleared so the resume after loading takes the small-update path, since apiLoaded
            // already runs refreshView.
            this.didOnCreate = false;

        } else {

            final LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
            // Posting to the main layout's queue makes the refresh run after onResume returns, in
            // a later pass of the UI thread.
            mainLayout.post(new Runnable() {
                public void run() {

                    // refresh the view now, else mapview doesnt work because window is not initiated yet
                    if (MainActivity.this.didOnCreate) {
                        MainActivity.this.didOnCreate = false;
                        MainActivity.this.refreshView();
                    } else {
                        App.log("Small update");
                        // Detect type of view and hot change if needed
                        final GridView grideView = (GridView) findViewById(R.id.TestGridView);
                        // The grid view exists only in some layouts, so its absence selects the
                        // scroll view path. With neither view present, nothing is refreshed.
                        if (grideView != null) {
                            grideView.refresh();
                        } else {
                            final MainScrollView mainScrollView = (MainScrollView) findViewById(R.id.mainView);
                            if (mainScrollView != null) {
                                mainScrollView.refreshMapView(null); // Immediate refresh
                            }
                        }
                    }
                }
            });
        }
	}
	
	/**
	 *  On pause, will be called every time for example screen is locked
	 */
	@Override
	protected void onPause() {
		App.sharedInstance().activityOnPause(this);
        super.onPause();

        // Dispose map
        if (!MainActivityHelper.sharedInstance().isTemporaryPause()) {
			// A temporary pause is flagged just before the location editor opens from the header
			// bar. In that case the map is kept; otherwise the main scroll view is told to pause.
			MainScrollView mainScrollView = (MainScrollView) this.findViewById(R.id.mainView);
			mainScrollView.onPause();
		}
	}
	
	/**
	 *  On destroy, will be called when user closes app
	 */
	@Override
	protected void onDestroy() {
		App.sharedInstance().activityOnDestroy(this);
        super.onDestroy();
    }


	/**
	 *  On backbutton press
	 */
	public void onBackPressed() {
        // The back key first closes whichever menu is open, checking the left menu before the
        // right, and only counts toward exiting when both are closed.
        if (!MainActivityHelper.sharedInstance().getSideMenuIsClosed()) {
            this.leftSideMenuCategoriesToggleSlide();
        } else if (!MainActivityHelper.sharedInstance().getLocationMenuIsClosed()) {
            this.rightSideMenuSearchFolderToggleSlide();
        } else {

            // Exit needs two presses at most 2000 ms apart. A press at t = 10000 after one at 8500
            // (difference 1500) finishes; a press at 11000 after 8500 (difference 2500) only
            // stores the new time and shows the toast again.
            final long t = (new Date()).getTime();

            if (t - this.backButtonClickTime <= 2000) {

                // Double backbutton press
                this.backButtonClickTime = 0;
                super.onBackPressed();

            } else {

                // One backbutton press, tell user he can press again to close app
                this.backButtonClickTime = t;
                Toast.makeText(this, "Klik nog een keer om de app te verlaten.", Toast.LENGTH_SHORT).show();
            }
        }
	}

	/**
	 * Starts to load folders
	 */
    public void apiStartLoading() {
        // Step one of loading. Each delegate clears APIManager's delegate first, then reads the
        // result object as a Boolean success flag, so the result must be a Boolean.
        APIManager.APIManagerDelegate apiDelegateUpdate = new APIManager.APIManagerDelegate() {
            public void parseAllReady(Object mData) {

                // Clear delegate
                APIManager.sharedInstance().delegateClear();

                // Get loading txtview (on loading screen)
                final boolean succes = (((Boolean)mData)).booleanValue();
                final TextView loadingText = (TextView) MainActivity.this.findViewById(R.id.loadingText);

                // Failure shows code 100 in the retry dialog. Success moves on to the full load,
                // run on the UI thread through runOnUiThread.
                if (!succes) {

                    // Update failed
                    loadingText.setText("Fout bij ophalen update...");
                    MainActivity.this.apiHasError("100");

                } else {

                        // Loading foldders
                        loadingText.setText("Folders downloaden...");
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // Load all do 1 thread
                                MainActivity.this.apiStartLoadingAll();
                            }
                        });
                }
            }
        };

        // Load update (run on other thread)
        APIManager.sharedInstance().requestLastModifications(apiDelegateUpdate, new SplashBanner.SplashBannerDelegate() {
           // The splash banner callback is left empty; apiLoaded reads the banner later through
           // getSplashBanner.
           public void bannerUpdated() {
            }
        });
    }

	/**
	 * Loads everything else from API
	 */
    public void apiStartLoadingAll() {

        // Step two uses the same delegate pattern for the full request: failure reports code 200,
        // and success calls apiLoaded.
        APIManager.APIManagerDelegate apiDelegateAll = new APIManager.APIManagerDelegate() {
            public void parseAllReady(Object mData) {
                // Clear
                APIManager.sharedInstance().delegateClear();

                final boolean succes =  ((Boolean)mData).booleanValue();

                final TextView loadingText = (TextView)MainActivity.this.findViewById(R.id.loadingText);

                if (!succes) {

                    // Feedback to user
                    MainActivity.this.apiHasError("200");
                    loadingText.setText("Fout bij ophalen folders...");

                } else {

                    // Feedback to user
                    loadingText.setText("Naar overzicht...");

                    // update
                    MainActivity.this.apiLoaded();
                }


            }
        };

        APIManager.sharedInstance().requestAll(apiDelegateAll);
    }

	/**
	 * Call when api had a problem (shows error messages)
	 * @param errorCode String with error code
	 */
    public void apiHasError(String errorCode) {

        // Both buttons of the retry dialog route here. Ja restarts the whole chain from
        // apiStartLoading, even after a code 200 failure; Nee finishes the activity.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes
                        // Start loading
                        MainActivity.this.apiStartLoading();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // No
                        // Kill app
                        MainActivity.this.finish();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside tap cannot dismiss it and leave the loading screen
        // with no choice made.
        builder.setCancelable(false);
        builder.setMessage("Fout bij ophalen folders (foutcode #" + errorCode+ ")\n" + "\nOpnieuw proberen?").setPositiveButton("Ja", dialogClickListener).setNegativeButton("Nee (afsluiten)", dialogClickListener).show();
    }
   

	/**
	 * Loaded folders: refresh and change view
	 */
	public void apiLoaded() {

        // Set notifications after app has loaded
        App.sharedInstance().setNotifications(this);

        // Try to send logs
        ConnectionErrorLog.startSubmitJob();

		// Refresh cat list
		MainActivityHelper.sharedInstance().getFolderManager().refreshFolders();

		// Refresh pages view and cat-list view
		refreshView();

		// Show splashbanner
		SplashBanner splashBanner = APIManager.sharedInstance().getSplashBanner();

		// Hidden only after refreshView has run, so the content underneath has already been
		// refreshed when the loading view disappears.
		final View mainProgressBar = findViewById(R.id.loadingView);
		mainProgressBar.setVisibility(View.GONE);
		
		// A banner from the API takes the screen first and calls showOverview itself after its
		// duration. Without a banner, the overview shows at once.
		if (splashBanner != null) {

			showSplashBanner(splashBanner);

		} else {

			// No splashbanner
			showOverview();
		}
	}

    /**
     * Refreshes side menus and the current view
     */
    private void refreshView() {

        // Refresh cat-list
        SideMenuCategoriesTableView sideMenuCategoriesTableView = (SideMenuCategoriesTableView) this.findViewById(R.id.sideMenuCategoriesTableView);
        // Rebuilds both side-menu tables, then reloads the main view through changeView with
        // whatever view the helper holds as current.
        sideMenuCategoriesTableView.refresh();

        // Refresh search-folder table
        SideMenuSearchFolderTableView sideMenuSearchFolderTableView = (SideMenuSearchFolderTableView) this.findViewById(R.id.sideMenuSearchFolderTableView);
        sideMenuSearchFolderTableView.refresh();

        // Just restart from current view ...
        if (MainActivityHelper.sharedInstance().getCurrentView()=="filter_new") {
            // Only when the stored current view is the very same object as the "filter_new"
            // literal is the saved view state loaded before changeView.
            MainActivityHelper.sharedInstance().loadSavedViewState();
        }
        changeView(MainActivityHelper.sharedInstance().getCurrentView());
    }

	/**
	 * Shows splashbanner
	 * @param splashBanner SplashBanner instance
	 */
	private void showSplashBanner(SplashBanner splashBanner) {

		ImageView splashBannerImageView = (ImageView)findViewById(R.id.splashBannerImageView);
		if (splashBannerImageView != null) {
			// The listener is cleared first so a banner with no link or folder page cannot keep a
			// handler set for an earlier banner.
			splashBannerImageView.setClickable(false);
			splashBannerImageView.setOnClickListener(null);
			// The image is decoded from the banner's cache file path on each call.
			splashBannerImageView.setImageBitmap(BitmapFactory.decodeFile(splashBanner.getSplashCacheFilename()));
			splashBannerImageView.setVisibility(View.VISIBLE);
			// Tapping does something only when the banner has a deeplink or a folder page above 0.
			// In the listener, a folder page takes priority over the deeplink.
			if (splashBanner.getDeeplink() != null || splashBanner.getFolderPage() > 0) {

				splashBannerImageView.setClickable(true);

				splashBannerImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						SplashBanner splashBanner = APIManager.sharedInstance().getSplashBanner();
						// A folder tap does not open the folder right away. It sets the flag, and
						// the delayed task below opens the folder when the banner time ends.
						if (splashBanner.getFolderPage() > 0) {
							splashBannerFolderClicked = true;
	        				Toast.makeText(getApplicationContext(), "Folder wordt zo getoond", Toast.LENGTH_SHORT).show();
						} else {
							// Open deeplink
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(splashBanner.getDeeplink()));
							MainActivity.this.startActivity(browserIntent);
						}
					}
				});
			}

			// The banner layout is shown and the playground hidden until showOverview reverses
			// both.
			View adbannerLayout = findViewById(R.id.adbanner_mainLayout);
			adbannerLayout.setVisibility(View.VISIBLE);

			findViewById(R.id.playground).setVisibility(View.INVISIBLE);


			updateLoadingText();

			// Hide banner and show overview after x seconds
			splashBannerImageView.post(new Runnable() {
				@Override
				public void run() {

					Runnable task = new Runnable() {
						@Override
						public void run() {

							// Banner state is fetched again from APIManager at this point, so a
							// banner replaced in the meantime decides which folder opens.
							if (splashBannerFolderClicked) {

								// Show folder
								SplashBanner splashBanner = APIManager.sharedInstance().getSplashBanner();
								if (splashBanner != null) {
		
									// Set folder
									Folder folder = splashBanner.getFolder();
									if (folder != null) {
										showFolder(folder);
									}
								}
								// Cleared after use so a later banner does not reopen the folder.
								splashBannerFolderClicked = false;
							}

							// The overview is shown even after a folder was started, so returning
							// from the folder viewer lands on the overview.
							showOverview();
						}
					};

					Handler handler = new Handler();
					// Duration is in seconds; a duration of 5 schedules the task 5000 ms later.
					handler.postDelayed(task, APIManager.sharedInstance().getSplashBanner().getDuration()*1000);
				}
			});
		}
	}

	/**
	 * Writes the age of the last update into the banner title bar. The age is measured against the
	 * device clock plus APIManager's timestamp offset.
	 */
	public void updateLoadingText() {
		// Update loading time text
		TextView loadingText2 = (TextView)findViewById(R.id.adbanner_mainTitlebar_loadingBar_tv2);
		if (loadingText2 != null) {
			// Show time since last update

			long t = AppPreferences.sharedInstance().lastUpdateTime(0);
			String updateString = "";
			int timeAgoInt = -1;
			if (t > 0) {
				// Shows like 22 min. ago
				boolean mini = true;
				// Elapsed milliseconds since t on the offset-corrected clock. t is 0 when no
				// update time is stored, which skips this block.
				long last = (System.currentTimeMillis()+APIManager.sharedInstance().getTimestampOffset())-t;
				timeAgoInt = (int)(last/1000);
				if (timeAgoInt >= 0) {
					// Example: 1500000 ms gives 1500 s, and 1500 / 60 = 25 is under 60, so the
					// text reads "Laatste update: 25 min geleden". 90000 s is 25 hours, which is
					// past 24, so 90000 / 86400 = 1 gives "1 dagen". Integer division drops
					// remainders throughout.
					if (timeAgoInt < 60) {
						if (!mini) {
							updateString = "seconden";
						} else {
							updateString = "sec";
						}
					} else if (timeAgoInt/60 < 60) {
						if (!mini) {
							if (timeAgoInt/60 > 1) {
								updateString = "minuten";
							} else {
								updateString = "minuut";
							}
						} else {
							updateString = "min";
						}
						timeAgoInt = timeAgoInt / 60;
					} else if (timeAgoInt/60/60 < 24) {
						if (!mini) {
							if (timeAgoInt/60/60 > 1) {
								updateString = "uur";
							} else {
								updateString = "uur";
							}
						} else {
							updateString = "uur";
						}
						timeAgoInt = timeAgoInt / 60 / 60;
					} else {
						if (!mini) {
							if (timeAgoInt/60/60/24 > 1) {
								updateString = "dagen";
							} else {
								updateString = "dag";
							}
						} else {
							updateString = "dagen";
						}
						timeAgoInt = timeAgoInt / 60 / 60 / 24;
					}
				}
			}
			// An empty unit means either no stored time or a negative age (stored time ahead of
			// the corrected clock), and both cases show as never updated.
			if (updateString.length() > 0) {
				loadingText2.setText("Laatste update: "+timeAgoInt+" "+updateString+" geleden");
			} else {
				loadingText2.setText("Nog niet eerder geupdate");
			}
		}
	}
	
	/**
	 * Show overview
	 */
	public void showOverview() {

        App.log("showOverview");

		// Reverses showSplashBanner: drops the image view's bitmap, hides the banner layouts and
		// shows the playground. Each view is null-checked, so this also works when no banner was
		// ever shown.
		ImageView splashBannerImageView = (ImageView)findViewById(R.id.splashBannerImageView);
		if (splashBannerImageView != null) {
			splashBannerImageView.setImageBitmap(null);
			splashBannerImageView.setVisibility(View.GONE);
		}
		// Remove banner
		View adbannerLayout = findViewById(R.id.adbanner_mainLayout);
		if (adbannerLayout != null) {
			adbannerLayout.setVisibility(View.GONE);
		}
	
		View playgroundView = findViewById(R.id.playground);
		if (playgroundView != null) {
			playgroundView.setVisibility(View.VISIBLE);
		}


        App.log("showOverview shown");
	}

    /**
     * Change current view (mainview)
     * @param objectGivenView Object that identifies contents
     */
    public void changeView(Object objectGivenView) {

        // Hide keyboard
        App.hideKeyBoard(this);

        // Save as active view
        MainActivityHelper.sharedInstance().setCurrentView(objectGivenView);

        // Hide side menu and location menu (if open)
        if (!MainActivityHelper.sharedInstance().getSideMenuIsClosed()) {
            // Any open menu is closed before switching, so the new view appears with both menus
            // shut.
            leftSideMenuCategoriesToggleSlide();
        }
        if (!MainActivityHelper.sharedInstance().getLocationMenuIsClosed()) {
            rightSideMenuSearchFolderToggleSlide();
        }

        // The "view_share", "view_info" and "view_settings" markers launch other activities
        // instead of changing the main view, but each is still stored as the current view above.
        if (objectGivenView != null && objectGivenView.equals("view_share")) {
			// Share text built from the app name and download URL constants, sent through a
			// chooser as plain text.
			String shareBody = "De "+AppConstants.AppConstants_appName+" Android app, nu te downloaden via "+AppConstants.AppConstants_appUrl;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Delen"));

        } else if (objectGivenView != null && objectGivenView.equals("view_info")) {

            Intent intent1 = new Intent(getBaseContext(), InfoDialog.class);
            startActivity(intent1);

        } else if (objectGivenView != null && objectGivenView.equals("view_settings")) {

            Intent intent1 = new Intent(getBaseContext(), SettingsDialog.class);
            startActivity(intent1);

        } else {

            // Load view
            final MainScrollView mainScrollView = (MainScrollView) this.findViewById(R.id.mainView);

            // Any other value, including null, category objects or filter markers, is handed to
            // the scroll view to build the content, followed by a layout request.
            mainScrollView.changeView(objectGivenView);
            mainScrollView.requestLayout();

            ImageButton btnSideMenu = (ImageButton) findViewById(R.id.btnSideMenu);
            // Header buttons are rewired on every view change; setOnClickListener replaces the
            // previous listener rather than adding another.
            btnSideMenu.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    leftSideMenuCategoriesToggleSlide();
                }
            });

            // Map btn
            ImageButton btnMap = (ImageButton) findViewById(R.id.btnChangeView);
            if (btnMap != null) {

                // The map feature flag sets visibility first. On BlackBerry the button is then
                // hidden regardless of the flag and gets no listener.
                if (!AppConstants.AppConstants_feature_map) {
                    btnMap.setVisibility(View.GONE);
                } else if (AppConstants.AppConstants_feature_map) {
                    btnMap.setVisibility(View.VISIBLE);
                }

                if (App.sharedInstance().isBlackBerry()) {
                    btnMap.setVisibility(View.GONE);
                } else {

                    btnMap.setOnClickListener(new View.OnClickListener() {

                        // Flips between map and list, then rebuilds the same current view through
                        // changeView, which rewires these buttons again.
                        public void onClick(View v) {

                            // Change current view
                            MainActivityHelper.sharedInstance().setMapVisible(!MainActivityHelper.sharedInstance().isMapVisible());

                            // Refresh view
                            changeView(MainActivityHelper.sharedInstance().getCurrentView());
                        }
                    });
                }
            }

            // Location menu btn
            ImageButton btnLocationMenu = (ImageButton) findViewById(R.id.btnLocationMenu);
            if (btnLocationMenu != null) {

                if (!AppConstants.AppConstants_feature_map) {
                    btnLocationMenu.setVisibility(View.GONE);
                } else if (AppConstants.AppConstants_feature_map) {
                    btnLocationMenu.setVisibility(View.VISIBLE);
                }

                btnLocationMenu.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        rightSideMenuSearchFolderToggleSlide();
                    }
                });
            }

            // Set location btn
            View btnSetLocation = findViewById(R.id.headerLocationTextBar);
            if (btnSetLocation != null) {

                if (!AppConstants.AppConstants_feature_map) {
                    btnSetLocation.setVisibility(View.GONE);
                } else {
                    btnSetLocation.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {

                            // Flagged before launching the editor so onPause keeps the map instead
                            // of pausing the scroll view.
                            MainActivityHelper.sharedInstance().setTemporaryPause();
                            Intent intent = new Intent(getBaseContext(), LocationEditorDialogActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }

            // Headertextbar
            updateLocationBar();
        }
    }


    /**
     * Change header bar info
     */

    public void updateLocationBar() {

        // Shows the formatted city once the location manager reports LOCATION_FOUND, and otherwise
        // the fallback text "Landelijk".
        TextView headerTextView = (TextView)findViewById(R.id.headerLocationText);
        if(headerTextView != null) {

            // Status 2: location found
            if (UserLocationManager.sharedInstance().getStatus() == UserLocationManager.LOCATION_FOUND) {
                headerTextView.setText(UserLocationManager.sharedInstance().getLocationFormattedCity());
            } else {
                headerTextView.setText("Landelijk");
            }
        }
	}

	/**
	 * Gets side menu width
	 * @return Side menu width in pixels
	 */
	public int getSideMenuWidth() {
		return MainActivityHelper.sharedInstance().getSideMenuWidth();
	}

	/**
     * Toggles categories-list (left menu)
     */
    public void leftSideMenuCategoriesToggleSlide() {

        final MainScrollView mainScrollView = (MainScrollView) this.findViewById(R.id.mainView);

        // Show correct menu
        View sideMenuLayout = this.findViewById(R.id.sideMenuLayout);
        // Only the menu being slid is made visible; the right location menu is hidden.
        sideMenuLayout.setVisibility(View.VISIBLE); // left sidemenu
        this.findViewById(R.id.locationMenuLayout).setVisibility(View.INVISIBLE); // right locationmenu

        // The right menu's search field is made unfocusable and loses focus so it does not hold
        // input while the left menu is in use.
        this.findViewById(R.id.sideMenuSearch).setFocusableInTouchMode(false);
        this.findViewById(R.id.sideMenuSearch).clearFocus();

        // Open -> closed
        if (!MainActivityHelper.sharedInstance().getSideMenuIsClosed()) {

            // Slide close left menu
            mainScrollView.smoothScrollTo(MainActivityHelper.sharedInstance().getSideMenuWidth(), 0);

        }  else {
            
        	// Slide open left menu
        	if (MainActivityHelper.sharedInstance().isMapVisible()) {
                // With the map showing, the jump to offset 0 is instant; otherwise it animates.
                mainScrollView.scrollTo(0, 0);
            } else {
        		mainScrollView.smoothScrollTo(0, 0);
            }
            
        }
        sideMenuLayout.requestLayout();

        SideMenuCategoriesTableView sideMenuTableView = (SideMenuCategoriesTableView)findViewById(R.id.sideMenuCategoriesTableView);
        // The flag still holds the old state here, so passing getSideMenuIsClosed gives true
        // exactly when the menu is now opening. The flag is flipped only at the end.
        sideMenuTableView.setVisible(MainActivityHelper.sharedInstance().getSideMenuIsClosed()); // new state

        App.hideKeyBoard(this);

        // Change slide view status
        MainActivityHelper.sharedInstance().setSideMenuIsClosed(!MainActivityHelper.sharedInstance().getSideMenuIsClosed());
    }

    /**
     * Toggles search-folder form (right menu)
     */
    public void rightSideMenuSearchFolderToggleSlide() {

        final MainScrollView mainScrollView = (MainScrollView) this.findViewById(R.id.mainView);

        // Show correct menu
        this.findViewById(R.id.sideMenuLayout).setVisibility(View.INVISIBLE); // left sidemenu
        View locationMenu = this.findViewById(R.id.locationMenuLayout); // right locationmenu
        locationMenu.setVisibility(View.VISIBLE);

        // Open -> closed
        if (!MainActivityHelper.sharedInstance().getLocationMenuIsClosed()) {

            // Closing scrolls back to the content offset, resets the search table and hides the
            // keyboard.
            this.findViewById(R.id.sideMenuSearch).setFocusableInTouchMode(false);

            // Slide close
            mainScrollView.smoothScrollTo(MainActivityHelper.sharedInstance().getSideMenuWidth(), 0);

            SideMenuSearchFolderTableView sideMenuSearchFolderTableView = (SideMenuSearchFolderTableView) this.findViewById(R.id.sideMenuSearchFolderTableView);
            sideMenuSearchFolderTableView.reset();
            App.hideKeyBoard(this);

        } else {

            // Slide open
        	if (MainActivityHelper.sharedInstance().isMapVisible()) {
                // Opening scrolls to twice the menu width, the right end of the strip (instantly
                // with the map, animated otherwise). It then makes the search field focusable,
                // focuses it and asks the input method to show the keyboard.
                mainScrollView.scrollTo(MainActivityHelper.sharedInstance().getSideMenuWidth()*2, 0);
            } else {
        		mainScrollView.smoothScrollTo(MainActivityHelper.sharedInstance().getSideMenuWidth()*2, 0);
            }

            this.findViewById(R.id.sideMenuSearch).setFocusableInTouchMode(true);
            this.findViewById(R.id.sideMenuSearch).requestFocus();

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); // open keyboard
        }

        // Change slide view status
        MainActivityHelper.sharedInstance().setLocationMenuIsClosed(!MainActivityHelper.sharedInstance().getLocationMenuIsClosed());
    }

    /**
     * Opens a folder in FolderViewerActivity after logging which screen it came from. A folder
     * with no pages instead shows a dialog asking for the user's location and then opens the
     * location editor.
     */
    public void showFolder(Folder folder) {

        // If 0 pages -> dont show and give feedback to user
        if (folder.getPages() > 0) {

            // The stats origin defaults to StatsFromNew. A category view sends the category's id,
            // and the "filter_favorites" and "filter_populair" markers send their own constants.
            int statsPrevScreen = StatsManager.StatsFromNew;
            Object currentView = MainActivityHelper.sharedInstance().getCurrentView();
            if (currentView != null) {
                if (currentView.getClass() == FolderCategory.class) {
                    statsPrevScreen = ((FolderCategory)currentView).getId();
                } else if (currentView.equals("filter_favorites")) {
                    statsPrevScreen = StatsManager.StatsFromFavorites;
                } else if (currentView.equals("filter_populair")) {
                    statsPrevScreen = StatsManager.StatsFromPopulair;
                }
            }

            StatsManager.sharedInstance().folderOpened(folder, statsPrevScreen);

            // FolderViewer activity
            Intent intent = new Intent(this, FolderViewerActivity.class);
            // Passed as an intent extra, so Folder must be Serializable or Parcelable.
            intent.putExtra("folder", folder);
            startActivity(intent);

        } else {

            // Explain to the user that a location is needed
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

            // set dialog message
            alertDialogBuilder
                    .setMessage("Deze folder verschilt per regio, we hebben je locatie nodig om de folder te tonen.")
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            dialog.cancel();

                            Intent intent = new Intent(getBaseContext(), LocationEditorDialogActivity.class);
                            startActivity(intent);
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    /**
     * Opens RetailerActivity with the retailer passed as the extra named "retailer", which again
     * requires Serializable or Parcelable.
     */
    public void showRetailer(Retailer retailer) {

        // Retailer activity
        Intent intent = new Intent(this, RetailerActivity.class);
        intent.putExtra("retailer", retailer);
        startActivity(intent);
    }

    /**
     * Dialog ids for the managed-dialog callbacks below. Only DLG_CUT_QUICK_VIEW is built in
     * onCreateDialog, which returns null for any other id.
     */
    static final public int DLG_INFO = 0x1;
    static final public int DLG_SETTINGS = 0x2;
    static final public int DLG_CUT_QUICK_VIEW = 0x3;

    /**
     * Runs each time a managed dialog is about to show, and receives the args bundle passed along
     * with it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

        switch (id) {

            case DLG_CUT_QUICK_VIEW:{

                // The cut is passed in through the dialog's args bundle and applied here, in
                // onPrepareDialog. show() first creates the dialog's layout if a host prepares it
                // before its onCreate (a no-op once it is shown).
                final Cut cut = (Cut)args.get("cut");
                if (cut != null) {

                    // The cast holds because onCreateDialog builds a CutViewDialog for this id.
                    CutViewDialog cutViewDialog = (CutViewDialog) dialog;
                    cutViewDialog.show();
                    cutViewDialog.setCut(cut);
                }
            }
            break;

        }

    }

    /**
     * The activity calls this once per id and reuses the dialog until removeDialog drops it; here
     * a new CutViewDialog is built for the cut quick view.
     */
    @Override
    protected Dialog onCreateDialog(int id) {


        Dialog dialog = null;

        switch (id) {

            case DLG_CUT_QUICK_VIEW: {

                final MainActivity mainActivity = this;
                dialog = new  CutViewDialog(this);
                // Dismissing the quick view drops the dialog, so the next cut gets a fresh one, and
                // runs changeView again with the current view, so the cut list refreshes its icons.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(DLG_CUT_QUICK_VIEW);

                        // Set cutlistview to refresh ico
                        CutList cutList = (CutList)MainActivityHelper.sharedInstance().getCurrentView();
                        mainActivity.changeView(cutList);
                    }
                });

                break;
            }

            default:
                break;
        }
        
        return dialog;
    }
}
