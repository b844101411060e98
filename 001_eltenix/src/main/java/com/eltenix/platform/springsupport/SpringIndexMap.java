/*
 * Builds an in-memory index of Spring XML bean definitions and renders text reports on it, most of
 * them exposed over JMX. Indexing starts at a factory resource: the private indexSpringResource
 * resolves each reference, records the import edge and the file comment, turns bean and alias
 * elements into entries, then recurses into that file's imports. Every bean passes through add,
 * which stores it in beanMap and lets indexBean fill the derived maps (project to locations,
 * location to bean names, parent to children). Reports walk projectIndex, then fileIndex, then
 * beanMap, and print through ObjectFormatter. The index can be saved and reloaded, and reset and
 * restrictContents remove beans together with the map entries that refer to them.
 */
package com.eltenix.platform.springsupport;

import com.eltenix.platform.lamda.LambdaUtils;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.DebugUtils;
import com.eltenix.platform.utils.EncodingUtils;
import com.eltenix.platform.utils.ExternalData;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.FormattedObject;
import com.eltenix.platform.utils.KeyListMap;
import com.eltenix.platform.utils.KeySetMap;
import com.eltenix.platform.utils.ObjectFormatter;
import com.eltenix.platform.utils.ResourceUtils;
import com.eltenix.platform.utils.StringUtils;
import com.eltenix.platform.utils.XMLUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.w3c.dom.Element;

/**
 * Spring's JMX export registers this object under the given name; getters marked ManagedAttribute
 * and methods marked ManagedOperation become its visible attributes and operations.
 */
@ManagedResource(objectName = "ABIS:type=Debug,category=springIndex,name=Status", description = "Spring factory Index")
public class SpringIndexMap implements FormattedObject, ExternalData, Externalizable {

    static Logger logger = LoggerFactory.getLogger(SpringIndexMap.class);

    private static final long serialVersionUID = 1L;
    /**
     * Marker that parseLocation looks for in a file name; the part after it becomes the location
     * used as a key in fileIndex and projectIndex.
     */
    private static final String ResourcePath = "src/main/resources/";
    private static final String ELEMENT_BEAN = "bean";
    private static final String ELEMENT_BEANS = "beans";
    private static final String ELEMENT_ALIAS = "alias";
    private static final String ELEMENT_IMPORT = "import";
    private static final String ATTRIBUTE_ALIAS = "alias";
    private static final String ATTRIBUTE_RESOURCE = "resource";
    
    // Index all the beans
    Map<String, BeanIndexEntry>           beanMap = CollectionUtils.newMap();

    // Resolve name vs alias
    Map<String, String>                   aliasMap = CollectionUtils.newMap();

    // Files imported from each file
    KeyListMap<String, String>            fileImportMap = new KeyListMap<>();
    
    // Files importing each file
    KeyListMap<String, String>            importRefMap = new KeyListMap<>();

    // Reverse alias map: name to aliases
    KeySetMap<String,String>              reverseAliasMap = new KeySetMap<>();

    // Map projects to files
    KeySetMap<String, String>              projectIndex = new KeySetMap<>();

    // Map Files to beans
    KeyListMap<String, String>              fileIndex = new KeyListMap<>();

    // Map bean Hierarchy back to leaves
    KeySetMap<String, String>              beanHierarchy = new KeySetMap<>();
    Map<String, String>                   beanParentMap = CollectionUtils.newMap();

    /**
     * Chooses between the plain and the hierarchy layout in formatBean(bean, formatter); it is not
     * part of the saved data.
     */
    boolean verbose = false;

    /**
     * Root resource used by showResourceTree and re-indexed by reset(String); the save format does
     * not include it, so an index built by createFromCacheFile starts with it null.
     */
    String factoryFile;
    
    /*
     * Construction
     */

    @ManagedResource(objectName = "ABIS:type=Debug,category=springIndex,name=Actions", description = "Spring factory Index")
    public static class Ops {
        /**
         * Separate JMX bean whose operations all forward to the index it wraps, so the actions can
         * be registered under their own object name.
         */
        SpringIndexMap    indexMap;

        public Ops(SpringIndexMap indexMap) {
            this.indexMap = indexMap;
        }
        
