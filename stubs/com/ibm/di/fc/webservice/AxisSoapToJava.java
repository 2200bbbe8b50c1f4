package com.ibm.di.fc.webservice;

import java.util.Vector;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.RPCParam;

/**
 * Stand-in of the host's SOAP to Java function component: a SOAP request to the Java objects of
 * its parameters, typed from the WSDL.
 */
public class AxisSoapToJava extends AxisFunction
{
    /**
     * @param soap the SOAP request text
     * @return Object[] of the operation's parameters
     */
    public Object perform(Object soap) throws Exception
    {
        MessageContext context = mCall.getMessageContext();
        context.setOperation(mCall.getOperation());
        Message message = new Message(soap);
        message.setMessageContext(context);

        Vector params = ((RPCElement) message.getSOAPEnvelope().getFirstBody()).getParams();
        Object[] result = new Object[params.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = ((RPCParam) params.get(i)).getObjectValue();
        return result;
    }
}
