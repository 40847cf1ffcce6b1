// Stand-in for the Fabric SDK (io.fabric.sdk.android.Kit), which cannot be had here.
package io.fabric.sdk.android;

/**
 * Declares no members, unlike Fabric's Kit, which declares abstract members that each kit must
 * implement.
 */
public abstract class Kit {
}