        @ManagedOperation
        public void reset(String factoryFile) {
            indexMap.reset(factoryFile);
        }
        @ManagedOperation
        public String showBeansForClass(String className) {
            return indexMap.showBeansForClass(className);
        }
        @ManagedOperation
        public String showBean(String beanName) {
            return indexMap.showBean(beanName);
        }
        @ManagedOperation(description = "Show all beans for resource")
        public String showResource(String resource) {
            return indexMap.showResource(resource);
        }
        @ManagedOperation(description = "Show all resources and beans for project")
        public String showProject(String project) {
            return indexMap.showProject(project);
        }
        @ManagedOperation(description = "Show all projects")
        public String showProjects() {
            return indexMap.showProjects();
        }
        @ManagedOperation(description = "Show all resource files")
        public String showResources() {
            return indexMap.showResources();
        }
        @ManagedOperation(description = "Fill report on the factory")
        public String showReport() {
            return indexMap.showReport();
        }
        @ManagedOperation(description = "Display the tree of dependent resource files")
        public String showResourceTree() {
            return indexMap.showResourceTree();
        }
    }

    /**
     * The factory file is stored before indexing so that showResourceTree and later resets have a
     * root to start from.
     */
    public static SpringIndexMap createForFactory(String factoryFile) {
        SpringIndexMap result = new SpringIndexMap();
        result.factoryFile = factoryFile;
        result.indexSpringResource(factoryFile);
        return result;
    }

    /**
     * Fills a new index from the format written by saveToFile; the derived maps are rebuilt on
     * load because each bean read goes through add.
     */
    public static SpringIndexMap createFromCacheFile(String loadFile) throws IOException {
        SpringIndexMap result = new SpringIndexMap();
        result.loadFromFile(loadFile);
        return result;
    }

    public SpringIndexMap() {
        logger.debug("Generating instance");
    }

    
    /*
     * Show Reports
     */
    
    public void add(BeanIndexEntry indexEntry) {
        // beanMap is keyed by bean name, so a second entry with the same name replaces the first
        // there, while indexBean still adds its name and location to the derived maps.
        beanMap.put(indexEntry.getBeanName(), indexEntry);
        indexBean(indexEntry);
    }

    public void updateIndex() {
        // Re-applies indexBean to every stored bean without clearing the derived maps first, so it
        // adds to what they already hold.
        for (BeanIndexEntry indexEntry : beanMap.values()) {
            indexBean(indexEntry);
        }
    }

    @ManagedAttribute
    public int getElementCount() {
        return beanMap.size();
    }

    @ManagedAttribute
    public int getFileCount() {
        // fileIndex gets keys only through indexBean, so this counts locations that contributed at
        // least one bean.
        return fileIndex.size();
    }

    @ManagedAttribute
    public int getAliasCount() {
        return aliasMap.size();
    }

    @ManagedAttribute
    public int getProjectCount() {
        return projectIndex.size();
    }

    @ManagedOperation
    public String showProject(String project) {
        ObjectFormatter formatter = new ObjectFormatter();

        formatProject(formatter, project);
        return formatter.toString();
    }

    @ManagedOperation
    public String showResource(String resource) {
        ObjectFormatter formatter = new ObjectFormatter();

        formatResource(formatter, resource);
        return formatter.toString();
    }

    @ManagedOperation
    public String showProjects() {
        ObjectFormatter formatter = new ObjectFormatter();

        // Prints one block per project, listing every location recorded for it.
        for (Entry<String, Collection<String>> entry : projectIndex.entrySet()) {
            formatter.printCollectionV(entry.getKey(), entry.getValue());
        }
        return formatter.toString();
    }

    public String showReport() {
        return toString();
    }

    @ManagedOperation
    public String showResources() {
        // Builds lines of the form project:location and sorts them, so a bean file at
        // spring/app.xml in project core shows as core:spring/app.xml; when no project is found,
        // string concatenation yields null:spring/app.xml.
        Collection<String> resourceList = fileIndex.keySet();

        List<String> qualifiedList = CollectionUtils.newList();
        for (String resource : resourceList) {
            String project = getProjectForResource(resource);
            qualifiedList.add(project + ":" + resource);
        }
        Collections.sort(qualifiedList);

        return CollectionUtils.containerToString(qualifiedList, "\n");
    }

    private String getProjectForResource(String resource) {
        // Reverse lookup from a location to the project whose set holds it; callers such as
        // expandPrint handle a null result as no project.
        return projectIndex.getElementKey(resource);
    }

