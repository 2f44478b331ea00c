package com.elvavo.database;

import java.util.List;

public class ManagedObjectFactory$Setting
{
    /**
     * The setting row of the key, loaded into the context, or a new row holding the key when none
     * is stored (saved only when the context is). DBSetting objects are shared per key, so a
     * cached object whose row is gone (e.g. after a database reset) is replaced by a new one.
     */
    public static DBSetting getOrCreate(String key, ManagedObjectContext context)
    {
        List<DBSetting> settings = context.query(ElvavoTable.Setting, "key=?", new String[]{key});
        if (!settings.isEmpty())
        {
            return settings.get(0);
        }

        DBSetting setting = ManagedObjectFactory.createObject(ElvavoTable.Setting, (Object) key);
        if (!setting.isNew())
        {
            setting = new DBSetting();
            if (key != null)
            {
                DBSetting.cache.put(key, setting);
            }
        }
        setting.setKey(key);
        context.attach(setting);
        return setting;
    }
}
