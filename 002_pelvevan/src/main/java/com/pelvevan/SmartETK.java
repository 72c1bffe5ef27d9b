/*
 * Wraps a native board-support command channel in static helpers for GPIO pins, an RTC wake-up
 * alarm and a watchdog timer. Most helpers format a text command and send it through
 * BoardSupportService.setCmd, counting a reply that starts with "O" as success, or read a number
 * through getNum. GPIO calls read the whole bitmask of a register, change the bit for one pin and
 * write the mask back, so the other pins keep their state. Init must run first: it loads the
 * native library and sets GPIO_NUM, and while GPIO_NUM is 0 every pin ID is rejected.
 */
package com.pelvevan;

import android.util.Log;

import java.io.FileDescriptor;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

public class SmartETK
{
    /**
     * Public methods return S_OK on success or one of these negative codes; E_FUNC_NOT_SUPPORT
     * comes from the Support* probes and E_INVALID_ARG from range checks.
     */
    public static final int S_OK = 0;
    public static final int E_FAIL = -1000; // 0xFFFFFC18
    public static final int E_BOARD_NOT_SUPPORT = -1001; // 0xFFFFFC17
    public static final int E_ALREADY_INITIALIZED = -1002; // 0xFFFFFC16
    public static final int E_INVALID_ARG = -1003; // 0xFFFFFC15
    public static final int E_OUT_OF_MEMORY = -1004; // 0xFFFFFC14
    public static final int E_FUNC_NOT_SUPPORT = -1005; // 0xFFFFFC13
    public static final int E_HARDWARE_ERROR = -1006; // 0xFFFFFC12

    public static int Init()
    {
        Log.i("BSS-JNI", "Load library...");
        System.loadLibrary("bssjni");
        // A nonzero result returns before GPIO_NUM is reset, so a value from an earlier Init
        // survives.
        if (BoardSupportService.initService() != 0)
            return E_FAIL;

        //Init GPIO Map
        GPIO_NUM = 0;
        String ret = BoardSupportService.setCmd("is_support gpio");
        // A reply such as "O8" yields 8 pins; any reply without a leading "O" leaves GPIO_NUM at
        // 0, which makes the pin-based Gpio_* calls return E_INVALID_ARG.
        if (ret.startsWith("O"))
            GPIO_NUM = Integer.parseInt(ret.substring(1));

        Log.d("SmartETK", "GPIO_NUM = " + GPIO_NUM);

        return S_OK;
    }

    /**
     * Reinterprets the signed 32-bit value as unsigned, e.g. -1 becomes 4294967295 and -1000
     * becomes 4294966296.
     */
    public static long getU32(int i)
    {
        return i & 0xffffffffL;
    }

    /**
     * Valid pin IDs are 0 to GPIO_NUM - 1, and bit n of each GPIO register mask belongs to pin n.
     */
    public static int GPIO_NUM = 0;
    public static final int GM_GPI = 0;
    public static final int GM_GPO = 1;
    public static final int GM_NO_PULL = 0;
    public static final int GM_PULL_DOWN = 1;
    public static final int GM_PULL_UP = 2;

    /**
     * Inner, non-static class, so it is created through a SmartETK instance as Gpio_GetInfo does;
     * the list length is fixed from GPIO_NUM at construction and every entry starts as 'N'.
     */
    public class GpioInfo
    {
        public byte[]   GPIOList;

        public GpioInfo()
        {
            GPIOList = new byte[GPIO_NUM];
            for (int idx = 0; idx < GPIO_NUM; ++idx)
                GPIOList[idx] = 'N';
        }
    }

    /**
     * Sends the same probe Init uses but only reports S_OK or E_FUNC_NOT_SUPPORT; GPIO_NUM is not
     * updated.
     */
    public static int SupportGpio()
    {
        String ret = BoardSupportService.setCmd("is_support gpio");
        if (ret.startsWith("O"))
            return S_OK;

        return E_FUNC_NOT_SUPPORT;
    }

