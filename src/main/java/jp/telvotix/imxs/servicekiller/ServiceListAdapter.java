/*
 * Binds ServiceItems to rows of a service list, showing each item's app label, class name, icon
 * and checked state. The label colour reflects whether the service can be stopped and whether it
 * is running.
 */
package jp.telvotix.imxs.servicekiller;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.imxs.skr.servicekiller.R;

public class ServiceListAdapter extends ArrayAdapter<ServiceItem> {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ServiceItem> items;
	
	public ServiceListAdapter(Context context, int textViewResourceId, ArrayList<ServiceItem> items){
		super(context, textViewResourceId, items);
		this.items = items;
		this.inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view = convertView;
		ServiceItem item = items.get(position);
		Resources resources = this.context.getResources();
		
		// Reuses the recycled row when one is passed and inflates the layout only when there is
		// none.
		if ( view == null ){
			view = inflater.inflate(R.layout.service_list_row, null);
		}
		
		if ( item != null ){
			TextView labelView = (TextView)view.findViewById(R.id.app_label_text);
			TextView classNameView = (TextView)view.findViewById(R.id.class_name_text);
			ImageView imageView = (ImageView)view.findViewById(R.id.iamge_view);
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_box);
			
			if ( labelView != null ){
				labelView.setText( item.getLabel() );
				// Not stoppable takes precedence, so a service that cannot be stopped shows
				// can_not_stop even while running; otherwise the colour is running or stopped.
				int colorId = R.color.stopped;
				if ( item.isStoppable() == false ){
					colorId = R.color.can_not_stop;
				} else if ( item.isRunning() == false ){
					colorId = R.color.stopped;
				} else {
					colorId = R.color.running;
				}
				labelView.setTextColor(resources.getColor(colorId));
			}
			if ( classNameView != null ){
				classNameView.setText(item.getClassName());
			}
			if ( imageView != null ){
				imageView.setImageDrawable(item.getIcon());
			}
			checkBox.setChecked(item.isChecked());
		}
		return view;
	}
}
