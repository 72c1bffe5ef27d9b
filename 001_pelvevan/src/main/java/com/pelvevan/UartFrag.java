/*
 * Opens a serial device node under /dev, configures it through SmartETK and starts a UartRxTask
 * that receives from it using the fragment's Handler. Keystrokes on the terminal view are written
 * to the same output stream. Connect is refused while a task exists, and Disconnect flags the task
 * to exit and closes the stream. putByte forwards bytes to the terminal view, so it relies on
 * onCreateView having already run.
 */
package com.pelvevan;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UartFrag extends Fragment {
	Handler mHandler;
	/**
	 * The handler is handed to each UartRxTask when Connect is pressed, so it must be set first; a
	 * later change does not reach a running task.
	 */
	public void setHandler(Handler h) { mHandler = h;}

	/**
	 * Shared by Connect, Disconnect and the key listener; it is null whenever no port is open.
	 */
	FileOutputStream mFOS;
	File mf;
	
	EditText mTxtDevName;
	EditText mTxtBaudRate;
	Button mBtnConnect;
	Button mBtnDisconnect;
    UartRxTask mRxTask;

    TerminalScreen	mTSC;
	public void putByte (byte ch) { mTSC.putByte(ch);};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.uart, container, false);
        if (ret != null) {
        	mTxtDevName		=(EditText)ret.findViewById(R.id.devName);
        	mBtnConnect		=(Button)ret.findViewById(R.id.connect);
        	mBtnDisconnect	=(Button)ret.findViewById(R.id.disconnect);

        	mBtnConnect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mRxTask != null) {
						Toast.makeText(getActivity(), "Please disconnect !!", Toast.LENGTH_LONG).show();
					} else {
						String devPath;
						// An empty field falls back to the hint, e.g. a hint of "ttyS1" gives
						// "/dev/ttyS1".
						if (mTxtDevName.getText().length() > 0) {
							devPath = "/dev/" + mTxtDevName.getText().toString();
						} else {
							devPath = "/dev/"+ mTxtDevName.getHint().toString();
						}
						File mf;
						try {
							mf = new File(devPath);
							mFOS  = new FileOutputStream (mf);
							// One descriptor serves configuration, the receive task and key
							// writes, so all of them act on the same open file.
							FileDescriptor fd = mFOS.getFD();
				    		// The current settings are read first so that fields not overwritten
				    		// below keep their values.
				    		UartConfig uCfg = SmartETK.Uart_GetConfig(fd);
				    		// 115200 baud in both directions
				    		uCfg.ospeed = 4098;
				    		uCfg.ispeed = 4098;
				    		// raw termios flag values
				    		uCfg.c_lflag	= 2608;
				    		uCfg.c_iflag	= 1280;
				    		uCfg.c_oflag	= 5;

				    		// The result of Uart_SetConfig is only logged; the receive task is
				    		// started whatever it returns.
				    		Log.i("UART", "Set " + devPath + ": " + SmartETK.Uart_SetConfig(fd, uCfg));

				    	    mRxTask = new UartRxTask(mHandler, fd, devPath);
				    	    mRxTask.start();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
        	});

        	mBtnDisconnect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mRxTask != null) {
						// The task is only flagged to exit here; the port's stream is closed and
						// clearing the fields re-enables Connect.
						mRxTask.mIsExit = 1;
					}
					if (mFOS != null) {
						try {
							mFOS.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					mRxTask = null;
					mFOS = null;
					mf = null;
				}
        	});

            mTSC = (TerminalScreen) ret.findViewById(R.id.term_view);
            mTSC.setCharSize(12, 18, 18);
            mTSC.resizeTerminal();
            
            mTSC.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Each key-down sends one byte, the low 8 bits of its Unicode char, e.g. 'a'
					// (97) sends 0x61. A key with no character sends 0.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						byte msg[] = { (byte) event.getUnicodeChar() };
						try {
							mFOS.write(msg);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							Log.e("UartFrag", "mFOS = null");
						}
					}
					// Returning false leaves the key event to the view's own handling as well.
					return false;
				}
            });
        }
        return ret;
    }
    
    @Override
    public void onDetach () {
    	super.onDetach();
		// Detaching only flags the task to exit; the stream is not closed here.
		if (mRxTask != null) {
			mRxTask.mIsExit = 1;
		}
    }
}
