package com.pribenix.pkix.pkix1explicit.util;

import java.text.MessageFormat;

/** Reports that information is missing by printing the given message with
  * a stack trace.  <i>This is an internal class.  <b>It should not be
  * referenced by user-written code.</b></i>
  */
public class NeedMoreInformation {
  ///////////////////////////////////////////////////////////////////////////
  public NeedMoreInformation(String text) {
    log(text);
  }

  ///////////////////////////////////////////////////////////////////////////
  public NeedMoreInformation(String text, Object objects[]) {
    // The text is a MessageFormat pattern, so "{0}" takes objects[0], and a literal quote or brace
    // in it must be escaped.
    log(new MessageFormat(text).format(objects));
  }

  ///////////////////////////////////////////////////////////////////////////
  protected void log(String text) {
    (new Exception(text)).printStackTrace();
  }
}
