/*
 * Drives a bank of GPIO pins through SmartETK from a fragment with one on/off switch and one
 * read-only radio button per pin. Each pin is either an output (ioState 1), set by its switch, or
 * an input (ioState 0), shown by its radio button. The mode switch flips which half of the pins is
 * output, and the pull switch picks the third value passed to Gpio_Set. GpioMode applies each
 * change to both the widgets and the hardware. Creating or resuming the fragment sends MI_GPIO to
 * the activity handler, which then calls getInput about once a second while GPIO stays selected.
 */
package com.pelvevan;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

public class GPIOFrag extends Fragment{
	TextView mTvMode1;
	TextView mTvMode2;
	Button mBtnEnable;
	Button mBtnDisable;
	TextView mTvMsg;
	RadioButton[] mRbPin = new RadioButton[SmartETK.GPIO_NUM];
	Switch[] mSwitchPin = new Switch[SmartETK.GPIO_NUM];
	Switch mMode;
	Switch mPullUpDn;
	Context mCtx;
	Handler mHandler;
	String mMsg;
	/**
	 * Per-pin direction read by GpioMode, getInput and the pin listeners: 1 means an output driven
	 * by its switch, 0 means an input shown in its radio button.
	 */
	int[] ioState = new int[SmartETK.GPIO_NUM];
	/**
	 * Per-pin value passed as the third argument of Gpio_Set; GpioMode sets it to 2 when the pull
	 * switch is checked and to 1 otherwise.
	 */
	int[] udState = new int[SmartETK.GPIO_NUM];
	/**
	 * Arguments to GpioMode: the first two turn the whole bank off or on, the last two pick which
	 * half of the pins is output.
	 */
	private static final int MODE_DISABLE = 0;
	private static final int MODE_ENABLE = 1;
	private static final int MODE1 = 2;
	private static final int MODE2 = 3;
	
