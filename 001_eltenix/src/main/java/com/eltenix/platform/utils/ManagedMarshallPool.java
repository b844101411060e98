/*
 * Keeps, for one class, a GenericObjectPool of JAXB unmarshallers and another of marshallers. Each
 * pool creates its objects through its own factory bound to that class.
 */
package com.eltenix.platform.utils;

import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * Holds pools of marshallers and unmarshallers
 * for a given class.
 *
 */
class ManagedMarshallPool {
	
	ObjectPool<Unmarshaller> unmarsallPool;
	ObjectPool<Marshaller> marsallPool;

	/**
	 * No pool configuration is passed, so both pools run with GenericObjectPool defaults.
	 */
	ManagedMarshallPool(Class<? extends Object> clazz) {
		PooledObjectFactory<Unmarshaller> ufactory = new UnmarshallFactory(clazz);
		PooledObjectFactory<Marshaller> mfactory = new MarshallFactory(clazz);
		unmarsallPool = new GenericObjectPool<>(ufactory);
		marsallPool = new GenericObjectPool<>(mfactory);
	}
}
