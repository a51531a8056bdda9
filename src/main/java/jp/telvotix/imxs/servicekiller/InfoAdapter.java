/*
 * Binds a list of InfoItem field/value pairs to list rows, showing each item's field and value in
 * the two text views of one row layout.
 */
package jp.telvotix.imxs.servicekiller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.imxs.skr.servicekiller.R;

public class InfoAdapter extends ArrayAdapter<InfoItem> {
	private ArrayList<InfoItem> items;
	private LayoutInflater inflater;
	
	public InfoAdapter(Context context, int layoutResourceId, ArrayList<InfoItem> items){
		super(context, layoutResourceId, items);
		this.items = items;
		this.inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view = convertView;
		
		// The list passes a recycled row in convertView when it has one, so the row layout is
		// inflated only when no row can be reused.
		if ( view == null ){
			view = inflater.inflate(R.layout.service_info_row, null);
		}
		
		InfoItem item = items.get(position);
		if ( item != null ){
			TextView fieldView = (TextView)view.findViewById(R.id.field_text);
			TextView valueView = (TextView)view.findViewById(R.id.value_text);
			
			// Each view is null-checked, so a row layout lacking either text view still binds the
			// other; a null item leaves the row as inflated or recycled.
			if ( fieldView != null ){
				fieldView.setText(item.getField());
			}
			if ( valueView != null ){
				valueView.setText(item.getValue());
			}
		}
		return view;
	}
}
