/*
 * Stand-in for the MagicWindow router annotation (a deep-link service that can't be had here): marks
 * the screen a link with these keys opens; the keys arrive as String extras.
 */
package cn.magicwindow.mlink.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MLinkRouter {
    String[] keys();
}
