// Stand-in for the Fabric SDK's kit base class (the crash-reporting service is not to be had here).
package io.fabric.sdk.android;

public abstract class Kit {
}
