/*
 * Spring post-processor that runs once the bean factory is loaded. It takes the Netty RESTEasy
 * server and deployment, adds each RestEasyService bean to the deployment and, when autoStart is
 * set, starts the server. start, stop and restart are exposed as JMX operations, both on this
 * class and through the nested Operations class. The running flag makes a repeated start or stop
 * do nothing. The server and deployment come from the setters, from the factory passed in, or
 * lazily from SpringFactoryAccess.
 */
package com.eltenix.platform.rest;

import com.eltenix.abis.commons.SpringFactoryAccess;
import com.eltenix.platform.lamda.LambdaUtils;
import com.eltenix.platform.springsupport.SpringFactoryPostProcessor;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.ObjectFormatter;

import java.util.List;

import io.netty.bootstrap.ServerBootstrap;

import org.apache.commons.lang.reflect.FieldUtils;
import org.jboss.resteasy.plugins.server.netty.NettyJaxrsServer;
import org.jboss.resteasy.spi.ResteasyDeployment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "ABIS:type=System,class=services,category=manager,name=Status", description = "Primary dispatcher control")
public class RestEasyServiceManager implements SpringFactoryPostProcessor
{
  static Logger logger = LoggerFactory.getLogger(RestEasyServiceManager.class);
  
  /**
   * The resources the server serves; it is filled during post-processing and handed to the server
   * again on each start.
   */
  ResteasyDeployment deployment;
  NettyJaxrsServer server;
  
  /**
   * When false, post-processing skips adding the RestEasyService beans.
   */
  boolean autoRegister = true;
  /**
   * When true, post-processing ends by starting the server.
   */
  boolean autoStart = true;
  /**
   * Only start and stop change this flag; it keeps each of them from acting twice in a row.
   */
  boolean running = false;
  
  /**
   * JMX wrapper under its own object name that exposes only the three lifecycle actions of one
   * manager.
   */
  @ManagedResource(objectName = "ABIS:type=System,class=services,category=manager,name=Actions", description = "Primary dispatcher control")
  public static class Operations
  {
    RestEasyServiceManager manager;
    
    public Operations(RestEasyServiceManager manager)
    {
      this.manager = manager;
    }
    
    @ManagedOperation
    public void stop()
    {
      manager.stop();
    }
    
    @ManagedOperation
    public void start()
    {
      manager.start();
    }

    @ManagedOperation
    public void restart()
    {
      manager.restart();
    }
  }
  
  @Override
  public void onLoadComplete(ListableBeanFactory beanFactory)
  {
    this.postProcessSpringFactory(beanFactory);
  }
  
  
  public void postProcessSpringFactory( ListableBeanFactory beanFactory)
  {
    // The server bean is looked up in every case, and the logged port comes from it, even when a
    // server was already set earlier and is kept.
    NettyJaxrsServer server = beanFactory.getBean(NettyJaxrsServer.class);
    NettyJaxrsServer existingServer = this.getServer();
    if (existingServer == null)
    {
      this.setServer(server);
    }
    int port = server.getPort();
    logger.info("Initializing REST services on port " + port );
    // The deployment is fetched from the factory only when none was set beforehand.
    if (this.deployment == null)
      this.setDeployment(beanFactory.getBean(ResteasyDeployment.class));
    ResteasyDeployment deployment  = this.getDeployment();
    
    String[] names = beanFactory.getBeanNamesForType(RestEasyService.class);
    
    if (this.isAutoRegister())
    {

      for (String name : names)
      {
        
        RestEasyService restService = beanFactory.getBean(name,RestEasyService.class);
        
        // Singleton beans are added as instances, so the deployment serves that exact bean. Other
        // beans are registered by class, so RESTEasy creates its own instances.
        if (restService.isSingleton())
        {
        
          deployment.getResources().add(restService);
        }
        else
        {
          logger.warn("Instantiating as blank class ");

          // addUnique keeps a class from being listed twice when several beans share it.
          CollectionUtils.addUnique(deployment.getActualResourceClasses(), restService.getClass());
        }
      }
      
      
    }
    
    if (this.isAutoStart())
    {
      this.start();
    }
  }
  
  
  
  
  public static void registerServiceClass(ResteasyDeployment deployment,Class<?> service)
  {

    // The service class is registered by class, so RESTEasy instantiates it.
    CollectionUtils.addUnique(deployment.getActualResourceClasses(), service);
    if (!deployment.getActualResourceClasses().contains(service))
    {
      deployment.getActualResourceClasses().add(service);
    }
  }
  
