/*
 * Keeps a filtered, sorted view over the API manager's folders. refreshFolders reloads
 * foldersDefault, sharing or copying the folders, then reSort rebuilds foldersQuery by passing
 * each folder through folderInResults and sorting by the chosen Sort. Each change of search, local
 * filter or sort calls reSort at once. reSort raises dataChanged, which isDataChanged reports once
 * and then clears, so a caller can poll it to know when to redraw.
 */
package nl.galrelor.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import nl.galrelor.constants.AppConstants;
import nl.galrelor.data.Folder;
import nl.galrelor.data.FolderCategory;

public class FolderManager {

	private ArrayList<Folder> foldersDefault = new ArrayList<Folder>();
	private ArrayList<Folder> foldersQuery = new ArrayList<Folder>();
	private Sort sort = Sort.Newest;
	private String search = null;
	private boolean localFoldersOnly = false;
	/**
	 * Starts true so the first isDataChanged call after construction reports the initial list.
	 */
	private boolean dataChanged = true;

	public enum Sort {
		Newest, Populair, Favorites, Category
	}

	public FolderManager() {
		refreshFolders();
	}

	public void refreshFolders() {
		refreshFolders(false);
	}
	
	public boolean isDataChanged() {
		// Read and clear: after one reSort, two calls return true and then false.
		boolean out = false;
		if (dataChanged) {
			dataChanged = false;
			out = true;
		}
		return out;
	}

	public void refreshFolders(boolean copy) {
		foldersDefault.clear();
		foldersQuery.clear();

		if (copy) {
			ArrayList<Folder> apiFolders = APIManager.sharedInstance()
					.getFolders();
			for (Folder folder : apiFolders) {
				// With copy, new Folder objects are built from the API's folders instead of the
				// same instances being shared.
				foldersDefault.add(new Folder(folder));
			}
		} else {
			foldersDefault.addAll(APIManager.sharedInstance().getFolders());
		}
		reSort();
	}

	public ArrayList<Folder> getFolders() {
		// The live list, not a copy: each reSort clears and refills it in place.
		return foldersQuery;
	}

	public boolean setSearch(String search) {
		boolean out = false;
		// && binds before ||, so nothing changes when there is no search and the input is empty,
		// or when the input equals the current search ignoring case: "Shoe" after "shoe" returns
		// false with no resort. Empty input clears the search to null.
		if (this.search == null && search.length() == 0 || this.search != null
				&& search.length() > 0
				&& this.search.equalsIgnoreCase(search)) {
			out = false;
		} else {
			out = true;
			if (search.length() > 0) {
				this.search = search;
			} else {
				this.search = null;
			}
			reSort();
		}
		return out;
	}

	public boolean getFilterLocal() {
		return this.localFoldersOnly;
	}

	public void setFilterLocal(boolean filterLocal) {
		this.localFoldersOnly = filterLocal;
		reSort();
	}
	
	private boolean folderInResults(Folder folder) {
		boolean out = false;
		
		// A folder shows only with a retailer, in region (and regional only, with the local filter
		// on), and with at least one active retailer category. A search shorter than 2 characters
		// then matches everything.
		if (folder.getRetailer() != null && folder.isInRegion() && (!localFoldersOnly || folder.isRegionalOnly())) {
			boolean activeCategory = false;
			for (FolderCategory category : folder.getRetailer()
					.getCategories()) {
				if (category.isActive()) {
					activeCategory = true;
					break;
				}
			}
			if (activeCategory) {
				out = true;
				// A search like "--" passes the length check but becomes empty once made plain,
				// and an empty string is contained in every name, so it matches all folders.
				if (search != null && search.length() > 1) {
					out = false;
					String plainSearch = convertStringToPlain(search);
					String folderName = convertStringToPlain(folder.getName());
					// Fields are tried in turn (folder name, retailer name, keywords, then each
					// category name), stopping at the first hit.
					if (folderName.contains(plainSearch)) {
						out = true;
					} else {
						String retailerName = convertStringToPlain(folder
								.getRetailer().getName());
						if (retailerName.contains(plainSearch)) {
							out = true;
						} else {
							String keywords = convertStringToPlain(folder
									.getKeywords());
							if (keywords.contains(plainSearch)) {
								out = true;
							} else {
								for (FolderCategory category : folder
										.getRetailer().getCategories()) {
									String categoryName = convertStringToPlain(category
											.getName());
									if (categoryName.contains(plainSearch)) {
										out = true;
										break;
									}
								}
							}
						}

					}
				}
			}
		}
		return out;
	}