    public void reset(String factoryFile) {
        // The field is set before the clear, and the private reset leaves it alone, so the
        // re-index below starts from the new root.
        this.factoryFile = factoryFile;
        reset();
        indexSpringResource(factoryFile);
    }
    
    @ManagedAttribute
    public String getFactoryFile() {
        return factoryFile;
    }
    
    @ManagedAttribute
    public void setFactoryFile(String factoryFile) {
        // Setting the attribute triggers a full clear and re-index through reset(String), which
        // assigns the field again.
        this.factoryFile = factoryFile;
        reset(this.factoryFile);
    }
    
    private void reset() {
        // The values are copied to a list first because removeBeanReferences removes from beanMap,
        // and iterating the live values view while doing so could throw
        // ConcurrentModificationException.
        List<BeanIndexEntry> beanEntries = CollectionUtils.newList(beanMap.values());
        for (BeanIndexEntry bean : beanEntries) {
            DebugUtils.checkTraceVariable(bean.getBeanName());
            try {
                // A failure on one bean is logged and the loop moves on; the clears below run
                // regardless, so every map ends empty.
                removeBeanReferences(bean);
            } catch (Exception e) {
                logger.error("Failure on removing references to {}", bean.getBeanName());
            }
        }
        fileCommentMap.clear();
        beanMap.clear();
        fileImportMap.clear();
        importRefMap.clear();
        beanMap.clear();
        aliasMap.clear();
        reverseAliasMap.clear();
        fileIndex.clear();
        projectIndex.clear();
        beanHierarchy.clear();
        beanParentMap.clear();
        reverseAliasMap.clear();
    }

    /**
     * Prints the import tree from the factory file downwards, one tab level per import depth.
     */
    public String showResourceTree() {
        ObjectFormatter formatter = new ObjectFormatter();
        String resourceFile = getFactoryFile();
        expandPrint(formatter, resourceFile);
        return formatter.toString();
    }

    /**
     * Recursive: prints the location with its project prefix when known, its file comment one
     * level deeper, then each imported location one level deeper; there is no visited set, so a
     * location listed under two importers is printed under both.
     */
    private void expandPrint(ObjectFormatter formatter, String resource) {
        List<String> childResources = fileImportMap.get(resource);
        String project = getProjectForResource(resource);
        if (project != null) {
            formatter.println(project + ":" + resource);
        } else {
            formatter.println(resource);
        }
        String comment = fileCommentMap.get(resource);
        if (comment != null) {
            formatter.incrementTabDepth();
            formatter.formatXMLComment(comment);
            formatter.decrementTabDepth();
        }
        if (childResources != null) {
            formatter.incrementTabDepth();
            for (String childResource : childResources) {
                expandPrint(formatter, childResource);
            }
            formatter.decrementTabDepth();
        }

    }

    @ManagedOperation
    public String showBean(String beanName) {
        BeanIndexEntry bean = beanMap.get(beanName);
        ObjectFormatter formatter = new ObjectFormatter();
        formatBean(bean, formatter);
        return formatter.toString();
    }
    
    @ManagedOperation
    public String showBeansForClass(String className) {
        // The name is reduced with Commons.classShortName before matching; the result lists the
        // matching beans and every bean reached from them in beanHierarchy.
        className = Commons.classShortName(className);
        Collection<String> classBeans = selectBeansForClass(className);
        return CollectionUtils.containerToString(classBeans, "\n");
    }
    
    public void formatBean(BeanIndexEntry bean, ObjectFormatter formatter) {
        // Default layout: the verbose flag of this index, descendants shown, location not forced.
        formatBean(bean, formatter, isVerbose(), true, false);
    }
    
