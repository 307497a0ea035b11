/*
 * Exposes an HTTP resource as an Eclipse file store, mapping reads to GET, deletes to DELETE, and
 * writes to a request built by the configured output method. Each request records its request
 * headers, response code, response headers and a text preview of both bodies in fields, which the
 * store then exposes as map entries through get. Request bodies go through CallbackOutputStream or
 * PreviewHttpEntity, and response bodies through CallbackInputStream. These keep at most
 * MAX_BODY_PROPERTY_SIZE bytes in memory for the preview and spill larger written bodies to a
 * temporary file. A response body buffered by a write or delete is held in responseBody and handed
 * back by the next openInputStream instead of issuing a GET.
 */
package org.nordador.orqa.filesystem.http;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.filesystem.FileStoreWithMapProperties;

public class HTTPFileStore extends FileStoreWithMapProperties
{
    /**
     * 4 MiB (4194304 bytes) is both the length of the body preview and, for written bodies, the
     * in-memory limit beyond which bytes go to a temporary file.
     */
    private static final int MAX_BODY_PROPERTY_SIZE = 1024 * 1024 * 4;

    private final HTTPEndpoint endpoint;
    private final IPath path;
    private final String query;

    private final HTTPMethod outputMethod;

    /**
     * Holds a fully read response body between requests; it is atomic because the write request
     * runs on a separate thread, and getAndSet lets a reader take the bytes exactly once.
     */
    private final AtomicReference<byte[]> responseBody;

    private static final String RESPONSE_CODE_KEY = "responseCode";
    private static final String RESPONSE_HEADERS_KEY = "responseHeaders";
    private static final String RESPONSE_BODY_KEY = "responseBody";
    private static final String REQUEST_HEADERS_KEY = "requestHeaders";
    private static final String REQUEST_BODY_KEY = "requestBody";

    /**
     * These fields back the map entries returned by get and are overwritten by each request, so
     * they describe only the most recent one.
     */
    private Integer responseCode;

    private Map<String, String> requestHeaders;
    private String requestPreviewText;

    private Map<String, String> responseHeaders;
    private String responsePreviewText;

    /**
     * Stores created this way have no query and write with PUT; getChild and getParent also use
     * this constructor, so navigation drops the query and the output method.
     */
    public HTTPFileStore(HTTPEndpoint endpoint, IPath path)
    {
        this(endpoint, path, null, HTTPMethod.PUT);
    }

    public HTTPFileStore(HTTPEndpoint endpoint, IPath path, String query, HTTPMethod outputMethod)
    {
        // The five keys handed to the superclass are the same constants that get recognises.
        super(RESPONSE_CODE_KEY, REQUEST_HEADERS_KEY, REQUEST_BODY_KEY, RESPONSE_HEADERS_KEY, RESPONSE_BODY_KEY);
        this.endpoint = endpoint;
        this.path = path;
        this.query = query;
        this.outputMethod = outputMethod;
        responseBody = new AtomicReference<>();
    }

    /**
     * Copies the current key/value view into an independent ordered map, so the result does not
     * change when a later request overwrites the fields.
     */
    Map<String, Object> getResultMap()
    {
        return new LinkedHashMap<>(this);
    }
    
    /**
     * Clears every recorded request and response value, including a pending response body that
     * openInputStream would otherwise return.
     */
    protected void reset()
    {
        responseCode = null;

        requestHeaders = null;
        requestPreviewText = null;

        responseHeaders = null;

        responsePreviewText = null;
        responseBody.getAndSet(null);
    }

    @Override
    public URI toURI()
    {
        return endpoint.uriFromPath(path, query, true);
    }

    @Override
    public String toString()
    {
        return endpoint.uriFromPath(path, query, false).toString();
    }

    @Override
    public String getName()
    {
        // A path with no segments has no last segment, so the root resource is named by the empty
        // string.
        String name = path.lastSegment();
        return name == null ? "" : name;
    }

    @Override
    public IFileStore getChild(String name)
    {
        return new HTTPFileStore(endpoint, path.append(name));
    }

