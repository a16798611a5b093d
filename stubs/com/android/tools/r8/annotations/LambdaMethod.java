// Stand-in for the R8 shrinker's annotation com.android.tools.r8.annotations.LambdaMethod, which
// marks a synthesized lambda class with the method it was made from. Not served from a repository.
package com.android.tools.r8.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface LambdaMethod {
    String holder();

    String method();

    String proto();
}
