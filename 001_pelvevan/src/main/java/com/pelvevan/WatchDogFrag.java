/*
 * Drives a hardware watchdog through SmartETK. Start sets the timer from the entered seconds and
 * records the counter's start value. Refresh re-arms the watchdog and takes a new start value.
 * Stop and onPause halt it and put the entered seconds back in the field. update turns counter
 * ticks since the start value into remaining seconds and shows them in that same field.
 */
package com.pelvevan;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class WatchDogFrag extends Fragment {
	Handler mHandler;
	public void setHandler(Handler h) { mHandler = h; }

	EditText	mSEC;
	Button		mStart;
	Button		mRefresh;
	Button		mStop;
	/**
	 * Kept so that Stop and onPause can restore the field after update has overwritten it with the
	 * countdown.
	 */
	int			mTargetSecs;
	long 		mStartNum;
	boolean		mIsRunning;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.watch_dog, container, false);
        if (ret != null) {
        	mIsRunning = false;
			mSEC 		= (EditText)ret.findViewById(R.id.wdt_sec);
        	mStart		= (Button)ret.findViewById(R.id.btn_wdt_start);
        	mRefresh	= (Button)ret.findViewById(R.id.btn_wdt_refresh);
        	mStop		= (Button)ret.findViewById(R.id.btn_wdt_stop);
        	
			mStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field must hold a decimal integer; on empty or non-numeric text
					// the watchdog is left as it is.
					try {
						mTargetSecs = Integer.parseInt(mSEC.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
					SmartETK.Wdt_SetTimer(mTargetSecs);
					SmartETK.Wdt_Start();
					mStartNum = SmartETK.Wdt_GetStartValue();
					mSEC.setEnabled(false);
					mIsRunning = true;
					// Start posts MI_WATCH_DOG to the handler only when one has been set.
					if (mHandler != null) mHandler.sendEmptyMessage(MenuFrag.MI_WATCH_DOG);
				}
			});
        	
        	mRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SmartETK.Wdt_Refresh();
					// The new baseline makes the countdown restart from mTargetSecs.
					mStartNum = SmartETK.Wdt_GetStartValue();
				}
        	});
			
			mStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SmartETK.Wdt_Stop();
					mSEC.setEnabled(true);
					mSEC.setText(String.valueOf(mTargetSecs));
					mIsRunning = false;
				}
			});
        }
        return ret;
    }

	@Override
	public void onPause() {
		super.onPause();
		// Wdt_Stop is called on every pause, even if Start was never pressed.
		SmartETK.Wdt_Stop();
		mSEC.setEnabled(true);
		mSEC.setText(String.valueOf(mTargetSecs));
		mIsRunning = false;
	}

	/**
	 * Returns true only while running with time left. With 9,000,000 ticks elapsed and a 10-second
	 * target, it shows 7. After wrap-around, a start of 0xFFFFFF00 and a reading of 0x100 give 511
	 * ticks. Once the result goes negative, the field keeps its last value.
	 */
	public boolean update() {
		boolean ret = false;
		if (mIsRunning) {
			long nowval = SmartETK.Wdt_GetCurrentValue();
			long ts;
			// handle 32-bit counter wrap-around
			if (nowval < mStartNum) {
				ts = 0xFFFFFFFFL-mStartNum + nowval;
			} else {
				ts = nowval - mStartNum;
			}
			// counter ticks to elapsed seconds
			ts /= (3000000);
			ts = mTargetSecs-ts;
			if (ts >= 0) {
				mSEC.setText(String.valueOf(ts));
				ret = true;
			}
		}
		return ret;
	}
}
