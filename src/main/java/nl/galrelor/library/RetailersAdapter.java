/*
 * Builds a list with one row per string in headers, each row holding a GridView of the retailers
 * that items maps to that header. getView reuses a recycled row together with its grid's adapter
 * and swaps in the header's retailers. It then sizes the grid to full height and wires a click
 * that opens the retailer in MainActivity.
 */
package nl.galrelor.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import nl.galrelor.MainActivity;
import nl.galrelor.R;
import nl.galrelor.data.Retailer;
import nl.galrelor.view.RetailersItemView;

public class RetailersAdapter extends BaseAdapter {
	
    private Context context; 
    private ArrayList<String> headers;
    private HashMap<String,ArrayList<Retailer>> items;

    public RetailersAdapter(Context context, ArrayList<String> headers, HashMap<String,ArrayList<Retailer>> items){

        this.context = context;
        this.headers = headers;
        this.items = items;
    }

    @Override
    public int getCount() {
        return headers.size();
    }


    @Override
    public Object getItem(int position) {
        return headers.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        GridView gridView;
        RetailersGridViewAdapter gridAdapter;

        // A new row gets its own grid adapter; a recycled row reuses the adapter already set on
        // its grid.
        if(result == null){
            result = LayoutInflater.from(context).inflate(R.layout.view_retailers_row, null);

            gridView = (GridView) result.findViewById(R.id.retailerItemGridView);
            gridAdapter = new RetailersGridViewAdapter(context);
            gridView.setAdapter(gridAdapter);
        }
        else{
            gridView = (GridView) result.findViewById(R.id.retailerItemGridView);
            gridAdapter = (RetailersGridViewAdapter) gridView.getAdapter();
        }
        


        String header = (String) getItem(position);
        gridAdapter.setRetailers(items.get(header));
        // The list measures its rows unbounded, which gives a grid one row only: size the grid to
        // all its rows, so every retailer of the letter is shown.
        gridView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
        // Integer.MAX_VALUE >> 2 keeps the size inside the bits a MeasureSpec leaves after its two
        // mode bits; the measured height then becomes the grid's layout height.
        gridView.getLayoutParams().height = gridView.getMeasuredHeight();

        // The listener is replaced on every bind; the context must be a MainActivity and each
        // clicked cell a RetailersItemView.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				((MainActivity) context).showRetailer(((RetailersItemView) v).getRetailer());
			}
		});
        
        

        // The header string also serves as the row's title.
        TextView tv_title = (TextView) result.findViewById(R.id.retailerItemHeader);
        tv_title.setText(header);

        return result;
    }
}
