/*
 * Lists the names of three secondary processes, gathered in processSet from the string constants
 * in ProcessNames.
 */
package com.xm.ark.adcore.global;

import java.util.HashSet;
import java.util.Set;

public interface IProcess {
    /**
     * The anonymous HashSet subclass fills itself in its instance initializer; the field is final,
     * but the set itself stays mutable.
     */
    Set<String> processSet = new HashSet<String>() {
        {
            add(ProcessNames.fileDownloaderProcess);
            add(ProcessNames.remoteProcess);
            add(ProcessNames.monitorProcess);
        }
    };

    interface ProcessNames {

        String remoteProcess = "remote";
        String fileDownloaderProcess = "filedownloader";
        String monitorProcess = "monitor";
    }


}
