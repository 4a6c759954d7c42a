// Stand-in for the stream engine's API: names the static method that gives a custom function's return type.
package com.melnodor.sb.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CustomFunctionResolver {
	String value();
}