    /**
     * In plain mode the bean formats itself. In verbose mode a bean that has a parent, or has
     * descendants with showDescendents set, gets a header, its details, its descendants, then its
     * ancestors. The parent is printed by a recursive call one tab deeper with showDescendents
     * false and explicitLocation true, so for C with parent B with parent A the output nests B
     * under C and A under B. Within that recursion, an ancestor that itself has a parent still
     * lists its descendants, because that block tests only the count.
     */
    public void formatBean(BeanIndexEntry bean, ObjectFormatter formatter, boolean verbose, boolean showDescendents, boolean explicitLocation) {
        if (!verbose) {
            bean.format(formatter, explicitLocation);
        } else if (verbose) {
            Collection<String> descendents = expandHierarchy(bean.getBeanName());

            // Show all hierarchy elements
            boolean displayParents = verbose && bean.isLeafBean();
            boolean displayDescendents = descendents.size() > 0 && showDescendents;

            if (!displayDescendents && !displayParents) {
                bean.format(formatter, explicitLocation);
            } else {
                formatter.printHeader(bean.getBeanName(),'~');
                bean.format(formatter, explicitLocation);

                if (descendents.size() > 0) {
                    formatter.printHeader("Descendents",'.');
                    formatter.printCollection(descendents);
                }
                if (bean.isLeafBean()) {
                    // The parent is looked up by name in beanMap; aliases are not resolved here,
                    // so a parent that is absent under that exact name is reported as not present.
                    BeanIndexEntry parentBean = beanMap.get(bean.getParent());
                    formatter.printHeader("Ancestors", '.');

                    if (parentBean != null) {
                        formatter.incrementTabDepth();
                        formatBean(parentBean, formatter, verbose, false, true);
                        formatter.decrementTabDepth();
                    } else {
                        formatter.printAttribute("Parent not present", bean.getParent());
                    }
                }

            }
        } else {
            bean.format(formatter, explicitLocation);
        }
    }

    /**
     * A set holds the names so that a bean reached both by a direct match and as a descendant is
     * listed once.
     */
    public Collection<String> selectBeansForClass(String className) {
        List<BeanIndexEntry> classBeans = BeanIndexEntry.selectBeans(beanMap.values(), "class", className);

        Set<String>  result = CollectionUtils.newSet();
        List<String> beanNames = LambdaUtils.transformList(classBeans, b -> b.getBeanName());
        result.addAll(beanNames);
        for (String beanName : beanNames) {
            expandHierarchy(beanName, result);
        }
        return result;
    }

    private Collection<String> expandHierarchy(String beanName) {
        Set<String> result = CollectionUtils.newSet();
        expandHierarchy(beanName, result);
        return result;
    }

    /**
     * Depth-first walk of beanHierarchy, which maps a parent to its children. The contains check
     * stops a bean from being visited twice and ends the recursion on cycles; the starting bean is
     * not added unless it is reached again as a descendant.
     */
    private void expandHierarchy(String beanName, Collection<String> beanNames) {

        Collection<String> children = beanHierarchy.get(beanName);
        if (children != null) {
            for (String childBean : children) {
                if (!beanNames.contains(childBean)) {
                    beanNames.add(childBean);
                    expandHierarchy(childBean, beanNames);
                }
            }
        }
    }

    @ManagedAttribute
    public boolean isVerbose() {
        return verbose;
    }

    @ManagedAttribute
    public void setVerbose(boolean reportVerbose) {
        this.verbose = reportVerbose;
    }

    /*
     * Index Spring Files
     */
    public void indexSpringResource(String resource) {
        // Installs the debug trace variables before indexing; reset later checks each bean name
        // against them through DebugUtils.checkTraceVariable.
        DebugUtils.setTraceVariables(CollectionUtils.newSetV("ABISQueueMonitor.${queueMonitorMode}"));
        // A resource that StringUtils.isNullString rejects leaves the index unchanged.
        if (StringUtils.isNullString(resource)) {
            return;
        }
        // A null parent marks the root; indexLocationImport ignores null, so the root file gets no
        // incoming import edge.
        indexSpringResource(resource, null);
    }

    /**
     * Substitutes system properties, then asks ResourceUtils.whichResource for the path. Failing
     * that, it joins the parent location's directory with the reference as written and tries
     * again. If both lookups fail, the substituted path is returned as it is instead of null.
     */
    public static String resolveResourcePath(String importRef, String parentLocation) {
        String importPath = resolveSystemVariables(importRef);

        String resource = ResourceUtils.whichResource(importPath);
        if (ResourceUtils.isNullResource(resource)) {
            String parentPath = FileUtils.dirName(parentLocation);
            String importRef2 = FileUtils.mkFilePath(parentPath, importRef);
            resource = ResourceUtils.whichResource(importRef2);
            if (ResourceUtils.isNullResource(resource)) {
                resource = importPath;
            }
        }
        
        return resource;
    }
    
    /**
     * After each substitution the search restarts from the start of the new string, so a property
     * value that itself contains ${...} is expanded too. With -Denv=prod, conf/${env}/beans.xml
     * becomes conf/prod/beans.xml.
     */
    public static String resolveSystemVariables(String importRef) {
        int dollarPos = importRef.indexOf("${");
        String result = importRef;

        while(dollarPos >= 0) {
            result = resolveSystemVariable(result, dollarPos);
            dollarPos = result.indexOf("${");
        }
        return result;
    }

