// Stand-in for the PermissionsDispatcher library (permissions.dispatcher): marks the method run when the listed permissions are denied.
// The app's own dispatcher class does the checks; nothing reads this mark at run time.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnPermissionDenied {
    String[] value();
}
