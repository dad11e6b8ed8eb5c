/*
 * Exposes two POST endpoints that turn form-encoded credentials into a token for one application.
 * Each endpoint reads the form data reactively, moves the rest of the work onto the injected
 * scheduler, looks up the application, and hands the form and request headers to
 * authenticateToken. The token from the resulting AuthResult is wrapped into a TokenDto. AuthError
 * becomes an ErrorMessageException that carries its localized text. ClientAuthException, which
 * authenticateToken throws for every refusal, becomes the generic fail_auth_by_token_in_app
 * message for the requested app name.
 */
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.g5rt.app.manager.domain.userlist.AppUserList;
import com.e1c.g5rt.appengine.core.variant.shared.identity.UserInfo;
import com.e1c.g5rt.server.applied.webapp.internal.AbstractHttpApplication;
import com.e1c.g5rt.server.applied.webapp.internal.IMessageList;
import com.e1c.g5rt.server.appmanager.system.AppManagerService;
import com.e1c.g5rt.server.auth.oidc.AuthError;
import com.e1c.g5rt.server.auth.oidc.AuthRequestFactory;
import com.e1c.g5rt.server.auth.oidc.AuthResult;
import com.e1c.g5rt.server.auth.oidc.client.ClientAuthException;
import com.e1c.g5rt.server.applied.webapp.internal.dto.TokenDto;
import com.e1c.g5rt.server.authmanager.system.AuthManagerService;
import com.e1c.g5rt.server.webflux.support.failures.exceptions.ErrorMessageException;
import com.e1c.g5rt.server.webflux.support.failures.exceptions.LocalizedErrorException;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;

/**
 * Контроллер для получения токена пользователя в контексте приложения.
 */
@RestController("Applied.ApplicationTokenController")
public final class ApplicationTokenController extends AbstractApplicationController {

    @Autowired
    private Scheduler scheduler;

    @Autowired
    private AppManagerService appManager;

    @Autowired
    private AuthManagerService authManager;

    @RequestMapping(value = "/applications/{app}/sys/token", method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    @ResponseStatus(HttpStatus.OK)
    public Mono<TokenDto> issueApplicationToken(ServerWebExchange exchange, @PathVariable("app") String app) {

        // publishOn makes the application lookup and authentication run on the injected scheduler
        // instead of the thread that delivered the form.
        return exchange.getFormData()
                .publishOn(scheduler)
                .map((form) -> {
                    // Only this lookup differs between the two routes: getAvailableApplication
                    // here, getRunningApplication in issueToken. The rest of the pipeline and the
                    // error mapping are the same.
                    var application = getAvailableApplication(app);
                    var request = exchange.getRequest();
                    return authenticateToken(application, form, request.getHeaders());
                })
                .map((result) -> new TokenDto(result.getToken()))
                .onErrorMap(AuthError.class, (e) -> new ErrorMessageException(e::getLocalizedMessage))
                .onErrorMap(ClientAuthException.class,
                        (e) -> new LocalizedErrorException(() -> IMessageList.Messages.fail_auth_by_token_in_app(app),
                                null));
    }

    @RequestMapping(value = "/{app}/sys/token", method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    @ResponseStatus(HttpStatus.OK)
    public Mono<TokenDto> issueToken(ServerWebExchange exchange, @PathVariable("app") String app) {

        return exchange.getFormData()
                .publishOn(scheduler)
                .map((form) -> {
                    // Same pipeline as issueApplicationToken, but it resolves the application
                    // through getRunningApplication and is mapped without the /applications
                    // prefix.
                    var application = getRunningApplication(app);
                    var request = exchange.getRequest();
                    return authenticateToken(application, form, request.getHeaders());
                })
                .map((result) -> new TokenDto(result.getToken()))
                .onErrorMap(AuthError.class, (e) -> new ErrorMessageException(e::getLocalizedMessage))
                .onErrorMap(ClientAuthException.class,
                        (e) -> new LocalizedErrorException(() -> IMessageList.Messages.fail_auth_by_token_in_app(app),
                                null));
    }

    /**
     * Authenticates only against the user lists linked to this application, then requires a
     * resolvable user with enableAccessByToken set. A denied decision, an empty user lookup or
     * disabled token access each throw a ClientAuthException, so the caller cannot tell these
     * cases apart.
     */
    private AuthResult authenticateToken(final AbstractHttpApplication application,
            final MultiValueMap<String, String> form, final HttpHeaders headers) {
        var authRequest = AuthRequestFactory.create(form, headers);
        var appId = application.getSessionContext().getApplicationId();
        // The linked user lists are reduced to their ids. If the application has no linked lists,
        // an empty list goes to the authenticator unchanged.
        var userListIds = appManager.getUserListService().findByApplication(appId).stream()
                .map(AppUserList::userListId).collect(Collectors.toList());
        var authResult = authManager.getAuthenticator().authenticate(authRequest, userListIds);
        var authDecision = authResult.getDecision();
        if (authDecision.isDenied()) {
            throw new ClientAuthException();
        }

        // resolveUserInfo yields an Optional. An empty result is treated like a denial.
        UserInfo userInfo = appManager.getUserInfoService()
                .resolveUserInfo(authDecision, appId)
                .orElseThrow(ClientAuthException::new);
        if (!userInfo.enableAccessByToken) {
            throw new ClientAuthException();
        }
        // The whole AuthResult is returned, but the endpoints use only its token.
        return authResult;
    }

}
