/**
 * Declares the module for the applied web-app server code. It exports only the webapp package with
 * the public interfaces and keeps the internal packages unexported, but opens them reflectively to
 * the frameworks that inject, activate, localize or serialize their classes. The suppressed
 * warnings cover requiring automatic modules such as the spring ones.
 */
@SuppressWarnings({ "module", "requires-transitive-automatic", "requires-automatic" })
module com.e1c.g5rt.server.applied.webapp {
	// Transitive because exported interfaces use ApplicationSettings from this module, so readers
	// of this module need it too.
	requires transitive com.e1c.g5rt.app.manager.domain;
	requires com.e1c.g5rt.app.manager.lifecycle.spi;
	requires com.e1c.g5rt.server.g5rt.http.webflux;
	requires com.e1c.g5rt.server.appengine.context;
	requires com.e1c.g5rt.server.appmanager.system;
	requires com.e1c.g5rt.server.service.objectstore;
	requires com.e1c.g5rt.server.instance.lifecycle;
	requires com.e1c.g5rt.server.appengine.host;
	requires com.e1c.g5rt.server.auth.oidc;
	requires com.e1c.g5rt.server.authmanager.system;
	requires com.e1c.g5rt.server.webflux.support;
	requires com.e1c.g5rt.server.http.server;
	requires com.e1c.g5i18n;
	requires com.e1c.chassis.app.logging.config;
	requires com.e1c.chassis.config;
	requires com.e1c.chassis.gears;
	requires g5rt.http;
	requires com.e1c.g5rt.bytes;
	requires com.e1c.g5rt.blobstorage.api;
	requires com.e1c.chassis.app.lifecycle.api;
	requires com.e1c.g5rt.utils.crypto;
	requires com.e1c.g5rt.appengine.core.http.espi;
	requires application.runtime.server.rapi;
	requires transitive com.e1c.g5rt.appengine.core.context.rapi;
	requires transitive com.e1c.g5rt.appengine.core.variant.shared;
	requires com.e1c.g5rt.appengine.core.runtime.espi;
	requires transitive spring.beans;
	requires transitive spring.context;
	requires transitive spring.core;
	requires org.apache.commons.text;
	requires org.slf4j;
	requires com.fasterxml.jackson.core;
	requires com.fasterxml.jackson.annotation;
	requires com.fasterxml.jackson.databind;
	requires com.google.common;
	requires spring.webflux;
	// This and reactor.core are transitive because the exported signature of WebAppUrlResolver
	// uses ServerWebExchange and Mono.
	requires transitive spring.web;
	requires transitive reactor.core;
	requires org.reactivestreams;
	requires com.e1c.g5rt.server.appmanager.app.api;
	requires com.e1c.g5rt.server.appmanager.app.embedded.spi;
	requires com.e1c.g5rt.usermanager.api;
	requires com.e1c.g5rt.server.config.logging;

	exports com.e1c.g5rt.server.applied.webapp;
	// Opened to spring for field and constructor injection of package-private components, to the
	// lifecycle library for the @Activate methods, and to g5i18n for building IMessageList.
	opens com.e1c.g5rt.server.applied.webapp.internal to
			spring.context, spring.beans, spring.core, com.e1c.chassis.app.lifecycle, com.e1c.g5i18n;
	// Opened only to Jackson, for data binding.
	opens com.e1c.g5rt.server.applied.webapp.internal.dto to
			com.fasterxml.jackson.databind;
	opens com.e1c.g5rt.server.applied.webapp.internal.controllers to
			com.fasterxml.jackson.databind, spring.context, spring.beans, spring.core, spring.webflux,
			com.e1c.chassis.app.lifecycle;
	opens com.e1c.g5rt.server.applied.webapp.internal.session to spring.context, spring.beans, spring.core,
			com.e1c.chassis.app.lifecycle;
	opens com.e1c.g5rt.server.applied.webapp.internal.application.lifecycle to
			spring.context, spring.beans, spring.core;
}
