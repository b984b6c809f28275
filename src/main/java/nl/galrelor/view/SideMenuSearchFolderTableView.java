/*
 * Drives folder search in the side menu. refresh hooks a text watcher and a key listener to the
 * activity's sideMenuSearch field. Each text change calls searchFolder, which refills this table
 * with one SideMenuSearchItem per folder the manager returns. A FolderManager is created and
 * loaded on the first real search and reused afterwards. Tapping a result opens it through
 * MainActivity.showFolder.
 */
package nl.galrelor.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import nl.galrelor.MainActivity;
import nl.galrelor.R;
import nl.galrelor.data.Folder;
import nl.galrelor.library.App;
import nl.galrelor.library.FolderManager;

public class SideMenuSearchFolderTableView extends TableLayout {
	
	private FolderManager folderManager = null;
	
	public SideMenuSearchFolderTableView(Context context) {
		super(context);
	}
	
	public SideMenuSearchFolderTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reset() {
		((EditText) ((Activity) getContext()).findViewById(R.id.sideMenuSearch)).setText("");
		// Setting the text to empty also notifies any watcher added by refresh, which clears the
		// rows. removeAllViews clears them as well when no watcher is attached.
		this.removeAllViews();
		
	}
	
	public void refresh() {
		if (!isInEditMode()) {    
			
		    TextWatcher fieldTextWatcher = new TextWatcher(){
		        	@Override
		              public void afterTextChanged(Editable s) {
		              }
		            @Override
		            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		            }
		            @Override
		            public void onTextChanged(CharSequence s, int start, int before, int count) {
		            	searchFolder(s.toString());
		            }
		        };
		            
		        EditText searchText = (EditText) ((Activity) getContext()).findViewById(R.id.sideMenuSearch);
		        searchText.addTextChangedListener(fieldTextWatcher);	
		        searchText.setOnKeyListener(new View.OnKeyListener() {
		        	@Override
		        	public boolean onKey( View v, int keyCode, KeyEvent event) {
		        		if (event.getAction() == KeyEvent.ACTION_UP) {
		        			if (keyCode == KeyEvent.KEYCODE_ENTER) {
		        				App.hideKeyBoard((Activity) getContext());
		        			}
		        		}
		        		// Returning false leaves the key to the field's normal handling; Enter on
		        		// key release also hides the keyboard.
		        		return false;
		        	}
		        });
		}
	}

	public void searchFolder(String search) {
		// A search needs at least two characters after trimming. For example, "a " trims to "a",
		// which has length 1, so the list is only cleared.
		if (search != null && !(search == null || search.trim().length() <= 1)) {
			if (folderManager == null) {
				folderManager = new FolderManager();
				// Folders are loaded only once, here; later keystrokes just call setSearch on the
				// same manager.
				folderManager.refreshFolders(true);
			}
			folderManager.setSearch(search);			
			this.removeAllViews();
			for (Folder curFolder : folderManager.getFolders()) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				// A fresh row is inflated per result, each with its own click listener and
				// download delegate.
				SideMenuSearchItem item = (SideMenuSearchItem) inflater.inflate(R.layout.sidemenu_search_item, null);
				item.setOnClickListener(new OnClickListener() {
					public void onClick(View button) {
						((MainActivity) getContext()).showFolder(((SideMenuSearchItem) button).getFolder());
					}
				});
				item.setFolder(curFolder);
				this.addView(item);
			}
		} else {
			this.removeAllViews();
		}
	}
	
}
