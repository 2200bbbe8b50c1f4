package com.ibm.di.connector;

import com.ibm.di.config.base.FunctionConfigImpl;
import com.ibm.di.connector.WSReceiverServerConnector.WSReceiverServerConnector;
import com.ibm.di.entry.Attribute;
import com.ibm.di.entry.Entry;
import com.ibm.di.fc.webservice.AxisJavaToSoap;
import com.ibm.di.fc.webservice.AxisSoapToJava;
import com.ibm.di.fc.webservice.util.WebServiceCall;
import com.ibm.di.fc.webservice.util.WsdlData;
import com.ibm.di.server.AssemblyLine;
import com.ibm.di.server.ResourceHash;
import com.ibm.di.server.Trace;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.w3c.dom.Element;

/**
 * Axis Easy Web Service server connector.
 * <p><b>OPTIONAL</b> input attributes:
 * <ul>
 * <li>$operation (translates into the server method to invoke).  When operations are tagged in the
 *   op entry, the $operation value is used and must name an operation of the WSDL; otherwise the
 *   soapOperation parameter is used.</li>
 * </ul>
 * <p><b>Parameters:</b>
 * <ul>
 * <li>wsdlFile:       WSDL url or file (required)</li>
 * <li>soapOperation:  the name of the operation to perform
 *                     (required only if operations are not tagged in the op entry)</li>
 * <li>complexTypes:   the package or class name for the complex types used
 *                     (optional, default undeclared)</li>
 * </ul>
 * <p><b>Output</b>:
 * <ul>
 *   <li>soapResponse.  the SOAP/XML response</li>
 *   <li>wsdlRequested. Possible values "true" or "false".</li>
 * </ul>
 */
public class AxisEasyWSServerConnector extends WSReceiverServerConnector implements ConnectorInterface
{

// ------------------------------------------------------------------
// CLASS INFO
// ------------------------------------------------------------------
    private static final String COPYRIGHT =
    "Licensed Materials - Property of Acme Ltd \n"
    +"(c) Copyright Acme Ltd 2003, 2006     All Rights Reserved. \n"
    +"US Government Users Restricted Rights - Use, duplication or \n"
    +"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";

    private static final String PROPERTIES_FILE="axiseasywsserverconnector";
    /** Resource hash. */
    private static ResourceHash sResHash = new ResourceHash(PROPERTIES_FILE);


// ------------------------------------------------------------------
// INSTANCE VARIABLES
// ------------------------------------------------------------------
    private String          mWsdlUrl          = null;
    private String          mWsdlFile         = null;
    private String          mSoapOperation    = null;
    private String          mClasses          = null;
    private String          mCurrentOperation = null;
    private Vector          mServiceOperations= null;
    private Map             mAxisSoapToJavaMap= null;
    private Map             mAxisJavaToSoapMap= null;

// ----------------------------------------------------------------
// PARAMETER NAME CONSTANTS
// ----------------------------------------------------------------
    /** string name for the WSDL File paramater. */
    protected static final String     PARAM_WSDL_FILE          = "wsdlFile";
    /** string name for the SOAP operation name parameter. */
    private static final String       PARAM_SOAP_OPERATION     = "soapOperation";
    /** string name for the comples types parameter. */
    private static final String       PARAM_COMPLEX_TYPES      =  "complexTypes";


