// Stand-in for the host's type com.e1c.annotations.Nonnull.
package com.e1c.annotations;

import java.lang.annotation.Documented;

@Documented
public @interface Nonnull {
}
