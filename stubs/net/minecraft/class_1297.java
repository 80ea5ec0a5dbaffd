// Stand-in for Minecraft's Entity (class_1297): position, look, velocity, flags and Fabric attachments.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

public abstract class class_1297 {
    private final class_1299<?> type;
    private class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_243 velocity = class_243.field_1353;
    private boolean glowing;
    private boolean swimming;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean removed;
    private class_4050 pose = class_4050.field_18076;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    public int field_6012;
    public boolean field_64356;
    private float field_18066 = 1.62F;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1937 method_73183() {
        return world;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    /**
     * Returns the world's random source, unlike Minecraft, where each entity keeps its own.
     */
    public class_5819 method_59922() {
        return world.method_8409();
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Gives the type's registry id as literal text, unlike Minecraft, which uses a custom name or
     * the type's translated name.
     */
    public class_2561 method_5477() {
        return class_2561.method_43470(type == null ? "entity" : String.valueOf(class_7923.field_41177.method_10221(type)));
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_73189() {
        return new class_243(x, y, z);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_33574(class_243 pos) {
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * Fixed at 1.62 for every entity and pose, unlike Minecraft, where eye height comes from the
     * type's dimensions and pose.
     */
    public float method_5751() {
        return field_18066;
    }

    public class_243 method_33571() {
        return new class_243(x, y + method_5751(), z);
    }

    /** The unit vector the entity looks along. */
    public class_243 method_5720() {
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    /** South at yaw 0, west at 90, north at 180, east at 270. */
    public class_2350 method_5735() {
        int quarter = Math.floorMod(Math.round(yaw / 90.0F), 4);
        return switch (quarter) {
            case 0 -> class_2350.field_11035;
            case 1 -> class_2350.field_11039;
            case 2 -> class_2350.field_11043;
            default -> class_2350.field_11034;
        };
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    public void method_5834(boolean glowing) {
        this.glowing = glowing;
    }

    public void method_5796(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean method_5799() {
        return false;
    }

    public void method_18380(class_4050 pose) {
        this.pose = pose;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public void method_31472() {
        removed = true;
    }

    /**
     * Only counts the age up, unlike Minecraft's tick, which runs the rest of the entity update.
     */
    public void method_5773() {
        field_6012++;
    }

    /**
     * Ignores the source, unlike Minecraft, where sources in the bypass-invulnerability tag still
     * get through.
     */
    public boolean method_5679(class_3218 world, class_1282 source) {
        return invulnerable;
    }

    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return !method_5679(world, source);
    }

    public boolean method_5810() {
        return true;
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_30948(class_1297 other) {
        return false;
    }

    protected abstract void method_5693(class_2945.class_9222 builder);

    protected abstract void method_5749(class_11368 view);

    protected abstract void method_5652(class_11372 view);

    // Fabric API's AttachmentTarget, injected into Entity.
    @SuppressWarnings("unchecked")
    public <A> A getAttached(AttachmentType<A> type) {
        return (A) attachments.get(type);
    }

    @SuppressWarnings("unchecked")
    public <A> A setAttached(AttachmentType<A> type, A value) {
        return (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
    }

    public boolean hasAttached(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <A> A removeAttached(AttachmentType<A> type) {
        return (A) attachments.remove(type);
    }

    /** The persistent attachments: those a save keeps. */
    public void copyAttachmentsFrom(class_1297 old) {
        old.attachments.forEach((type, value) -> {
            if (type.isPersistent()) attachments.put(type, value);
        });
    }
}