  public ResteasyDeployment getDeployment()
  {
    // When unset, the deployment is taken lazily from the Spring context.
    if (deployment == null)
    {
      deployment = SpringFactoryAccess.getComponent(ResteasyDeployment.class);
    }
    return deployment;
  }
  
  public void setDeployment(ResteasyDeployment deployment)
  {
    this.deployment = deployment;
  }
  
  @ManagedOperation
  public void stop()
  {
    if (this.isRunning())
    {
      // The deployment is stopped before the server.
      this.getDeployment().stop();
      NettyJaxrsServer server = this.getServer();
      server.stop();
      try
      {
        // the server's bootstrap takes its event loop group once only: a fresh one lets start() run again
        FieldUtils.writeField(server, "bootstrap", new ServerBootstrap(), true);
      }
      catch (IllegalAccessException e)
      {
        // If this reflective write fails, the exception is thrown before the flag is cleared, so
        // running stays true and start() keeps doing nothing.
        throw new GKRuntimeException(e);
      }
      // The flag is cleared only after the server stopped and its bootstrap was replaced.
      this.setRunning(false);
    }
  }
  
  @ManagedOperation
  public void start()
  {
    if (!this.isRunning())
    {
      server = this.getServer();
      // The deployment is attached on every start, so resources added while the server was stopped
      // are served.
      server.setDeployment(getDeployment());
      server.setSecurityDomain(null);
      server.start();
      
      this.setRunning(true);
    }
  }
  
  @ManagedOperation
  public void restart()
  {
    // When the server is not running, stop does nothing, so restart then only starts it.
    this.stop();
    this.start();
  }
  
  
  @ManagedAttribute
  public String getServices()
  {
    // Class resources and instance resources are listed together by their short class names.
    List<String> results = LambdaUtils.transformList(getDeployment().getActualResourceClasses(), s -> Commons.classShortName(s));
    results.addAll(LambdaUtils.transformList(getDeployment().getResources(), s -> Commons.classShortName(s)));
    return CollectionUtils.containerToString(results);
    
  }
  @ManagedAttribute
  public boolean isAutoRegister()
  {
    return autoRegister;
  }

  public void setAutoRegister(boolean autoRegister)
  {
    this.autoRegister = autoRegister;
  }
  
  @ManagedAttribute
  public boolean isAutoStart()
  {
    return autoStart;
  }
  
  public void setAutoStart(boolean autoStart)
  {
    this.autoStart = autoStart;
  }
  
  @ManagedAttribute
  public boolean isRunning()
  {
    return running;
  }

  public void setRunning(boolean running)
  {
    this.running = running;
  }

  public NettyJaxrsServer getServer()
  {
    // The server is looked up only when a bean factory exists. Otherwise it stays null, and
    // getServerPort and getServerHost would then throw NullPointerException.
    if (server == null)
    {
      SpringFactoryAccess access = SpringFactoryAccess.getInstance();
      BeanFactory bf = access.getBeanFactory();
      if (bf != null)
      {
        server = SpringFactoryAccess.getComponent(NettyJaxrsServer.class);
      }
    }
    return server;
  }

  public void setServer(NettyJaxrsServer server)
  {
    this.server = server;
  }
  
  @ManagedAttribute
  public int getServerPort()
  {
    return this.getServer().getPort();
  }
  
  @ManagedAttribute
  public String getServerHost()
  {
    return this.getServer().getHostname();
  }
  
  
  @ManagedOperation
  public String showDeploymentConfig()
  {
    ResteasyDeployment d = this.getDeployment();
    ObjectFormatter formatter = new ObjectFormatter();
    // These are class names held as strings, which is a separate list from the actual classes used
    // by getServices.
    List<String> cs = d.getResourceClasses();
    formatter.printCollection("respurceClasses", cs);
    formatter.printCollection("resources", LambdaUtils.transformList(d.getResources(), s -> Commons.classShortName(s)));
    return formatter.toString();
  }

}
