package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.annotations.ParametersAreNonnullByDefault;

/**
 * Memberless type that only carries the nonnull-by-default parameter annotation.
 */
@ParametersAreNonnullByDefault
interface ControllerMarker {
	/* empty */
}