 // ----------------------------------------------------------------
 //  I/O ATTRIBUTE CONSTANTS
 // ----------------------------------------------------------------
    private static final String  ATTR_REQUEST_OBJ_ARRAY  = "requestObjArray";
    // assigned to the Entry returned by getNextEntry
    private static final String  ATTR_RESPONSE_OBJ_ARRAY = "responseObjArray";
    // INPUT MAPPING : $responseObjArray - taken from input Entry
    private static final String  ATTR_SOAP_FAULT         = "soapFault";


// ------------------------------------------------------------------
// CONSTRUCTOR
// ------------------------------------------------------------------
    /**
     * Constructor .
     */
    public AxisEasyWSServerConnector()
    {
        super();

        Trace.entrymid(this, "AxisEasyWSServerConnector");
        // This connector offers only Server mode.
        setModes(new String[]{"Server"});  // Defaults mode set to Server
        Trace.exitmid(this, "AxisEasyWSServerConnector");
    }


// ------------------------------------------------------------------
// ASSEMBLY METHODS (ConnectorInterface implementation)
// ------------------------------------------------------------------
    /**
     * Intializes the connector.
     *
     * @param config  passed on to the parent connector.
     * @exception Exception.
     */
    public void initialize (Object config) throws Exception
    {
        Trace.entrymin (this, "initialize", config);
        // Set before super.initialize so these defaults are already present when the parent
        // initializes.
        super.setParam("inputType", "String");         // Default Axis call input type
        super.setParam("returnXMLType", "String");    // return obj array converted to XML
        super.initialize(config);

        // Obtain WSDL file from parameters and check not blank
        mWsdlFile = getParam(PARAM_WSDL_FILE);
        if ( mWsdlFile == null )
            throw new Exception (
               sResHash.getString("CONNECTOR.AEWSS.MISSING.FILEPATH.EXCEP"));
        else if ( debugMode() )
            debug(sResHash.getString("CONNECTOR.AEWSS.WSDLFILE.INFO", mWsdlFile));
        // The same value serves as the file sent back for WSDL requests and as the URL for
        // operation lookup and the function components.
        mWsdlUrl = mWsdlFile;

        // Obtain soapOperation from parameters and check not blank (only if $operation not used)
        if ( !mTagOpEntry )
        {
            // Required only when operations are not tagged in the op entry; null and empty are
            // both rejected.
            mSoapOperation = getParam(PARAM_SOAP_OPERATION);
            if ( mSoapOperation == null || "".equals(mSoapOperation) )
                throw new Exception (sResHash.getString("CONNECTOR.AEWSS.MISSING.SOAPOPERATION.EXCEP"));
        }

        // When operations are tagged, mSoapOperation is still null here.
        if ( debugMode() )
            debug(sResHash.getString("CONNECTOR.AEWSS.SOAPOPERATION.INFO", mSoapOperation));

        // Obtain other optional paramaters
        mClasses = getParam(PARAM_COMPLEX_TYPES);
        if ( debugMode() )
            debug(sResHash.getString("CONNECTOR.AEWSS.COMPLEXTYPES.INFO", mClasses));

        // Initialize WSDL Service Operations
        mServiceOperations = WsdlData.getSoapOperations(mWsdlUrl);

        // Create mapping function maps
        mAxisSoapToJavaMap = new HashMap();
        // Per-instance caches keyed by operation name; each client connector gets its own in
        // initialize.
        mAxisJavaToSoapMap = new HashMap();

        Trace.exitmin(this, "initialize");
    }


    /**
     * Gets the next client Connector.
     * @return a new connector serving the client connection; null if none
     */
    public ConnectorInterface getNextClient() throws Exception
    {
        Trace.entrymin(this, "getNextClient");

        // Call overridden to establish listener and client connection
        if ( super.getNextClient()==null )
            return null;

        // Create and prepare new client connector instance
        AxisEasyWSServerConnector newConnector = new AxisEasyWSServerConnector();
        // Configuration, name and log are copied before initialize, which reads wsdlFile and the
        // other parameters.
        newConnector.setServerConnector ( this );
        newConnector.setConfiguration   ( this.getConfiguration() );
        newConnector.setName            ( this.getName() );
        newConnector.setLog             ( this.getLog() );
        // The client connector is initialized with the accepted socket, so it parses the WSDL and
        // builds its own function caches.
        newConnector.initialize(mSocket);

        Trace.exitmin(this, "getNextClient", newConnector);
        return (newConnector);
    }


