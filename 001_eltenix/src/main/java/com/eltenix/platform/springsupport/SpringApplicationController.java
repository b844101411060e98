/*
 * Bootstraps a Spring XML application and keeps it running until it is stopped. parseCommandArgs
 * reads the -f, -p and -c options to choose the factory file and the localization properties.
 * initializeSpringComponents then loads the context once and publishes it to SpringFactoryAccess.
 * initializeSystem finds the controller bean and runs the subclass's startApplication, the
 * optional bean scripts and a shutdown hook, then blocks in waitForShutdown. That thread polls the
 * volatile start flag every two seconds; once stop clears it (from JMX or the hook), it closes the
 * context and counts down a latch that the hook thread waits on for up to 30 seconds.
 */
package com.eltenix.platform.springsupport;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.eltenix.abis.commons.SpringFactoryAccess;
import com.eltenix.platform.utils.ArrayIterator;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.FormatUtils;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.GKTimerTask;
import com.eltenix.platform.utils.ResourceUtils;
import com.eltenix.platform.utils.StringUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;

/**
 * Spring Application Controller
 *
 */
public abstract class SpringApplicationController
{
    static Logger logger = LoggerFactory.getLogger(SpringApplicationController.class);

    static final String PROPERTY_FACTORY = "com.eltenix.springFactory";

    /**
     * Run flag polled by waitForShutdown; volatile so a stop() made on a JMX or shutdown-hook
     * thread is seen by the blocked thread.
     */
    volatile boolean start;

    /**
     * Set only when waitForShutdown starts; the shutdown hook waits on the latch only when this is
     * true, so an exit before that point is not held up for 30 seconds.
     */
    private volatile boolean waitingForShutdown = false;

    /**
     * Released once after finalShutdown, even when closing fails, so a hook waiting on it can
     * return early.
     */
    private final CountDownLatch shutdownComplete = new CountDownLatch(1);

    boolean runBeanScripts = false;

    private String SpringFactoryFile;
    
    /**
     * Static, so every controller instance shares one resource list.
     */
    static String[] resourceList = new String[]{};

    String serviceName;

    public String[] getResourceList()
    {
        return resourceList;
    }

    /**
     * Merges the given resources with those already registered, passing the new array first to
     * Commons.appendArrays; when CollectionUtils.isNullArray reports no current list, the given
     * array simply replaces it.
     */
    public static void setResourceList(String[] resources)
    {
        if (!CollectionUtils.isNullArray(resourceList))
            resourceList = Commons.appendArrays(resources, resourceList);
        else
            resourceList = resources;
    }

    public SpringApplicationController()
    {
    }

    public SpringApplicationController(String factoryFile)
    {
        setSpringFactoryFile(factoryFile);
    }

    /**
     * Context loaded by initializeSpringComponents; a non-null value means loading has already
     * happened.
     */
    ConfigurableApplicationContext ac = null;

    public ConfigurableApplicationContext initializeSpringComponents(String[] args)
    {
        // A second call returns the first context and ignores its arguments.
        if (ac != null)
            return ac;
        // Arguments must be parsed first because they can change the factory file read just below.
        parseCommandArgs(args);
        String fileName = getSpringFactoryFile();
        String resource = ResourceUtils.whichResource(fileName);
        logger.info("Loading factory from " + resource);
        showSpringResources();
        ac = (ConfigurableApplicationContext) SpringUtils.getXMLFactory(fileName);
        // Publishes the context to the shared SpringFactoryAccess singleton, which
        // runStartupScripts later uses to run bean scripts.
        SpringFactoryAccess.getInstance().setBeanFactory(ac);
        // The report covers what SpringDiagnostics gathered while the property files were loading.
        String springDiagnostics = SpringDiagnostics.displayState();
        logger.info(springDiagnostics);
        FormatUtils.printBanner("Spring factory loaded");
        return ac;
    }

    public ConfigurableApplicationContext getSpringContext()
    {
        return ac;
    }

