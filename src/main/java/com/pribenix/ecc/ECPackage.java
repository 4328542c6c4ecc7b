/*
 * Declares one shared constant, EXPLICIT, set to true.
 */
package com.pribenix.ecc;

public interface ECPackage {

    public static final boolean EXPLICIT = true;

}