    /**
     * Retrieves the next Entry from the queue.
     *
     * @return an Entry from the queue; null if no entries.
     */
    public Entry getNextEntry() throws Exception
    {
        Trace.entrymin(this, "getNextEntry");

        // Call overridden to gather the soap request
        Entry entry = super.getNextEntry();
        // Null from the parent means no request is available.
        if ( entry == null )
            return null;

        // EXECUTE REQUEST : Check wsdlRequested attribute
        if ( entry.getAttribute("wsdlRequested").getValue().equals("true") )
        {
            String wsdl = readFile(mWsdlFile);       // load wsdl file
            entry.setAttribute("soapResponse", wsdl);  // setup to send back
        }
        else
        {
            Object[] result_wrapped =  null;
            // Only the first value of soapRequest is used, and it must be a String.
            String soap = (String)(entry.getAttribute("soapRequest").getValue(0));
            AxisFault soapFault = null;

            try
            {
                // Reset before each request so that a failed lookup cannot leave the previous
                // request's operation in place for replyEntry.
                mCurrentOperation = null;

                // Obtain mCurrentOperation
                if ( mTagOpEntry )
                {
                    // The operation is read from the op entry only when the context is an
                    // AssemblyLine; otherwise it stays null and the missing-attribute error below
                    // is raised.
                    Object context = getContext();
                    if ( context!=null && context instanceof AssemblyLine )
                        mCurrentOperation = ((AssemblyLine)context).getOpEntry().getString("$operation");

                    if ( mCurrentOperation == null )
                    {
                        String errorMsg = sResHash.getString("CONNECTOR.AEWSS.MISSING.OPATTR.EXCEP", "$operation");
                        logError( errorMsg);
                        throw new Exception(errorMsg);
                    }

                    // An exact match against the operation names loaded from the WSDL during
                    // initialize.
                    if ( !operationExists(mCurrentOperation) )
                    {
                        String errorMsg = sResHash.getString("CONNECTOR.AEWSS.INVALID.OPATTR.EXCEP", mCurrentOperation);
                        logError( errorMsg);
                        throw new Exception(errorMsg);
                    }
                }
                else
                    mCurrentOperation = mSoapOperation;

                // Invoke SOAP To JAVA FC
                result_wrapped = (Object[]) (getAxisSoapToJavaFC(mCurrentOperation).perform(soap));

            }
            catch(Exception ex)
            {
                Trace.exception(this, "getNextEntry", ex, " ");
                // Any failure, including a missing or unknown $operation, becomes a "Client" SOAP
                // fault stored on the entry, and the entry is still returned instead of the
                // exception propagating.
                soapFault = new AxisFault("Client", ex.toString(),
                    "http://www.w3.org/2003/05/soap-envelope/role/ultimateReceiver", new Element[0]);
            }

            if ( soapFault == null )
            {
                // Publish the results of the server invocation call
                if ( debugMode() )
                    debug(sResHash.getString(
                        "CONNECTOR.AEWSS.REQUEST.OBJ.ARRAY", WebServiceCall.objectArrayToString(result_wrapped)));

                // Set only on success, so an entry carries either requestObjArray or soapFault,
                // never both.
                entry.setAttribute(ATTR_REQUEST_OBJ_ARRAY, result_wrapped);
            }

            // REQUEST FAILED: an exception has occured
            if ( soapFault!=null )
                entry.setAttribute(ATTR_SOAP_FAULT, soapFault);

        }

        Trace.exitmin(this, "getNextEntry", entry);
        return entry;
    }


