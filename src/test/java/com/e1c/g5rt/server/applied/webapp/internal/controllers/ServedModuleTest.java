package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.g5rt.stubs.host.Host;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Tests of the module as the host stand-in serves it with the sample configuration.
 */
abstract class ServedModuleTest {

	static Host host;
	static Browser anyone;

	@BeforeAll
	static void start() throws IOException {
		host = Host.start(0, Browser.DEMO);
		anyone = new Browser(host);
	}

	@AfterAll
	static void stop() {
		host.close();
	}
}
