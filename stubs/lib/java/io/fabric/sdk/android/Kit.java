// Stand-in for the Fabric SDK (io.fabric.sdk.android:fabric), which no registry here serves:
// the type of the kits that Fabric.with(...) starts.
package io.fabric.sdk.android;

/**
 * A kit that Fabric starts, such as Crashlytics.
 */
public abstract class Kit {
}
