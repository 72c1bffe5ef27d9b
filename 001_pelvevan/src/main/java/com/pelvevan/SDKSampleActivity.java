package com.pelvevan;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Hosts the menu and one content fragment. The content fragments are created once and reused, so
 * their fields keep their values across switches.
 */
public class SDKSampleActivity extends Activity {
	Fragment mHome;
	RTCFrag mRTC;
	WatchDogFrag mWatchDog;
	GPIOFrag mGPIO;
	UartFrag mUart;
	Fragment mContentFragment;	
	MsgHandler mHandler;
	int mNCmds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any fragment calls SmartETK.
		SmartETK.Init();		
		setContentView(R.layout.main);
		
		mHandler = new MsgHandler();
        // MI_HOME matches the home fragment shown below. A click on Home is therefore ignored
        // until another item has been selected.
        mHandler.mCurrentSelection = MenuFrag.MI_HOME;
        MenuFrag mf = (MenuFrag)getFragmentManager().findFragmentById(R.id.menu_frag);
        mf.setHandler(mHandler);
		mHome = new HomeFrag();
		mRTC = new RTCFrag();
		mRTC.setHandler(mHandler);
		mWatchDog = new WatchDogFrag();
		mWatchDog.setHandler(mHandler);
		mGPIO = new GPIOFrag(); 
		mGPIO.setHandler(mHandler);
		mUart = new UartFrag();
		mUart.setHandler(mHandler);

		
        //show home frag
		FragmentTransaction ft = getFragmentManager().beginTransaction();
	    ft.replace(R.id.display_frag_container, mHome);
	    ft.commit();

	    mNCmds = 0;
	}
	
	/**
	 * MI_UART carries UART input, and MI_MENU switches the content fragment. The MI_GPIO, MI_RTC and
	 * MI_WATCH_DOG values are periodic ticks. A tick re-posts itself only while its fragment is
	 * selected, so switching away ends the loop at the next tick.
	 */
	class MsgHandler extends Handler{
		public int mCurrentSelection;
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// MI_UART carries the text under "in" to be written to the UART
			if(msg.what == MenuFrag.MI_UART){
				// getBytes uses the platform default charset, and each byte is passed to the UART
				// fragment separately.
				byte[] buf = msg.getData().getString("in").getBytes();
				for(int i=0; i<buf.length; i++){
					mUart.putByte(buf[i]);
				}
			}
			else
			if(msg.what == MenuFrag.MI_GPIO){
				if(mCurrentSelection == MenuFrag.MI_GPIO){
					mGPIO.getInput();
					sendEmptyMessageDelayed(MenuFrag.MI_GPIO, 1000);
				}
			}
			else 
			if(msg.what == MenuFrag.MI_MENU){
				// Selecting the item that is already shown does nothing.
				if(msg.arg1 != mCurrentSelection){
					switch(msg.arg1){
					case MenuFrag.MI_HOME:
						{
						FragmentTransaction ft = getFragmentManager().beginTransaction();
					    ft.replace(R.id.display_frag_container, mHome);
					    ft.commit();
						}
						break;
	
					case MenuFrag.MI_RTC:
						{
						FragmentTransaction ft = getFragmentManager().beginTransaction();
					    ft.replace(R.id.display_frag_container, mRTC);
					    ft.commit();
						}
						break;
						
					case MenuFrag.MI_WATCH_DOG:
						{
					    FragmentTransaction ft = getFragmentManager().beginTransaction();
					    ft.replace(R.id.display_frag_container, mWatchDog);
					    ft.commit();
						}
						break;
						
					case MenuFrag.MI_GPIO:
						{
					    FragmentTransaction ft = getFragmentManager().beginTransaction();
					    ft.replace(R.id.display_frag_container, mGPIO);
					    ft.commit();
						}
						break;
	
					case MenuFrag.MI_UART:
		    			{					
						FragmentTransaction ft = getFragmentManager().beginTransaction();
					    ft.replace(R.id.display_frag_container, mUart);
					    ft.commit();
		    			}
						break;
						
					default:
						// Unknown ids leave mCurrentSelection unchanged.
						return;
					}
					
					// This is set before the queued transaction runs, so the new fragment's first
					// tick from onCreateView finds it selected.
					mCurrentSelection = msg.arg1;
				}
			}
			else if(msg.what == MenuFrag.MI_RTC){
				if(mCurrentSelection == MenuFrag.MI_RTC){
					mRTC.update();
					sendEmptyMessageDelayed(MenuFrag.MI_RTC, 1000);
				}
			}
			else 
			if(msg.what == MenuFrag.MI_WATCH_DOG){
				if(mCurrentSelection == MenuFrag.MI_WATCH_DOG){
					// Watchdog polling continues only while update returns true.
					if(mWatchDog.update())
						sendEmptyMessageDelayed(MenuFrag.MI_WATCH_DOG, 1000);
				}
			}
		}
	}
}
