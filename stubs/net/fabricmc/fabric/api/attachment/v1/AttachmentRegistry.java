// Stand-in for Fabric API's AttachmentRegistry.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Consumer;

import net.minecraft.class_2960;

public final class AttachmentRegistry {
    private AttachmentRegistry() {
    }

    /**
     * Unlike Fabric API, which records each created type under its id, this only builds the
     * record.
     */
    public static <A> AttachmentType<A> create(class_2960 id, Consumer<Builder<A>> configurer) {
        Builder<A> builder = new Builder<>();
        configurer.accept(builder);
        return new AttachmentType<>(id, builder.codec, builder.copyOnDeath);
    }

    public static final class Builder<A> {
        private Codec<A> codec;
        private boolean copyOnDeath;

        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }
    }
}
