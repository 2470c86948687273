/*
 * Keeps a process-wide list of channel plugins that are read from the uni_plugin_config.xml asset
 * and built by reflection. initPlugins must run before getPlugin. It parses the config into
 * PluginInfo entries, then instantiates each named class through its Activity constructor, passing
 * UniSDK's context. getPlugin then looks up entries by their numeric type.
 */
package com.dorvafen.unisdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("UseSparseArrays")
public class PluginWrapper {
    private static PluginWrapper instance;
    /**
     * Filled only by loadPluginInfo and never cleared, so each initPlugins call appends another
     * copy of every configured entry.
     */
    private List<PluginInfo> plugins = new ArrayList<PluginInfo>();

    private PluginWrapper() {

    }

    public static PluginWrapper getInstance() {
        if (instance == null)
            instance = new PluginWrapper();
        return instance;
    }

    /**
     * Returns the plugin of the first entry with a matching type, so among duplicates the earliest
     * wins. Returns null when no entry matches, and also when the matching entry's class failed to
     * load.
     */
    public IPlugin getPlugin(int type) {

        for (PluginInfo plugin : plugins) {
            if (plugin.getType() == type)
                return plugin.getPlugin();
        }

        return null;
    }

    public void initPlugins(Context context) {
        Class<?> pluginClass = null;
        IPlugin plugin = null;
        this.loadPluginInfo(context);
        for (PluginInfo pluginInfo : this.plugins) {
            // A failure in one class (not found, no Activity constructor, not an IPlugin) is
            // printed and skipped. That entry's plugin stays null while the remaining entries
            // still load.
            try {
                Log.d("UniSDK", pluginInfo.getClassName());
                pluginClass = Class.forName(pluginInfo.getClassName());
                Constructor<?> ctor = pluginClass.getDeclaredConstructor(Activity.class);
                // If the context is not an Activity, newInstance throws and the entry is skipped
                // like any other failure.
                plugin = (IPlugin) ctor.newInstance(new Object[]{UniSDK.getInstance().getContext()});
                pluginInfo.setPlugin(plugin);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void loadPluginInfo(Context context) {
        String xmlString = SDKTools.getAssetConfigs(context, "uni_plugin_config.xml");
        // With no config text the list stays empty, and every later getPlugin call returns null.
        if(null == xmlString){
            Log.e("UniSDK","fail to load plugin_config.xml");
            return;
        }
        Log.e("UniSDK", "The plugin Str:" + xmlString);
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xmlString));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("plugin".equals(parser.getName())) {
                            // Attributes are read by position, not by name: the first must be the
                            // class name and the second the integer type, e.g. plugin name="a.B"
                            // type="1". A non-numeric type throws NumberFormatException, which
                            // neither catch below handles, so it propagates out through
                            // initPlugins.
                            String name = parser.getAttributeValue(0);
                            int type = Integer.parseInt(parser.getAttributeValue(1));
                            PluginInfo info = new PluginInfo();
                            info.setType(type);
                            info.setClassName(name);
                            this.plugins.add(info);
                            Log.e("unisdk_plugin", "add a new plugin: " + type + "; name:" + name);
                        }
                        break;
                    default:
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
			e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
        }
    }
}