    /**
     * Replies back to this Entry.
     *
     * @param entry an Entry to reply to.
     */
    public void replyEntry(Entry entry) throws Exception
    {
        Trace.entrymin(this, "replyEntry", entry);

        Entry newEntry = new Entry();    // work on a copy of the reply entry
        newEntry.merge(entry);

        // Check WSDL processing
        Attribute wsdl = newEntry.getAttribute("wsdlRequested");
        // Any other wsdlRequested value skips SOAP encoding, because getNextEntry already placed
        // the WSDL text in soapResponse.
        if (wsdl==null || "false".equals(wsdl.getValue()))
        {
            String data = null;

            // Check if an fault has occured
            Object soapFault = null;
            Attribute responseOb = newEntry.getAttribute(ATTR_SOAP_FAULT);
            // A soapFault attribute takes precedence; responseObjArray is only read when no fault
            // is present.
            if ( responseOb == null )
            {
                responseOb = newEntry.getAttribute(ATTR_RESPONSE_OBJ_ARRAY);
                if ( responseOb != null )
                {
                    Object ob = responseOb.getValue(0);
                    // A response value that is not an Object[] leaves data null, so soapResponse
                    // is set to null.
                    if ( ob instanceof Object[] )
                    {
                        Object[] result_wrapped = (Object[]) ob;

                        if ( debugMode() )
                            debug(sResHash.getString( "CONNECTOR.AEWSS.RESPONSEOP.INFO", WebServiceCall.objectArrayToString(result_wrapped)));

                        // Publish response.
                        data =  (String)(getAxisJavaToSoapFC(mCurrentOperation).perform(result_wrapped));
                    }
                }
            }
            else
            {
                soapFault = responseOb.getValue(0);
                // A fault is serialized by Axis itself, as it needs no operation: a missing or
                // unknown one must still get its fault back.
                data = new Message(soapFault).getSOAPPartAsString();
            }

            newEntry.setAttribute("soapResponse", data);   // set soap attribute
        }

        Trace.exitmin(this, "replyEntry", newEntry);
        super.replyEntry(newEntry);    // reply parent class version
    }


    /**
     * Returns the version of this Connector.
     * @return  The version.
     */
    public String getVersion()
    {
        return ("2.1-di6.1.1 1.15 2006/08/22");
    }



// ----------------------------------------------------------------
//  INTERNAL FUNCTIONS
// ----------------------------------------------------------------

    private boolean operationExists(String anOperation)
    {
        // Vector.contains compares with equals, so names must match exactly, including case.
        return mServiceOperations.contains(anOperation);
    }

    private AxisSoapToJava getAxisSoapToJavaFC(String anOperation) throws Exception
    {
        // Each operation's function component is built once and reused for later requests to that
        // operation.
        AxisSoapToJava fc = (AxisSoapToJava) mAxisSoapToJavaMap.get(anOperation);

        if ( fc == null )
        {
            fc = new AxisSoapToJava();
            fc.setConfiguration(new FunctionConfigImpl());

            fc.setParam("wsdlUrl", mWsdlUrl);
            fc.setParam("soapOperation", anOperation);
            fc.setParam("complexTypes", mClasses);
            fc.setParam("inputType", "String");
            fc.setParam("mode", "Request");

            // All parameters must be set before initialize.
            fc.initialize(null);
            mAxisSoapToJavaMap.put ( anOperation, fc );
        }

        return fc;
    }

    private AxisJavaToSoap getAxisJavaToSoapFC(String anOperation) throws Exception
    {
        AxisJavaToSoap fc = (AxisJavaToSoap) mAxisJavaToSoapMap.get(anOperation);

        if ( fc == null )
        {
            fc = new AxisJavaToSoap();
            fc.setConfiguration(new FunctionConfigImpl());

            fc.setParam("wsdlUrl", mWsdlUrl);
            fc.setParam("soapOperation", anOperation);
            fc.setParam("complexTypes", mClasses);
            fc.setParam("returnXMLType", "String");
            fc.setParam("mode", "Response");
            // An empty parameter list is passed explicitly for the response side.
            fc.setParam("operationParamList", "");

            fc.initialize(null);
            mAxisJavaToSoapMap.put ( anOperation, fc );
        }

        return fc;
    }

    private void logError(String _msg)
    {
        // Without a log, the message is not written; the caller still throws it.
        if (myLog!=null)
            myLog.error(_msg);
    }

}
