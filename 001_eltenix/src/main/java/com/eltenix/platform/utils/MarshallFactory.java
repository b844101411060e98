/*
 * Supplies commons-pool with Marshaller instances for one fixed class. create obtains a marshaller
 * from JAXBHelperClass, and wrap puts it in a DefaultPooledObject so the pool can track it.
 */
package com.eltenix.platform.utils;

import javax.xml.bind.Marshaller;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * A pool factory that creates {@link Marshaller} instances for a given class.
 *
 */
class MarshallFactory extends BasePooledObjectFactory<Marshaller> {

	Class<? extends Object> clazz;
	public MarshallFactory(Class<? extends Object> clazz) {
		this.clazz = clazz;
	}

	@Override
	public Marshaller create() throws Exception {
		// An exception thrown here reaches the pool's caller.
		return JAXBHelperClass.getMarshaller(clazz);
	}

	@Override
	public PooledObject<Marshaller> wrap(Marshaller arg) {
		return new DefaultPooledObject<Marshaller>(arg);
	}

}
