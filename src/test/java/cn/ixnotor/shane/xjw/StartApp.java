/*
 * Launches the activity that the launcher intent names and prints the visible text of its window
 * to standard output, one view per line.
 */
package cn.ixnotor.shane.xjw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServers;

/**
 * Starts the app as its host would: the stand-in servers, then the launcher
 * activity that the PackageManager names; prints what the screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		SchoolServers.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws if the launcher component isn't an Activity, so an odd manifest fails
		// the run here.
		Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		print(Robolectric.buildActivity(activity, launch).setup().get().getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible view is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Check boxes and radio buttons get a (*) or ( ) mark, so a reader can see which
			// option is selected.
			String mark = view instanceof CompoundButton ? ((CompoundButton) view).isChecked() ? "(*) " : "( ) " : "";
			// An empty field prints its hint in brackets instead of a blank line.
			System.out.println(mark + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
