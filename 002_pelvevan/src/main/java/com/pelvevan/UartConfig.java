/*
 * A plain data holder: public int fields with no methods or checks, filled and read by the
 * SmartETK calls.
 */
package com.pelvevan;

/**
 * Terminal settings of a serial port, as read by SmartETK.Uart_GetConfig and written by
 * SmartETK.Uart_SetConfig: the termios flag words and the baud codes (B115200 is 4098).
 */
public class UartConfig
{
    public int c_iflag;
    public int c_oflag;
    public int c_lflag;
    public int ispeed;
    public int ospeed;
}
