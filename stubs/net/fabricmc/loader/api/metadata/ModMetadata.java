// Stand-in for Fabric Loader's ModMetadata: a mod's metadata from fabric.mod.json, here only its version.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    Version getVersion();
}