    /**
     * Replaces one ${name} that starts at dollarPos with System.getProperty(name) and expects a
     * closing brace after it. Tracing a${x}b: dollarPos is 1, endPos is 4, the name is x, and the
     * result is a, then the value, then b. The prefix and suffix are appended only when they are
     * non-empty.
     */
    public static String resolveSystemVariable(String importRef, int dollarPos) {
        String result = importRef;
        if (dollarPos >= 0) {
            int endPos = importRef.indexOf("}", dollarPos + 2);
            String varName = importRef.substring(dollarPos + 2, endPos);
            String value = System.getProperty(varName);
 
            StringBuffer buffer = new StringBuffer();
            if (dollarPos > 0) {
                buffer.append(importRef.substring(0, dollarPos));
            }
            buffer.append(value);
            if (endPos < importRef.length() - 1) {
                buffer.append(importRef.substring(endPos + 1));
            }
            result = buffer.toString();
        }
        return result;
    }

    
    /**
     * Unlike resolveResourcePath, this falls back to the substituted reference relative to the
     * parent's directory and skips the file when neither lookup finds it.
     */
    private void indexSpringResource(String importRef, String parentLocation) {
        String resource;
        String masterFilePath;

        importRef = resolveSystemVariables(importRef);
        resource = ResourceUtils.whichResource(importRef);

        if (ResourceUtils.isNullResource(resource)) {
            String parentPath = FileUtils.dirName(parentLocation);
            masterFilePath = FileUtils.mkFilePath(parentPath, importRef);
            resource = ResourceUtils.whichResource(masterFilePath);
            if (ResourceUtils.isNullResource(resource)) {
                logger.error("Skipping resource with no value");
                return;
            }
        } else {
            masterFilePath = importRef;
        }

        // Splits the resolved path into a project and a project-relative location; the location
        // becomes the key in every file-level map.
        ResourceLocation resLoc = parseResourceLocation(resource);
        String location = resLoc.getLocation();
        String project  = resLoc.getProject();

        // fileIndex gets keys only from indexed beans, so this check skips files that already
        // contributed beans. Because it runs before the edge is recorded, a second importer of
        // such a file gets no edge in fileImportMap.
        if (fileIndex.containsKey(location)) {
            logger.debug("Location {} is already indexed", location);
            return;
        }

        // Recording the edge before the children are indexed keeps fileImportMap in the order the
        // imports appear.
        indexLocationImport(parentLocation, location);

        // The file-level comment is kept separately from bean comments; only expandPrint prints
        // it.
        String comment = XMLUtils.getFileComment(resource);
        if (comment != null) {
            fileCommentMap.put(location, comment);
        }
        
        List<Element> beanElements = XMLUtils.getAllElements(resource, ELEMENT_BEAN, ELEMENT_BEANS);
        // Comments come back keyed by bean name; applyComment looks them up that way.
        Map<String, String> commentMap = XMLUtils.getAllComments(resource, ELEMENT_BEAN, ELEMENT_BEANS);
        indexBeanElements(beanElements, project, location, commentMap);

        List<Element> aliasElements = XMLUtils.getAllElements(resource, ELEMENT_ALIAS);
        indexAliasElements(aliasElements);

        // Children are indexed with this location as their parent, so their relative fallback is
        // resolved against this location's directory.
        List<String> childImportRefs = getImportRefs(resource);
        for (String childImportRef : childImportRefs) {
            indexSpringResource(childImportRef, location);
        }
    }

    private void indexAliasElements(List<Element> aliasElements) {

        // A null element list is tolerated and adds nothing.
        if (aliasElements == null) {
            return;
        }
        for (Element aliasElement : aliasElements) {
            String name = XMLUtils.getAttributeValue(aliasElement, "name");
            String alias = XMLUtils.getAttributeValue(aliasElement, ATTRIBUTE_ALIAS);
            indexNameAlias(name, alias);
        }
    }
    
    /**
     * rootName becomes the project name of every entry; entries that report isNull after parsing
     * are dropped before they reach add.
     */
    private void indexBeanElements(List<Element> beanElements, String rootName, String location, Map<String, String> commentMap) {

        if (beanElements == null) {
            return;
        }
        for (Element element : beanElements) {
            BeanIndexEntry beanEntry = new BeanIndexEntry();
            beanEntry.setProjectName(rootName);
            beanEntry.fromDocumentElement(element, location);
            if (!beanEntry.isNull()) {
                applyComment(beanEntry, commentMap);
                add(beanEntry);
            }
        }
    }

