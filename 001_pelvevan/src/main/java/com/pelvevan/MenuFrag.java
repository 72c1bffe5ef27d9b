package com.pelvevan;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Maps list clicks to message MI_MENU on the activity handler, with the chosen menu id in arg1.
 */
public class MenuFrag extends ListFragment{
	// root menu
	public static final int MI_HOME = 0;
	public static final int MI_STATUS = 1;
	public static final int MI_MENU = 2;
    
    // menu
    public static final int MI_RTC = 4;
    public static final int MI_WATCH_DOG = 5;
    public static final int MI_GPIO = 6;
    public static final int MI_UART = 7;
    
    /**
     * This array runs in parallel with mMenuItems and the order must match. For example, "GPIO" at
     * position 3 maps to MI_GPIO, which is 6.
     */
    int mMsgID[] = new int[] {
    	MI_HOME, MI_RTC , MI_WATCH_DOG, MI_GPIO, MI_UART
	};
    	
	Handler mMainActivityHandler;
	String[] mMenuItems = new String[] { "Home", "RTC", "Watch Dog", "GPIO", "UART" };
	
	public void setHandler(Handler h){
		mMainActivityHandler = h;
	}
	
    /**
     * Empty constructor for the fragment manager to instantiate the
     * fragment.
     */
    public MenuFrag() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set the list adapter
        Activity activity = getActivity();
		if (activity != null) {
			ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
					activity, android.R.layout.simple_list_item_1, mMenuItems);
			setListAdapter(listAdapter);
		}
    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Clicks before setHandler are dropped.
		if(mMainActivityHandler != null){
			// MI_MENU selects the fragment named by arg1
			Message msg = mMainActivityHandler.obtainMessage(MI_MENU);
			// ArrayAdapter uses the position as the item id, so id indexes mMsgID directly.
			msg.arg1 = mMsgID[(int)id];
			mMainActivityHandler.sendMessage(msg);
		}
	}
}
