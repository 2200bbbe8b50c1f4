/*
 * Runs AxisEasyWSServerConnector outside the integration server. It hands the connector an
 * AssemblyLine and a debug-level SimpleLog, turns each name=value argument into a parameter, and
 * then calls initialize(null). The outer loop takes clients until getNextClient gives null, and
 * the inner loop reads each client's entries until null. Only an entry carrying requestObjArray
 * gets a responseObjArray from answer(), but every entry is passed back through replyEntry. The
 * operation comes from the shared op entry's $operation when tagOpEntry is "true", otherwise from
 * soapOperation.
 */
package example;

import com.ibm.di.connector.AxisEasyWSServerConnector;
import com.ibm.di.connector.ConnectorInterface;
import com.ibm.di.entry.Entry;
import com.ibm.di.server.AssemblyLine;

import org.apache.commons.logging.impl.SimpleLog;

/**
 * Example host: does the integration server's part for the connector. Every argument name=value
 * is a connector parameter (tcpPort, wsdlFile, soapOperation, complexTypes, debug, tagOpEntry).
 * Each request is answered from its requestObjArray: add sums, echo echoes, older ages a Person.
 */
public class ExampleHost
{
    public static void main(String[] args) throws Exception
    {
        AssemblyLine assemblyLine = new AssemblyLine();
        AxisEasyWSServerConnector server = new AxisEasyWSServerConnector();
        SimpleLog log = new SimpleLog("AxisEasyWS");
        log.setLevel(SimpleLog.LOG_LEVEL_DEBUG);
        server.setName("AxisEasyWS");
        server.setLog(log);
        server.setContext(assemblyLine);
        for (int i = 0; i < args.length; i++)
            server.setParam(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        server.initialize(null);

        ConnectorInterface client;
        while ( (client = server.getNextClient()) != null )
        {
            Entry entry;
            while ( (entry = client.getNextEntry()) != null )
            {
                if ( entry.getAttribute("requestObjArray") != null )
                {
                    // The operation is chosen per entry, so with tagOpEntry each request uses the
                    // $operation most recently stored on the AssemblyLine's op entry.
                    String op = "true".equals(server.getParam("tagOpEntry"))
                        ? assemblyLine.getOpEntry().getString("$operation") : server.getParam("soapOperation");
                    Object[] request = (Object[]) entry.getAttribute("requestObjArray").getValue();
                    entry.setAttribute("responseObjArray", new Object[]{answer(op, request)});
                }
                client.replyEntry(entry);
            }
        }
    }

    /**
     * The request elements are cast per operation. For add, [2, 40] gives 42. For older, a Person
     * Ann aged 30 comes back as a new Person Ann aged 31. Any other operation, a null one
     * included, returns request[0] unchanged, and an empty request then throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Object answer(String op, Object[] request)
    {
        if ( "add".equals(op) )
            return Integer.valueOf(((Integer) request[0]).intValue() + ((Integer) request[1]).intValue());
        if ( "older".equals(op) )
        {
            Person person = new Person();
            person.setName(((Person) request[0]).getName());
            person.setAge(((Person) request[0]).getAge() + 1);
            return person;
        }
        return request[0];
    }
}
