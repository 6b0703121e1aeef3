/*
 * Tests GenericForm through the DetailForm fixture: conversation keys shared between a Weld proxy
 * class and its real class, next/previous moves over the parent table's list held in the
 * conversation, and disabling a panel's components by license access level. Each test starts a
 * fresh mocked request first.
 */
package obvatia.x.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.x.Faces;
import obvatia.x.menu.AccessLevel;
import obvatia.x.menu.ILicenseMenus;
import obvatia.x.model.Forms.DetailForm;
import obvatia.x.model.Forms.Row;
import obvatia.x.model.Forms.TableForm;
import obvatia.x.util.ConversationBean;

import java.lang.reflect.Field;
import java.util.List;

import javax.faces.component.html.HtmlCommandButton;
import javax.faces.component.html.HtmlInputText;
import javax.faces.component.html.HtmlPanelGroup;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GenericFormTest {

    /**
     * By default JUnit makes a new test instance for each test, so each test starts with an empty
     * conversation.
     */
    final ConversationBean conversation = new ConversationBean();
    final Row first = new Row(), second = new Row(), third = new Row();

    @BeforeEach
    void request() throws Exception {
        Faces.start();
    }

    @Test
    void conversationKeysUseTheRealClassNameOfAProxy() {
        conversation.set(Forms.TableForm$Proxy$_$$_WeldClientProxy.class, "currentObject", first);
        assertSame(first, conversation.get(TableForm.class, "currentObject"));
        // Keys include the class, so the detail form's class sees nothing stored under the table
        // form.
        assertNull(conversation.get(DetailForm.class, "currentObject"));
    }

    @Test
    void nextAndPreviousWalkTheTableListAndStopAtItsEnds() {
        DetailForm form = new DetailForm(conversation);
        // With no parent list in the conversation, there is no row to move to.
        assertFalse(form.hasNext());
        conversation.set(TableForm.class, "parentTableFilteredList", List.of(first, second, third));
        // Starting at index 0 of three rows there is no previous row but there is a next one; two
        // next() calls reach index 2 (third), where hasNext turns false, and previous() goes back
        // to index 1 (second).
        conversation.set(TableForm.class, "indexOfCurrentObject", 0);
        assertFalse(form.hasPrevious());
        assertTrue(form.hasNext());
        assertEquals("detail", form.next());
        assertSame(second, conversation.get(TableForm.class, "currentObject"));
        assertEquals("detail", form.next());
        assertFalse(form.hasNext());
        assertTrue(form.hasPrevious());
        form.previous();
        assertSame(second, conversation.get(TableForm.class, "currentObject"));
        assertEquals(1, conversation.get(TableForm.class, "indexOfCurrentObject"));
    }

    @Test
    void readOnlyAccessDisablesThePanelsInputsAndCommandsButTheListedOnes() throws Exception {
        HtmlPanelGroup panel = new HtmlPanelGroup();
        panel.setId("panel");
        HtmlInputText input = new HtmlInputText();
        HtmlCommandButton save = new HtmlCommandButton(), next = new HtmlCommandButton();
        input.setId("code");
        save.setId("save");
        next.setId("next");
        panel.getChildren().addAll(List.of(input, save, next));
        Faces.viewRoot.getChildren().add(panel);
        DetailForm form = new DetailForm(conversation);
        // licenseMenus is private, so reflection swaps in lambdas that return a fixed access
        // level.
        Field licence = GenericForm.class.getDeclaredField("licenseMenus");
        licence.setAccessible(true);

        licence.set(form, (ILicenseMenus) code -> AccessLevel.READ_WRITE);
        form.disableUIComponent("panel");
        // READ_WRITE leaves the components as they are.
        assertFalse(input.isDisabled());

        licence.set(form, (ILicenseMenus) code -> AccessLevel.READ_ONLY);
        form.disableUIComponent("panel");
        assertTrue(input.isDisabled());
        assertTrue(save.isDisabled());
        // READ_ONLY disables the input and the save button, but next stays enabled because
        // getListOfComponentsIDsAlwaysEnabled lists it.
        assertFalse(next.isDisabled());
    }
}
