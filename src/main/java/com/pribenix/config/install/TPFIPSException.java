package com.pribenix.config.install;

/**
 * Checked exception used to report errors while turning FIPS mode on.
 */
public class TPFIPSException extends java.lang.Exception {

    /**
     * Creates a <code>TPFIPSException</code> with the specified detail
     * message.
     * @param msg String  error message
     */
    public TPFIPSException(java.lang.String msg)
    {
        super(msg);
    } //TPFIPSException

} //TPFIPSException