    /**
     * Only a comment stored under the bean's own name is applied; without one the entry keeps what
     * fromDocumentElement gave it.
     */
    private void applyComment(BeanIndexEntry beanEntry, Map<String, String> commentMap) {

        String beanName = beanEntry.getBeanName();
        if (commentMap != null) {
            String comment = commentMap.get(beanName);
            if (comment != null) {
                beanEntry.setComment(comment);
            }
        }
    }

    /**
     * Pair of project name and location, as produced by parseResourceLocation; the project is null
     * when the path carries no separator.
     */
    public static class ResourceLocation {

        String project;
        String location;

        public ResourceLocation(String project, String location) {
            setProject(project);
            setLocation(location);
        }

        public String getProject() {
            return project;
        }

        public void setProject(String project) {
            this.project = project;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }

    public static ResourceLocation parseResourceLocation(String resourcePath) {
        // A jar-style path containing !/ is split there; any other path is split at
        // /target/classes/. For file:/w/core/target/classes/spring/app.xml this leaves
        // file:/w/core before the split and spring/app.xml after it.
        String separator = resourcePath.contains("!/") ? "!/" : "/target/classes/";
        int pos = resourcePath.indexOf(separator);
        // Without the separator, the whole path is the location and there is no project.
        if (pos < 0) {
            return new ResourceLocation(null, resourcePath);
        }
        String token1 = resourcePath.substring(0, pos);
        String token2 = resourcePath.substring(pos + separator.length());
        Commons.consume(token1,token2);
        List<String> tokens = Commons.getRecordTokens(resourcePath, separator);

        if (tokens.size() != 2) {
            DebugUtils.stop();    
        }
        // The project is taken with Commons.getLastToken from the part before the separator, split
        // on slashes.
        String project = Commons.getLastToken(tokens.get(0), "/");
        String location = tokens.get(1);
        return new ResourceLocation( project, location);
    }

    /**
     * Get all XML Files in the specified folder index them
     * 
     * @param folderName
     */
    public void indexFolder(String folderName) {
        // Indexes every xml file found recursively under the folder, using the folder's base name
        // as the project of all of them.
        List<String> fileNames = FileUtils.getFilenamesRecurse(folderName, "xml");
        String rootName = FileUtils.baseName(folderName);
        for (String fileName : fileNames) {
            indexFile(fileName, rootName);
        }
    }

    /**
     * index a particular file
     * 
     * @param fileName
     * @param rootName
     */
    private void indexFile(String fileName, String rootName) {
        // Unlike indexSpringResource, this follows no imports and stores no file comment. Import
        // references are recorded as edges exactly as written in the file, without resolution.
        String location = parseLocation(fileName, rootName);
        List<Element> beanElements = XMLUtils.getAllElements(fileName, ELEMENT_BEAN, ELEMENT_BEANS);
        Map<String, String> commentMap = XMLUtils.getAllComments(fileName, ELEMENT_BEAN, ELEMENT_BEANS);
        List<Element> aliasElements = XMLUtils.getAllElements(fileName, ELEMENT_ALIAS);
        List<String> importRefs = getImportRefs(fileName);

        indexBeanElements(beanElements, rootName, location, commentMap);
        indexAliasElements(aliasElements);
        importRefs.forEach(ref -> indexLocationImport(location,ref));
    }

    /**
     * Collects the resource attribute of each import element and skips elements without one; the
     * strings are returned unresolved.
     */
    static List<String> getImportRefs(String fileName) {
        List<String> result = CollectionUtils.newList();
        List<Element> importElements = XMLUtils.getAllElements(fileName, ELEMENT_IMPORT);
        for (Element importMap : importElements) {
            String importRef = XMLUtils.getAttributeValue(importMap, ATTRIBUTE_RESOURCE);
            if (importRef != null) {
                result.add(importRef);
            }
        }
        return result;
    }

    /**
     * The forward and reverse maps are updated together so they stay mirror images;
     * removeBeanReferences relies on importRefMap to find the importers to unlink.
     */
    private void indexLocationImport(String location, String importRef) {
        if ((location == null) || (importRef == null)) {
            return;
        }
        fileImportMap.putElement(location, importRef);
        importRefMap.putElement(importRef,location);
        
    }

