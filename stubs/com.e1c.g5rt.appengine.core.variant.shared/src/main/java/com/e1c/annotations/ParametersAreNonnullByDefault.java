// Stand-in for the host's type com.e1c.annotations.ParametersAreNonnullByDefault.
package com.e1c.annotations;

import java.lang.annotation.Documented;

@Documented
public @interface ParametersAreNonnullByDefault {
}
