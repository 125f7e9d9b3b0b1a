/*
 * Calls a method that takes two Strings on a class loaded by name through the given Context's
 * class loader. The class name and method name come from a two-slot string table that the static
 * initializer builds once. Any failure to load the class, find the method or run the call returns
 * the second argument unchanged, except IllegalArgumentException, which is rethrown.
 */
package com.welvotro.service;

import android.content.Context;

import java.lang.reflect.Method;

public final class ReflectionBridge {
    /**
     * Slot 0 holds the class name and slot 1 the method name read by invokeReflective; both are
     * filled once when the class initializes.
     */
    private static final String[] lookupStrings;
    
    // Decodes the XOR-masked string table.
    static {
    	String[] buffers = new String[2];
    	String input = "";
    	// mode picks the slot for the string just built: -1 stores into slot 0 and moves to mode
    	// 0, which stores into slot 1 and publishes the table.
    	int mode = -1;
    	String[] buffersRef = buffers;
    	int index = 0;
    	outer:
    	while (true) {
    		char[] chars = input.toCharArray();
    		int len = chars.length;
    		// flag 1 means check whether every character has been processed; flag 0 means
    		// transform one more character at start.
    		int flag = 1;
    		int start = 0;
    		while (true) {
    			if (flag == 0) {
    				int key = start;
    				char[] chars1 = chars;
    				while (true) {
    					char ch = chars1[start];
    					int mask;
    			    	// The mask cycles through five values by character position, so position 7
    			    	// gives key % 5 = 2 and mask 20; applying the same XOR twice restores a
    			    	// character.
    			    	switch (key % 5) {
	    			    	case 0:
	    			    		mask = 99;
	    			    		break;
	    			    	case 1:
	    			    		mask = 20;
	    			    		break;
	    			    	case 2:
	    			    		mask = 20;
	    			    		break;
	    			    	case 3:
	    			    		mask = 119;
	    			    		break;
	    			    	default:
	    			    		mask = 124;
    			    	}
    			    	chars1[start] = (char) (mask ^ ch);
    			    	start = key + 1;
    			    	if (len == 0) {
    			    		key = start;
		    				start = len;
		    				chars1 = chars;
    			    	} else {
    			    		break;
    			    	}
    				}
    				flag = 1;
		    		continue;
    			}
    			// Once start reaches the length every character has been transformed, and the
    			// result is interned before it is stored.
    			if (len <= start) {
    				String decoded = new String(chars).intern();
    				switch (mode) {
    					case 0:
    						buffers[index] = decoded;
    						// The table is assigned only after both slots are written, so
    						// lookupStrings is never seen half-filled.
    						lookupStrings = buffersRef;
    						break outer;
    					default:
    						buffers[index] = decoded;
    			    		input = "";
    			    		index = 1;
    			    		buffers = buffersRef;
    			    		mode = 0;
    			    		continue outer;
    				}
    			}
    			flag = 0;
    		}
    	}
    }
    
    public static String invokeReflective(Context context, String first, String second) {
        Class<?> reflector = null;
        try {
            reflector = context.getClassLoader().loadClass(lookupStrings[0]);
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        } catch (Exception ignored) {
            return second;
        }
        Class<?>[] parameterTypes = new Class[]{String.class, String.class};
        try {
            Method method = reflector.getMethod(lookupStrings[1], parameterTypes);
            // new String creates fresh String objects, so the callee gets distinct instances
            // rather than the caller's references.
            Object[] arguments = new Object[]{new String(first), new String(second)};
            // The Class object is passed as the receiver, which Method.invoke ignores for a static
            // method; a non-String result raises ClassCastException, which the catch below turns
            // into second.
            return (String) method.invoke(reflector, arguments);
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        } catch (Exception ignored) {
            return second;
        }
    }
}