    private void indexNameAlias(String name, String alias) {
        // aliasMap keeps one name per alias, while reverseAliasMap collects every alias of a name
        // so that removeBeanReferences can drop them with the bean.
        aliasMap.put(alias, name);
        reverseAliasMap.putElement(name, alias);
    }

    /**
     * Takes the text after src/main/resources/ first, and only when that yields null tries the
     * text after the folder name and a slash.
     */
    private String parseLocation(String fileName, String rootName) {
        String location = StringUtils.splitBack(fileName, ResourcePath);
        if ((location == null) && (rootName != null)) {
            location = StringUtils.splitBack(fileName, rootName + "/");
        }
        return location;
    }

    /**
     * Index a particular bean
     * 
     * @param indexEntry
     */

    public void indexBean(BeanIndexEntry indexEntry) {
        // Fills the derived maps: project to location, location to bean name, and, for beans where
        // isLeafBean holds, parent name to child name in beanHierarchy.
        String root = indexEntry.getProjectName();
        String location = indexEntry.getLocation();
        String beanName = indexEntry.getBeanName();
        projectIndex.putElement(root, location);
        fileIndex.putElement(location, beanName);

        if (indexEntry.isLeafBean()) {
            beanHierarchy.putElement(indexEntry.getParent(), beanName);
        }
    }

    @Override
    public String toString() {
        // showReport returns this text, which ObjectFormatter produces for this FormattedObject.
        return ObjectFormatter.format(this);
    }

    @Override
    public void format(ObjectFormatter formatter) {
        // Report layout: a header underlined with * per project, one with - per location, then
        // each bean of that location through formatBean.
        for (String project : projectIndex.keySet()) {
            formatter.printHeader(project, '*');
            formatProject(formatter, project);
        }
    }

    public void formatProject(ObjectFormatter formatter, String project) {
        for (String location : projectIndex.get(project)) {
            formatter.printHeader(location, '-');
            formatResource(formatter, location);
        }
    }

    public void formatResource(ObjectFormatter formatter, String location) {
        // Beans are printed in the order fileIndex lists their names for the location.
        for (String beanName : fileIndex.get(location)) {
            BeanIndexEntry indexEntry = beanMap.get(beanName);
            formatBean(indexEntry, formatter);
        }
    }

    /**
     * Writes only beans, aliases and the import map; the other maps are rebuilt from the beans on
     * load, while file comments, factoryFile and verbose are not saved.
     */
    public void saveToFile(String fileName) throws IOException {
        FileOutputStream fos = new FileOutputStream(fileName);
        ObjectOutputStream dos = new ObjectOutputStream(fos);
        writeExternalData(dos);
        dos.close();
    }

    public void loadFromFile(String fileName) throws IOException {
        // Entries are added to whatever the index already holds, since nothing here clears it
        // first.
        FileInputStream fis = new FileInputStream(fileName);
        ObjectInputStream ois = new ObjectInputStream(fis);
        readExternalData(ois);
    }

    @Override
    public void writeExternalData(DataOutput output) throws IOException {
        // Each section is a count followed by its entries, and readExternalData must read them in
        // this same order. The import lists are joined with commas into one string per location.
        output.writeInt(beanMap.size());
        for (BeanIndexEntry beanEntry : beanMap.values()) {
            EncodingUtils.encodeSerializedObject(output, beanEntry);
        }

        output.writeInt(aliasMap.size());
        for (Entry<String, String> entry : aliasMap.entrySet()) {
            EncodingUtils.encodeString(output, entry.getKey());
            EncodingUtils.encodeString(output, entry.getValue());
        }
        
        output.writeInt(fileImportMap.size());
        for (Entry<String, List<String>> entry : fileImportMap.entrySet()) {
            EncodingUtils.encodeString(output, entry.getKey());
            EncodingUtils.encodeString(output, CollectionUtils.containerToString(entry.getValue(),","));
        }
    }

