/*
 * Lets the host app reload the React bundle with a given id.
 */
package com.seldedex.bundle;

public interface BundleSwitcher {
    public void reloadBundle(String version);
}