    @Override
    public IFileStore getParent()
    {
        // At the root (zero segments) there is no parent; otherwise one segment is dropped, e.g.
        // /a/b becomes /a.
        return path.segmentCount() == 0 ? null : new HTTPFileStore(endpoint, path.removeLastSegments(1));
    }

    @Override
    public String[] childNames(int options, IProgressMonitor monitor) throws CoreException
    {
        // Listing is not supported, since an HTTP resource here is treated as a single file with
        // no children.
        throw new UnsupportedOperationException();
    }

    @Override
    public IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException
    {
        // No request is made: every resource reports that it exists, is not a directory, and was
        // modified at the current time.
        FileInfo info = new FileInfo(this.getName());
        info.setExists(true);
        info.setDirectory(false);
        info.setLastModified(new Date().getTime());
        return info;
    }

    @Override
    public void putInfo(IFileInfo info, int options, IProgressMonitor monitor) throws CoreException
    {
        // Attribute changes are accepted and ignored.
        return;
    }

    /**
     * Sends DELETE, records request and response values, and fails on any non-2xx status; a body
     * returned by the server stays in responseBody, so a following openInputStream returns it
     * without a GET.
     */
    @Override
    public void delete(int options, IProgressMonitor monitor) throws CoreException
    {
        try
        {
            HttpUriRequest request = endpoint.initRequest(new HttpDelete(toURI()));
            setMapRequestValues(request);

            CloseableHttpResponse response = endpoint.executeRequest(request);
            try
            {
                HttpEntity entity = response.getEntity();
                // The body is read before setMapResponseValues so that the response preview text
                // can be built from it.
                if (entity != null)
                {
                    responseBody.set(EntityUtils.toByteArray(entity));
                }
                setMapResponseValues(response);
                assertValidResponse(response, toURI());
            }
            catch (Exception e)
            {
                // On failure the response is closed here because the caller never receives it; the
                // outer handler then wraps the error in a CoreException.
                response.close();
                throw e;
            }
        }
        catch (Exception e)
        {
            throw new CoreException(new Status(Status.ERROR, HTTPActivator.PLUGIN_ID, 0, null, e));
        }
    }

    @Override
    public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException
    {
        // A body left by an earlier write or delete is consumed once and returned directly; the
        // next call then performs a real GET.
        byte[] responseBytes = responseBody.getAndSet(null);

        if (responseBytes != null)
        {
            return new ByteArrayInputStream(responseBytes);
        }

        try
        {
            HttpUriRequest request = endpoint.initRequest(new HttpGet(toURI()));
            setMapRequestValues(request);

            CloseableHttpResponse response = endpoint.executeRequest(request);
            try
            {
                HttpEntity entity = response.getEntity();

                // Only an error body is buffered, so that the failure's preview text is recorded
                // before assertValidResponse throws; a 2xx body is left unread for streaming.
                if (!validateResponseStatus(response))
                {
                    if (entity != null)
                    {
                        responseBody.set(EntityUtils.toByteArray(entity));
                    }
                }

                setMapResponseValues(response);
                // Clearing the buffered bytes after the preview is built keeps an error body from
                // being served by the next openInputStream.
                responseBody.set(null);
                assertValidResponse(response, toURI());

                // Uses the charset from the response Content-Type, or ISO-8859-1 when none is
                // given.
                Charset charset = getEntityCharset(response.getEntity());

                // The wrapper reads the first 4 MiB up front to build the preview, then streams
                // the rest; the response stays open until the caller reaches end of stream or
                // closes the stream.
                return new CallbackInputStream(response.getEntity().getContent(), charset, MAX_BODY_PROPERTY_SIZE)
                {
                    @Override
                    public void streamComplete()
                    {
                        // The response preview is published only when reading finishes, so before
                        // that, get returns the previous value for the response body key.
                        responsePreviewText = getPreview();
                        try
                        {
                            response.close();
                        }
                        catch (IOException e)
                        {
                            // ignore
                        }
                    }
                };
            }
            catch (Exception e)
            {
                response.close();
                throw e;
            }
        }
        catch (Exception e)
        {
            throw new CoreException(new Status(Status.ERROR, HTTPActivator.PLUGIN_ID, 0, null, e));
        }
    }

