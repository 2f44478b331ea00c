package com.zalnomex.core;

import java.io.File;

public class GfyCoreInitializationBuilder$CacheFolderIsNotDirectory extends Exception {
    public GfyCoreInitializationBuilder$CacheFolderIsNotDirectory(File folder) {
        super(String.valueOf(folder));
    }
}
