package com.elvavo.elvavo.debug;

import android.os.Bundle;

import java.io.File;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * Orders log files oldest first by the lastModified values stored in the bundles, keyed by
 * absolute path. A missing key reads as 0.
 */
class Logback$LogFileComparator implements Comparator {
    private Hashtable<String, Bundle> bundles;

    public Logback$LogFileComparator(Hashtable<String, Bundle> bundles) {
        this.bundles = bundles;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        File file1 = (File) obj1;
        File file2 = (File) obj2;

        return (int) (this.compareLastModified(file1, file2));
    }

    public int compareLastModified(File file1, File file2) {
        Bundle bundle1 = this.bundles.get(file1.getAbsolutePath());
        Bundle bundle2 = this.bundles.get(file2.getAbsolutePath());
        return Long.valueOf(bundle1.getLong("lastModified")).compareTo(bundle2.getLong("lastModified"));
    }
}
