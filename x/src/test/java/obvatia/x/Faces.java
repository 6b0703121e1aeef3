/*
 * Builds a mocked FacesContext for one test request and installs it as the current instance, so
 * code calling FacesContext.getCurrentInstance() sees it. The mock appends every added message to
 * the static messages list, which start() clears, and answers getViewRoot() with the static
 * viewRoot, a real UIViewRoot set to English, so resource lookups give English text.
 */
package obvatia.x;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.el.ELContext;
import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.render.RenderKit;

/** A FacesContext of one request for the tests: a real view root, and the messages it was given. */
public abstract class Faces extends FacesContext {

    public static final List<FacesMessage> messages = new ArrayList<>();
    public static UIViewRoot viewRoot;

    public static FacesContext start() throws IOException {
        Path data = Files.createTempFile("appserver", ".properties");
        // Writes a temporary properties file with one user and sets its path as the
        // obvatia.appserver.data system property for the rest of the JVM run.
        Files.writeString(data, "users=JDOE\nuser.JDOE.id=1\n");
        System.setProperty("obvatia.appserver.data", data.toString());
        messages.clear();
        FacesContext context = mock(FacesContext.class);
        // thenAnswer reads the field on each call, so callers get the view root that is assigned
        // below, after the stubbing.
        when(context.getViewRoot()).thenAnswer(call -> viewRoot);
        when(context.getApplication()).thenReturn(mock(Application.class));
        when(context.getExternalContext()).thenReturn(mock(ExternalContext.class));
        when(context.getPartialViewContext()).thenReturn(mock(PartialViewContext.class));
        when(context.getRenderKit()).thenReturn(mock(RenderKit.class));
        when(context.getAttributes()).thenReturn(new HashMap<>());
        when(context.getMessageList()).thenReturn(messages);
        // Argument 1 is the FacesMessage; the client id is dropped, so tests can check messages
        // only by their position.
        doAnswer(call -> messages.add(call.getArgument(1))).when(context).addMessage(any(), any());
        when(context.getELContext()).thenReturn(mock(ELContext.class));
        setCurrentInstance(context);
        viewRoot = new UIViewRoot();
        viewRoot.setLocale(Locale.ENGLISH);
        return context;
    }
}
