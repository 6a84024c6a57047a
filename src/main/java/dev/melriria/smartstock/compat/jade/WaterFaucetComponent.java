/*
 * Serves the Water Faucet's infused effects to Jade tooltips, with the single enum constant
 * registered for both the server-data and client-tooltip roles under one UID. On the server,
 * appendServerData writes the faucet's effects into an "InfusedEffects" list. On the client,
 * appendTooltip prefers the effects held by the local block entity and reads that list only when
 * the local copy is empty. Each effect becomes one line, coloured from its effect colour and
 * followed by potency and a duration or instant tag.
 */
package dev.melriria.smartstock.compat.jade;

import dev.melriria.smartstock.block.entity.WaterFaucetBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * Tooltip provider for the Water Faucet.
 *
 * <p>When an Alchemy Nozzle is installed and fed, shows the infused
 * effects in Minecraft's native potion tooltip style.</p>
 */
public enum WaterFaucetComponent implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;

    /**
     * getUid returns this for both provider roles, so the server data and the tooltip component
     * share one identity.
     */
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("smartstock", "water_faucet");

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // Non-faucet blocks and faucets without a nozzle add no lines at all.
        if (!(accessor.getBlockEntity() instanceof WaterFaucetBlockEntity faucet)) return;
        if (!faucet.hasAlchemyNozzle()) return;

        // Nozzle installed but nothing infused yet
        if (!faucet.hasInfusion()) {
            tooltip.add(Component.translatable("jade.smartstock.water_faucet.nozzle_empty")
                    .withStyle(ChatFormatting.DARK_AQUA));
            return;
        }

        // Get tick rate for accurate duration display
        float tickRate = 20.0f;
        // A null level leaves the default of 20 ticks per second, so durations are shown as if the
        // game ran at normal speed.
        if (accessor.getLevel() != null) {
            tickRate = accessor.getLevel().tickRateManager().tickrate();
        }

        // Use direct BE access if it has effects, otherwise fall back to server data
        List<MobEffectInstance> effects = new ArrayList<>(faucet.getInfusedEffects());
        CompoundTag data = accessor.getServerData();
        // Server data is used only when the client-side list is empty, and entries that fail to
        // load as effects are skipped.
        if (effects.isEmpty() && data.contains("InfusedEffects", Tag.TAG_LIST)) {
            ListTag list = data.getList("InfusedEffects", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.load(list.getCompound(i));
                if (instance != null) effects.add(instance);
            }
        }

        for (MobEffectInstance instance : effects) {
            tooltip.add(formatEffect(instance, tickRate));
        }
    }

    @Override
    public void appendServerData(CompoundTag tag, BlockAccessor accessor) {
        if (!(accessor.getBlockEntity() instanceof WaterFaucetBlockEntity faucet)) return;
        // Faucets without an infusion write no tag, so the client fallback then has nothing to
        // read.
        if (!faucet.hasInfusion()) return;

        ListTag effects = new ListTag();
        for (MobEffectInstance instance : faucet.getInfusedEffects()) {
            effects.add(instance.save());
        }
        tag.put("InfusedEffects", effects);
        tag.putBoolean("HasAlchemyNozzle", faucet.hasAlchemyNozzle());
    }

    private static Component formatEffect(MobEffectInstance instance, float tickRate) {
        MobEffect effect = instance.getEffect().value();

        int baseColor = effectColor(effect);
        // Potency text uses the effect colour raised by 40 per channel, so it reads slightly
        // lighter than the name.
        int valueColor = brighten(baseColor, 40);

        MutableComponent name = Component.translatable(instance.getDescriptionId())
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(baseColor)).withBold(true));

        if (instance.getAmplifier() > 0) {
            MutableComponent potency = Component.translatable("potion.potency." + instance.getAmplifier())
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(valueColor)));
            name = Component.empty().append(name).append(Component.literal(" ")).append(potency);
        }

        // Non-instant effects with 20 ticks or less left show no duration.
        if (!effect.isInstantenous() && instance.getDuration() > 20) {
            MutableComponent duration = MobEffectUtil.formatDuration(instance, 1.0f, tickRate).copy()
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xC8D4DC)).withItalic(true));
            name = Component.empty().append(name).append(Component.literal(" "))
                    .append(Component.literal("(").withStyle(ChatFormatting.DARK_GRAY))
                    .append(duration)
                    .append(Component.literal(")").withStyle(ChatFormatting.DARK_GRAY));
        } else if (effect.isInstantenous()) {
            name = Component.empty().append(name).append(Component.literal(" ")
                    .append(Component.translatable("jade.smartstock.water_faucet.instant_tag")
                            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x7AFFFF)).withItalic(true))));
        }
        return name;
    }

    private static int effectColor(MobEffect effect) {
        // The mask drops any alpha bits. Zero or very dark colours fall back to a fixed colour for
        // the effect's category, and mid-dark ones are lifted by 55. For example, 0x404040 has
        // luminance 64, which is below 90, so it becomes 0x777777.
        int raw = effect.getColor() & 0xFFFFFF;
        if (raw == 0 || luminance(raw) < 40) {
            return switch (effect.getCategory()) {
                case BENEFICIAL -> 0x55FF88;
                case HARMFUL -> 0xFF5555;
                case NEUTRAL -> 0x88CCFF;
            };
        }
        if (luminance(raw) < 90) {
            return brighten(raw, 55);
        }
        return raw;
    }

    private static int luminance(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Weights are 3/8 red, 4/8 green and 1/8 blue, so pure white gives 255 and the result
        // stays within 0 to 255.
        return (3 * r + 4 * g + b) / 8;
    }

    private static int brighten(int rgb, int amount) {
        // Clamping each channel at 255 stops a carry into the next channel, so 0xF0 plus 40 gives
        // 0xFF. The returned value has no alpha byte.
        int r = Math.min(255, ((rgb >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((rgb >> 8) & 0xFF) + amount);
        int b = Math.min(255, (rgb & 0xFF) + amount);
        return (r << 16) | (g << 8) | b;
    }
}
