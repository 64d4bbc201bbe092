// Stand-in for the platform SDK's marker of deprecated API members (no behaviour).
package kd.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface SdkDeprecated {
}
