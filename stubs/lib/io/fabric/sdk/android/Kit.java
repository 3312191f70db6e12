// Stand-in for the Fabric library (io.fabric.sdk.android): the base type of a kit that Fabric
// starts (crash reporting is the one the app uses).
package io.fabric.sdk.android;

public abstract class Kit {
}
