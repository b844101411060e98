/*
 * Commons Pool factory that creates JAXB Unmarshaller instances for one class through
 * JAXBHelperClass, so a pool can lend them out and reuse them.
 */
package com.eltenix.platform.utils;

import javax.xml.bind.Unmarshaller;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

class UnmarshallFactory extends BasePooledObjectFactory<Unmarshaller> {
    Class<? extends Object> clazz;

    public UnmarshallFactory(Class<? extends Object> clazz) {
        super();
        this.clazz = clazz;
    }

    @Override
    public Unmarshaller create() throws Exception {
        return JAXBHelperClass.getUnmarshaller(clazz);
    }

    @Override
    public PooledObject<Unmarshaller> wrap(Unmarshaller arg) {
        // Each unmarshaller is wrapped in a DefaultPooledObject, which the pool uses for its
        // bookkeeping.
        return new DefaultPooledObject<Unmarshaller>(arg);
    }

}
