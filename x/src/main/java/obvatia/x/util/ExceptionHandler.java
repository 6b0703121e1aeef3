/*
 * Turns a failure into a localized FacesMessage chosen by exception type, queues it on the faces
 * context unless a message with the same summary is already there, and then logs it. The two
 * shorter overloads pass through to the four-argument form with the current FacesContext and no
 * severity override.
 */
package obvatia.x.util;

import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.AppServerNotFoundException;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

public class ExceptionHandler {

    private static final WebClientLogger logger = new WebClientLogger();

    public static void handleException(Throwable ex) {
        // ex.getMessage() may be null, and it then appears as "null" in the log text.
        handleException(ex.getMessage(), ex);
    }

    public static void handleException(String message, Throwable ex) {
        handleException(message, ex, FacesContext.getCurrentInstance(), null);
    }

    public static void handleException(String message, Throwable ex, FacesContext facesContext,
            FacesMessage.Severity severity) {
        FacesMessage messages;

        // Only these two exception types get their own resource keys. Any other throwable gets the
        // generic "cannot process request" message.
        if (ex instanceof ServerArchipelException) {
            messages = UtilResources.getMessageFromResourceFile("WebClientX_General_Res",
                    "error.unexpected.problem.on.server");
        } else if (ex instanceof AppServerNotFoundException) {
            messages = UtilResources.getMessageFromResourceFile("WebClientX_General_Res",
                    "error.appserver.could.not.connect");
        } else  {
            messages = UtilResources.getMessageFromResourceFile("WebClientX_General_Res",
                    "error.appserver.cannotprocessrequest");
        }

        // A null severity keeps the severity that the resource lookup assigned.
        if (severity != null) {
            messages.setSeverity(severity);
        }

        // Compares summaries of queued messages and skips those with a null summary. Several
        // failures in one request therefore show the same text only once.
        if (!(facesContext.getMessageList().stream().filter(p -> p.getSummary() != null).anyMatch(p -> p.getSummary().equals(messages.getSummary())))) {
            facesContext.addMessage(null, messages);
        }

        // Logging runs even when the message was not added because it was a duplicate.
        logger.error("Cannot process your request : " + message + " Exception message: " + ex.getMessage(), ex);
    }
}
