package com.ibm.di.fc.webservice.util;

import java.util.Iterator;
import java.util.Vector;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

/**
 * Stand-in of the host's WSDL reader: the operations a WSDL offers.
 */
public class WsdlData
{
    /** @return the names of the operations of every port type of the WSDL */
    public static Vector getSoapOperations(String wsdl) throws Exception
    {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        Vector operations = new Vector();
        for (Iterator types = reader.readWSDL(wsdl).getPortTypes().values().iterator(); types.hasNext(); )
        {
            for (Iterator ops = ((PortType) types.next()).getOperations().iterator(); ops.hasNext(); )
                operations.add(((Operation) ops.next()).getName());
        }
        return operations;
    }
}
