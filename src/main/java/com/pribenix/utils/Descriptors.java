package com.pribenix.utils;

import java.beans.MethodDescriptor;
import java.lang.reflect.Method;

/**
 * <p>Descriptors is utility class for getting the MethodDescriptors for the specified methods
 */
public class Descriptors {
    private Descriptors() {
    }


    public static MethodDescriptor getMethodDescriptor(Method method,String displayName) {
	// MethodDescriptor wraps the given method and overrides only its display name.
	MethodDescriptor methodDesc = new MethodDescriptor(method);
	methodDesc.setDisplayName(displayName);
	return methodDesc;
    }
}
