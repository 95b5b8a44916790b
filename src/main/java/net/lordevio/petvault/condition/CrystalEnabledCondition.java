/*
 * A recipe load condition that ties recipes to config switches: the codec reads a "crystal"
 * string, and test maps "soul" and "life" to their config flags each time conditions are
 * evaluated.
 */
package net.lordevio.petvault.condition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.lordevio.petvault.Config;
import net.neoforged.neoforge.common.conditions.ICondition;

public record CrystalEnabledCondition(String crystal) implements ICondition {
    public static final String LIFE = "life";
    public static final String SOUL = "soul";

    public static final MapCodec<CrystalEnabledCondition> CODEC =
            RecordCodecBuilder.mapCodec(inst -> inst.group(
                    Codec.STRING.fieldOf("crystal").forGetter(CrystalEnabledCondition::crystal)
            ).apply(inst, CrystalEnabledCondition::new));

    @Override
    public boolean test(IContext context) {
        return switch (crystal) {
            case SOUL -> Config.ENABLE_SOUL_CRYSTAL.get();
            case LIFE -> Config.ENABLE_LIFE_CRYSTAL.get();
            // Any other string passes, so an unknown crystal name never hides a recipe.
            default -> true;
        };
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