    @Override
    public OutputStream openOutputStream(int options, IProgressMonitor monitor) throws CoreException
    {
        try
        {
            // The submitter is created before any bytes are written, which builds and initialises
            // the request and clears any pending response body.
            final WriteRequestSubmitter submitter = new WriteRequestSubmitter();
            // Written bytes are buffered in memory up to 4 MiB and spilled to a temporary file
            // beyond that; on close the whole body is sent, and afterwards the buffer and file are
            // discarded.
            return new CallbackOutputStream(MAX_BODY_PROPERTY_SIZE, true)
            {
                @Override
                public void streamComplete(InputStream inputStream, long contentLength)
                {
                    try
                    {
                        // submit blocks until the request finishes, so the cached bytes stay
                        // readable for the whole upload and are cleared only afterwards, in the
                        // stream's close.
                        requestPreviewText = getPreview();
                        submitter.submit(new InputStreamEntity(inputStream, contentLength), requestPreviewText);
                    }
                    catch (Exception e)
                    {
                        // streamComplete cannot throw checked exceptions
                        throw new RuntimeException(e);
                    }
                }
            };
        }
        catch (Exception e)
        {
            throw new CoreException(new Status(Status.ERROR, HTTPActivator.PLUGIN_ID, 0, null, e));
        }
    }

    /**
     * The multipart body is serialised once into a cache to capture its preview, sent from that
     * cache, and the cache is released when the try block ends.
     */
    void submitForm(Map<?, ?> formData) throws Exception
    {
        try (PreviewHttpEntity formDataEntity = new PreviewHttpEntity(createFormDataEntity(formData), MAX_BODY_PROPERTY_SIZE))
        {
            new WriteRequestSubmitter().submit(formDataEntity, formDataEntity.getPreview());
        }
    }

    /**
     * Values that are local files, or stores that resolve to a local file, become file parts, and
     * other stores are streamed through openInputStream; any other non-null value is sent as text
     * and null values are left out.
     */
    private static HttpEntity createFormDataEntity(Map<?, ?> formData) throws CoreException
    {
        Map<String, Object> normalisedFormData = normaliseFormData(formData);

        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        for (Map.Entry<String, Object> entry : normalisedFormData.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Besides File values, an IFileStore that maps to a local file ends up here too, so
            // both are sent as file parts.
            File file = value instanceof File ? (File) value : null;
            if (value instanceof IFileStore)
            {
                IFileStore fileStore = (IFileStore) value;

                file = fileStore.toLocalFile(EFS.NONE, null);
                if (file == null)
                {
                    // A store with no local file is streamed from its input stream; continue skips
                    // the file and text branches for this entry.
                    entityBuilder.addBinaryBody(key, fileStore.openInputStream(EFS.NONE, null));
                    continue;
                }
            }

            if (file != null)
            {
                entityBuilder.addBinaryBody(key, file);
            }
            else if (value != null)
            {
                entityBuilder.addTextBody(key, value.toString());
            }
        }

        return entityBuilder.build();
    }

    /**
     * Converts keys to strings, turns File values into IFileStore through TypeCoercion, and
     * stringifies everything else that is not a store, so later code only needs to handle stores
     * and text.
     */
    private static Map<String, Object> normaliseFormData(Map<?, ?> formData)
    {
        if (formData == null)
        {
            return null;
        }

        LinkedHashMap<String, Object> result = new LinkedHashMap<>();

        for (Map.Entry<?, ?> entry : formData.entrySet())
        {
            // Entries with a null key are dropped, while entries with a null value are kept here
            // and left out later by createFormDataEntity.
            if (entry.getKey() != null)
            {
                Object value = entry.getValue();

                if (value instanceof File)
                {
                    value = TypeCoercion.coerce(value, IFileStore.class);
                }

                if (value != null && !(value instanceof IFileStore))
                {
                    value = value.toString();
                }

                // Keys that stringify alike collide: the later value replaces the earlier one,
                // which keeps its original position in the ordered map.
                result.put(entry.getKey().toString(), value);
            }
        }

        return result;
    }

