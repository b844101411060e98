/*
 * Creates the per-key collections for KeySetMap by reflectively instantiating a configured
 * collection class through its no-argument constructor.
 */
package com.eltenix.platform.utils;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DefaultCollectionFactory<E> implements KeySetMap.CollectionFactory<E> {

	private static final long serialVersionUID = 1L;

	Logger logger = LoggerFactory.getLogger(DefaultCollectionFactory.class);

	Class<? extends Collection<E>> clazzFactory;

	DefaultCollectionFactory(Class<? extends Collection<E>> clazzFactory) {
		this.clazzFactory = clazzFactory;
	}

	@Override
	public Collection<E> newCollectionInstance() {
		try {
			// Any reflective failure, such as a missing no-argument constructor, surfaces as
			// GKRuntimeException naming the class.
			return clazzFactory.newInstance();
		} catch (Exception e) {
			throw new GKRuntimeException("Failed to instantiate new instance from " + clazzFactory);
		}
	}

}
