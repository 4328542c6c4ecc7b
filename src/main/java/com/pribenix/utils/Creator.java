package com.pribenix.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * Creator creates an Object of a specified class given the class name or Klass and constructor parameters.
 */
public class Creator {
    private static Hashtable primitiveMap;

    /**
     * Returns an array of classes whose constructor is used to instantiate the specified object
     */
    private static Class[] paramClasses(Object[] params){
		Class[] objectClasses = new Class[params.length];

		for (int i=0; i<params.length; i++) {
	    	// A null element in params throws NullPointerException here.
	    	objectClasses[i] = (Class) primitiveMap.get(params[i].getClass().getName());

	    	if (objectClasses[i] == null)
	    		objectClasses[i] = params[i].getClass();
		}       
		return objectClasses;
    }

    static {
		primitiveMap = new Hashtable();
		primitiveMap.put("java.lang.Boolean",Boolean.TYPE);
		primitiveMap.put("java.lang.Character",Character.TYPE);
		primitiveMap.put("java.lang.Byte",Byte.TYPE);
		primitiveMap.put("java.lang.Short",Short.TYPE);
		primitiveMap.put("java.lang.Integer",Integer.TYPE);
		primitiveMap.put("java.lang.Long",Long.TYPE);
		primitiveMap.put("java.lang.Float",Float.TYPE);
		primitiveMap.put("java.lang.Double",Double.TYPE);
		primitiveMap.put("java.lang.Void",Void.TYPE);
    }


    private Creator() {
    }

    /**
     * Creates an instance of object specified by the class that has className and instantiated with the arguments input as params.
     * Class name is actually the full package name for example com.ticerti.config.PribeNix
     */
    public final static Object create(String className, Object [] params) throws CreatorException {
		Class thisClass = null;
		try {
			thisClass = Class.forName(className);
		}catch(ClassNotFoundException cnfe){
			StaticLog.write(UtilsLogFacility.getFacility(),2,cnfe);
			throw new CreatorException(UtilsLogFacility.getString("Utils_Exception1",
						new Object []{className}));
		}
		return create(thisClass,params);
    }

    /**
     * Creates an instance of the object the class of which is thisClass and instantiates with the arguments input as params
     */
    public final static Object create(Class thisClass, Object [] params) throws CreatorException {
		try {
		        if (params == null || params.length == 0) {
	    	    	return thisClass.newInstance();
		    	}else{
            		Class[] paramClasses = paramClasses(params);

            		Constructor constructor = null;

            		Constructor[] cors = thisClass.getDeclaredConstructors();

            		for(int i = 0; i < cors.length; ++i) {
                		constructor = cors[i];

                		Class[] tmpClasses = constructor.getParameterTypes();

                		if(tmpClasses.length == paramClasses.length) {
                    		for(int j = 0; j < tmpClasses.length; ++j) {
		    	        		// For primitives, isAssignableFrom holds only for the identical
		    	        		// type, so an Integer argument never matches a long parameter.
		    	        		if(!tmpClasses[j].isAssignableFrom(paramClasses[j])
		    	        				&& !tmpClasses[j].isAssignableFrom(params[j].getClass())) {
                                	constructor = null;
            		                break;
                    		    }
                    		}
                    		if(constructor != null) {
                        		break;
                    		}
                		}else{
                    		constructor = null;
                		}
            		}
            		if(constructor != null) {
                		// This can reach a non-public constructor, which then throws
                		// IllegalAccessException because setAccessible is not called.
                		return constructor.newInstance(params);
            		}else{
                		throw new CreatorException(
								UtilsLogFacility.getString("Utils_Exception2",
								new Object []{thisClass.getName(),params}));
		    		}
				}
	    } catch(IllegalAccessException iae) {
			StaticLog.write(UtilsLogFacility.getFacility(),2,iae);
			throw new CreatorException(
			UtilsLogFacility.getString("Utils_Exception3",new Object []{
						params + "", thisClass.getName()}));
	    } catch(InvocationTargetException ite) {
			StaticLog.write(UtilsLogFacility.getFacility(),2,ite);
			throw new CreatorException(
						UtilsLogFacility.getString("Utils_Exception4",new Object []{
						thisClass.getName(),ite.getTargetException()}));
	    } catch(InstantiationException ie) {
			StaticLog.write(UtilsLogFacility.getFacility(),2,ie);
			throw new CreatorException(
						UtilsLogFacility.getString("Utils_Exception5",new Object []{
						thisClass.getName(),ie}));
		}
    }
}
