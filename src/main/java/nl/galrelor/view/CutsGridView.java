/*
 * Shows the cuts of one cut list in a grid and runs the list's edits through dialogs: marking,
 * editing and deleting single cuts, adding notes, renaming, sharing images, deleting marked cuts
 * and deleting the list. The list being edited is read from MainActivityHelper's current view. A
 * note edit is handed to showDialogNote through the remembered cut, which is set before that
 * dialog opens and cleared when it ends. Edits are stored with CutsManager.save, and the list is
 * shown again by passing it back to MainActivity.changeView. The view's context must be a
 * MainActivity, because it is cast to one throughout.
 */
package nl.galrelor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import nl.galrelor.MainActivity;
import nl.galrelor.R;
import nl.galrelor.constants.AppConstants;
import nl.galrelor.data.Cut;
import nl.galrelor.data.CutList;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.App;
import nl.galrelor.library.CutsGridAdapter;
import nl.galrelor.library.CutsManager;

public class CutsGridView extends GridView {

	/**
	 * Created on the first setCutList call and reused afterwards; setList refreshes its content.
	 */
	private CutsGridAdapter gridAdapter = null;
	private CutList cutList = null;
    /**
     * Holds the last tapped item so the item menu callbacks act on it; a later tap replaces it.
     */
    private CutsItemView cutsItemView;

	
	public CutsGridView(Context context) {
		super(context);
	}

