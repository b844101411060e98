/*
 * Groups lifecycle-controlled components so they can be started, stopped and inspected together,
 * and exposes those actions over JMX through Spring annotations. Incoming modules go through
 * ProxyManagedProcessor.asManagedProcessors, so plain objects with start and stop methods are
 * wrapped and ManagedProcessor instances are kept as they are. start and stop walk the list in
 * order, and by default ignoreRunningStatus makes them call every processor. The configured status
 * flag decides in initModules whether the package starts (through autoStart, which honors
 * pauseOnStart) or stops, while getPackageStatus derives the live state from each processor's
 * isRunning.
 */
package com.eltenix.platform.process;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Spring exports each instance as an MBean under this object name, so the annotated operations and
 * attributes below can be called remotely.
 */
@ManagedResource(objectName="ABIS:type=System,category=MessageHandlers,name=Controller", 
		description="Multi modal processor packages")
public class MessageProcessorPackage implements ManagedComponentSet {
	static Logger logger = LoggerFactory.getLogger(MessageProcessorPackage.class);
	
	/**
	 * AllRunning when no processor reports stopped, AllStopped when none reports running,
	 * PartialStopped otherwise.
	 */
	public static enum PackageStatus { AllRunning, AllStopped, PartialStopped }	
	
	/**
	 * The same list object lives as long as the package, because setters replace its contents
	 * rather than the reference; a list obtained from getManagedProcessors therefore sees later
	 * changes.
	 */
	List<ManagedProcessor> processors = CollectionUtils.newList();
	/**
	 * True by default, so start and stop call every processor even if it already reports the
	 * target state.
	 */
	boolean ignoreRunningStatus = true;
	/**
	 * Desired state read by initModules, not the live state, which comes from getPackageStatus.
	 */
	boolean status;
	/**
	 * Read only by autoStart; when true the package is stopped instead of started.
	 */
	boolean pauseOnStart = false;
	String packageName = "unnamed-package";
	
	public MessageProcessorPackage() {
	}
	
	public MessageProcessorPackage(List<? extends Object> modules) {
		setModules(modules);
	}

	
	public Iterator<Object> iterator() {
		return CollectionUtils.castIterator(processors.iterator());
	}
	
	public List<ManagedProcessor> getManagedProcessors() {
		return processors;
	}
	
	/**
	 * Hands the result of CollectionUtils.flattenMultiList to setModules, so each element is
	 * wrapped or kept exactly as in a single module list.
	 */
	public void setModuleLists(List<? extends Object> modules) {
		List<Object> flatList = CollectionUtils.flattenMultiList(modules, Object.class);
		setModules(flatList);
	}
	
	/**
	 * An element that is neither a ManagedProcessor nor has start and stop methods makes the
	 * conversion throw, and the current list stays untouched because replacement only happens
	 * afterwards.
	 */
	public void setModules(List<? extends Object> modules) {
		List<ManagedProcessor> processors = ProxyManagedProcessor.asManagedProcessors(modules);
		setManagedProcessors(processors);
	}
	
	public void setManagedProcessors(List<? extends ManagedProcessor> processors) {
		this.processors.clear();
		this.processors.addAll(processors);		
	}
	
	@ManagedOperation(description="Stops all contained processors")
	public void stop() {
		for (ManagedProcessor container : processors) {
			// With ignoreRunningStatus false, processors already stopped are skipped; of two
			// processors where only the first runs, only the first receives stop.
			if (container.isRunning() || this.isIgnoreRunningStatus()) {
				container.stop();
			}
		}
	}
	
	
	@ManagedOperation(description="Starts all contained processors")
	public void start() {
		for (ManagedProcessor container : processors) {
			if (!container.isRunning() || this.isIgnoreRunningStatus()) {
				container.start();
			}
		}
	}

	/**
	 * Moves one processor to the requested state only when it differs and reports whether it did;
	 * a running container asked for true returns false and is left alone.
	 */
	public static boolean setContainerStatus(ManagedProcessor container,
			boolean status) {
		boolean statusChange = (container.isRunning() != status);
		if (statusChange) {
			if (status) {
				container.start();
			} else {
				container.stop();
			}
		}
		return statusChange;
	}

	/**
	 * Returns the PackageStatus name, such as PartialStopped, rather than a boolean.
	 */
	@ManagedAttribute(description="Returns true if all current packages are running")
	public String getRunStatus() {
		return getPackageStatus().toString();
	}

	@ManagedAttribute
	public String getClassName() {
		return Commons.classShortName(this);
	}

	public boolean isStatus() {
		return status;
	}

	/**
	 * An empty package counts as running, since getPackageStatus reports AllRunning when there are
	 * no processors.
	 */
	public boolean isRunning() {
		return getPackageStatus() == PackageStatus.AllRunning;
	}


	/**
	 * Polls isRunning once per processor. With no processors both flags stay true and AllRunning
	 * wins because it is tested first; one running and one stopped processor clear both flags,
	 * giving PartialStopped.
	 */
	public PackageStatus getPackageStatus() {
		boolean allRunning = true;
		boolean allStopped = true;
		for (ManagedProcessor container : processors) {
			boolean hasRunState = container.isRunning();
			if (!hasRunState) {
				allRunning = false;
			} else {
				allStopped = false;
			}
		}
		PackageStatus result;
		if (allRunning) {
			result = PackageStatus.AllRunning;
		} else if (allStopped) {
			result = PackageStatus.AllStopped;
		} else {
			result = PackageStatus.PartialStopped;
		}
		return result;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	@ManagedAttribute(description = "If set to true stop/start actions will ignore current status")
	public boolean isIgnoreRunningStatus() {
		return ignoreRunningStatus;
	}

	@ManagedAttribute
	public void setIgnoreRunningStatus(boolean ignoreRunningStatus) {
		this.ignoreRunningStatus = ignoreRunningStatus;
	}
	
	/**
	 * 
	 * See package status and start modules accordingly:
	 * 
	 */
	public void initModules() {		
		// A true status starts the modules through autoStart, which still stops them when
		// pauseOnStart is set; false stops them.
		if (status) {
			logger.info("Initializing package modules for " + getPackageName());
			autoStart();
		} else {
			logger.info("Stopping package modules for " + getPackageName());
			stop();
		}
	}

	@ManagedAttribute
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public boolean isPauseOnStart() {
		return pauseOnStart;
	}

	public void setPauseOnStart(boolean pauseOnStart) {
		this.pauseOnStart = pauseOnStart;
	}

	public void autoStart() {
		if (this.isPauseOnStart()) {
			stop();
		} else {
			start();
		}		
	}

}
