/*
 * Build stand-in, no part of the add-on: it gives GWT 2.5.1's compiler on JDK 17 what JDK 8 gave it.
 * Started as the system class loader (-Djava.system.class.loader) of the widgetset compile only.
 * GWT reads the classpath from URLClassLoaders alone, and opens the resource java/lang/Object.class
 * as a jar to list the JRE's packages; that name is answered with the root of a jar on the classpath.
 */
package gwtjdk17;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class GwtClassLoader extends URLClassLoader {

    public GwtClassLoader(ClassLoader parent) throws MalformedURLException {
        super(classPath(), parent);
    }

    private static URL[] classPath() throws MalformedURLException {
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            urls[i] = new File(entries[i]).toURI().toURL();
        }
        return urls;
    }

    @Override
    public URL getResource(String name) {
        if (name.equals("java/lang/Object.class")) {
            for (URL url : getURLs()) {
                if (url.getPath().endsWith(".jar")) {
                    try {
                        return new URL("jar:" + url + "!/");
                    } catch (MalformedURLException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return super.getResource(name);
    }
}
