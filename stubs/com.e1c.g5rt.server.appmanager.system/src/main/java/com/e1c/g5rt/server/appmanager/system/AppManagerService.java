// Stand-in for the host's type com.e1c.g5rt.server.appmanager.system.AppManagerService.
package com.e1c.g5rt.server.appmanager.system;

import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings;
import com.e1c.g5rt.app.manager.domain.application.DefaultApplicationSettings;
import com.e1c.g5rt.app.manager.domain.userlist.AppUserList;
import com.e1c.g5rt.app.manager.lifecycle.spi.ApplicationLifecycleListener;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.UserId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.UserInfo;
import com.e1c.g5rt.server.appmanager.app.api.userlist.UserListApi;
import com.e1c.g5rt.server.auth.oidc.AuthDecision;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The application manager: the applications with their settings and state, and their users.
 * Each change of an application is told to the lifecycle listeners.
 */
public class AppManagerService {

	private final Map<G5ApplicationId, DefaultApplicationSettings> applications = new ConcurrentHashMap<>();
	private final Set<G5ApplicationId> started = ConcurrentHashMap.newKeySet();
	private final Map<UserKey, ApplicationUser> users = new ConcurrentHashMap<>();
	private final Map<UserKey, Instant> lastLogins = new ConcurrentHashMap<>();
	private final List<ApplicationLifecycleListener> listeners = new CopyOnWriteArrayList<>();
	private final UserListApi userLists;

	/**
	 * @param users each application's connected users
	 */
	public AppManagerService(List<DefaultApplicationSettings> applications, Set<G5ApplicationId> started,
			Map<G5ApplicationId, List<ApplicationUser>> users, UserListApi userLists) {
		applications.forEach(settings -> this.applications.put(settings.applicationId(), settings));
		this.started.addAll(started);
		users.forEach((id, appUsers) -> appUsers.forEach(u -> this.users.put(new UserKey(id, u.userListId, u.userId), u)));
		this.userLists = userLists;
	}

	public void addListener(ApplicationLifecycleListener listener) {
		listeners.add(listener);
	}

	public ApplicationService getApplicationService() {
		return new ApplicationService();
	}

	public UserService getUserService() {
		return new UserService();
	}

	public UserListService getUserListService() {
		return new UserListService();
	}

	public UserInfoService getUserInfoService() {
		return new UserInfoService();
	}

	public void start(G5ApplicationId id) {
		require(id);
		started.add(id);
		tell(l -> l.applicationStarted(id));
	}

	public void stop(G5ApplicationId id) {
		require(id);
		started.remove(id);
		tell(l -> l.applicationStopped(id));
	}

	public void changePublicationUri(G5ApplicationId id, String publicationUri) {
		DefaultApplicationSettings settings = applications.computeIfPresent(id,
				(key, old) -> old.withPublicationUri(publicationUri));
		if (settings == null) {
			throw new NoSuchElementException(id.toString());
		}
		tell(l -> l.applicationSettingsChanged(settings));
	}

	public void delete(G5ApplicationId id) {
		require(id);
		applications.remove(id);
		started.remove(id);
		tell(l -> l.applicationDeleted(id));
	}

	private void require(G5ApplicationId id) {
		if (!applications.containsKey(id)) {
			throw new NoSuchElementException(id.toString());
		}
	}

	private void tell(Consumer<ApplicationLifecycleListener> notice) {
		listeners.forEach(notice);
	}

	private Optional<ApplicationUser> findConnected(AuthDecision decision, G5ApplicationId applicationId) {
		return Optional.ofNullable(
				users.get(new UserKey(applicationId, decision.getUserListId(), decision.getUserId())));
	}

	public final class ApplicationService {

		public Optional<ApplicationSettings> findSettings(G5ApplicationId id) {
			return Optional.ofNullable(applications.get(id));
		}

		public boolean isStarted(G5ApplicationId id) {
			return started.contains(id);
		}
	}

	public final class UserService {

		public Optional<ApplicationUser> findUser(AuthDecision decision, G5ApplicationId applicationId) {
			return findConnected(decision, applicationId);
		}

		public ApplicationUser connectUser(G5ApplicationId applicationId, String userId, String userListId,
				String name) {
			return users.computeIfAbsent(new UserKey(applicationId, userListId, userId),
					key -> new ApplicationUser(userId, userListId, name, false, false));
		}

		public void registerLogin(G5ApplicationId applicationId, String userId, String userListId) {
			lastLogins.put(new UserKey(applicationId, userListId, userId), Instant.now());
		}
	}

	public final class UserListService {

		public Optional<AppUserList> findUserList(String userListId, G5ApplicationId applicationId) {
			return findByApplication(applicationId).stream().filter(l -> l.userListId().equals(userListId)).findFirst();
		}

		public List<AppUserList> findByApplication(G5ApplicationId applicationId) {
			return userLists.getConnectedUserLists(applicationId);
		}
	}

	public final class UserInfoService {

		public Optional<UserInfo> resolveUserInfo(AuthDecision decision, G5ApplicationId applicationId) {
			return findConnected(decision, applicationId)
					.map(u -> new UserInfo(new UserId(u.userId, u.userListId), u.name, u.accessByToken));
		}
	}

	private record UserKey(G5ApplicationId applicationId, String userListId, String userId) {
	}
}