    @Override
    public IFileStore mkdir(int options, IProgressMonitor monitor) throws CoreException
    {
        return this;
    }
    
    /**
     * Runs one write request on its own thread and blocks the caller until it ends. A Thread can
     * be started only once, so each submitter serves exactly one submit.
     */
    private class WriteRequestSubmitter
    {
        private final HttpEntityEnclosingRequestBase request;
        private Thread requestThread;
        private Exception requestException;
        
        public WriteRequestSubmitter()
        {
            // Discards any earlier buffered body so that only this request's response can be left
            // for openInputStream.
            responseBody.set(null);
            request = outputMethod.createRequest(toURI());
            endpoint.initRequest(request);

            requestThread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        setMapRequestValues(request);
                        // try-with-resources closes the response after its body has been fully
                        // read into responseBody.
                        try (CloseableHttpResponse response = endpoint.executeRequest(request))
                        {
                            HttpEntity entity = response.getEntity();
                            if (entity != null)
                            {
                                responseBody.set(EntityUtils.toByteArray(entity));
                            }
                            setMapResponseValues(response);
                            assertValidResponse(response, toURI());
                        }
                    }
                    catch (Exception e)
                    {
                        // The error is kept rather than thrown because it occurs on the worker
                        // thread; closing the entity's content stream releases its source.
                        requestException = e;
                        try
                        {
                            request.getEntity().getContent().close();
                        }
                        catch (Exception ee)
                        {
                            // ignore
                        }
                    }
                }
            };
        }
        
        /**
         * Takes the body entity and its preview text, runs the request, and rethrows any error the
         * worker thread recorded.
         */
        public void submit(HttpEntity entity, String requestPreviewText) throws Exception
        {
            // Set here as well as in openOutputStream because the form path reaches this method
            // without passing through a CallbackOutputStream.
            HTTPFileStore.this.requestPreviewText = requestPreviewText;

            request.setEntity(entity);
            // join makes the caller wait for the request, and it also guarantees that
            // requestException written by the worker is visible when it is checked below.
            requestThread.start();
            requestThread.join();

            if (requestException != null)
            {
                throw requestException;
            }
        }
    }

    /**
     * Wraps an entity so its preview can be read before sending. The body is serialised once into
     * a cache and replayed on the first writeTo, while every other HttpEntity method delegates to
     * the wrapped entity.
     */
    public static class PreviewHttpEntity implements HttpEntity, AutoCloseable
    {
        private final HttpEntity source;
        private CallbackOutputStream writeCache;
        
        String preview;
        
        public PreviewHttpEntity(HttpEntity source, long maxPreviewSize) throws IOException
        {
            this.source = source;

            // The cache is created with clearCacheOnClose set to false, so the bytes or temporary
            // file survive the close below and remain available for writeTo.
            writeCache = new CallbackOutputStream(maxPreviewSize, false)
            {
                @Override
                public void streamComplete(InputStream inputStream, long contentLength)
                {
                    preview = getPreview();
                }
            };

            // Closing the cache fires streamComplete, which stores the preview, so getPreview is
            // ready as soon as the constructor returns.
            source.writeTo(writeCache);
            writeCache.close();
        }

        public String getPreview()
        {
            return preview;
        }

        @Override
        public boolean isRepeatable()
        {
            return source.isRepeatable();
        }

        @Override
        public boolean isChunked()
        {
            return source.isChunked();
        }

        @Override
        public long getContentLength()
        {
            return source.getContentLength();
        }

        @Override
        public Header getContentType()
        {
            return source.getContentType();
        }

        @Override
        public Header getContentEncoding()
        {
            return source.getContentEncoding();
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException
        {
            return source.getContent();
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException
        {
            // The first writeTo replays the cached bytes in 8 KiB chunks and then drops the cache;
            // any later call writes straight from the source entity.
            if (writeCache != null)
            {
                try (InputStream inputStream = writeCache.getInputStream())
                {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = inputStream.read(buffer)) > 0)
                    {
                        outstream.write(buffer, 0, length);
                    }
                }
                finally
                {
                    // Runs even if copying fails, so the cached bytes and any temporary file are
                    // released after one use.
                    clearCache();
                }
            }
            else
            {
                source.writeTo(outstream);
            }
        }

        @Override
        public boolean isStreaming()
        {
            return source.isStreaming();
        }

        @Override
        public void consumeContent() throws IOException
        {
            source.consumeContent();
        }

        private void clearCache()
        {
            if (writeCache != null)
            {
                writeCache.clearCache();
                writeCache = null;
            }
        }

        @Override
        public void close() throws IOException
        {
            clearCache();
        }
    }

    /**
     * Collects written bytes and, on close, hands an input stream over all of them plus their
     * count to streamComplete. The first maxPreviewSize bytes stay in a list for the preview, and
     * once the list reaches that size, the data continues in a temporary file.
     */
    abstract static class CallbackOutputStream extends OutputStream
    {
        private final long maxPreviewSize;
        private final boolean clearCacheOnClose;

        /**
         * Each byte is stored as a boxed Integer; byteBufferToArray later keeps only its low 8
         * bits.
         */
        private final LinkedList<Integer> byteBuffer = new LinkedList<>();
        private long contentLength;

        private File cacheFile;
        private OutputStream cacheFileOutputStream;
        
        private boolean closed;
        
        public CallbackOutputStream(long maxPreviewSize, boolean clearCacheOnClose)
        {
            this.maxPreviewSize = maxPreviewSize;
            this.clearCacheOnClose = clearCacheOnClose;
        }

        public abstract void streamComplete(InputStream inputStream, long contentLength);

        @Override
        public void write(int b) throws IOException
        {
            // Writes after close are rejected, since the content has already been handed to
            // streamComplete.
            if(closed)
            {
                throw new IOException();
            }
            
            if (cacheFileOutputStream != null)
            {
                // Already reached cache status.
                cacheFileOutputStream.write(b);
            }
            else
            {
                byteBuffer.add(b);

                // Spilling happens when the list reaches the limit: with 4194304, the 4194304th
                // byte triggers creating the file, all buffered bytes are copied into it, and
                // every later byte goes only to the file.
                if (byteBuffer.size() >= maxPreviewSize)
                {
                    cacheFile = Files.createTempFile("stream_", ".tmp").toFile();
                    cacheFileOutputStream = new BufferedOutputStream(new FileOutputStream(cacheFile));

                    for (int cachedB : byteBuffer)
                    {
                        cacheFileOutputStream.write(cachedB);
                    }
                }
            }
            contentLength++;
        }

        /**
         * Always decodes as UTF-8; if the byte limit cuts through a multibyte character, that
         * character decodes as a replacement character.
         */
        public String getPreview()
        {
            return new String(byteBufferToArray(byteBuffer), StandardCharsets.UTF_8);
        }

        /**
         * Empties the list and deletes the temporary file if one was created.
         */
        public void clearCache()
        {
            byteBuffer.clear();
            if (cacheFile != null)
            {
                cacheFile.delete();
            }
        }

        /**
         * Reads from the spill file when one exists, since the list then holds only the first
         * maxPreviewSize bytes.
         */
        public InputStream getInputStream() throws FileNotFoundException
        {
            return cacheFile != null ? new FileInputStream(cacheFile) : new ByteArrayInputStream(byteBufferToArray(byteBuffer));
        }

        /**
         * Calling close again does nothing, so the callback (and with it the request submission)
         * runs at most once.
         */
        @Override
        public void close() throws IOException
        {
            if(closed)
            {
                return;
            }
            closed = true;
            
            // The buffered file stream must be flushed and closed before the file is reopened for
            // reading below.
            if (cacheFileOutputStream != null)
            {
                cacheFileOutputStream.close();
            }
            try (InputStream inputStream = getInputStream())
            {
                streamComplete(inputStream, contentLength);
            }
            finally
            {
                // With clearCacheOnClose set, the data is discarded once streamComplete returns,
                // so the callback must finish using the stream before returning.
                if (clearCacheOnClose)
                {
                    clearCache();
                }
            }
        }
    }

    /**
     * Wraps a response body stream and reads ahead at least maxPreviewSize bytes, or up to end of
     * stream, to build a preview. Reads serve those buffered bytes first and then the source, and
     * streamComplete fires once, at end of stream or on close.
     */
    public static abstract class CallbackInputStream extends InputStream
    {
        private final InputStream source;
        private LinkedList<Integer> byteBuffer;

        private String preview;

        private boolean streamComplete;

        public CallbackInputStream(InputStream source, Charset charset, long maxPreviewSize) throws IOException
        {
            this.source = source;
            byteBuffer = new LinkedList<Integer>();
            byte[] buffer = new byte[8192];
            int bytesRead;
            // The limit is checked before each 8 KiB read, so the buffer can overshoot it by up to
            // 8191 bytes; all buffered bytes go into the preview.
            while (byteBuffer.size() < maxPreviewSize && (bytesRead = source.read(buffer)) != -1)
            {
                for (int i = 0; i < bytesRead; i++)
                {
                    // Bytes are stored unsigned (0 to 255) so that read() never returns a negative
                    // value that could be mistaken for -1, the end-of-stream marker.
                    byteBuffer.add(Byte.toUnsignedInt(buffer[i]));
                }
            }

            preview = new String(byteBufferToArray(byteBuffer), charset);
        }

        public abstract void streamComplete();

        public String getPreview()
        {
            return preview;
        }

        /**
         * The flag guards against a second notification when end of stream is reached and close is
         * called afterwards.
         */
        private void streamCompleteInternal()
        {
            if (!streamComplete)
            {
                streamComplete = true;
                streamComplete();
            }
        }

        /**
         * Skipped bytes come first from the read-ahead buffer, one at a time, and the remainder
         * from the source.
         */
        @Override
        public long skip(long numToSkip) throws IOException
        {
            long numSkipped = 0;
            while (numToSkip > 0 && byteBuffer != null && !byteBuffer.isEmpty())
            {
                byteBuffer.poll();

                if (byteBuffer.isEmpty())
                {
                    byteBuffer = null;
                }

                numToSkip--;
                numSkipped++;
            }

            if (numToSkip > 0)
            {
                numSkipped += source.skip(numToSkip);
            }

            return numSkipped;
        }

        /**
         * Fills from the buffer first, then tries a single source read for the remaining space;
         * for example, with 3 buffered bytes and len 10, it returns 3 plus whatever that one
         * source read yields.
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            int numRead = 0;
            while (len > 0 && off < b.length && byteBuffer != null && !byteBuffer.isEmpty())
            {
                b[off++] = (byte) (int) byteBuffer.poll();
                len--;
                numRead++;
            }

            if (len > 0 && off < b.length)
            {
                int numReadFromSource = source.read(b, off, len);
                if (numReadFromSource == -1)
                {
                    streamCompleteInternal();

                    // If buffered bytes were already copied, they are returned now, and the end of
                    // stream shows up as -1 on the next call.
                    if (numRead == 0)
                    {
                        return -1;
                    }
                }
                else
                {
                    numRead += numReadFromSource;
                }
            }

            return numRead;
        }

        /**
         * Returns buffered bytes until the buffer is empty, then drops the buffer and reads
         * directly from the source.
         */
        @Override
        public int read() throws IOException
        {
            if (byteBuffer != null)
            {
                Integer result = byteBuffer.poll();
                if (result != null)
                {
                    return result;
                }

                byteBuffer = null;
            }

            int result = source.read();
            if (result == -1)
            {
                streamCompleteInternal();
            }
            return result;
        }

        @Override
        public int read(byte[] b) throws IOException
        {
            return this.read(b, 0, b.length);
        }

        /**
         * Errors closing the source are ignored so that the completion callback still runs; in
         * openInputStream, that callback also closes the HTTP response.
         */
        @Override
        public void close() throws IOException
        {
            try
            {
                source.close();
            }
            catch (IOException e)
            {
                // ignore
            }
            streamCompleteInternal();
        }
    }

    /**
     * Serves the five recorded values by key; any other key gives null, including before the first
     * request.
     */
    @Override
    public Object get(Object key)
    {
        if (RESPONSE_CODE_KEY.equals(key))
        {
            return this.responseCode;
        }
        else if (RESPONSE_HEADERS_KEY.equals(key))
        {
            return this.responseHeaders;
        }
        else if (RESPONSE_BODY_KEY.equals(key))
        {
            return responsePreviewText;
        }
        else if (REQUEST_HEADERS_KEY.equals(key))
        {
            return this.requestHeaders;
        }
        else if (REQUEST_BODY_KEY.equals(key))
        {
            return requestPreviewText;
        }
        else
        {
            return null;
        }
    }

    
    /**
     * Header names that repeat keep only their last value, and the map is made read-only before it
     * is exposed through get.
     */
    private void setMapRequestValues(HttpRequest request)
    {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Header header : request.getAllHeaders())
        {
            headers.put(header.getName(), header.getValue());
        }
        this.requestHeaders = Collections.unmodifiableMap(headers);
    }
    
    /**
     * Records the status and headers, and builds the body preview only when a body was buffered
     * into responseBody beforehand.
     */
    private void setMapResponseValues(HttpResponse response)
    {
        StatusLine statusLine = response.getStatusLine();
        this.responseCode = statusLine.getStatusCode();

        Map<String, String> headers = new LinkedHashMap<>();
        for (Header header : response.getAllHeaders())
        {
            headers.put(header.getName(), header.getValue());
        }
        this.responseHeaders = Collections.unmodifiableMap(headers);
        
        if (this.responseBody.get() != null)
        {
            this.responsePreviewText = new String(this.responseBody.get(), getEntityCharset(response.getEntity()));
        }
    }

    /**
     * ContentType.getOrDefault falls back to a default type when the entity sets none; if no
     * charset results, or there is no entity, ISO-8859-1 is used.
     */
    private Charset getEntityCharset(HttpEntity entity)
    {
        if (entity != null)
        {
            Charset charset = ContentType.getOrDefault(entity).getCharset();
            if (charset != null)
            {
                return charset;
            }
        }
        return StandardCharsets.ISO_8859_1;
    }

    /**
     * Integer division picks out the status class: 204 gives 2 and passes, while 302 gives 3 and
     * fails.
     */
    private boolean validateResponseStatus(CloseableHttpResponse response)
    {
        int responseFamily = response.getStatusLine().getStatusCode() / 100;
        return responseFamily == 2;
    }

    /**
     * The exception carries the status code and a message built from the reason phrase and the
     * URI, e.g. "Not Found - " followed by the address.
     */
    private void assertValidResponse(CloseableHttpResponse response, URI uri) throws HttpResponseException
    {
        if (!validateResponseStatus(response))
        {
            StatusLine statusLine = response.getStatusLine();
            throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase() + " - " + uri.toString());
        }
    }

    /**
     * Rebuilds a byte array from the boxed list in order; each cast keeps the low 8 bits, so a
     * stored 200 becomes the byte -56.
     */
    private static byte[] byteBufferToArray(List<Integer> byteBuffer)
    {
        byte[] byteArray = new byte[byteBuffer.size()];
        int i = 0;
        for (int value : byteBuffer)
        {
            byteArray[i++] = (byte) value;
        }
        return byteArray;
    }
}