    public static int Gpio_Enable(int pinId, boolean en)
    {
        int ret = 0;
        int en_bits = 0;
        if (pinId < 0 || pinId >= GPIO_NUM)
        {
            Log.e(TAG_GPIO, "Enable(): Wrong pin ID!");
            return E_INVALID_ARG;
        }

        en_bits = GPIO_getEnable();
        // Read-modify-write of the enable mask: for pin 2 with mask 0b0001, enabling gives 0b0101
        // and disabling leaves 0b0001.
        en_bits = (en == true)? (en_bits | (1 << pinId)) : (en_bits & (~(1 << pinId)));
        ret = GPIO_setEnable(en_bits);

        String tag = String.format("pin[%d], en = %d", pinId, en? 1:0);
        Log.v(TAG_GPIO, tag);

        return ret;
    }

    public static int Gpio_Set(int pinId, int pinDir, int pinUpDown)
    {
        int ret = 0;

        // Directions must be GM_GPI or GM_GPO and pull modes GM_NO_PULL through GM_PULL_UP;
        // anything else is rejected before any register is read.
        if (pinId < 0 || pinId >= GPIO_NUM ||
            pinDir < 0 || pinDir > GM_GPO  ||
            pinUpDown < 0 || pinUpDown > GM_PULL_UP )
        {
            Log.e(TAG_GPIO, "Set(): Wrong args!");
            return E_INVALID_ARG;
        }

        // All three masks are read before any write, so each write carries the other pins' current
        // bits.
        int inout = GPIO_getOutputEnable();
        int en_updown = GPIO_getEnPullUpDown();
        int updown = GPIO_getPullUpDown();

        inout = (pinDir == GM_GPO)? (inout | (1 << pinId)) : (inout & (~(1 << pinId)));
        // Each helper returns S_OK (0) or E_FAIL (-1000), so OR-ing the results gives E_FAIL if any
        // step failed and S_OK only if all succeeded.
        ret |= GPIO_setOutputEnable(inout);

        // Pull-up and pull-down both set the pin's bit in the pull-enable mask and differ only in
        // the pull-up-down bit; no pull clears the enable bit and does not send the pull-up-down
        // mask.
        switch(pinUpDown)
        {
            case GM_PULL_UP:
                en_updown |= (1 << pinId);
                ret |= GPIO_setEnPullUpDown(en_updown);
                updown |= (1 << pinId);
                ret |= GPIO_setPullUpDown(updown);
                break;
            case GM_PULL_DOWN:
                en_updown |= (1 << pinId);
                ret |= GPIO_setEnPullUpDown(en_updown);
                updown &= (~(1 << pinId));
                ret |= GPIO_setPullUpDown(updown);
                break;
            case GM_NO_PULL:
            default:
                en_updown &= (~(1 << pinId));
                ret |= GPIO_setEnPullUpDown(en_updown);
                break;
        }

        String tag = String.format("pin[%d], dir = %d, up down = %d", pinId, pinDir, pinUpDown);
        Log.v(TAG_GPIO, tag);

        return ret;
    }

    public static int Gpio_Write(int pinId, int pinVal)
    {
        int ret = 0;

        if (pinId < 0 || pinId >= GPIO_NUM ||
            pinVal < 0 || pinVal > 1 )
        {
            Log.e(TAG_GPIO, "Write(): Wrong args!");
            return E_INVALID_ARG;
        }

        // Only this pin's bit changes in the read-back output mask, e.g. writing 1 to pin 3 turns
        // 0x01 into 0x09.
        int val = GPIO_getOutputData();
        val = (pinVal == 1)? (val | (1 << pinId)) : (val & (~(1 << pinId)));
        ret |= GPIO_setOutputData(val);

        String tag = String.format("pin[%d], wr data = %d", pinId, pinVal);
        Log.v(TAG_GPIO, tag);

        return ret;
    }

