/*
 * Defines a trace entity that removes itself on the server once its age counter reaches the
 * configured bullet-trace lifetime. The constructor sets three base flags at spawn, and the hooks
 * for tracked and saved data add nothing beyond the base entity. Every remaining override returns
 * false, including the damage hook, so damage is refused and each other boolean query answers no.
 */
package dead.biathlonity.entity;

import dead.biathlonity.config.BiathlonBalance;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2945;
import net.minecraft.class_3218;

public class FireTraceEntity extends class_1297 {
    public FireTraceEntity(class_1299<? extends FireTraceEntity> type, class_1937 world) {
        super(type, world);
        // These three flags are set once here; nothing else in the class changes them.
        this.method_5875(true);
        this.method_5684(true);
        this.method_5803(true);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_11368 view) {
    }

    @Override
    protected void method_5652(class_11372 view) {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Server side removes the trace after 1200 ticks
        if (!this.method_73183().method_8608() && this.field_6012 >= BiathlonBalance.BULLET_TRACE_LIFETIME_TICKS) {
            this.method_31472();
        }
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_30948(class_1297 entity) {
        return false;
    }
}
