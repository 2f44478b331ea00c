package com.zalnomex.core;

import java.io.File;

public class GfyCoreInitializationBuilder$CacheFolderDoesNotExist extends Exception {
    public GfyCoreInitializationBuilder$CacheFolderDoesNotExist(File folder) {
        super(String.valueOf(folder));
    }
}
