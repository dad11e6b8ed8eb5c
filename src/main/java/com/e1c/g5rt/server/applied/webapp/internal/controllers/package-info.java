/**
 * Parameters in this package are nonnull unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.annotations.ParametersAreNonnullByDefault;
