/*
 * Accumulates the files to fetch together with a status that each checker overwrites, so the last
 * check that sets one wins: a drama setting 2 followed by a cover setting 3 leaves 3.
 */
package app.film.download;

import cn.galvivo.server.bean.film.parent.ResourceFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Resource collector holding a list of ResourceFile objects and a download status flag.
 *
 */
public class ResourceCollector {

    public List<ResourceFile> files = new ArrayList<>();
    public int status = 1;

    /**
     * Removes entries whose path repeats an earlier one and returns the same live list for callers
     * to append to; a repeat appended afterwards stays until the next call.
     */
    public List<ResourceFile> removeDuplicates() {
        Set<String> distinctPaths = new HashSet<>();
        List<ResourceFile> duplicates = new ArrayList<>();
        for (ResourceFile file: files) {
            if(distinctPaths.contains(file.getPath())) {
                duplicates.add(file);
            }else {
                distinctPaths.add(file.getPath());
            }
        }
        files.removeAll(duplicates);
        return files;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