	public String convertStringToPlain(String str) {
		// Example: "Super-Markt 24!" becomes "supermarkt24"; accented letters are dropped, not
		// mapped to plain ones.
		str = str.toLowerCase(Locale.US);
		String out = str.replaceAll("[^a-z0-9]", "");
		return out;
	}

	/**
	 * Turns off every category on every retailer except those whose id equals the given one. It
	 * does not call reSort, so foldersQuery reflects the change only after the next resort.
	 */
	public void setOnlyVisibleCategory(FolderCategory category) {
		for (Folder folder : foldersDefault) {
			if (folder.getRetailer() == null)
				continue;
			for (FolderCategory retailerCategory : folder.getRetailer()
					.getCategories()) {
				retailerCategory.setActive(false);
				if (retailerCategory.getId() == category.getId()) {
					retailerCategory.setActive(true);
				}
			}
		}
	}

	public void reSort() {
		foldersQuery.clear();

		for (int i = 0; i < foldersDefault.size(); i += 1) {
			Folder folder = foldersDefault.get(i);
			if (folderInResults(folder)) {
				// The Favorites sort also filters: only folders whose retailer isFavorite(true)
				// stay.
				if (sort == Sort.Favorites) {
					if (!folder.getRetailer().isFavorite(true)) {
						continue;
					}
				}
				foldersQuery.add(folder);
			}
		}

		// Populair sorts by orderPopulair, highest first; Favorites by orderNew, lowest first;
		// Category as its comparator below; any other value uses the Newest comparator.
		switch (sort) {
		case Populair:
			Collections.sort(foldersQuery, new SortComparatorPopulair());
			break;
		case Favorites:
			Collections.sort(foldersQuery, new SortComparatorFavorites());
			break;
		case Category: 
			Collections.sort(foldersQuery, new SortComparatorCategory());
			break;
		default:
			Collections.sort(foldersQuery, new SortComparatorNewest());
			break;
		}
		dataChanged = true;
	}

	class SortComparatorNewest implements Comparator<Folder> {

		@Override
		public int compare(Folder folderA, Folder folderB) {
			int out = 0;
			
			// When the app name constant equals this literal, the folders with the highest
			// updatedAt come first; otherwise the lowest orderNew comes first.
			if (AppConstants.AppConstants_appName.equals("Folder.be")) {
				if (folderA.getUpdatedAt() > folderB.getUpdatedAt()) {
					out = -1;
				} else if (folderA.getUpdatedAt() < folderB.getUpdatedAt()) {
					out = 1;
				}
			}
			else {
				if (folderA.getOrderNew() < folderB.getOrderNew()) {
					out = -1;
				} else if (folderA.getOrderNew() > folderB.getOrderNew()) {
					out = 1;
				}
			}
			

			return out;
		}
	}

	class SortComparatorCategory implements Comparator<Folder> {

		@Override
		public int compare(Folder folderA, Folder folderB) {
			int out = 0;

			// Highest orderCategory first, ties broken by lowest orderNew: (5,2), (3,1), (3,4)
			// stay in that order.
			if (folderA.getOrderCategory() > folderB.getOrderCategory()) {
				out = -1;
			} else if (folderA.getOrderCategory() < folderB.getOrderCategory()) {
				out = 1;
			}
			else {
				if (folderA.getOrderNew() < folderB.getOrderNew()) {
					out = -1;
				} else if (folderA.getOrderNew() > folderB.getOrderNew()) {
					out = 1;
				}
			}

			return out;
		}
	}

	class SortComparatorFavorites implements Comparator<Folder> {

		@Override
		public int compare(Folder folderA, Folder folderB) {
			int out = 0;

			if (folderA.getOrderNew() < folderB.getOrderNew()) {
				out = -1;
			} else if (folderA.getOrderNew() > folderB.getOrderNew()) {
				out = 1;
			}

			return out;
		}
	}

	class SortComparatorPopulair implements Comparator<Folder> {

		@Override
		public int compare(Folder folderA, Folder folderB) {
			int out = 0;

			if (folderA.getOrderPopulair() > folderB.getOrderPopulair()) {
				out = -1;
			} else if (folderA.getOrderPopulair() < folderB.getOrderPopulair()) {
				out = 1;
			}

			return out;
		}
	}

	public void setSort(Sort sort) {
		// The list is rebuilt at once, even if the sort is unchanged.
		this.sort = sort;
		reSort();
	}

}
