/*
 * Lets the user set and clear an RTC wake-up alarm by day of month, hour and minute through
 * SmartETK, and shows the current time. Creating or resuming the fragment sends MI_RTC to the
 * activity handler, which then calls update about once a second while RTC stays selected. Alarm
 * input is parsed and range-checked before Rtc_SetWakeupTime and then Rtc_WakeupEnable are called.
 */
package com.pelvevan;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RTCFrag extends Fragment{
	Context ctx;
	TextView mMsg;
	TextView mCurTime;
	EditText mAlrmMday;
	EditText mAlrmHr;
	EditText mAlrmMin;
	Button mBtnAlrmEnable;
	Button mBtnAlrmDisable;
	InputFilter[] mDateTimeInFilter;	
	Handler mHandler;
    /**
     * Mode values passed as the first argument of Rtc_SetWakeupTime; the enable button here sends
     * Mode_Month_Day.
     */
    public final static int Mode_Hr_Min_Only = 2;
    public final static int Mode_Month_Day = 3;
    public final static int Mode_Week_Day = 4;	
	/**
	 * Maximum number of characters in each alarm field, enforced by a LengthFilter.
	 */
	private static final int DateTimeDigitLength = 2;
	
	public void setHandler(Handler h){
		mHandler = h;
	}	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.rtc, container, false);
		if(ret != null){
            mMsg = (TextView)ret.findViewById(R.id.tv_rtc_msg);
            mCurTime = (TextView)ret.findViewById(R.id.tv_rtc_cur_time);
            mAlrmMday = (EditText)ret.findViewById(R.id.et_rtc_alrm2_mdd);
            mAlrmHr = (EditText)ret.findViewById(R.id.et_rtc_alrm2_hr);
            mAlrmMin = (EditText)ret.findViewById(R.id.et_rtc_alrm2_min);
	        mBtnAlrmEnable = (Button)ret.findViewById(R.id.btn_rtc_alrm2_enable);
	        mBtnAlrmDisable = (Button)ret.findViewById(R.id.btn_rtc_alrm2_disable);
	
	        ctx = ret.getContext();
	        
	        mDateTimeInFilter = new InputFilter[1];
	        // One shared filter array cuts each field off at two characters, so "123" cannot be
	        // typed, while "-5" fits and is later rejected by the range check.
	        mDateTimeInFilter[0] = new InputFilter.LengthFilter(DateTimeDigitLength);
	        mAlrmMday.setFilters(mDateTimeInFilter);
	        mAlrmHr.setFilters(mDateTimeInFilter);
	        mAlrmMin.setFilters(mDateTimeInFilter);
	        
	        ShowMsg("");
	        
	        mBtnAlrmEnable.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
	
	            	// Year and month are not entered by the user and are sent as 0, and seconds
	            	// are also sent as 0.
	            	int yr = 0;
	        		int mon = 0;
	        		int dd;
	        		int hr;
	        		int min;
	        		try {
	        			dd = Integer.parseInt(mAlrmMday.getText().toString());
	        			hr = Integer.parseInt(mAlrmHr.getText().toString());
	        			min = Integer.parseInt(mAlrmMin.getText().toString());
	        		} catch (NumberFormatException e) {
	        			ShowMsg("ERROR: invalid time data!");
	        			return;
	        		}
	        		int sec = 0;	
	        		
	        		// Allowed ranges are day 1–31, hour 0–23 and minute 0–59; for example, day 31
	        		// with hour 24 is rejected because hr > 23. The day is not checked against the
	        		// length of any month.
	        		if((dd > 31) || (dd < 1) ||
	        			(hr > 23) || (hr < 0) ||
	        			(min > 59) || (min < 0)){
	        	    	ShowMsg("ERROR: invalid time data!");
	        	    	return;
	        		}
					SmartETK.Rtc_SetWakeupTime(Mode_Month_Day, yr, mon, dd, hr, min, sec);
					SmartETK.Rtc_WakeupEnable();
					ShowMsg("Wake-Up Enable");
	            }
	        });
	
	        mBtnAlrmDisable.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
					// Disabling leaves the alarm fields as they are.
					SmartETK.Rtc_WakeupDisable();				
					ShowMsg("Wake-Up Disable");
	            }
	        });
			// Starts the handler's loop, which calls update every second while RTC is the selected
			// menu item.
			if(mHandler != null){
				mHandler.sendEmptyMessage(MenuFrag.MI_RTC);
			}
        }
		return ret;
    }

	@Override
	public void onResume(){
		super.onResume();
		mHandler.sendEmptyMessage(MenuFrag.MI_RTC);
	}

	/**
	 * Shows the device's current time from Calendar, formatted as year/month/day followed by the
	 * 24-hour hour:minute:second.
	 */
	public void update() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		mCurTime.setText(dateFormat.format(calendar.getTime()));
	}
	
 	public void ShowMsg(String s) {
		mMsg.setText(s);
		mMsg.setTextSize(30);
		mMsg.setTextColor(Color.CYAN);
	}
}
