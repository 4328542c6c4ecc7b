package com.pribenix.utils;

import java.io.Writer;

/** 
 *  LogInterface is an interface to define a logging interface for different log implementations.
 *    It has methods for writing log output and setting and checking levels of log output.
 *  This interface makes semantics of logging individual to log implementation
 *    where they can be defined in write method according to their preferences.
 */
public interface LogInterface
{
    /**
     * The level is compared against the range set through setLevel for the facility's name.
     */
    public void write(LogFacility fac, int level, String msg);
    public void write(LogFacility fac, int level, Throwable exc);
    public void flush();
    public void close();
    public Writer getLogStream();
    /**
     * A null facility sets the default range.
     */
    public void setLevel(String facility, int min, int max);
    public int[] getLevel(String facility);
    public void setLogFormat(String s);
    public String getLogFormat();
}
