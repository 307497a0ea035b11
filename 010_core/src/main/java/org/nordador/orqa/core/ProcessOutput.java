/*
 * Holds a process's output as a LineList together with its exit code, which is 0 unless it is
 * passed to the constructor or set later.
 */
package org.nordador.orqa.core;

public class ProcessOutput extends LineList {
    
    private static final long serialVersionUID = -6747212884102439151L;
    
    public int exitcode;
    
    public ProcessOutput() {
        super();
    }

    public ProcessOutput(String text) {
        super(text);
    }
    
    public ProcessOutput(final String text, final int exitcode){
        super(text);
        this.exitcode = exitcode;
    }

    public int getExitcode() {
        return exitcode;
    }

    public void setExitcode(final int exitcode) {
        this.exitcode = exitcode;
    }
}
