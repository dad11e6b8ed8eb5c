/*
 * Turns an Authorization header value into an authenticated principal and, for ordinary users, the
 * matching user record. authenticate parses the token with the auth manager's token service and
 * then picks one of three outcomes by subject: anonymous, the "service" accounts service, or a
 * user looked up through the user manager. resolvePrincipal builds on it through findPrincipal and
 * falls back to a caller-supplied guest principal only when the token yields no result at all.
 */
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appengine.core.variant.shared.identity.BuiltinPrincipals;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IIdentity;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.appengine.core.variant.shared.identity.Identity;
import com.e1c.g5rt.appengine.core.variant.shared.identity.UserId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.UserPrincipal;
import com.e1c.g5rt.server.auth.oidc.AuthResult;
import com.e1c.g5rt.server.authmanager.system.AuthManagerService;
import com.e1c.g5rt.usermanager.api.IUser;
import com.e1c.g5rt.usermanager.api.IUserManagerFacade;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public final class AuthResolver
{
    private static final Logger logger = LoggerFactory.getLogger(AuthResolver.class);

    private final AuthManagerService authManager;
    private final IUserManagerFacade userManager;

    public AuthResolver(AuthManagerService authManager, IUserManagerFacade userManager)
    {
        this.authManager = authManager;
        this.userManager = userManager;
    }

    /**
     * Находит аутентифицированного принципала по токену или возвращает результат guestResolver.
     */
    @Nullable
    public IPrincipal resolvePrincipal(@Nullable String authorization, Supplier<IPrincipal> guestResolver)
    {
        // A 403 thrown by authenticate for an unknown user propagates out of here, because the
        // guest fallback below only handles a null result.
        IPrincipal principal = findPrincipal(authorization);
        if (principal == null)
        {
            // Reached only when fromToken returned null; an anonymous token already yields the
            // anonymous principal and never reaches the guest supplier.
            principal = guestResolver.get();
        }
        return principal;
    }

    /**
     * Находит аутентифицированного принципала по токену или возвращает null, если по токену не получен результат аутентификации.
     */
    @Nullable
    private IPrincipal findPrincipal(@Nullable String authorization)
    {
        @Nullable Authentication authentication = authenticate(authorization);
        if (authentication != null)
        {
            return authentication.getPrincipal();
        }
        return null;
    }

    /**
     * Аутентифицирует пользователя по токену или возвращает null, если по токену не получен результат аутентификации.
     * 
     * @param authorization Токен аутентификации
     * @return Результат аутентификации или null, если по токену не получен результат аутентификации
     */
    @Nullable
    public Authentication authenticate(@Nullable String authorization)
    {
        // A null AuthResult ends authentication with null, leaving the fallback choice to callers
        // such as resolvePrincipal.
        AuthResult authResult = AuthResult.fromToken(authorization, this.authManager.getTokenService());
        if (authResult == null)
        {
            return null;
        }
        if (authResult.getSubject().isAnonymous())
        {
            // Anonymous and service subjects carry no IUser, so getUser returns null for both.
            return new Authentication(BuiltinPrincipals.anonymous(), null);
        }

        IIdentity identity = new Identity(authResult.getSubject().getIdentity().name(),
                authResult.getSubject().getIdentity().accountsService());

        // The match is exact and case-sensitive, so an accounts service named "Service" falls
        // through to the user lookup.
        if ("service".equals(identity.accountsService()))
        {
            return new Authentication(BuiltinPrincipals.system(), null);
        }

        // The lookup uses the subject's user id and user list id, while the resulting UserId is
        // rebuilt from the found user's own id and user list id.
        return userManager.userLocator()
                .findById(authResult.getSubject().getUserId(), authResult.getSubject().getUserListId())
                .map(user -> {
                    UserId id = new UserId(user.id(), user.userList().id());
                    UserPrincipal principal = new UserPrincipal(id, user.name(), identity);
                    return new Authentication(principal, user);
                })
                .orElseThrow(() -> {
                    logger.trace("User not found for identity: {}", identity);
                    throw new ResponseStatusException(HttpStatus.FORBIDDEN);
                });
    }

    /**
     * Pairs the resolved principal with the user record, which is null for the anonymous and
     * system principals and set for user principals; the package-private constructor limits
     * creation to this package.
     */
    public static final class Authentication
    {
        private final IPrincipal principal;
        @Nullable
        private final IUser user;

        Authentication(IPrincipal principal, @Nullable IUser user)
        {
            this.principal = principal;
            this.user = user;
        }

        public IPrincipal getPrincipal()
        {
            return principal;
        }

        @Nullable
        public IUser getUser()
        {
            return user;
        }

    }
}
