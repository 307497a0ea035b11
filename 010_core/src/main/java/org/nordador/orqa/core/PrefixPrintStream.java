/*
 * Prints text with two prefixes that a subclass supplies. Bytes from the PrintStream go into an
 * inner PrefixOutputStream, which writes the line prefix at the start of each line and the write
 * prefix before each chunk it forwards. The inner stream remembers whether the last byte was a
 * newline, so prefixes follow line boundaries across separate write calls. The constructor gives
 * the inner stream a back reference to this stream, so it can ask for both prefixes on every
 * write. directWrite skips all of this and sends UTF-8 bytes straight to the destination, which by
 * default is first wrapped in an AsyncOutputStream.
 */
package org.nordador.orqa.core;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class PrefixPrintStream extends PrintStream {

    private static final Charset CHARSET = StandardCharsets.UTF_8;

    private final PrefixOutputStream prefixOutputStream;
    private final PrintStream destination;
    
    /**
     * Always wraps the destination in an AsyncOutputStream; pass false to the two-argument
     * constructor to write to it directly.
     */
    public PrefixPrintStream(final PrintStream destination) throws UnsupportedEncodingException {
        this(new PrefixOutputStream(new AsyncOutputStream(destination)), destination);
    }

    public PrefixPrintStream(final PrintStream destination, final boolean addNonBlockingWrapper) throws UnsupportedEncodingException {
        this(
            new PrefixOutputStream(
                addNonBlockingWrapper
                ? new AsyncOutputStream(destination)
                : destination
            ),
            destination
        );
    }

    private PrefixPrintStream(final PrefixOutputStream prefixOutputStream, final PrintStream destination) throws UnsupportedEncodingException {
        // super must run first, so the back reference can only be set afterwards; autoflush is on
        // and text is encoded as UTF-8.
        super(prefixOutputStream, true, CHARSET.name());

        this.prefixOutputStream = prefixOutputStream;
        this.destination = destination;
        
        // Until this runs, the inner stream has no source for prefixes; outputLinePrefix tolerates
        // that null.
        prefixOutputStream.setPrefixPrintStream(this);
    }
    /**
     * Bypasses prefixing and does not change the newline state, so the next normal write still
     * gets a line prefix if one is pending.
     */
    public void directWrite(final String s) throws IOException{
        prefixOutputStream.directWrite(s.getBytes(StandardCharsets.UTF_8));
    }
    
    public PrintStream getDestination(){
        return destination;
    }
    
    public abstract String getLinePrefix();

    public abstract String getWritePrefix();

    private static class PrefixOutputStream extends OutputStream {

        private final OutputStream destination;
        private PrefixPrintStream prefixPrintStream;

        /**
         * Starts true so the very first byte written is preceded by a line prefix.
         */
        private boolean newLine = true;

        private PrefixOutputStream(final OutputStream destination){
            this.destination = destination;
        }

        public void setPrefixPrintStream(final PrefixPrintStream prefixPrintStream){
            this.prefixPrintStream = prefixPrintStream;
        }

        public void directWrite(final byte[] bytes) throws IOException{
            destination.write(bytes);
        }
        
        public void directWrite(final int b) throws IOException{
            destination.write(b);
        }
        
        public void directWrite(final byte[] bytes, final int offset, final int length) throws IOException{
            destination.write(bytes, offset, length);
        }
        
        private void outputWritePrefix() throws IOException{
            final String writePrefix = prefixPrintStream.getWritePrefix();
            
            if(writePrefix != null && writePrefix.isEmpty() == false){
                directWrite(writePrefix.getBytes(StandardCharsets.UTF_8));
            }
        }
        
        /**
         * A non-empty line prefix is preceded by the write prefix; a null or empty line prefix
         * emits nothing at all, the write prefix included.
         */
        private void outputLinePrefix() throws IOException {
            final String prefix = prefixPrintStream != null ? prefixPrintStream.getLinePrefix() : null;
            
            if(prefix != null && prefix.isEmpty() == false){
                outputWritePrefix();
                destination.write(prefix.getBytes( StandardCharsets.UTF_8));
            }
        }
        
        @Override
        public void write(final int b) throws IOException{
            if (newLine == true) {
                outputLinePrefix();
            }

            // Recorded before the byte is written so the next byte, even in a later call, starts a
            // new line; a trailing newline leaves the line prefix pending until more output
            // arrives.
            newLine = b == '\n';

            outputWritePrefix();
            directWrite(b);
        }
        
        @Override
        public void write(final byte[] bytes, final int offset, final int length) throws IOException {
            int start = offset;

            // Splits the range at each newline and at its last byte, writing each piece after one
            // write prefix. Example: "a\nb" on a fresh line with line prefix L and write prefix W
            // gives W L, W a\n, W L, W b. A zero length writes nothing.
            for(int i = offset; i < offset + length; i++){

                if (newLine == true) {
                    outputLinePrefix();
                }

                newLine = bytes[i] == '\n';

                if (newLine == true || i == offset + length - 1) {

                    final int subArrayLength = i + 1 - start;

                    outputWritePrefix();
                    directWrite(bytes, start, subArrayLength);

                    start = i + 1;
                }
            }
        }

        /**
         * Only forwards the flush; no buffering happens in this class.
         */
        @Override
        public void flush() throws IOException {
            destination.flush();
        }
    }
}