	public CutsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CutsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	/**
	 * A null list opens the name dialog instead, which renames the current list if the current
	 * view is a cut list and otherwise creates a new list.
	 */
	public void setCutList(CutList cutList) {

		if (cutList == null) {
			showDialogChangeListName();
			return;
		}

		this.cutList = cutList;
		
		if (gridAdapter == null) {
			gridAdapter = new CutsGridAdapter(getContext());
			
			this.setAdapter(gridAdapter);	
		}	
		
		// The options button is in the activity layout, not in this grid, so it is found through
		// the MainActivity; each call replaces its click listener.
		ImageButton btnCutlistOptions = (ImageButton) ((MainActivity) this.getContext()).findViewById(R.id.btnCutlistOptions);
		btnCutlistOptions.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {					
				showDialogOptions();
			}
	    });
		
		gridAdapter.setList(cutList.getList());
		
		this.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView, View view, int arg2, long arg3) {


                cutsItemView = (CutsItemView) view;

                final Cut cut = cutsItemView.getCut();

				// Image cuts open the quick view dialog, with the cut passed in the bundle; other
				// cuts get a menu to mark, edit or delete.
				if (cut.getType() == Cut.CutType.CutTypeImage) { 
					Bundle args = new Bundle();
					args.putSerializable("cut", cut);
					((MainActivity)getContext()).showDialog(MainActivity.DLG_CUT_QUICK_VIEW, args);
				} else {

					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
					alertBuilder.setTitle("Opties van item");

					String[] items = { "Markeren", "Bewerken", "Verwijderen" };

                    // Item 0 reads "Demarkeren" when the item is already checked, so the same
                    // index toggles in both directions.
                    if(cutsItemView.isChecked()) {
                        items[0] = "Demarkeren";
                    }
					alertBuilder.setItems(items, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// Mark/Unmark the Item
                                cutsItemView.toggleChecked();

                                CutsManager.sharedInstance().save();
							} else if (which == 1) {
								// EDIT the Item

                                Cut cut = cutsItemView.getCut();
                                // Remembering the cut puts showDialogNote into edit mode, so it
                                // prefills this cut's note and writes the change back to it
                                // instead of adding a new cut.
                                MainActivityHelper.sharedInstance().setRememberedCut(cut);

								showDialogNote();
							} else if (which == 2) {
								// DELETE the Item
                                Cut cut = cutsItemView.getCut();
								deleteCut(cut);
							}
						}
					});
					alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
						}
					});
					alertBuilder.setCancelable(true);
					alertBuilder.show();
				}
			}
		});

	}

	/**
	 * Removes the cut and saves, then hands the list back to the adapter so the grid redraws
	 * without the cut.
	 */
	public void deleteCut(Cut cut) {
		cutList.deleteCut(cut, true);
		CutsManager.sharedInstance().save();
		gridAdapter.setList(cutList.getList());
	}

	public void showDialogChangeListName() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setTitle("Prikbord");

		final EditText input = new EditText(getContext());
		input.setId(5000);

		// The exact class is compared, so renaming happens only when the current view is a
		// CutList; any other view leads to creating a new list.
		if (MainActivityHelper.sharedInstance().getCurrentView().getClass() == CutList.class) {
			CutList cutList = (CutList) MainActivityHelper.sharedInstance().getCurrentView();
			input.setText(cutList.getName());
			alert.setMessage("Naam wijzigen prikbord:");
		} else {
			input.setText("");
			alert.setMessage("Geef de naam op voor dit prikbord:");
		}

		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();

				// Empty or blank names are ignored, and the dialog just closes.
				if (value.trim().length() > 0) {

					if (MainActivityHelper.sharedInstance().getCurrentView().getClass() == CutList.class) {
						CutList cutList = (CutList) MainActivityHelper.sharedInstance().getCurrentView();
						cutList.setName(value);

						CutsManager.sharedInstance().save();
						((MainActivity) getContext()).changeView(cutList);
						SideMenuCategoriesTableView sideMenu = (SideMenuCategoriesTableView) ((MainActivity) getContext()).findViewById(R.id.sideMenuCategoriesTableView);
						sideMenu.refresh();
					} else {
						// A new list is created with the entered name and shown, and the side menu
						// is refreshed so it lists the new list.
						CutList cutList = CutsManager.sharedInstance().addList(value);
						((MainActivity) getContext()).changeView(cutList);
						SideMenuCategoriesTableView sideMenu = (SideMenuCategoriesTableView) ((MainActivity) getContext()).findViewById(R.id.sideMenuCategoriesTableView);
						sideMenu.refresh();
					}
				}
			}
		});

		alert.setNegativeButton("Annuleren", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
		input.findFocus();
	}

	public void showDialogOptions() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
		alertBuilder.setTitle("Prikbord opties");

		// The branches below match these labels by index, 0 to 4.
		String[] items = { "Notitie toevoegen", "Naam wijzigen", "Doorsturen prikbord", "Verwijder gemarkeerd", "Verwijder dit prikbord" };

		alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss(); 
				} else if (which == 0) {
					showDialogNote();
				} else if (which == 1) {
					showDialogChangeListName();
				} else if (which == 2) {
					if (MainActivityHelper.sharedInstance().getCurrentView().getClass() == CutList.class) {
						CutList cutList = (CutList) MainActivityHelper.sharedInstance().getCurrentView();
					
					    ArrayList<Uri> listImagesUri = new ArrayList<Uri>();
					    
				        // Only image cuts are shared; notes are skipped.
				        for (Cut cutItem : cutList.getList()) {					        	
				        	if (cutItem.getType() == Cut.CutType.CutTypeImage) { 		        		
				        		try {
									// Each image cut is copied into the MediaStore to get a
									// shareable uri, so sharing adds images to the device gallery.
									// A missing file is logged and skipped, a failed insert skipped.
									String inserted = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), CutsManager.sharedInstance().fileCutImage(cutItem).getAbsolutePath(), "Knipsel", "");
									if (inserted != null)
										listImagesUri.add(Uri.parse(inserted));
								} catch (FileNotFoundException e) {
									App.log(e.toString());
								}
				        	}
				        	
				        	// The check runs after each cut, so at most 15 images are gathered;
				        	// with 20 image cuts, the loop stops after the fifteenth.
				        	if (listImagesUri.size() >= 15) {
				        		break;
				        	}
				        } 
				        
				        // If no images were gathered, nothing is shared and the menu just closes.
				        if (listImagesUri.size() > 0) {	
							Intent shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
							
							// The subject and text use singular wording for one image and plural
							// wording for more.
							if (listImagesUri.size() == 1) {
								shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Uitgeknipte aanbieding " + AppConstants.AppConstants_appName + " App");
								shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Ik heb via de <a href=\"" + AppConstants.AppConstants_appUrl + "\">" + AppConstants.AppConstants_appName + " App</a> de volgende aanbieding uitgeknipt:</p>"));
							} else {
								shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Uitgeknipte aanbiedingen " + AppConstants.AppConstants_appName + " App");
								shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Ik heb via de <a href=\"" + AppConstants.AppConstants_appUrl + "\">" + AppConstants.AppConstants_appName + " App</a> de volgende aanbiedingen uitgeknipt:</p>"));
							}
							
							shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listImagesUri);
							// The subject, HTML text and image streams are sent together under a
							// wildcard type, and the chooser lets the user pick the target app.
							shareIntent.setType("*/*");
							getContext().startActivity(Intent.createChooser(shareIntent, "Delen"));
				        }
					}
				} else if (which == 3) {
					if (MainActivityHelper.sharedInstance().getCurrentView().getClass() == CutList.class) {
						CutList cutList = (CutList) MainActivityHelper.sharedInstance().getCurrentView();
						// Cuts marked through the item menu are removed, and then the list is
						// saved and shown again.
						cutList.deleteCheckedCuts();
						CutsManager.sharedInstance().save();
						((MainActivity) getContext()).changeView(cutList);
					}
				} else if (which == 4) {
					showDialogDeleteList();
				}
			}
		});
		alertBuilder.setNegativeButton("Annuleren", null);
		alertBuilder.show();
	}

	public void showDialogDeleteList() {
		// Nothing happens unless the current view is a cut list.
		if (MainActivityHelper.sharedInstance().getCurrentView().getClass() == CutList.class) {
			final CutList cutList = (CutList) MainActivityHelper.sharedInstance().getCurrentView();
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
			alertBuilder.setMessage("Weet je zeker dat het prikbord '" + cutList.getName() + "' verwijderd moet worden?");
			alertBuilder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The current view is read again at confirm time, since it may have changed
					// while the dialog was open.
					if (MainActivityHelper.sharedInstance().getCurrentView().getClass() == CutList.class) {
						CutList cutList = (CutList) MainActivityHelper.sharedInstance().getCurrentView();
						// The cuts are removed before the list itself; afterwards the side menu is
						// refreshed and the view switches to the list at index 0 of those left.
						cutList.removeAllCuts();
						CutsManager.sharedInstance().removeList(cutList);
						SideMenuCategoriesTableView menuTableView = (SideMenuCategoriesTableView) ((MainActivity) getContext()).findViewById(R.id.sideMenuCategoriesTableView);
						menuTableView.refresh();
						((MainActivity) getContext()).changeView(CutsManager.sharedInstance().getLists().get(0));
					}
				}
			});
			alertBuilder.setNegativeButton("Nee", null);
			alertBuilder.show();
		}
	}

	public void showDialogNote() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setTitle("Notitie");

		final EditText input = new EditText(getContext());

		// A remembered cut means edit mode, with its note prefilled and the button reading
		// "Opslaan"; without one, the dialog adds a new note cut and the button reads "Toevoegen".
		Cut cut = MainActivityHelper.sharedInstance().getRememberedCut();

		if (cut != null) {
			MainActivityHelper.sharedInstance().setRememberedCut(cut);
			input.setText(cut.getNote());
		} else {
			input.setText("");
		}

		alert.setView(input);

		alert.setPositiveButton(cut != null ? "Opslaan" : "Toevoegen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				if (value.trim().length() > 0) {
					CutList cutList = (CutList) MainActivityHelper.sharedInstance().getCurrentView();
					// Edit mode takes precedence: the remembered cut's note is overwritten and the
					// cut is cleared; a new note cut is appended only when no cut is remembered
					// and the current view is a cut list.
					if (MainActivityHelper.sharedInstance().getRememberedCut() != null) {
						MainActivityHelper.sharedInstance().getRememberedCut().setNote(value);
						MainActivityHelper.sharedInstance().setRememberedCut(null);
					} else if (MainActivityHelper.sharedInstance().getCurrentView().getClass() == CutList.class) {
						Cut cut = new Cut(Cut.CutType.CutTypeNote, null);
						cut.setNote(value);
						cutList.addCut(cut);
					}
					CutsManager.sharedInstance().save();
					((MainActivity) getContext()).changeView(cutList);
				} else {
					// A blank note saves nothing but still ends edit mode, so the next note dialog
					// starts empty.
					MainActivityHelper.sharedInstance().setRememberedCut(null);
				}
			}
		});

		alert.setNegativeButton("Annuleren", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Clearing here keeps a cancelled edit from turning the next added note into an
				// edit of the old cut.
				MainActivityHelper.sharedInstance().setRememberedCut(null);
			}
		});
		// Back or a tap outside the dialog ends the edit too.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				MainActivityHelper.sharedInstance().setRememberedCut(null);
			}
		});

		alert.show();
		input.findFocus();
	}

}
