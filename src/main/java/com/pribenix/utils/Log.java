package com.pribenix.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes one line per call in a format shared by every Log instance, since the parsed format
 * arrays are static. A message is written only when its level lies in the inclusive [min, max]
 * range set for its facility, else in the default range.
 */
public class Log
implements LogInterface {

    /**
     * Lower numbers are more severe; LEVEL output indexes LOG_LEVELS by level - 1, so this order
     * must match that array.
     */
    public static final int CRITICAL = 1;
    public static final int ALARM    = CRITICAL;
    public static final int ERROR    = 2;
    public static final int WARN     = 3;
    public static final int INFO     = 4;
    public static final int DBG1     = 5;
    public static final int DBG2     = 6;
    public static final int DBG3     = 7;

    /**
     * Entry n-1 names level n, so the order must track the constants above.
     */
    private final static String[] LOG_LEVELS = {
        "CRITICAL", // do not translate
          "ERROR",    // do not translate
          "WARN",     // do not translate
          "INFO",     // do not translate
          "DBG1",      // do not translate
          "DBG2",      // do not translate
          "DBG3",       // do not translate
    };
      
    // Default log format. %T expands into the thread name, %t expands into the current system-time,
    // %F expands into the logFacility, %L expands into log levels, %m expands into the message.
    private static final String DEF_LOG_FORMAT = "{%T} [%t] (%L) <%F> %m"; // do not translate

    // format temp specifications
    private static final int ORIGINAL  = 100;
    /**
     * Segment type codes; they only have to differ from each other, and ORIGINAL marks literal
     * text.
     */
    private static final int THREAD    = 101;
    private static final int TIME      = 102;
    private static final int LEVEL     = 103;
    private static final int FACILITY  = 104;
    private static final int MESSAGE   = 105;

    // for parsing format string
    private static final char   PERCENT_SIGN    = '%';
    /**
     * Letters accepted after a percent sign; any other letter is reported and dropped.
     */
    private static final String POSSIBLE_FORMAT = "TtLFm"; // do not translate

    // array containing the elements of each section(segment) of the format
    private static String [] logFormatStrArray;
    // array containing the format-type of each section of the format 
    private static int   [] logFormatTypeArray;
    // the input String format
    private static StringBuffer logFormatStr;
  
        /** 
        The Log that is read as a system property
        should be of the format 

        %T - thread name 
        %t - time string 
        %F - facility name 
        %L - level name
        %m - message
     */
    static {
        // The format property is read once, when the class loads; setLogFormat replaces it later
        // for all instances.
        String fromProperty = SystemAccess.getSystemAccess().
            getProperty("pribenix.logformat", DEF_LOG_FORMAT).trim();

        // An empty or blank property would give a line with only the appended message, so the
        // default format is used instead.
        if ((fromProperty == null) || (fromProperty.length() == 0)) {
            System.out.println(UtilsLogFacility.getString(
                        "Utils_LogEmptyFormat", 
                        new Object[] { DEF_LOG_FORMAT}));

            fromProperty = DEF_LOG_FORMAT;
      }

    parseFormatStr(fromProperty);
  }

  /**
   * Splits the format into parallel arrays of text and type. Every directive is preceded by a
   * literal segment, even an empty one. Example: "[%t] %m" becomes ("[",ORIGINAL), ("",TIME), ("]
   * ",ORIGINAL), ("",MESSAGE). If no %m appears, one is appended so the message is never lost.
   */
  static void  parseFormatStr(String logFormat)  {
    Vector vecLogFormatStrArray = new Vector();
    Vector vecLogFormatTypeArray = new Vector();

    // whether %m was found in the format; if not, the message is appended.
    boolean FacilityPercentFound = false;

    int logFormatLen = logFormat.length();
    int i      = 0;
    char thisSym;
    // the character following thisSym
    char currentSym = ' ';
    Integer format = null;

    logFormatStr = new StringBuffer();

    // original string temp buffer.
    StringBuffer originalStr = new StringBuffer();

    while (i < logFormatLen) {
      // i now points at the character after thisSym.
      thisSym = logFormat.charAt(i++);

      // At the last character currentSym keeps its earlier value, but a percent sign there is
      // caught by the end check below.
      if (i != logFormatLen) {
        currentSym = logFormat.charAt(i);
      }            

      if (thisSym != PERCENT_SIGN) {
          // Character is not %
          originalStr.append(thisSym);
          continue; 
      } 

      // thisSym is a percent sign
      if (i++ == logFormatLen) {
          System.out.println(UtilsLogFacility.getString(
                        "Utils_FormatEndSinglePercentSign",
                        new Object[] { logFormat}));

          break;
      }

      // Found two percent signs.
      if (currentSym == PERCENT_SIGN) {
          originalStr.append(PERCENT_SIGN);
          continue;
      }
       
      if (POSSIBLE_FORMAT.indexOf(currentSym) != -1) {

          vecLogFormatStrArray.addElement(originalStr.toString());
          // ORIGINAL - means the part is simple string
          format = new Integer(ORIGINAL);
          vecLogFormatTypeArray.addElement(format);
          logFormatStr.append(originalStr.toString());
          originalStr = new StringBuffer();
           
          // vector-elements must be placed in pairs (String, Integer)

          // put an empty place-holder string; the content is filled
          // in according to the format type when writing.
          vecLogFormatStrArray.addElement(new String());            

          if (currentSym == 'T') {
            format = new Integer(THREAD);
            vecLogFormatTypeArray.addElement(format);
            logFormatStr.append("%T"); //do not translate
          } else if (currentSym == 't') {
            format = new Integer(TIME);
            vecLogFormatTypeArray.addElement(format);
            logFormatStr.append("%t"); //do not translate
          } else if (currentSym == 'L') {
            format = new Integer(LEVEL);
            vecLogFormatTypeArray.addElement(format);
            logFormatStr.append("%L"); //do not translate
          } else if (currentSym == 'F') {
            format = new Integer(FACILITY);
            vecLogFormatTypeArray.addElement(format);
            logFormatStr.append("%F"); //do not translate
          } else {
              format = new Integer(MESSAGE);
              vecLogFormatTypeArray.addElement(format);
              FacilityPercentFound = true;
              logFormatStr.append("%m"); //do not translate
          }
          continue;
      }

      // An unknown directive is reported, and both the percent sign and the letter are left out of
      // the output.
      System.out.println(UtilsLogFacility.getString(
                        "Utils_InvalidFormatFound",
                        new Object[] { PERCENT_SIGN + "" + currentSym}));
    }

    // Flushes any literal text that follows the last directive.
    if (originalStr.length() != 0) {
      vecLogFormatStrArray.addElement(originalStr.toString());
      format = new Integer(ORIGINAL);
      vecLogFormatTypeArray.addElement(format);
      logFormatStr.append(originalStr.toString());
    }
    if (FacilityPercentFound == false) {
          System.out.println(UtilsLogFacility.getString(
                        "Utils_LogMessageNotUsed",
                        new Object[] { logFormat}));
          
          vecLogFormatStrArray.addElement(new String());
          format = new Integer(MESSAGE);
          vecLogFormatTypeArray.addElement(format);
          logFormatStr.append("%m"); //do not translate
    }

    // The arrays are built in full and then assigned together under the class lock, which write
    // also takes to read them.
    String[] strArray = new String[vecLogFormatStrArray.size()];
    int[] typeArray = new int[strArray.length];

    for (int j = 0; j < strArray.length; j++) {
        strArray[j] = 
            (String) vecLogFormatStrArray.elementAt(j);

        typeArray[j] = 
            ((Integer) vecLogFormatTypeArray.elementAt(j)).intValue();
    }
    synchronized (Log.class) {
        logFormatStrArray = strArray;
        logFormatTypeArray = typeArray;
    }
  }
 
  public void setLogFormat(String f) {
      parseFormatStr(f);
  }

  public String getLogFormat() {
      return new String(logFormatStr);
  }


  /**
   * A facility with no range of its own, or a null facility name, falls back to defLevels.
   */
  private final int[] getLevels(String facility) {

    int[] lvls = null;
    if (facility != null)
      lvls = (int[]) logLevels.get(facility);
    if (lvls == null)
      lvls = defLevels;
    return lvls;
  }

  public Log() {
    /** If constructor with no parameters being used by instantiators
     the default writer (System.out) is used.
     */
    this.out = new OutputStreamWriter(System.out);
  }

  public Log(Writer out) {
    /** If constructor with parameter being used by instantiators,
     the parameter out will be used as a writer for the log.
     @param out writer to which use as the file handle.
     */
    if (out == null) {
      throw new NullPointerException(UtilsLogFacility.getString(
                         "Utils_Exception6"));
    }
    this.out = out;
  }

  /**
   * Opens the file with FileWriter's default, which replaces any existing content.
   */
  public Log(String filename) throws IOException {
    out = new FileWriter(filename);
  }

  /**
   * Flushes after every line so that the output survives an abrupt exit.
   */
  private void newLine() throws IOException {
    out.write(nl);
    out.flush();
  }

  /**
   * The facility must be non-null. Level 0 or lower would fail at LEVEL, because the index would
   * be below zero.
   */
  public synchronized void write(LogFacility facility, int level, 
                 String msg) {
    int[] lvls = getLevels(facility.getFacility());
    // Both bounds are inclusive.
    if (lvls[0] <= level && level <= lvls[1]) {
      String[] logFormatStrArray;
      int[] logFormatTypeArray;
      synchronized (Log.class) {
        logFormatStrArray = Log.logFormatStrArray;
        logFormatTypeArray = Log.logFormatTypeArray;
      }
      try {

        // For each String and corresponding suffix-type. 
        for (int i = 0; i < logFormatTypeArray.length; i++) {

            switch (logFormatTypeArray[i]) {

                case ORIGINAL :
                    out.write(logFormatStrArray[i]);
                    break;

                case TIME :
                    out.write(new Date().toString());
                    break;                    

                case THREAD :
                    out.write(Thread.currentThread().getName());
                    break;

                case LEVEL :
                    // levels above DBG3 are shown as DBG3
                    int levelInd = (level > DBG3) ? DBG3 : level;
                      out.write(LOG_LEVELS[levelInd - 1]);
                    break;

                case FACILITY :
                    out.write(facility.getFacility());
                    break;

                case MESSAGE :                
                    out.write(msg);
                    break;

                default:
                    System.out.println(UtilsLogFacility.getString(
                        "Utils_InvalidLogFormatType",
                        new Object[] { new Integer(logFormatTypeArray[i])}));
               }
          }

        newLine();
      } catch (IOException e1) {
        // A write failure is reported on System.err and never reaches the caller.
        System.err.println(UtilsLogFacility.getString(
               "Utils_LogWriteErr",
               new Object[] { new Date().toString()}));

        e1.printStackTrace(System.err);
      }
    }
  }

  /**
   * Has the same layout as the String form, except that the stack trace stands in for the message.
   * For an ExceptionInInitializerError or InvocationTargetException it then logs the wrapped cause
   * as a separate entry.
   */
  public synchronized void write(LogFacility facility, int level, 
                 Throwable exc) {
    int []lvls = getLevels(facility.getFacility());

    if ( (lvls[0] <= level) && (level <= lvls[1])) {
      String[] logFormatStrArray;
      int[] logFormatTypeArray;
      synchronized (Log.class) {
        logFormatStrArray = Log.logFormatStrArray;
        logFormatTypeArray = Log.logFormatTypeArray;
      }
      // The PrintWriter wraps out and is created once, so later calls reuse it. If out is already
      // a PrintWriter, it is used as is.
      if (pw == null)
        if (out instanceof PrintWriter)
          pw = (PrintWriter)out;
        else
          pw = new PrintWriter(out);
      try {
        // For each String and corresponding suffix-type. 
        for (int i = 0; i < logFormatTypeArray.length; i++) {

            switch (logFormatTypeArray[i]) {

                case ORIGINAL :
                    out.write(logFormatStrArray[i]);
                    break;

                case TIME :
                    out.write(new Date().toString());
                    break;                    

                case THREAD :
                    out.write(Thread.currentThread().getName());
                    break;

                case LEVEL :
                    // levels above DBG3 are shown as DBG3
                    int levelInd = (level > DBG3) ? DBG3 : level;
                    out.write(LOG_LEVELS[levelInd - 1]);
                    break;

                case FACILITY :
                    out.write(facility.getFacility());
                    break;

                case MESSAGE :
                    exc.printStackTrace(pw);
                    break;

                default:
                    System.out.println(UtilsLogFacility.getString(
                        "Utils_InvalidLogFormatType",
                        new Object[] { new Integer(logFormatTypeArray[i])}));
               }
          }

        newLine();
        // Recursion unwraps each nested wrapper in turn, and every cause gets its own header line.
        if (exc instanceof ExceptionInInitializerError) {
          Throwable emb = ((ExceptionInInitializerError)exc).getException();
          if (emb != null)
            write(facility, level, emb);
        }
        if (exc instanceof InvocationTargetException) {
          Throwable emb = ((InvocationTargetException)exc).getTargetException();
          if (emb != null)
            write(facility, level, emb);
        }
      } catch (IOException e) {
        System.err.println(UtilsLogFacility.getString(
                           "Utils_LogWriteErr",
                           new Object[] { new Date().toString()}));
        e.printStackTrace(System.err);
      }    
    }
  }

  public Writer getLogStream() {
    /** This method is used to get a reference to the underlying writer,
     so that a parent can use the reference to perform additional
     write functions using the same stream.
     */
      return out;
  }

  /**
   * A negative max means no upper bound. A null facility sets the default range that all
   * unconfigured facilities use.
   */
  public synchronized void setLevel(String facility, int min, int max) {
    int[] lvls;

    if (max >= 0)
      lvls = new int[] {
        min, max
      };
    else
      lvls = new int[] {
        min, Integer.MAX_VALUE
      };
    if (facility == null)
      defLevels = lvls;
    else
      logLevels.put(facility, lvls);
  }

  /**
   * Returns a copy, so a caller cannot change the stored range.
   */
  public synchronized int[] getLevel(String facility) {
    try {
        return (int[]) getLevels(facility).clone();
    } catch (Throwable t) {
        // Passes the Throwable on unchanged without declaring it.
        throw rethrow(t);
    } 
  }

  public synchronized void flush() {
    try {
      out.flush();
    } catch (IOException e) {
      System.err.println(
            UtilsLogFacility.getString("Utils_Exception8") + e);
    }
  }

  /**
   * Flushes before closing. Any later write then hits the closed writer and is reported on
   * System.err.
   */
  public synchronized void close() {
    flush();
    try {
      out.close();
    } catch (IOException e) {
      System.err.println(
            UtilsLogFacility.getString("Utils_Exception9") + e);
    }
  }

  protected Writer out;

  private Hashtable logLevels = new Hashtable();
  /**
   * By default only CRITICAL and ERROR are written.
   */
  private int[] defLevels = new int[] {
    0, ERROR
  };

  private static final String nl = StringUtils.NL;

  private PrintWriter pw = null;


  /**
   * Because T is inferred as unchecked, any Throwable can be thrown without a throws clause. The
   * return type lets callers write "throw rethrow(t)".
   */
  private static <T extends Throwable>
  RuntimeException rethrow(Throwable ex) throws T {
     throw (T)ex;
  }
}