    /**
     * The level comes back through pinVal[0], so the caller must pass an array of at least one
     * element; the return value is S_OK or E_INVALID_ARG.
     */
    public static int Gpio_Read(int pinId, int[] pinVal)
    {
        int ret = 0;

        if (pinId < 0 || pinId >= GPIO_NUM )
        {
            Log.e(TAG_GPIO, "Read(): Wrong args!");
            return E_INVALID_ARG;
        }

        int val = GPIO_getInputData();
        // Isolates the pin's bit in the input mask, and a positive result is reported as 1, e.g.
        // pin 1 in 0x06 gives 1.
        val = val & (1 << pinId);
        pinVal[0] = (val > 0)? 1 : 0;

        String tag = String.format("pin[%d], rd data = %d", pinId, pinVal[0]);
        Log.v(TAG_GPIO, tag);

        return ret;
    }

    /**
     * Needs an instance because GpioInfo is an inner class; no command is sent to the board.
     */
    public GpioInfo Gpio_GetInfo()
    {
        return new GpioInfo();
    }

    private static int GPIO_setEnable(int en)
    {
        String cmd = String.format("gpio set-enable %d", en);
        String ret = BoardSupportService.setCmd(cmd);
        if (ret.startsWith("O"))
            return S_OK;

        return E_FAIL;
    }

    private static int GPIO_setOutputEnable(int inout)
    {
        String cmd = String.format("gpio set-input-output %d", inout);
        String ret = BoardSupportService.setCmd(cmd);
        if (ret.startsWith("O"))
            return S_OK;

        return E_FAIL;
    }

    private static int GPIO_setEnPullUpDown(int en)
    {
        String cmd = String.format("gpio set-en-pull-up-down %d", en);
        String ret = BoardSupportService.setCmd(cmd);
        if (ret.startsWith("O"))
            return S_OK;

        return E_FAIL;
    }

    private static int GPIO_setPullUpDown(int updown)
    {
        String cmd = String.format("gpio set-pull-up-down %d", updown);
        String ret = BoardSupportService.setCmd(cmd);
        if (ret.startsWith("O"))
            return S_OK;

        return E_FAIL;
    }

    private static int GPIO_setOutputData(int data)
    {
        // Only the low 8 bits are sent, e.g. 0x1FF becomes 255.
        data = data & 0xFF;
        String cmd = String.format("gpio-set-output-data %d", data);
        String ret = BoardSupportService.setCmd(cmd);
        if (ret.startsWith("O"))
            return S_OK;

        return E_FAIL;
    }

    private static int GPIO_getOutputData()
    {
        String cmd = String.format("gpio-get-output-data");
        return BoardSupportService.getNum(cmd);
    }

    private static int GPIO_getInputData()
    {
        String cmd = String.format("gpio-get-input-data");
        return BoardSupportService.getNum(cmd);
    }

    private static int GPIO_getEnable()
    {
        String cmd = String.format("gpio-get-enable");
        return BoardSupportService.getNum(cmd);
    }

    /**
     * A set bit means the pin is an output, matching how Gpio_Set writes GM_GPO.
     */
    private static int GPIO_getOutputEnable()
    {
        String cmd = String.format("gpio-get-input-output");
        return BoardSupportService.getNum(cmd);
    }

    private static int GPIO_getEnPullUpDown()
    {
        String cmd = String.format("gpio-get-en-pull-up-down");
        return BoardSupportService.getNum(cmd);
    }

    private static int GPIO_getPullUpDown()
    {
        String cmd = String.format("gpio-get-pull-up-down");
        return BoardSupportService.getNum(cmd);
    }

    private static final String TAG_GPIO = "SmartETK GPIO";

    public static int SupportRtcWake()
    {
        String ret = BoardSupportService.setCmd("is_support rtc");
        if (ret.startsWith("O"))
            return S_OK;

        return E_FUNC_NOT_SUPPORT;
    }

    public static int Rtc_WakeupEnable()
    {
        String cmd = String.format("rtc set-en-alrm2 %d" ,1);//0:disable  1:enable
        String ret = BoardSupportService.setCmd(cmd);
        if (ret.startsWith("O"))
            return S_OK;

        return E_FAIL;
    }

    public static int Rtc_WakeupDisable()
    {
        String cmd = String.format("rtc set-en-alrm2 %d" ,0);//0:disable  1:enable
        String ret = BoardSupportService.setCmd(cmd);
        if (ret.startsWith("O"))
            return S_OK;

        return E_FAIL;
    }

