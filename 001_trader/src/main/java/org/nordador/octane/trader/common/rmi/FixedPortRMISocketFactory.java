/*
 * RMI socket factory that gives exported objects predictable listening ports: a requested port of
 * 0 is replaced by the next value of a process-wide counter that starts at 9000, while client
 * sockets open exactly as asked. The counter is static, so setBasePort on any instance moves it
 * for all instances and only changes ports handed out afterwards.
 */
package org.nordador.octane.trader.common.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FixedPortRMISocketFactory extends RMISocketFactory implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private static final Log LOG = LogFactory.getLog(FixedPortRMISocketFactory.class);
    
    private static final int DEFAULT_BASE_PORT = 9000;
    
    private static int fixedPort = DEFAULT_BASE_PORT;
    
    /* (non-Javadoc)
     * @see java.rmi.server.RMISocketFactory#createSocket(java.lang.String, int)
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        LOG.info(String.format("Creating socket to host %s on port %s", host, port));
        return new Socket(host, port);
    }
    
    /* (non-Javadoc)
     * @see java.rmi.server.RMISocketFactory#createServerSocket(int)
     */
    @Override
    public ServerSocket createServerSocket(int port) throws IOException
    {
        // Only port 0 draws from the counter; for example, after setBasePort(9100) the first two
        // such requests get 9100 and 9101, while a nonzero port leaves the counter alone.
        int portUpdated = (port == 0 ? getNextPort() : port);
        LOG.info(String.format("Creating server socket on port %s", portUpdated));
        return new ServerSocket(portUpdated);
    }

    public static int getNextPort()
    {
        return fixedPort++;
    }
    
    public void setBasePort(int port)
    {
        fixedPort = port;
    }
}
