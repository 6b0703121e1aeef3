/*
 * Tests that ExceptionHandler and ReportServerExceptionHandler turn exceptions into English
 * FacesMessages chosen by exception type, read back through the mocked request's message list.
 */
package obvatia.x.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.exceptions.ReportServerTimeoutException;
import obvatia.proxy.AppServerNotFoundException;
import obvatia.x.Faces;

import javax.faces.application.FacesMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ExceptionHandlersTest {

    @BeforeEach
    void request() throws Exception {
        Faces.start();
    }

    @Test
    void theMessageFollowsTheExceptionTypeAndIsAddedOncePerRequest() {
        ExceptionHandler.handleException(new ServerArchipelException("x"));
        ExceptionHandler.handleException(new ServerArchipelException("y"));
        ExceptionHandler.handleException(new AppServerNotFoundException("z"));
        // Four calls give only three messages: the second ServerArchipelException adds nothing,
        // because the first one already did in this request.
        ExceptionHandler.handleException("w", new IllegalStateException(), javax.faces.context.FacesContext.getCurrentInstance(),
                FacesMessage.SEVERITY_FATAL);
        assertEquals(3, Faces.messages.size());
        assertEquals("An unexpected problem occurred on the server.", Faces.messages.get(0).getSummary());
        assertEquals("Could not connect to the application server.", Faces.messages.get(1).getSummary());
        // The four-argument call shows the application-server message with the FATAL severity it
        // was given, not the text w.
        assertEquals("The application server cannot process your request.", Faces.messages.get(2).getSummary());
        assertEquals(FacesMessage.SEVERITY_FATAL, Faces.messages.get(2).getSeverity());
    }

    @Test
    void everyReportServerFailureShowsTheConnectMessage() {
        // A timeout passed with WARN severity and a generic exception passed to the one-argument
        // call each add one message.
        ReportServerExceptionHandler.handleException(new ReportServerTimeoutException("late"), FacesMessage.SEVERITY_WARN);
        ReportServerExceptionHandler.handleException(new IllegalStateException());
        assertEquals(2, Faces.messages.size());
        assertEquals("Could not connect to the report server.", Faces.messages.get(1).getSummary());
        // The first message keeps the WARN severity passed in.
        assertEquals(FacesMessage.SEVERITY_WARN, Faces.messages.get(0).getSeverity());
    }
}
