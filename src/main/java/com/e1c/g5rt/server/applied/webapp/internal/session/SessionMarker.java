package com.e1c.g5rt.server.applied.webapp.internal.session;

import com.e1c.annotations.ParametersAreNonnullByDefault;

/**
 * Memberless type that only carries the nonnull-by-default parameter annotation.
 */
@ParametersAreNonnullByDefault
interface SessionMarker {
	/* empty */
}
