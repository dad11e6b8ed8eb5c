package com.e1c.g5rt.server.applied.webapp.internal;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * The applications this server serves over HTTP, one per application id, each found by its
 * publication URI.
 */
@Component("Applied.LocalHttpApplicationRegistry")
public class LocalHttpApplicationRegistry {

	private final Map<G5ApplicationId, AbstractHttpApplication> applications = new ConcurrentHashMap<>();

	@Nullable
	public AbstractHttpApplication findByPublicationUri(String publicationUri) {
		return applications.values().stream()
				.filter(application -> application.getPublicationUri().equals(publicationUri))
				.findFirst()
				.orElse(null);
	}

	@Nullable
	public AbstractHttpApplication findById(G5ApplicationId applicationId) {
		return applications.get(applicationId);
	}

	/**
	 * Adds or replaces the application's entry. Throws IllegalStateException when another
	 * application is published under the same URI.
	 */
	public synchronized void put(AbstractHttpApplication application) {
		AbstractHttpApplication published = findByPublicationUri(application.getPublicationUri());
		if (published != null && !published.getApplicationId().equals(application.getApplicationId())) {
			throw new IllegalStateException(
					IMessageList.Messages.http_application_already_exists(application.getPublicationUri()));
		}
		applications.put(application.getApplicationId(), application);
	}

	@Nullable
	public AbstractHttpApplication remove(G5ApplicationId applicationId) {
		return applications.remove(applicationId);
	}
}
