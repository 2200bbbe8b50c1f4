package com.ibm.di.fc.webservice;

import com.ibm.di.config.base.FunctionConfigImpl;

import java.util.Iterator;
import java.util.Vector;
import javax.wsdl.Port;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Stand-in of the host's Axis function components: what AxisSoapToJava and AxisJavaToSoap share.
 * <p><b>Parameters:</b> wsdlUrl, soapOperation, complexTypes (a package: class = package + "." +
 * the WSDL type's name; or a class).
 */
abstract class AxisFunction
{
    private FunctionConfigImpl mConfig = null;
    /** the Axis call of the operation, made at initialize. */
    protected Call             mCall   = null;

    public void setConfiguration(FunctionConfigImpl config)
    {
        mConfig = config;
    }

    public void setParam(String name, Object value)
    {
        mConfig.put(name, value);
    }

    /**
     * Makes the Axis call of the operation from the parameters, its complex types mapped to their
     * beans.
     */
    public void initialize(Object o) throws Exception
    {
        String wsdl = (String) mConfig.get("wsdlUrl");
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        javax.wsdl.Service service = (javax.wsdl.Service) reader.readWSDL(wsdl).getServices().values().iterator().next();
        Port port = (Port) service.getPorts().values().iterator().next();
        Call call = (Call) new Service(wsdl, service.getQName()).createCall(
            new QName(service.getQName().getNamespaceURI(), port.getName()), (String) mConfig.get("soapOperation"));

        Vector params = new Vector(call.getOperation().getParameters());
        params.add(call.getOperation().getReturnParamDesc());
        for (Iterator it = params.iterator(); it.hasNext(); )
        {
            QName type = ((ParameterDesc) it.next()).getTypeQName();
            if ( !Constants.URI_2001_SCHEMA_XSD.equals(type.getNamespaceURI()) )
                call.registerTypeMapping(beanClass(type), type, BeanSerializerFactory.class, BeanDeserializerFactory.class);
        }
        mCall = call;
    }

    public abstract Object perform(Object o) throws Exception;

    private Class beanClass(QName type) throws ClassNotFoundException
    {
        String classes = (String) mConfig.get("complexTypes");
        try
        {
            return Class.forName(classes);
        }
        catch (ClassNotFoundException e)
        {
            return Class.forName(classes + "." + type.getLocalPart());
        }
    }
}
