/*
 * Registers a statement value rule from a named argument map. Each key is read and cast, and the
 * values go to PDFStatementRuleFactory.registerTextValueRule in a fixed order. A missing key
 * passes null, and a value of the wrong type fails with ClassCastException; the method always
 * returns null.
 */
package org.nordador.orqa.pdf.statement;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class PDFStatementValueRuleExecutor implements IExecutor {
    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
        String id = (String) arguments.get("id");
        Integer priority = (Integer) arguments.get("priority");
        String filenamePattern = (String) arguments.get("filenamePattern");
        String containsTextPattern = (String) arguments.get("containsTextPattern");
        String name = (String) arguments.get("name");
        // Type, position and location arrive as enum instances rather than strings, so the caller
        // must already have converted them.
        ValueType type = (ValueType) arguments.get("type");
        String textPattern = (String) arguments.get("textPattern");
        String preTextPattern = (String) arguments.get("preTextPattern");
        PreTextPosition preTextPosition = (PreTextPosition) arguments.get("preTextPosition");
        String postTextPattern = (String) arguments.get("postTextPattern");
        PostTextPosition postTextPosition = (PostTextPosition) arguments.get("postTextPosition");
        ValueLocation location = (ValueLocation) arguments.get("location");

        PDFStatementRuleFactory.registerTextValueRule(id, priority, filenamePattern, containsTextPattern, name, type, textPattern, preTextPattern, preTextPosition, postTextPattern, postTextPosition, location);

        return null;
    }
}
