package com.m800.msme.api;

/**
 * Description can be set but not read back through this type. Size is an int.
 */
public abstract class M800ClientConfiguration$M800ClientResource {
    public abstract String getChecksum();

    public abstract String getLabel();

    public abstract String getPath();

    public abstract int getSize();

    public abstract String getUrl();

    public abstract void setDescription(String description);

    public abstract void setLabel(String label);

    public abstract void setPath(String path);

    public abstract void setSize(int size);

    public abstract void setUrl(String url);
}