    /**
     * The alarm is disabled and the RTC synced to system time before the arguments are checked, so
     * even a rejected call leaves the alarm off; on success it stays disabled until
     * Rtc_WakeupEnable is called. Only hr, min and, for modes 3 and 4, dd are sent; yr, mm and sec
     * are ignored.
     */
    public static int Rtc_SetWakeupTime(int mode, int yr, int mm, int dd, int hr, int min, int sec)
    {
        int ret = 0;
        ret = Rtc_WakeupDisable();
        if (ret != S_OK)
        {
            return ret;
        }
        ret = setTimeKeeperWithSysTime();
        if (ret != S_OK)
        {
            Log.e("SmartETK", "failed to sync time for RTC!");
            return ret;
        }
        String ret_str = "X";
        if (mode < 2 || mode > 4 || hr > 23 || hr < 0 || min > 59 || min < 0)
        {
            return E_INVALID_ARG;
        }
        // The first field carries dd for monthly (1..31) and the second carries dd for weekly
        // (1..7), each padded with 1 otherwise; weekly with dd 3, hr 7, min 30 sends "rtc
        // set-time-alrm2 1 3 7 30 1".
        switch(mode)
        {
            case 2://EVERY_DAY = 0x02,
                {
                    String cmd = String.format("rtc set-time-alrm2 %d %d %d %d %d" ,1, 1, hr, min, 2);
                    ret_str = BoardSupportService.setCmd(cmd);
                }
                break;
            case 3://EVERY_MONTH = 0x03,
                {
                    if (dd > 31 || dd < 1)
                    {
                        return E_INVALID_ARG;
                    }
                    String cmd = String.format("rtc set-time-alrm2 %d %d %d %d %d" ,dd, 1, hr, min, 0);
                    ret_str = BoardSupportService.setCmd(cmd);
                }
                break;
            case 4://EVERY_WEEK = 0x04,
                {
                    if (dd > 7 || dd < 1)
                    {
                        return E_INVALID_ARG;
                    }
                    String cmd = String.format("rtc set-time-alrm2 %d %d %d %d %d" ,1, dd, hr, min, 1);
                    ret_str = BoardSupportService.setCmd(cmd);
                }
                break;
            default:
                Log.e("SmartETK RTC", "mode is wrong!");
                break;
        }

        // ret_str keeps its initial "X" only if no command was sent, which yields E_FAIL.
        if (ret_str.startsWith("O"))
            return S_OK;
        else
            return E_FAIL;
    }

    /**
     * Expects the two-digit year and the 1..7 weekday prepared by setTimeKeeperWithSysTime.
     */
    private static int setTimeKeeper(int yr, int mm, int mdd, int wdd, int hr, int min, int sec)
    {
        String cmd = String.format("rtc set-time-keeper %d %d %d %d %d %d %d", yr, mm, mdd, wdd, hr, min, sec);
        String ret = BoardSupportService.setCmd(cmd);
        if (ret.startsWith("O"))
            return S_OK;

        return E_FAIL;
    }

    /**
     * Tokens are read in the exact order of getSysTime's pattern: year, month, day, weekday name,
     * hour, minute, second. A change to one side needs the same change on the other, and a
     * non-numeric token where nextInt is used makes Scanner throw.
     */
    private static int setTimeKeeperWithSysTime()
    {
        String date = getSysTime();
        Scanner date_parser = new Scanner(date);
        int yr = date_parser.nextInt();
        yr -= 2000;
        int mm = date_parser.nextInt();
        int mdd = date_parser.nextInt();
        String wdd_str = date_parser.next();
        int hr = date_parser.nextInt();
        int min = date_parser.nextInt();
        int sec = date_parser.nextInt();

        // The RTC takes a two-digit year, so only values of 0..99 after subtracting 2000 pass.
        if (yr > 99 || yr < 0)
        {
            Log.e("SmartETK", "RTC: wrong year value!");
            return E_FAIL;
        }

        int wdd = 1;    //1..7 = Sunday..Saturday, unknown names fall back to 1

        if (wdd_str.compareTo("Sun") == 0)
            wdd = 1;
        else
        if (wdd_str.compareTo("Mon") == 0)
            wdd = 2;
        else
        if (wdd_str.compareTo("Tue") == 0)
            wdd = 3;
        else
        if (wdd_str.compareTo("Wed") == 0)
            wdd = 4;
        else
        if (wdd_str.compareTo("Thu") == 0)
            wdd = 5;
        else
        if (wdd_str.compareTo("Fri") == 0)
            wdd = 6;
        else
        if (wdd_str.compareTo("Sat") == 0)
            wdd = 7;

        return setTimeKeeper(yr, mm, mdd, wdd, hr, min, sec);
    }

