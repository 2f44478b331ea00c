package com.elvavo.elvavo.camera;

import proguard.annotation.KeepPublicClassMembers;

/**
 * Public members are kept by ProGuard so the callback keeps its name for native code.
 */
@KeepPublicClassMembers
public abstract class NativeWrapper$ConversionProgressListener
{
    public abstract void progressUpdate(int currentTime);
}
