// Stand-in for chenenyu Router's annotation (com.chenenyu.router:annotation), which no registry serves.
// The library's annotation processor is not available, so the route is kept at run time and Router reads it.
package com.chenenyu.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the route path(s) that open the annotated Activity. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Route {
    String[] value();
}
