package com.motorola.android.omadm.common.internalshare.componentfactory;

import android.content.Context;

import com.motorola.android.omadm.common.client.debug.ClientDebugDirectory;
import com.motorola.android.omadm.common.internalshare.config.ConfigFileManager;
import com.motorola.android.omadm.common.internalshare.config.ConfigFileManagerFactory;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;

import java.io.IOException;
import java.util.Properties;

/**
 * Builds the client's components. newInstance returns the app's own factory, the class
 * "ComponentFactoryImpl" in the package named by the manifest, with the context, the config file
 * manager and Config.props filled in.
 */
public class ComponentFactory
{
    protected Context mContext = null;
    protected ConfigFileManager mConfigFileManager = null;
    protected Properties mConfig = null;

    public static ComponentFactory newInstance(Context context, ClientDebugDirectory debugDirectory)
    {
        ArgumentUtils.checkForNull(context);
        String className = context.getPackageName() + ".ComponentFactoryImpl";
        try
        {
            ComponentFactory factory = (ComponentFactory) Class.forName(className).getDeclaredConstructor()
                    .newInstance();
            factory.mContext = context;
            factory.mConfigFileManager = new ConfigFileManagerFactory().getConfigFileManager(context,
                    debugDirectory);
            factory.mConfig = factory.mConfigFileManager.getProperties("Config.props");
            return factory;
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("cannot create " + className, e);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("cannot read Config.props", e);
        }
    }

    /**
     * Subclasses build the ids they know and pass the rest here, where no id is known.
     */
    public Object getComponent(String componentId, Object[] params)
    {
        throw new IllegalArgumentException("unknown component " + componentId);
    }
}
