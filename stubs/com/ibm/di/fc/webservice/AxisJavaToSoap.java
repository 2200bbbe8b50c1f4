package com.ibm.di.fc.webservice;

import org.apache.axis.Message;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.RPCParam;
import org.apache.axis.message.SOAPEnvelope;

/**
 * Stand-in of the host's Java to SOAP function component: the results of an operation to its
 * SOAP response.
 */
public class AxisJavaToSoap extends AxisFunction
{
    /**
     * @param results Object[] holding the return value
     * @return the SOAP response text
     */
    public Object perform(Object results) throws Exception
    {
        Object result = ((Object[]) results)[0];
        SOAPEnvelope envelope = new SOAPEnvelope();
        Message message = new Message(envelope);
        OperationDesc op = mCall.getOperation();
        RPCParam param = new RPCParam(op.getReturnQName(), result);
        param.setParamDesc(op.getReturnParamDesc());
        envelope.addBodyElement(new RPCElement(mCall.getOperationName().getNamespaceURI(),
            mCall.getOperationName().getLocalPart() + "Response", new Object[]{param}));
        message.setMessageContext(mCall.getMessageContext());
        return message.getSOAPPartAsString();
    }
}
