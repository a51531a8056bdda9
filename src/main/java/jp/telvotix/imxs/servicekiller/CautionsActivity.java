/*
 * Shows a caution screen with OK and Cancel buttons. Pressing either one stores the choice under
 * "is_caution_confirmed", sets the activity result for the caller and closes the screen. Once the
 * stored choice is true, later visits show the text without the two buttons, so the screen can
 * only be left through the home button, which returns to ServiceListActivity.
 */
package jp.telvotix.imxs.servicekiller;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.util.Settings;

public class CautionsActivity extends Activity implements View.OnClickListener {

	private Button okButton;
	private Button cancelButton;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		Intent intent = new Intent();
		Settings settings = new Settings(this);
		
		switch(id) {
		case R.id.caution_ok:
			settings.saveBoolean("is_caution_confirmed", true);
			this.setResult(RESULT_OK, intent);
			break;
		case R.id.caution_cancel:
			settings.saveBoolean("is_caution_confirmed", false);
			this.setResult(RESULT_CANCELED, intent);
			break;
		// Clicks from any other view leave the setting and result untouched and keep the screen
		// open.
		default:
			return;
		}
		
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// setTheme runs before setContentView so the style applies to the inflated layout;
			// older platforms keep the default theme.
			this.setTheme(android.R.style.Theme_DeviceDefault_DialogWhenLarge);
		}
		
		this.setContentView(R.layout.cautions);
		
		this.okButton = (Button)this.findViewById(R.id.caution_ok);
		this.okButton.setOnClickListener(this);
		
		this.cancelButton = (Button)this.findViewById(R.id.caution_cancel);
		this.cancelButton.setOnClickListener(this);
		
		Settings settings = new Settings(this);
		if (settings.getBoolean("is_caution_confirmed", R.bool.isCautionConfirmedDefault)) {
			okButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBarHelper.enableHomeAsUp(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			// Goes to ServiceListActivity.
			Intent intent = new Intent(this, ServiceListActivity.class);
			// With CLEAR_TOP, if ServiceListActivity is already in the task, the activities above
			// it are finished instead of a new copy being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
