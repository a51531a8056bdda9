/*
 * Shows LogEntry records as list rows. Each row gets the entry's type label, message and formatted
 * time, and the label is coloured by the entry's type code. The same LogEntry constants drive both
 * the label text (from LogEntry) and the colour chosen here.
 */
package jp.telvotix.imxs.servicekiller;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.imxs.skr.servicekiller.R;

public class LogAdapter extends ArrayAdapter<LogEntry> {
	private Context context;
	private List<LogEntry> items;
	private LayoutInflater inflater;
	
	/**
	 * The context is kept to resolve type labels and colour resources in getView.
	 */
	public LogAdapter(Context context, int layoutResourceId, List<LogEntry> items){
		super(context, layoutResourceId, items);
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view = convertView;
		LogEntry item = items.get(position);
		
		if ( view == null ){
			view = inflater.inflate(R.layout.log_list_row, null);
		}
		
		if ( item != null ){
			TextView typeView = (TextView)view.findViewById(R.id.type);
			TextView timeView = (TextView)view.findViewById(R.id.time);
			TextView messageView = (TextView)view.findViewById(R.id.message);
			
			typeView.setText(item.getTypeLabel(this.context));
			messageView.setText(item.getMessage());
			
			Date date = new Date( item.getTime() );
			// Locale.US keeps weekday and month abbreviations in English whatever the device
			// locale; the pattern gives weekday, day, month, then 24-hour time, with no year.
			SimpleDateFormat dateFormat =
					new SimpleDateFormat("EEE, dd MMM HH:mm:ss", Locale.US);
			timeView.setText(dateFormat.format(date));
			
			int colorResId;
			Resources resources = this.context.getResources();
			// SUCCESS, FAILED, NO_SERVICE and HAS_BEEN_BOUND each have their own colour; DEBUG and
			// any unknown code fall to log_label_other.
			switch ( item.getType() ){
				case LogEntry.SUCCESS :
					colorResId = R.color.log_label_success;
					break;
				case LogEntry.FAILED :
					colorResId = R.color.log_label_failed;
					break;
				case LogEntry.NO_SERVICE :
					colorResId = R.color.log_label_no_service;
					break;
				case LogEntry.HAS_BEEN_BOUND :
					colorResId = R.color.log_label_has_been_bound;
					break;
				default :
					colorResId = R.color.log_label_other;
					break;
			}
			typeView.setTextColor(resources.getColor(colorResId));
			
			// The entry is stored as the row's tag so code holding only the view can get back the
			// LogEntry it shows.
			view.setTag( items.get( position ) );
		}
		return view;
	}

}
