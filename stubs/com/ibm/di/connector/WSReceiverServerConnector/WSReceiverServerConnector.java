package com.ibm.di.connector.WSReceiverServerConnector;

import com.ibm.di.entry.Entry;
import com.ibm.di.server.AssemblyLine;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in of the host's web service receiver: an HTTP server on the tcpPort parameter.
 * <p><b>Parameters:</b> tcpPort, tagOpEntry, debug.
 */
public class WSReceiverServerConnector
{
    private Map          mConfig       = new HashMap();
    private String       mName         = null;
    private Object       mContext      = null;
    private ServerSocket mServerSocket = null;
    private WSReceiverServerConnector mServerConnector = null;
    protected Log        myLog         = null;
    /** the client connection. */
    protected Socket     mSocket       = null;
    /** true when operations are tagged in the op entry. */
    protected boolean    mTagOpEntry   = false;

    public void setParam(String name, Object value) { mConfig.put(name, value); }
    public String getParam(String name) { return (String) mConfig.get(name); }
    public void setConfiguration(Map config) { mConfig = config; }
    public Map getConfiguration() { return mConfig; }
    public void setName(String name) { mName = name; }
    public String getName() { return mName; }
    public void setLog(Log log) { myLog = log; }
    public Log getLog() { return myLog; }
    public void setModes(String[] modes) { }
    public void setServerConnector(WSReceiverServerConnector server) { mServerConnector = server; }
    /** Sets the AssemblyLine that runs this connector. */
    public void setContext(Object context) { mContext = context; }
    public boolean debugMode() { return "true".equals(getParam("debug")); }

    /** @return the AssemblyLine; a client connector has its server connector's */
    public Object getContext()
    {
        return ( mContext == null && mServerConnector != null ) ? mServerConnector.getContext() : mContext;
    }

    public void debug(String msg)
    {
        if ( myLog != null )
            myLog.debug(msg);
    }

    public String readFile(String name) throws Exception
    {
        return new String(Files.readAllBytes(Paths.get(name)), "UTF-8");
    }

    /**
     * @param config null for the listening connector; the accepted Socket for a client connector
     */
    public void initialize(Object config) throws Exception
    {
        mSocket = (Socket) config;
        mTagOpEntry = "true".equals(getParam("tagOpEntry"));
    }

    /**
     * Listens on the first call, then waits for the next client connection.
     * @return the accepted socket
     */
    public Object getNextClient() throws Exception
    {
        if ( mServerSocket == null )
            mServerSocket = new ServerSocket(Integer.parseInt(getParam("tcpPort")));
        mSocket = mServerSocket.accept();
        return mSocket;
    }

    /**
     * Reads one HTTP request.
     * @return wsdlRequested and soapRequest; null when the client is gone
     */
    public Entry getNextEntry() throws Exception
    {
        if ( mSocket.isClosed() )
            return null;
        InputStream in = mSocket.getInputStream();
        StringBuffer head = new StringBuffer();
        int c;
        while ( head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1 )
            head.append((char) c);
        if ( head.length() == 0 )
            return null;

        Matcher length = Pattern.compile("(?i)content-length:\\s*(\\d+)").matcher(head);
        byte[] body = in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
        String request = head.substring(0, head.indexOf("\r\n") + 1);

        Entry entry = new Entry();
        entry.setAttribute("wsdlRequested", "" + (request.startsWith("GET") && request.toLowerCase().contains("?wsdl")));
        entry.setAttribute("soapRequest", new String(body, "UTF-8"));
        if ( mTagOpEntry && getContext() instanceof AssemblyLine )
            ((AssemblyLine) getContext()).getOpEntry().setAttribute("$operation", firstBodyElement(body));
        return entry;
    }

    /** Sends soapResponse back as the HTTP response and closes the connection. */
    public void replyEntry(Entry entry) throws Exception
    {
        byte[] body = String.valueOf(entry.getString("soapResponse")).getBytes("UTF-8");
        OutputStream out = mSocket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: "
            + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(body);
        mSocket.close();
    }

    /** @return the local name of the first element in the SOAP Body; null if none */
    private static String firstBodyElement(byte[] soap)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            Node node = builder.parse(new ByteArrayInputStream(soap))
                .getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
            while ( node != null && node.getNodeType() != Node.ELEMENT_NODE )
                node = node.getNextSibling();
            return node == null ? null : node.getLocalName();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
