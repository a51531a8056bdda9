/*
 * Runs the single Screen test from main through JUnitCore, so the Robolectric runner hosts
 * ServiceListActivity without a test suite. show builds the activity and drains the main looper.
 * It then prints the view tree, any dialog still showing, and the activities and services started.
 * Last, it draws the decor view into a PNG. print walks the tree depth first, skips views that are
 * not visible, and expands ListView rows through the adapter rather than through child views.
 */
package jp.telvotix.imxs.servicekiller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the manifest's launcher, ServiceListActivity, in Robolectric (the host
 * standing in for the phone), prints what the screen shows and writes its picture to
 * target/service_list.png. Run with: mvn -q test-compile exec:java
 */
public class StartApp {

	public static void main(String[] args) {
		// Must be set before the runner loads, so that Robolectric instruments the Android jar
		// itself instead of fetching a preinstrumented one.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// JUnitCore.run prints nothing by itself, so each failure trace is written out here.
		Result result = new JUnitCore().run(Screen.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric leaves threads running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * NATIVE graphics makes root.draw paint real pixels into the bitmap.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Screen {

		@Test
		public void show() throws Exception {
			Activity activity = Robolectric.buildActivity(ServiceListActivity.class).setup().get();
			// Runs work posted during startup, such as dialogs and starts, before anything is
			// printed.
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getName() + ")");
			View root = activity.getWindow().getDecorView();
			print(root, "");

			Dialog dialog = ShadowDialog.getLatestDialog();
			// getLatestDialog can be null, or return a dialog already dismissed.
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog shown");
				print(dialog.getWindow().getDecorView(), "");
			}
			// Each call removes the intent from the queue, so the loop prints every started
			// activity once, in order.
			Intent started = shadowOf(activity).getNextStartedActivity();
			while (started != null) {
				System.out.println("== activity started: " + started.getComponent().getClassName());
				started = shadowOf(activity).getNextStartedActivity();
			}
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			while (started != null) {
				System.out.println("== service started: " + started.getComponent().getClassName());
				started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			}

			// The size comes from the laid-out root; a zero width or height makes createBitmap
			// throw.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/service_list.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== picture: target/service_list.png");
		}

		private static void print(View view, String indent) {
			// A hidden or gone view is skipped together with its whole subtree.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			StringBuilder line = new StringBuilder(indent + view.getClass().getSimpleName());
			if (view.getId() != View.NO_ID) {
				// Ids with no resource entry throw here, so the raw number is printed instead.
				try {
					line.append(" #" + view.getResources().getResourceEntryName(view.getId()));
				} catch (Exception e) {
					line.append(" #" + view.getId());
				}
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				line.append(" \"" + ((TextView) view).getText() + "\"");
			}
			if (view instanceof Checkable) {
				line.append(((Checkable) view).isChecked() ? " [x]" : " [ ]");
			}
			System.out.println(line);
			// ListView is tested before ViewGroup because it is also a ViewGroup. Its rows are
			// built afresh with getView and a null convertView, so every adapter row is printed,
			// including rows off screen.
			if (view instanceof ListView) {
				ListView list = (ListView) view;
				System.out.println(indent + "  rows: " + list.getAdapter().getCount());
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					print(list.getAdapter().getView(i, null, list), indent + "  ");
				}
			} else if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