    /**
     * Blocks the calling thread until stop() clears the run flag. The controller used is the bean
     * Spring created for this class if there is one, else this instance.
     */
    public void initializeSystem(String[] args)
    {
        SpringApplicationController controller;
        initializeSpringComponents(args);
        logger.info("Attempting to locate bean for controller");

        try
        {
            // Lookup by type throws NoSuchBeanDefinitionException when no bean of this class is
            // registered; if a different instance is found, it is logged and still used.
            controller = ac.getBean(this.getClass());
            if (this != controller)
                logger.error("Inexplicable identity confusion");
        }
        catch (NoSuchBeanDefinitionException ex)
        {
            logger.error("Client controller not configured in Spring");
            // Lists the beans of any controller type to help diagnose why this class was not
            // found.
            String[] controllerBeans = ac.getBeanNamesForType(SpringApplicationController.class);
            if (!CollectionUtils.isNullArray(controllerBeans))
            {
                Iterable<String> beanNames = new ArrayIterator<String>(controllerBeans);
                FormatUtils.printCollection(beanNames);
                logger.info(CollectionUtils.containerToString(beanNames));
            }
            controller = this;
        }
        // The Spring-created controller never loaded a context itself, so it is given this one;
        // its finalShutdown closes ac on that instance.
        controller.ac = ac;

        //
        // Run initialization in controller
        //

        controller.startApplication();

        // The flag is read from the chosen controller instance, not from this.
        if (controller.isRunBeanScripts())
            runStartupScripts();

        controller.addShutdownHook();

        logger.info(getServiceName() + " CONTROLLER FULLY INITIALIZED!");
        FormatUtils.printBanner("Waiting for shutdown");

        controller.waitForShutdown();
    }

