/*
 * Builds an alphabetical retailer list when the view is constructed. init groups every retailer
 * from APIManager by the first character of its uppercased name, sorts the group keys, and hands
 * both to a RetailersAdapter set on this ListView. Every constructor calls init, so the retailers
 * must already be loaded when the view is created.
 */
package nl.galrelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import nl.galrelor.data.Retailer;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.RetailersAdapter;

public class RetailersView extends ListView {
	
	private RetailersAdapter listAdapter;
	
	public RetailersView(Context context) {
		super(context);
		init();
	}
	
	public RetailersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RetailersView(Context context,  AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/* common */
	
	public void init() {
		
		HashMap<String, ArrayList<Retailer>> items = new HashMap<String, ArrayList<Retailer>>();
		Collection<Retailer> retailers = APIManager.sharedInstance().getRetailers().values();
		for (Retailer retailer : retailers) {
			ArrayList<Retailer> arr;
			// Each retailer name needs at least one character for charAt(0) to succeed.
			char chr = retailer.getName().toUpperCase(Locale.getDefault()).charAt(0);
			// letters A-Z have numeric values 10..35; everything else goes under "#"
			int numericValue = Character.getNumericValue(chr);
			String key = "#";
			if (numericValue < 10 || numericValue > 35 ) {
				key = "#";
			} else {
				key  = new String(Character.toString(chr));	
			}
			
			// The first retailer for a key creates its bucket, and later ones are appended to it
			// in the map's iteration order.
			if (!items.containsKey(key)) {
               arr = new ArrayList<Retailer>();
               items.put(key, arr);
            } else {
                arr = items.get(key);
            }
            arr.add(retailer);
		}
		
		ArrayList<String> alphabetList = new ArrayList<String>();
		alphabetList.addAll(items.keySet());
		// Keys sort in String order, so "#" comes before the A to Z keys.
		Collections.sort(alphabetList);
		
        listAdapter = new RetailersAdapter(getContext(), alphabetList, items);
		this.setAdapter(listAdapter);        
	}
	
}
