/*
 * Logs report server failures and shows one localized error message on the faces context. The
 * shorter overloads fill in the current FacesContext and an optional severity before calling the
 * four-argument form. Unlike ExceptionHandler, it does not check for duplicates, so each call
 * queues a message.
 */
package obvatia.x.util;

import obvatia.newprintingengine.exceptions.ReportServerConnectionException;
import obvatia.newprintingengine.exceptions.ReportServerTimeoutException;
import obvatia.reportserver.ReportServerNotFoundException;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

public class ReportServerExceptionHandler {

	private static final WebClientLogger logger = new WebClientLogger();

	public static void handleException(Throwable ex) {
		// The exception's own message, possibly null, doubles as the context text.
		handleException(ex.getMessage(), ex);
	}

	public static void handleException(String message, Throwable ex) {
		handleException(message, ex, FacesContext.getCurrentInstance(), null);
	}

	public static void handleException(Throwable ex, FacesMessage.Severity severity) {
		handleException(ex.getMessage(), ex, FacesContext.getCurrentInstance(), severity);
	}

	public static void handleException(String message, Throwable ex, FacesContext facesContext, FacesMessage.Severity severity) {

		// The three known report server exceptions are logged with their message only and no stack
		// trace.
		if (ex instanceof ReportServerConnectionException) {
			logger.error( "ReportServerConnectionException occurred: " + ex.getMessage());
		} else if (ex instanceof ReportServerNotFoundException) {
			logger.error( "ReportServerNotFoundException occurred: " + ex.getMessage());
		} else if (ex instanceof ReportServerTimeoutException) {
			logger.error( "ReportServerTimeoutException occurred: " + ex.getMessage());
		}
		else {
			// Other throwables are logged with the caller's message and the full stack trace.
			logger.error( "Report server error : " + message + " Exception message: " + ex.getMessage(), ex);
		}

		// The same resource key is used whatever the exception type.
		FacesMessage messages = UtilResources.getMessageFromResourceFile("WebClientX_General_Res", "error.reportserver.connect");
		// A null severity keeps the severity from the resource lookup.
		if(severity != null){messages.setSeverity(severity);}

		// A null client id makes it a global message, and repeated calls in one request each add a
		// copy.
		facesContext.addMessage(null, messages);
	}
}
