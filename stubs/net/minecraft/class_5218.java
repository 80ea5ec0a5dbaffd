// Stand-in for Minecraft's WorldSavePath (class_5218): a path inside the world's save folder.
package net.minecraft;

public final class class_5218 {
    /** ROOT: the world save folder itself */
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    /** getRelativePath */
    public String method_29339() {
        return relativePath;
    }
}