    private static String getSysTime()
    {
        // Calendar.getInstance uses the default time zone, so the RTC is set to local time.
        Calendar cad = Calendar.getInstance();
        String date_format = "yyyy MM dd EE HH mm ss";
        // English names and digits whatever the default locale, so the weekday token matches the
        // names in setTimeKeeperWithSysTime and the Scanner reads the numbers.
        SimpleDateFormat date = new SimpleDateFormat(date_format, Locale.US);
        return date.format(cad.getTime());
    }

    static public int SupportWdt()
    {
        String ret = BoardSupportService.setCmd("is_support watch-dog");

        if (ret.startsWith("O"))
            return S_OK;

        return E_FUNC_NOT_SUPPORT;
    }

    final static public int WDT_MAX_SEC = 1431;
    /**
     * Timeout in seconds, sent on the next refresh; it stays 0 until Wdt_SetTimer succeeds, so
     * starting without it sends "watchdog setsec 0".
     */
    static int mWdtSec = 0;
    /**
     * Counter value captured by the latest Wdt_Refresh or Wdt_Start, held as unsigned 32-bit.
     */
    static long mWdtStartValue;

    /**
     * Only stores the value, with 0 and negatives refused; nothing reaches the board until
     * Wdt_Refresh or Wdt_Start.
     */
    static public int Wdt_SetTimer(int sec)
    {
        if (sec > 0 && sec <= WDT_MAX_SEC)
        {
            mWdtSec = sec;
            return S_OK;
        }
        else
        {
            return E_FAIL;
        }
    }

    static public int Wdt_Refresh()
    {
        String ret ;
        //set the watchdog timeout in seconds
        ret = BoardSupportService.setCmd(String.format("watchdog setsec %d", mWdtSec));
        // The start value is captured even when the setsec reply signals failure.
        mWdtStartValue = Wdt_GetCurrentValue();

        if (ret.startsWith("O"))
            return S_OK;

        return E_FAIL;
    }

    static private int _Wdt_Enable(int num)
    {
        String ret = BoardSupportService.setCmd(String.format("watchdog enable %d", num));

        if (ret.startsWith("O"))
            return S_OK;

        return E_FAIL;
    }

    /**
     * The timeout is sent before the watchdog is enabled, and the start value is read again just
     * before enabling.
     */
    static public int Wdt_Start()
    {
        if (Wdt_Refresh() != S_OK)
            return E_FAIL;

        mWdtStartValue = Wdt_GetCurrentValue();
        return _Wdt_Enable(1);
    }

    /**
     * Clears the enable flag only; mWdtSec and mWdtStartValue keep their values for a later
     * Wdt_Start.
     */
    static public int Wdt_Stop()
    {
        return _Wdt_Enable(0);
    }

    static public long Wdt_GetStartValue()
    {
        return mWdtStartValue;
    }

    static public long Wdt_GetCurrentValue()
    {
        // getNum returns a signed int, so the counter is widened through getU32 to keep values
        // above 2147483647 positive.
        return getU32(BoardSupportService.getNum("watchdog-value"));
    }

    /**
     * Declared native here rather than sent as text commands, and take the open port's
     * FileDescriptor directly.
     */
    static public native int Uart_SetConfig(FileDescriptor fd, UartConfig uart);
    static public native UartConfig Uart_GetConfig(FileDescriptor fd);
}
