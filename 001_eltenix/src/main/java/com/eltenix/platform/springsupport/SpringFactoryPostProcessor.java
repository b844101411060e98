/*
 * Callback contract for code that runs against a bean factory after loading completes.
 */
package com.eltenix.platform.springsupport;

import org.springframework.beans.factory.ListableBeanFactory;

public interface SpringFactoryPostProcessor
{
    public void onLoadComplete(ListableBeanFactory beanFactory);
}
