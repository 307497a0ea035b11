package org.nordador.orqa.automation.java.common.logging;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.nordador.orqa.automation.java.common.JavaAppException;

/** Matches the remote logger so the server can channel messages back */
public interface ILogCallback extends Remote {

    /**
     * Logs an error
     *
     * @param error The error to log
     */
    public void error(JavaAppException error) throws RemoteException;

    /**
     * Logs an error message
     *
     * @param message The message to log
     */
    public void error(String message) throws RemoteException;



    /**
     * Logs a warning
     *
     * @param error The warning to log
     */
    public void warning(JavaAppException error) throws RemoteException;

    /**
     * Logs an warning message
     *
     * @param message The message to log
     */
    public void warning(String message) throws RemoteException;



    /**
     * Logs an info
     *
     * @param error The info to log
     */
    public void info(JavaAppException error) throws RemoteException;

    /**
     * Logs an info message
     *
     * @param message The message to log
     */
    public void info(String message) throws RemoteException;



    /**
     * Logs a debug exception
     *
     * @param error The debug message to log
     */
    public void debug(JavaAppException error) throws RemoteException;

    /**
     * Logs an debug message
     *
     * @param message The message to log
     */
    public void debug(String message) throws RemoteException;

}