    /**
     * Return the service name of this controller instance.
     *
     * @return the controller's service name
     */
    public String getServiceName()
    {
        // Lazily defaults to the upper-cased name from Commons.classShortName, e.g.
        // OrderController becomes ORDERCONTROLLER; a name given through setServiceName takes
        // precedence.
        if (serviceName == null)
            serviceName = Commons.classShortName(this).toUpperCase();
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    protected void showSpringResources()
    {
        SpringFactoryAccess.showLocations(getResourceList());
    }


    /**
     * Parse the command arguments from initializing environment
     *
     * @param args command line arguments
     */

    protected void parseCommandArgsOld(String[] args)
    {
        // Needs at least two arguments with -f first; when that path does not exist, the factory
        // file stays unchanged and there is no fallback to the command-line factory.
        if (args.length > 1 && "-f".equals(args[0]))
        {
            String fileName = args[1];
            boolean isResource = ResourceUtils.existsPathResource(fileName);
            if (isResource)
                setSpringFactoryFile(fileName);
        }
        else
        {
            // Without -f, the factory named by SpringUtils.getCommandLineFactory is used, if there
            // is one.
            String resource = SpringUtils.getCommandLineFactory();
            if (resource != null)
            {
                logger.info("Setting factor file to {}", resource);
                FormatUtils.printBanner("Setting factory file to " + resource);
                setSpringFactoryFile(resource);
            }
        }


    }

    /**
     * Options use '=' as separator, as the Args annotation sets, e.g. --springFactoryFile=app or
     * -p=site.
     */
    public void parseCommandArgs(String[] args)
    {
        Args commandArgs = new Args();
        JCommander commander = new JCommander(commandArgs);
        // JCommander throws a ParameterException on unknown options or malformed input, so startup
        // stops here.
        commander.parse(args);

        // The -c value goes through SpringUtils.customizeContextFile; the result is used only as
        // the dbMode shown in the banner below.
        String context = SpringUtils.customizeContextFile(commandArgs.getContext());

        if (commandArgs.hasFactoryFile())
        {
            String fileName = commandArgs.getFactoryFile();
            // The name is given an xml extension, e.g. -f=app is looked up as app.xml; unlike
            // parseCommandArgsOld, a missing file throws.
            fileName = FileUtils.applyExtension(fileName, "xml");
            boolean isResource = ResourceUtils.existsPathResource(fileName);
            if (isResource)
                setSpringFactoryFile(fileName);
            else
                throw new GKRuntimeException("Spring file " + fileName + " does not exist");
        }
        else
        {
            String resource = SpringUtils.getCommandLineFactory();
            if (resource != null)
                setSpringFactoryFile(resource);
        }
        // An explicit -p name is assigned as given, while the default name local goes through
        // customizeLocalizationProperties, which may return another name that is then logged.
        String localProps = "local";
        if (commandArgs.hasPropertyFile())
        {
            localProps = commandArgs.getPropertyFile();
            SpringUtils.assignLocalizationProperties(localProps);
        }
        else
            localProps = SpringUtils.customizeLocalizationProperties(localProps);
        System.getProperty("dbMode", null);
        logger.info("Initialize local properties to {}", localProps);
        // The dbMode placeholder is filled with the customized -c context value.
        String formatString = StringUtils.replaceTextArgs("Setting factory file to {} with local={} and dbMode={}",
                SpringFactoryFile, localProps, context);

        logger.info(formatString);
        FormatUtils.printBanner(formatString);
    }

    // run after all beans loaded
    protected abstract void startApplication();

    public boolean isStart()
    {
        return start;
    }

    public void setStart(boolean start)
    {
        this.start = start;
    }

    public String getSpringFactoryFile()
    {
        return SpringFactoryFile;
    }

    public void setSpringFactoryFile(String springFactoryFile)
    {
        SpringFactoryFile = springFactoryFile;
    }

    /**
     * Exposed as a JMX attribute, so the flag can be read at runtime.
     */
    @ManagedAttribute
    public boolean isRunBeanScripts()
    {
        return runBeanScripts;
    }

    public void setRunBeanScripts(boolean runBeanScripts)
    {
        this.runBeanScripts = runBeanScripts;
    }

    /**
     * The hook clears the run flag and, if a thread is blocked in waitForShutdown, waits up to 30
     * seconds for it to close the context; an interrupt ends the wait early.
     */
    public void addShutdownHook()
    {
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                stop();
                System.out.println("Shutting down Client Instance");
                if (waitingForShutdown)
                {
                    try
                    {
                        // await returns at the timeout even if cleanup has not finished, so a slow
                        // close holds JVM exit for at most 30 seconds.
                        shutdownComplete.await(30, TimeUnit.SECONDS);
                    }
                    catch (InterruptedException e)
                    {}
                }
            }
        }));
    }

    /**
     * Closing the context makes Spring run the beans' destroy callbacks; timers are cancelled
     * afterwards through GKTimerTask.cancelTimer.
     */
    private void finalShutdown()
    {
        if (ac != null)
        {
            logger.info("Closing application context");
            ac.close();
            logger.info("Application context closed");
        }
        GKTimerTask.cancelTimer();
    }

    public void waitForShutdown()
    {
        // Sets start itself, so a stop() made before this call is overwritten and does not end the
        // loop.
        start = true;
        waitingForShutdown = true;
        while (start)
        {
            try
            {
                // An interrupt is ignored; only the start flag ends the loop, so shutdown can
                // begin up to two seconds after stop().
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {}
        }
        try
        {
            finalShutdown();
        }
        finally
        {
            // In finally so the hook thread is released even when closing the context throws.
            shutdownComplete.countDown();
        }
    }

    /**
     * Only clears the flag; the context is closed later by the thread in waitForShutdown.
     */
    @ManagedOperation
    public void stop()
    {
        setStart(false);
    }

    @ManagedOperation
    public void runStartupScripts()
    {
        SpringFactoryAccess factory = SpringFactoryAccess.getInstance();
        factory.executeBeanScripts();
    }

    /**
     * Options parsed by JCommander; each is null when absent, which the has-methods test.
     */
    @Parameters(separators = "=")
    public static class Args
    {
        @Parameter(names = {"-f", "--springFactoryFile"}, description = "Spring factory file")
        String factoryFile;

        @Parameter(names = {"-p", "--springLocalFile"}, description = "Spring local file")
        String propertyFile;

        @Parameter(names = {"-c", "--context"}, description = "Context dbMode file")
        String context;

        public boolean hasFactoryFile()
        { return factoryFile != null;}

        public boolean hasPropertyFile()
        { return propertyFile != null;}

        public String getFactoryFile()
        {
            return factoryFile;
        }

        public void setFactoryFile(String factoryFile)
        {
            this.factoryFile = factoryFile;
        }

        public String getPropertyFile()
        {
            return propertyFile;
        }

        public void setPropertyFile(String propertyFile)
        {
            this.propertyFile = propertyFile;
        }

        public String getContext()
        {
            return context;
        }

        public void setContext(String context)
        {
            this.context = context;
        }
    }
}
