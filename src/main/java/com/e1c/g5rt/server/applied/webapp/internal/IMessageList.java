/*
 * Localized message catalog in which each method returns the Russian text in its RuString
 * annotation, whose {0} and {1} placeholders correspond to the method's parameters in order. The
 * implementation is obtained from LocalizableFactory when the interface is initialised and is
 * shared through the Messages constant.
 */
package com.e1c.g5rt.server.applied.webapp.internal;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

@Localizable
public interface IMessageList {

	IMessageList Messages = LocalizableFactory.create(IMessageList.class);

	/**
	 * Says that when a device_id parameter is sent, biometric parameters must be sent as well.
	 */
	@RuString("В случае, если передан параметр \"device_id\" параметры биометрии также должны быть переданы.")
	String biometrics_expected();

	@RuString("Недопустимое значение заголовка: {0}.")
	String error_illegal_header_value(String header);

	/**
	 * Says that requesting several ranges at once is not supported.
	 */
	@RuString("Запрос нескольких диапазонов не поддерживается.")
	String error_multiple_ranges_not_supported();

	@RuString("Отсутствует обязательны заголовок: {0}.")
	String error_missing_mandatory_header(String header);

	/**
	 * Says HTTP access to the named application could not be set up.
	 */
	@RuString("Не удалось обеспечить доступ по HTTP к приложению \"{0}\".")
	String failed_to_create_http_endpoint(String applicationName);

	@RuString("Не удалось выполнить проверку возможности удаления доступа по HTTP к приложению \"{0}\".")
	String failed_to_check_http_endpoint_removal(String applicationName);

	@RuString("Объект с идентификатором \"{0}\" не найден.")
	String blob_not_found(String blobId);

	/**
	 * The argument is a base URL, not an application name.
	 */
	@RuString("Точка входа не найдена для \"{0}\".")
	String entry_point_not_found(String baseUrl);

	@RuString("Запрос должен включать биометрические параметры.")
	String no_biometric_params();

	@RuString("Не удалось удалить доступ по HTTP к приложению \"{0}\".")
	String failed_to_remove_http_endpoint(String applicationName);

	@RuString("Конечная точка для приложения \"{0}\" уже существует.")
	String http_application_already_exists(String applicationName);

	@RuString("Приложение \"{0}\" не найдено.")
	String application_not_found(String applicationName);

	/**
	 * Sizes are in kilobytes; for example, sizeKb 2048.0 and maxSizeKb 1024.0 fill the first and
	 * second placeholders.
	 */
	@RuString("Размер загружаемых данных ({0} КБ) превышает допустимый ({1} КБ)")
	String uploading_data_size__0__exceeds_max__1(double sizeKb, double maxSizeKb);

	/**
	 * Says that uploading data requires authentication.
	 */
	@RuString("Для загрузки данных требуется аутентификация")
	String authentication_required_for_data_upload();

	@RuString("Объект с идентификатором \"{0}\" недоступен.")
	String blob_not_accessible(String blobId);

	@RuString("Приложение \"{0}\" недоступно.")
	String application_unavailable(String applicationName);

	@RuString("Состояние приложения \"{0}\" неизвестно.")
	String application_status_unknown(String applicationName);

	/**
	 * Takes the application id object itself, not a name string, for its placeholder.
	 */
	@RuString("Не удалось начать обслуживание HTTP приложения для \"{0}\".")
	String failedToTrackNewHttpApp(G5ApplicationId applicationId);

	@RuString("Не удалось удалить HTTP приложение для \"{0}\".")
	String failedToDeleteHttpApp(G5ApplicationId applicationId);

	@RuString("Не удалось получить токен для приложения \"{0}\".")
	String fail_auth_by_token_in_app(String applicationName);

	@RuString("Не удалось разобрать запрошенный {}: {}")
	String cannot_parse_requested();
}
