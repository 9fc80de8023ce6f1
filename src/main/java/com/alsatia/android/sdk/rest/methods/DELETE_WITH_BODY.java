package com.alsatia.android.sdk.rest.methods;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

/**
 * Like {@link retrofit.http.DELETE}, except that
 * {@code RestMethod#hasBody() = true}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@RestMethod(value = "DELETE", hasBody = true)
@Documented
public @interface DELETE_WITH_BODY {
	/** URL path or full URL for request. See {@link RestMethod#value()} */
	String value();
}
