package org.nordador.orqa.automation.java.proxy;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;
import org.nordador.orqa.automation.java.proxy.automatable.Automatable;
import org.nordador.orqa.xpath.XPathParentNode;
import org.nordador.orqa.xpath.XPathText;

/** DOM text wrapping the java automatable string value */
public class AutomationText extends XPathText {

    /** The underlying automatable */
    private final Automatable automatable;

    /**
     * Creates a new AutomationText object
     *
     * @param automatable The java automatable this text is representing
     * @param parent The parent of the element
     */
    public AutomationText(Automatable automatable, XPathParentNode parent) {
        super(parent);
        this.automatable = automatable;
    }

    @Override
    protected String initCharacterData() {
        // A null value becomes empty text. A failing read is logged and also yields empty text, so
        // the text node is kept either way.
        try {
            Object value = automatable.getValue();
            return value != null ? value.toString() : "";
        } catch (JavaAppException e) {
            RemoteLogger.error(e);
            return "";
        }
    }
}