    @Override
    public void readExternalData(DataInput input) throws IOException {
        int entryCount = input.readInt();
        for (int ix = 0; ix < entryCount; ix++) {
            // Each bean passes through add, so projectIndex, fileIndex and beanHierarchy are
            // rebuilt as it is read.
            BeanIndexEntry indexEntry = (BeanIndexEntry) EncodingUtils.decodeTypedObject(input);
            add(indexEntry);
        }
        int aliasCount = input.readInt();
        for (int ix = 0; ix < aliasCount; ix++) {
            // aliasMap was written key first, so the alias is read before the name it stands for.
            String alias = EncodingUtils.decodeString(input);
            String name = EncodingUtils.decodeString(input);
            indexNameAlias(name, alias);
        }
        int importRefCount = input.readInt();
        for (int ix = 0; ix < importRefCount; ix++) {
            String location = EncodingUtils.decodeString(input);
            String refListString = EncodingUtils.decodeString(input);
            // The comma-joined list written by writeExternalData is split back into single
            // imports, and each is recorded as an edge again.
            List<String> importList = Commons.getTokens(refListString, ",");
            for (String importRef : importList) {
                indexLocationImport(location,importRef);
            }
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Java serialization of this object uses the same format as saveToFile.
        writeExternalData(out);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        readExternalData(in);
    }
    
    /**
     * Remove all files not referenced from the parameter
     * @param location
     */
    
    public void restrictContents(String location) {
        // Keeps only the beans whose location can be reached from the given location through
        // fileImportMap, the given location included; every other bean is removed with its
        // references.
        Set<String> locationRefs = getReferencedLocations(location);
        removeNonReferencedElements(locationRefs);
        removeNonReferencedLocations();
        removeNonReferencedProjects();
    }
 

    private void removeNonReferencedLocations() {
        for (Entry<String, List<String>> entry : fileIndex.entrySet()) {
            if (CollectionUtils.isNullContainer(entry.getValue())) {
                continue;
            }
        }
    }

    private void removeNonReferencedProjects() {
    }

    private void removeNonReferencedElements(Set<String> locationRefs) {
        // The values are copied before the loop because removeBeanReferences removes from beanMap
        // while it runs.
        List<BeanIndexEntry> beanEntries = CollectionUtils.newList(beanMap.values());
        for (BeanIndexEntry beanRef : beanEntries) {
            String location = beanRef.getLocation();
            if (!locationRefs.contains(location)) {
                removeBeanReferences(beanRef);
            }
        }
    }

    /**
     * Removes the bean from beanMap and from its parent's child set. When its location is left
     * with no beans, it also drops the project's link to that location, the location's file
     * comment and every import edge that points at it. Finally it drops the bean's aliases. Any
     * exception is logged and swallowed so that a bulk removal goes on with the next bean.
     */
    private void removeBeanReferences(BeanIndexEntry beanRef) {
        try {
            String beanName = beanRef.getBeanName();
            String location = beanRef.getLocation();
            
            beanMap.remove(beanName);
            
            if (beanRef.isLeafBean()) {
                String parent = beanRef.getParent();
                beanHierarchy.removeElement(parent, beanName);
            }
            
            Collection<String> beanList = fileIndex.removeElement(location,beanName);
            if (beanList.size() == 0) {
                String project = beanRef.getProjectName();
                projectIndex.removeElement(project, location);
                fileCommentMap.remove(location);
                for (String parentRef : importRefMap.remove(location)) {
                    fileImportMap.removeElement(parentRef,location);
                }
            }
            
            Collection<String> aliasNames = reverseAliasMap.remove(beanName);
            if (aliasNames != null) {
                aliasNames.forEach(a -> aliasMap.remove(a));
            }
        } catch (Exception e) {
            logger.error("Failure removing references to {}", beanRef.getBeanName(), e);
        }
    }
    
    
    public Set<String> getReferencedLocations(String location) {
        Set<String> result = CollectionUtils.newSet();
        getReferencedLocations(location,result);
        return result;
    }
    
    /**
     * Depth-first walk of fileImportMap that adds each location before descending; the contains
     * check stops import cycles and repeated imports from being walked twice.
     */
    private void getReferencedLocations(String location, Set<String> locationRefs) {
        
        locationRefs.add(location);
        List<String> importRefs = fileImportMap.get(location);
        if (importRefs == null) {
            return;
        }
        
        for (String importRef : importRefs) {
            if (!locationRefs.contains(importRef)) {
                getReferencedLocations(importRef, locationRefs);
            }
        }
    }
    
    /**
     * Maps a location to the comment XMLUtils.getFileComment found in that file. Field
     * initializers finish before any method can run, so declaring it last does not matter to reset
     * or indexing.
     */
    private Map<String, String>              fileCommentMap = CollectionUtils.newMap();
    
}