	public void setHandler(Handler h){
		mHandler = h;
	}	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                              Bundle savedInstanceState) {		
		View ret = inflater.inflate(R.layout.gpio, container, false);
		if(ret != null){
			mTvMsg = (TextView)ret.findViewById(R.id.tv_gpio_msg);
			mTvMode1 = (TextView)ret.findViewById(R.id.tv_gpio_mode_1);
			mTvMode2 = (TextView)ret.findViewById(R.id.tv_gpio_mode_2);
			mBtnEnable = (Button)ret.findViewById(R.id.btn_gpio_enable);
			mBtnDisable = (Button)ret.findViewById(R.id.btn_gpio_disable);
			mRbPin[0] = (RadioButton)ret.findViewById(R.id.rb_gpio_pin_0);
			mRbPin[1] = (RadioButton)ret.findViewById(R.id.rb_gpio_pin_1);
			mRbPin[2] = (RadioButton)ret.findViewById(R.id.rb_gpio_pin_2);
			mRbPin[3] = (RadioButton)ret.findViewById(R.id.rb_gpio_pin_3);
			mRbPin[4] = (RadioButton)ret.findViewById(R.id.rb_gpio_pin_4);
			mRbPin[5] = (RadioButton)ret.findViewById(R.id.rb_gpio_pin_5);
			mRbPin[6] = (RadioButton)ret.findViewById(R.id.rb_gpio_pin_6);
			mRbPin[7] = (RadioButton)ret.findViewById(R.id.rb_gpio_pin_7);
			mMode = (Switch)ret.findViewById(R.id.switch_gpio_mode);
			mPullUpDn = (Switch)ret.findViewById(R.id.switch_gpio_pull_up_down);
			mSwitchPin[0] = (Switch)ret.findViewById(R.id.switch_gpio_pin_0);
			mSwitchPin[1] = (Switch)ret.findViewById(R.id.switch_gpio_pin_1);
			mSwitchPin[2] = (Switch)ret.findViewById(R.id.switch_gpio_pin_2);
			mSwitchPin[3] = (Switch)ret.findViewById(R.id.switch_gpio_pin_3);
			mSwitchPin[4] = (Switch)ret.findViewById(R.id.switch_gpio_pin_4);
			mSwitchPin[5] = (Switch)ret.findViewById(R.id.switch_gpio_pin_5);
			mSwitchPin[6] = (Switch)ret.findViewById(R.id.switch_gpio_pin_6);
			mSwitchPin[7] = (Switch)ret.findViewById(R.id.switch_gpio_pin_7);
			
			mTvMode1.setText("GPO");
			mTvMode2.setText("GPI");
			mTvMode1.setTextSize(20);
			mTvMode2.setTextSize(20);
			mTvMode1.setTextColor(Color.CYAN);
			mTvMode2.setTextColor(Color.CYAN);

			for(int i=0; i<SmartETK.GPIO_NUM; i++){
				// Radio buttons only display the input that was read, so the user cannot toggle
				// them.
				mRbPin[i].setClickable(false);
				udState[i] = 1;
				// The lower half starts as outputs and the upper half as inputs, matching MODE1;
				// for example, with GPIO_NUM 8, pins 0–3 are outputs and pins 4–7 are inputs.
				ioState[i] = i < (SmartETK.GPIO_NUM/2) ? 1 : 0;
				mSwitchPin[i].setEnabled(ioState[i] == 1);
				mRbPin[i].setEnabled(ioState[i] == 0);
			}
			// Starts with the hardware off and the controls locked, so Enable must be pressed
			// before any pin is driven.
			GpioMode(MODE_DISABLE);
			mBtnEnable.setEnabled(true);
			mBtnDisable.setEnabled(false);

			mMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					GpioMode(isChecked? MODE2 : MODE1);	
				}
			});

			mPullUpDn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Re-applies the current direction layout so that the new pull value reaches
					// every pin through Gpio_Set.
					GpioMode(mMode.isChecked() ? MODE2 : MODE1);	
				}
			});
	
			for(int i=0; i<8; i++){
				onClickListener lst = new onClickListener();
				lst.index = i;
				mSwitchPin[i].setOnCheckedChangeListener(lst);
			}
	
			mBtnEnable.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					GpioMode(MODE_ENABLE);
					mBtnEnable.setEnabled(false);
					mBtnDisable.setEnabled(true);
	
				}
			});
	
			mBtnDisable.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					GpioMode(MODE_DISABLE);
					mBtnEnable.setEnabled(true);
					mBtnDisable.setEnabled(false);		
				}
			});

			// Starts the handler's loop, which polls getInput while GPIO is the selected menu
			// item.
			if(mHandler != null){
				mHandler.sendEmptyMessage(MenuFrag.MI_GPIO);
			}
		}
		return ret;
    }
	
	@Override
	public void onResume(){
		super.onResume();
		// Sends another tick so that polling picks up again when the fragment returns.
		mHandler.sendEmptyMessage(MenuFrag.MI_GPIO);
	}
	
	public void GpioMode(int mode){
		
		// Read once per call; MODE1 and MODE2 are the only cases that store it in udState.
		int upDown = mPullUpDn.isChecked() ? 2 : 1;
		
		switch(mode){
		case MODE_DISABLE:
			mMode.setEnabled(false);
			mPullUpDn.setEnabled(false);
			for(int i=0; i<SmartETK.GPIO_NUM; i++){
				mRbPin[i].setEnabled(false);
				mSwitchPin[i].setEnabled(false);
				// Each pin is zeroed and then disabled, while ioState and udState are kept so that
				// Enable can restore the last layout.
				SmartETK.Gpio_Set(i, 0, 0);
				SmartETK.Gpio_Enable(i, false);
			}
			break;
		case MODE_ENABLE:
			mMode.setEnabled(true);
			mPullUpDn.setEnabled(true);
			for(int i=0; i<SmartETK.GPIO_NUM; i++){
				mSwitchPin[i].setEnabled(ioState[i] == 1);
				mRbPin[i].setEnabled(ioState[i] == 0);
				// Each pin is enabled and then set back to its saved direction and pull value.
				SmartETK.Gpio_Enable(i, true);
				SmartETK.Gpio_Set(i, ioState[i], udState[i]);
			}
			break;
		case MODE1:
			mTvMode1.setText("GPO");
			mTvMode2.setText("GPI");
			for(int i=0; i<SmartETK.GPIO_NUM; i++){
				// The lower half becomes outputs and the upper half inputs, which the GPO and GPI
				// labels above the two halves show.
				if(i < (SmartETK.GPIO_NUM/2)){
					mRbPin[i].setEnabled(false);
					mSwitchPin[i].setEnabled(true);
					ioState[i] = 1;
				}
				else{
					mRbPin[i].setEnabled(true);
					mSwitchPin[i].setEnabled(false);
					ioState[i] = 0;
				}
				udState[i] = upDown;
				SmartETK.Gpio_Set(i, ioState[i], udState[i]);
			}
			break;
		case MODE2:
			mTvMode1.setText("GPI");
			mTvMode2.setText("GPO");
			for(int i=0; i<SmartETK.GPIO_NUM; i++){
				// Mirror of MODE1: the lower half becomes inputs and the upper half outputs.
				if(i < (SmartETK.GPIO_NUM/2)){
					mRbPin[i].setEnabled(true);
					mSwitchPin[i].setEnabled(false);
					ioState[i] = 0;
				}	
				else{ 
					mRbPin[i].setEnabled(false);
					mSwitchPin[i].setEnabled(true);
					ioState[i] = 1;
				}
				udState[i] = upDown;
				SmartETK.Gpio_Set(i, ioState[i], udState[i]);
			}
			break;
		default:
			break;
		}
	}
	
	   /**
	    * Polls only the input pins: Gpio_Read fills val[0], and the radio button is checked when
	    * that value is 1 and cleared otherwise. Output pins are left untouched.
	    */
	   public void getInput(){
	    	int[] val = new int[1];
		
			for(int i=0; i<SmartETK.GPIO_NUM; i++){
				if(ioState[i] == 0){
					SmartETK.Gpio_Read(i, val);
					if(val[0] == 1)
						mRbPin[i].setChecked(true);
					else
						mRbPin[i].setChecked(false);
				}
			}
		}
	    
	   public void ShowMsg(String s) {
		   mTvMsg.setText(s);
		   mTvMsg.setTextSize(30);
		   mTvMsg.setTextColor(Color.CYAN);
	   }

	/**
	 * Listener for one pin's switch. It writes 1 when the switch is checked and 0 when it is not,
	 * but only while that pin is an output, so toggling a switch on an input pin sends nothing.
	 */
	class onClickListener implements OnCheckedChangeListener{
		public int index = 0;
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int i = isChecked? 1 : 0;
			if(ioState[index] == 1)
				SmartETK.Gpio_Write(index, i);
		}	
	}
}
