package com.pribenix.utils;

import java.io.OutputStream;
import java.io.PrintStream;

/**
* This class is an extender of the PrintStream class.
* <p>A developer must override the <code>public void println(String x)</code> method
* to capture output. For example, a developer wishing to capture all
* debugging information as it is output can do so by overriding the println method
* and parsing or storing the data.</p>
*
* @see java.io.PrintStream
*/

public abstract class PrintStreamExtender extends PrintStream {

   /**
    * Collects text until a line ending arrives, then hands the completed line to println(String).
    */
   private StringBuffer str = new StringBuffer(1000);
   /**
    * Lines are split on this exact string; a subclass may change it, e.g. to "\r\n".
    */
   protected String newLine = "\n";

   public PrintStreamExtender() {

      // The underlying stream discards everything; output is collected in the buffer instead.
      super(new OutputStream() {

         public void write(int b) {
         }

         public void write(byte[] b, int off, int len) {
         }

      });
   }

   // This method clears the StringBuffer.
   protected void resetStringBuffer() {
      str.setLength(0);
   }

   // This method returns the StringBuffer's String representation.
   protected String getStringBuffer() {
       return str.toString();
   }

  /**
  * This method prints a line of data. A developer can capture what is sent to the
  * <code>System.out.println</code> method by overwriting this method and checking
  * <code>super.checkError</code> before and after outputting the string passed
  * in as a parameter. If not called, a developer can call <code>getStringBuffer</code>
  * and <code>resetStringBuffer()</code> to capture data.
  * @param x The line of data you want to print.
  */
   public abstract void println(String x);

  /**
  * This method flushes data. A developer can capture what is sent to
  * the "System.out.println method by overwriting the <code>println</code> method and
  * checking <code>super.checkError</code> before and after outputting the string passed as a parameter.
  * If not called, a developer can call then <code>getStringBuffer</code> and
  * <code>resetStringBuffer()</code> capture data.
  */
   public abstract void flush();

  /**
  * This method flushes data.
  */
  public void close() {
    flush();
  }

  /**
   * Checks to see if there is an issue.
   * @return always false.
   */
  public boolean checkError() {
    // Output never reaches a real stream, so no error state can arise.
    return false;
  }

  /**
  * Writes a byte to the buffer.
  */
  public void write(int b) {
    byte[] ba = new byte[1];
    ba[0] = (byte)b;
    write(ba, 0, 1);
  }

  /**
  * Writes all the bytes in the array to the buffer.
  */
  public void write(byte[] buf, int off, int len) {
    // Bytes are decoded with the platform default charset; a multi-byte character split across two
    // writes is decoded incorrectly.
    print(new String(buf, off, len));
  }

  // OVERRIDDEN FROM PRINTSTREAM ===========================================

   /**
  * Prints boolean value to the stream.
  * @param x The value to print.
  */
  public void print(boolean x) {
    str.append(x);
  }

   /**
  * Prints character to the stream.
  * @param x The value to print.
  */
  public void print(char x) {
    print(String.valueOf(x));
  }

  /**
  * Prints integer to the stream.
  * @param x The value to print.
  */
  public void print(int x) {
    str.append(x);
  }

   /**
  * Prints long to the stream.
  * @param x The value to print.
  */
  public void print(long x) {
    str.append(x);
  }

   /**
  * Prints float to the stream.
  * @param x The value to print.
  */
  public void print(float x) {
    str.append(x);
  }

   /**
  * Prints double to the stream.
  * @param x The value to print.
  */
  public void print(double x) {
    str.append(x);
  }

    /**
  * Prints character array to the stream.
  * @param x The value to print.
  */
  public void print(char[] x) {
    print(new String(x));
  }

    /**
  * Prints String to the stream.
  * @param x The value to print.
  */
  public void print(String x) {
    if (x == null) x = "null";
    str.append(x);
    // A line is only passed on when a single print call ends with newLine; a newline in the middle
    // of the text stays in the buffer.
    if (x.endsWith(newLine)) {
      // The trailing newLine is stripped, so println(String) receives the line without its
      // terminator.
      str.setLength(str.length()-newLine.length());
      println(str.toString());
      resetStringBuffer();
    }
  }

    /**
  * Prints object to the stream.
  * @param x The object to print. Object's to String method is called and
  * the String passed to the stream.
  */
  public void print(Object x) {
    print(String.valueOf(x));
  }

  /**
  * Ends the current line and passes the buffered line on.
  */
   public void println() {
    // Sending only newLine flushes any partial line from earlier print calls as one line.
    print(newLine);
  }

    /**
  * Prints boolean value to the stream followed by a new line.
  * @param x The value to print.
  */
  public void println(boolean x) {
    print(String.valueOf(x) + newLine);
  }

   /**
  * Prints character to the stream followed by a new line.
  * @param x The value to print.
  */
  public void println(char x) {
    print(String.valueOf(x) + newLine);
  }

  /**
  * Prints integer to the stream followed by a new line.
  * @param x The value to print.
  */
   public void println(int x) {
    print(String.valueOf(x) + newLine);
  }

   /**
  * Prints long to the stream followed by a new line.
  * @param x The value to print.
  */
  public void println(long x) {
    print(String.valueOf(x) + newLine);
  }

   /**
  * Prints float to the stream followed by a new line.
  * @param x The value to print.
  */
  public void println(float x) {
    print(String.valueOf(x) + newLine);
  }

   /**
  * Prints double to the stream followed by a new line.
  * @param x The value to print.
  */
  public void println(double x) {
    print(String.valueOf(x) + newLine);
  }

    /**
  * Prints character array to the stream followed by a new line.
  * @param x The value to print.
  */
  public void println(char[] x) {
    print(new String(x) + newLine);
  }

    /**
  * Prints object to the stream followed by a new line.
  * @param x The object to print. Object's to String method is called and
  * the String passed to the stream.
  */
  public void println(Object x) {
    print(String.valueOf(x) + newLine);
  }

}
