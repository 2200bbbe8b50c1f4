/*
 * Each test starts ExampleHost on its own daemon thread with the parameters under test plus a free
 * tcpPort. It then talks to the host over plain HTTP and checks the reply text with contains or
 * with regex matches. The host threads are never stopped; being daemons, they don't keep the JVM
 * alive. Exceptions on a host thread are discarded, so a host that fails to start shows up only as
 * call() running out of connection retries. missingParametersStopTheStart runs main on the test
 * thread instead, so its exception reaches assertThrows.
 */
package com.ibm.di.connector;

import static org.junit.Assert.*;

import example.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/**
 * The connector's jobs, run through the example host over HTTP.
 */
public class AxisEasyWSServerConnectorTest
{
    /**
     * This path is relative to the working directory, and wsdlRequestGetsTheFile reads the same
     * path to compare.
     */
    private static final String WSDL = "wsdlFile=example/calc.wsdl";
    /**
     * The age of 30 here is what complexTypeMapsToBean expects back as 31.
     */
    private static final String OLDER = "<c:older><person><name>Ann</name><age>30</age></person></c:older>";

    /** Starts the example host on a free port. */
    private static int start(String... args) throws Exception
    {
        // Port 0 lets the system pick a free port, and the socket is closed at once so the host
        // can bind it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // copyOf pads the copy with one null slot, which then holds tcpPort.
        String[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = "tcpPort=" + port;
        Thread host = new Thread(() -> { try { ExampleHost.main(all); } catch (Exception e) { } });
        host.setDaemon(true);
        host.start();
        return port;
    }

    /** Sends a request (a POST when body is not null) and returns the reply. */
    private static String call(int port, String path, String body) throws Exception
    {
        // Only a ConnectException, meaning nothing is listening yet, is retried: up to 51 tries
        // 100 ms apart, about five seconds. Other IOExceptions propagate at once.
        for (int i = 0; ; i++)
        {
            try
            {
                HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
                // A host that accepts the connection but never answers fails the test after 10
                // seconds instead of hanging it.
                http.setReadTimeout(10000);
                if ( body != null )
                {
                    http.setDoOutput(true);
                    // setDoOutput makes the request a POST, and the body is written before
                    // getInputStream reads the reply.
                    http.getOutputStream().write(body.getBytes("UTF-8"));
                }
                return new String(http.getInputStream().readAllBytes(), "UTF-8");
            }
            catch (java.net.ConnectException e)
            {
                if ( i == 50 )
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    private static String soap(int port, String body) throws Exception
    {
        // The body is wrapped in a SOAP 1.1 Envelope and Body that declare the s and c prefixes
        // used by the test bodies.
        return call(port, "/", "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/' xmlns:c='urn:calc'>"
            + "<s:Body>" + body + "</s:Body></s:Envelope>");
    }

    @Test
    public void addServesEachClient() throws Exception
    {
        int port = start(WSDL, "soapOperation=add");
        assertTrue(soap(port, "<c:add><a>2</a><b>40</b></c:add>").contains(">42</return>"));
        // A second request needs a second client, because the stub receiver closes the socket
        // after each reply; this checks that the host's loop keeps serving.
        assertTrue(soap(port, "<c:add><a>5</a><b>6</b></c:add>").contains(">11</return>"));
    }

    @Test
    public void requestNotSoapGetsClientFault() throws Exception
    {
        int port = start(WSDL, "soapOperation=echo");
        // (?s) lets .* span the reply's newlines. The next line checks that the host still answers
        // after the fault.
        assertTrue(call(port, "/", "not soap").matches("(?s).*<soapenv:Fault>.*:Client</faultcode>.*"));
        assertTrue(soap(port, "<c:echo><text>on</text></c:echo>").contains(">on</return>"));
    }

    @Test
    public void missingParametersStopTheStart() throws Exception
    {
        // No tcpPort is given, so if the start got as far as listening, parseInt(null) would fail
        // with a different message; the assert needs the check to throw earlier.
        assertTrue(assertThrows(Exception.class, () -> ExampleHost.main(new String[]{"soapOperation=add"}))
            .getMessage().startsWith("The wsdlFile parameter is missing"));
        assertTrue(assertThrows(Exception.class, () -> ExampleHost.main(new String[]{WSDL}))
            .getMessage().startsWith("The soapOperation parameter is missing"));
    }

    @Test
    public void debugWritesTheArraysToTheLog() throws Exception
    {
        // SimpleLog writes to System.err, so System.err is captured here and restored in finally
        // even if the request fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try
        {
            soap(start(WSDL, "soapOperation=add", "complexTypes=example", "debug=true"), "<c:add><a>1</a><b>2</b></c:add>");
        }
        finally
        {
            System.setErr(err);
        }
        // "[1, 2]" is the Arrays.deepToString form that the WebServiceCall helper returns.
        for (String line : new String[]{"WSDL file: example/calc.wsdl", "SOAP operation: add", "Complex types: example",
                                        "Request objects: [1, 2]", "Response objects: [3]"})
            assertTrue(line, log.toString().contains(line));
    }

    @Test
    public void taggedOperationsAnswerEachOperation() throws Exception
    {
        // With no soapOperation, each request's operation comes from the first Body element, so
        // one host serves both add and echo.
        int port = start(WSDL, "tagOpEntry=true");
        assertTrue(soap(port, "<c:add><a>2</a><b>40</b></c:add>").matches("(?s).*<ns1:addResponse.*>42</return>.*"));
        assertTrue(soap(port, "<c:echo><text>hi</text></c:echo>").matches("(?s).*<ns1:echoResponse.*>hi</return>.*"));
    }

    @Test
    public void taggedOperationInvalidOrMissingGetsFault() throws Exception
    {
        int port = start(WSDL, "tagOpEntry=true");
        assertTrue(soap(port, "<c:nope/>").contains("<faultstring>java.lang.Exception: The operation nope is not an operation"));
        // An empty Body yields no first element, so $operation is stored with a null value, and
        // getString reports it as null.
        assertTrue(soap(port, "").contains("<faultstring>java.lang.Exception: The op entry has no $operation attribute"));
        // The host keeps serving after both faults.
        assertTrue(soap(port, "<c:echo><text>hi</text></c:echo>").contains(">hi</return>"));
    }

    @Test
    public void wsdlRequestGetsTheFile() throws Exception
    {
        int port = start(WSDL, "soapOperation=add");
        assertEquals(new String(Files.readAllBytes(Paths.get("example/calc.wsdl")), "UTF-8"), call(port, "/?wsdl", null));
    }

    @Test
    public void complexTypeMapsToBean() throws Exception
    {
        String reply = soap(start(WSDL, "soapOperation=older", "complexTypes=example"), OLDER);
        assertTrue(reply, reply.matches("(?s).*<return xsi:type=\"ns1:Person\">\\s*<age[^>]*>31</age>\\s*<name[^>]*>Ann</name>.*"));
    }

    @Test
    public void complexTypeWithoutBeanGetsFault() throws Exception
    {
        // Neither a class named nowhere nor nowhere.Person exists, so the package fallback in
        // beanClass throws ClassNotFoundException naming nowhere.Person.
        int port = start(WSDL, "soapOperation=older", "complexTypes=nowhere");
        assertTrue(soap(port, OLDER).contains("<faultstring>java.lang.ClassNotFoundException: nowhere.Person"));
        // A second request gets a fault too, so the failure repeats for each request rather than
        // stopping the host.
        assertTrue(soap(port, OLDER).contains("<soapenv:Fault>"));
    }
}
