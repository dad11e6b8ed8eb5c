// Stand-in for the host's type com.e1c.annotations.Nullable.
package com.e1c.annotations;

import java.lang.annotation.Documented;

@Documented
public @interface Nullable {
}
