package org.nordador.orqa.refactoring.password;

import java.io.InputStream;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.RegexUtils;

/**
 * Removes password values from resource files.
 *
 */
public interface IPasswordRedactor
{
    /**
     * Matches an empty value, a value not starting with "=", or an "=" value holding a single- or
     * double-quoted part; (?s) lets "." span line breaks.
     */
    public static final RegexUtils.Regex PASSWORD_VALUE_PATTERN = RegexUtils.compile(
        "(?s)(^$)|([^=].*)|(=.*(\".*\"|\'.*\').*)");
    
    
    public static final String DEFAULT_PASSWORD_REPLACEMENT = "REDACTED";
    
    /**
     * @param inStream the input stream for the resource file that passwords will be
     *  redacted from
     * @param inFileStore the file store for the input stream (the input stream will
     *  be read, so this source store needs to be still accessible, even if the caller
     *  intends to alter or delete it)
     * @return a stream with all password values redacted
     */
    InputStream redactPasswordsInStream(InputStream inStream, IFileStore inFileStore)
        throws Exception;
}
