/*
 * Listening side of the simple server. init opens a ServerSocket on the given port with
 * socketQueue as its backlog, records the name and timeout, and then hands the worker count and a
 * SimpleSocketThreadFactory to the inherited setup. accept blocks until the next client connects
 * and returns its Socket as an Object.
 */
package com.syrovia.dor.SocketServer.Simple;

import com.syrovia.dor.SocketServer.SocketThreadFactory;
import com.syrovia.dor.SocketServer.SocketThreadable;
import com.syrovia.util.LogUtil;

import java.net.BindException;
import java.net.ServerSocket;
import java.net.SocketException;

public class SimpleSocketThread extends SocketThreadable{
    private ServerSocket m_serverSocket = null;

    @Override
    public boolean init(String serverName, int socketPort, int socketSoTimeout, int socketQueue, int socketThread) {
        m_socketSoTimeout = socketSoTimeout;
        m_serverName = serverName;
        try{
            // A bind or socket error is logged with the server name and port, and init then
            // returns false; only a full setup returns true.
            m_serverSocket = new ServerSocket(socketPort, socketQueue);
            SocketThreadFactory stf = new SimpleSocketThreadFactory();
            init(socketThread, stf);
            return true;
        }catch (BindException be) {
            LogUtil.log(LogUtil.ERROR, be.getMessage() + ", Server " + m_serverName + ", Port " + socketPort);
        } catch (SocketException se) {
            LogUtil.log(LogUtil.ERROR, se.getMessage() + ", Server " + m_serverName + ", Port " + socketPort);
        }catch(Exception e){
            LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
        }
        return false;
    }

    @Override
    public Object accept() {
        try{
            return m_serverSocket.accept();
        }catch(Exception e){
            e.printStackTrace();
            // Any accept error is printed and null is returned, so callers must check for null.
            return null;
        }       
    }
    
}
