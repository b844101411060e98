/*
 * Finds the leaf folders of a Maven multi-module tree by reading the module list in each pom.xml,
 * starting from a base folder. A folder whose pom has modules is not listed itself; the method
 * recurses into each module path relative to that folder. A folder whose pom has no modules is
 * added to the result, so folders come out depth-first in declaration order.
 */
package com.eltenix.platform.springsupport;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.XMLUtils;

import java.util.List;

import org.w3c.dom.Element;

/**
 * This class indexes the location of maven folders so that they can be used to find file location inside our projects.
 * It currently navigates all projects from a base folder
 * 
 *
 */

public class MavenIndexUtils
{

    private static final String POM_FILE = "pom.xml";
    private static final String ELEMENT_MODULES = "modules";
    private static final String ELEMENT_MODULE = "module";
    private static final String ELEMENT_PROJECT = "project";

    public static List<String> getMavenProjectFolders(String folderName)
    {
        List<String> result = CollectionUtils.newList();
        getMavenProjectFolders(folderName,result);
        return result;
    }

    private static void getMavenProjectFolders(String folderName, List<String> mavenFolders)
    {
        String pomFile = FileUtils.mkFilePath(folderName,POM_FILE);
        List<String> modules = getMavenModules(pomFile);
        // getMavenModules returns null when the pom has no modules element, and that folder then
        // counts as a project.
        if (CollectionUtils.isNullContainer(modules))
        {
           mavenFolders.add(folderName); 
        }
        else
        {
            for (String module:modules)
            {
                String moduleFolder = FileUtils.mkFilePath(folderName,module);
                getMavenProjectFolders(moduleFolder,mavenFolders);
            }
        }
    }


    public static List<String> getMavenModules(String pomFile)
    {
        List<String> moduleNames = CollectionUtils.newList();
        // A null here means the pom has no module section. It is returned as null, not as an empty
        // list, and the recursion treats it as a leaf.
        Element moduleList = XMLUtils.getSingleElement(pomFile, ELEMENT_MODULES,ELEMENT_PROJECT);
        if (moduleList == null)
            return null;
        List<Element> modules = XMLUtils.getChildElements(moduleList,ELEMENT_MODULE);
        for (Element module:modules)
        {
            // The text content is used as it stands as a relative folder name.
            String moduleName = module.getTextContent();
            moduleNames.add(moduleName);
        }
        return moduleNames;
    }
   
   
    
    
    

}
