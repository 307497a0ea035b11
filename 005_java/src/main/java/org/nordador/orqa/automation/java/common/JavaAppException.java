package org.nordador.orqa.automation.java.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to bring a {@link Throwable} over RMI protocol between JVMs.
 */
public class JavaAppException extends RemoteException {
    private static final long serialVersionUID = -1863676282382756805L;
    private final String exceptionMessage;
    private final String exceptionLocalisedMessage;
    private final String exceptionClassDisplayName;
    private List<String> exceptionClassHeirarchy;
    private Map<String, String> exceptionProperties;
    private final String stackTrace;

    /**
     * Wraps throwable instance into {@link JavaAppException}.
     * If provided {@link Throwable} was already instance of {@link JavaAppException},
     * then no wrapping is performed and original object is returned.
     *
     * @param t Throwable instance to be wrapped
     * @return Wrapper exception
     */
    public static JavaAppException wrap(Throwable t) {
        // An existing wrapper is returned as is, so its captured details and trace are not wrapped
        // a second time.
        if (t instanceof JavaAppException) {
            return (JavaAppException) t;
        } else {
            return new JavaAppException(t);
        }
    }

    /**
     * Instantiate wrapper exception.<br>
     * Note: since exception class is not known for wrapper exception it will use exact class name for
     * {@link #getExceptionClassDisplayName()} call.
     *
     * @param t Throwable instance to be wrapped
     */
    protected JavaAppException(Throwable t) {
        // The whole trace of t, including its own "Caused by" sections, is rendered to text so it
        // travels as a String rather than as the throwable's own class.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);
        StringBuilder stackTraceBuilder = new StringBuilder(stringWriter.toString());

        // Walks to the innermost cause, stopping at a throwable whose getCause returns itself.
        // Message, class name and properties all come from this root, not from t.
        Throwable rootCause = t;
        while (rootCause.getCause() != null && rootCause.getCause() != rootCause) {
            rootCause = rootCause.getCause();
        }

        exceptionMessage = rootCause.getMessage();
        exceptionLocalisedMessage = rootCause.getLocalizedMessage();

        // A root that is already a JavaAppException has its captured details reused instead of
        // describing JavaAppException itself. Its stored trace is appended after "Caused by: "
        // unless that trace is blank.
        if (rootCause instanceof JavaAppException) {
            JavaAppException jae = (JavaAppException) rootCause;
            // prepare complex stack trace
            String causeTrace = jae.getStackTraceAsString();
            if (causeTrace != null && !causeTrace.trim().isEmpty()) {
                stackTraceBuilder.append("Caused by: ").append(causeTrace);
            }

            exceptionClassDisplayName = jae.getExceptionClassDisplayName();
            // The list and map are shared with jae, not copied.
            exceptionClassHeirarchy = jae.getExceptionClassHeirarchy();
            exceptionProperties = jae.getExceptionProperties();
        } else {
            exceptionClassDisplayName = rootCause.getClass().getSimpleName();
            exceptionClassHeirarchy = getExceptionClassHeirarchy(rootCause);
            exceptionProperties = getExceptionProperties(rootCause);
        }

        stackTrace = stackTraceBuilder.toString();
    }

    /**
     * Message-only form: the stack trace string is empty and there are no properties. The
     * hierarchy is this object's own class chain, e.g. JavaAppWarning, JavaAppException,
     * RemoteException, ... java.lang.Object.
     */
    public JavaAppException(String message) {
        super();

        exceptionMessage = message;
        exceptionLocalisedMessage = message;
        stackTrace = "";
        exceptionClassDisplayName = this.getClass().getSimpleName();
        exceptionClassHeirarchy = getExceptionClassHeirarchy(this);
        exceptionProperties = new HashMap<String, String>();
    }

    /**
     * Class names run from the runtime class up to java.lang.Object, most specific first.
     */
    private static List<String> getExceptionClassHeirarchy(Throwable exception) {
        List<String> result = new ArrayList<String>();
        for (Class<?> type = exception.getClass(); type != null; type = type.getSuperclass()) {
            String className = type.getName();
            if (className != null && !className.isEmpty()) {
                result.add(className);
            }
        }
        return result;
    }

    /**
     * Non-null field values are stored as toString text keyed by field name, so a repeated name
     * keeps the last value. Any failure stops collection and returns what was gathered so far;
     * this method never throws.
     */
    private static Map<String, String> getExceptionProperties(Throwable exception) {
        Map<String, String> exceptionProperties = new HashMap<String, String>();
        try {
            for (Class<?> type = exception.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : Reflection.getDeclaredFields(type)) {
                    Object fieldValue = field.get(exception);
                    if (fieldValue != null) {
                        exceptionProperties.put(field.getName(), fieldValue.toString());
                    }
                }
            }
        } catch (Throwable e) {
            // error getting field values
        }
        return exceptionProperties;
    }

    @Override
    public String getMessage() {
        return exceptionMessage;
    }

    @Override
    public String getLocalizedMessage() {
        return exceptionLocalisedMessage;
    }

    public String getExceptionClassDisplayName() {
        return exceptionClassDisplayName;
    }

    public List<String> getExceptionClassHeirarchy() {
        return exceptionClassHeirarchy;
    }

    public Map<String, String> getExceptionProperties() {
        return exceptionProperties;
    }

    public String getStackTraceAsString() {
        return stackTrace;
    }

    /**
     * A message-bearing exception whose getResult value stands as the result of the call.
     */
    public static class JavaAppWarning extends JavaAppException {
        private static final long serialVersionUID = -735170538998948658L;
        private final Object result;

        /**
         * Will create warning exception with a message.<br>
         * {@link JavaAppWarning} can also take a result in addition to warning
         * message that will be used as the result of the whole method call.
         *
         * @param message warning message
         * @param result will be used as result of the call
         */
        public JavaAppWarning(String message, Object result) {
            super(message);

            this.result = result;
        }

        public Object getResult() {
            return result;
        }
    }
}
