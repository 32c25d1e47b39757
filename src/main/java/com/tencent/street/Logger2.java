/*
 * Debug messages, such as those in NetworkType, pass through these static methods.
 */
package com.tencent.street;

/**
 * 日志输出语句，都置空了
 */
public class Logger2
{

    public Logger2()
    {
    }

    public static void logDebug(String msg)
    {
    }

    public static void logInfo(String msg)
    {
    }
}
