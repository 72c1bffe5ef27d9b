/*
 * Starts the activity under Robolectric and switches screens through the menu list, checking which
 * fragment fills the display container. The start and choose helpers are shared by the other
 * screen tests.
 */
package com.pelvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, and the menu switching screens; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class SDKSampleActivityTest {
	/** Starts the app as its launcher does, with the board stand-in loaded by SmartETK.Init. */
	static SDKSampleActivity start() {
		// setup() takes the activity through create, start and resume before returning it, so its
		// fragments exist.
		return Robolectric.buildActivity(SDKSampleActivity.class).setup().get();
	}

	/** Clicks a menu item and runs what the click queues on the main thread. */
	static void choose(SDKSampleActivity a, String item) {
		ListView menu = ((MenuFrag) a.getFragmentManager().findFragmentById(R.id.menu_frag)).getListView();
		for (int i = 0; i < menu.getCount(); i++) {
			if (item.equals(menu.getItemAtPosition(i))) {
				menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
				// The item click only queues the fragment change; idling the main looper applies
				// it before the caller looks at the screen.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A label not in the list fails the test instead of silently choosing nothing.
		throw new AssertionError("no menu item " + item);
	}

	static Fragment shown(SDKSampleActivity a) {
		return a.getFragmentManager().findFragmentById(R.id.display_frag_container);
	}

	@Test
	public void startsOnHomeAndTheMenuShowsEachScreen() {
		SDKSampleActivity a = start();
		// A pin count of 8 right after start shows the board init ran during startup.
		assertEquals(8, SmartETK.GPIO_NUM);
		assertSame(a.mHome, shown(a));
		assertEquals(a.getString(R.string.hello), ((TextView) a.mHome.getView()).getText().toString());

		String[] items = { "RTC", "Watch Dog", "GPIO", "UART", "Home" };
		Fragment[] screens = { a.mRTC, a.mWatchDog, a.mGPIO, a.mUart, a.mHome };
		// The list ends on Home, so the later choice of Home hits the item already shown.
		for (int i = 0; i < items.length; i++) {
			choose(a, items[i]);
			assertSame(items[i], screens[i], shown(a));
		}

		// the item already shown: the screen stays as it is, not made anew
		View home = a.mHome.getView();
		choose(a, "Home");
		assertSame(home, a.mHome.getView());
	}
}
