package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Add this annotation on callback methods of a {@link ServerRequestBase} so the callback is
 * executed on the ui thread.
 *
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface UiThreadCallback {

    // Defaults to false, so a bare annotation changes nothing. @Inherited does not apply to
    // methods, so each override needs its own annotation.
    boolean onUiThread() default false;

}
