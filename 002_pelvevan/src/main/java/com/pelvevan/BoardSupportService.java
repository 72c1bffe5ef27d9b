/*
 * Native entry points that send text commands to the board and return replies.
 */
package com.pelvevan;

public class BoardSupportService
{
    public static native int initService();

    public static native String setCmd(String cmd);

    public static native String getData(String cmd);

    public static native int getNum(String cmd);
}
