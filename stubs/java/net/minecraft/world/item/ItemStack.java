// Stand-in for Minecraft 1.21.1's ItemStack: an item, a count and its data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    private final Item item;
    private int count;
    /**
     * Only the components set on this stack are kept here; in the game a stack also reports its
     * item's default components, so has and get see those there but not in this stub.
     */
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    private ItemStack(Void empty) {
        this.item = null;
        this.count = 0;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int value) {
        if (this != EMPTY) {
            count = value;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        // Read from the item alone here; in the game a max_stack_size component on the stack
        // decides it, and it can differ from the item's default.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    /** Takes up to amount off this stack and returns it as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    public Component getHoverName() {
        // Always the item's name in this stub, unlike the game, where a custom name component on
        // the stack comes first.
        return getItem().getName(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked")
        T old = (T) (value == null ? components.remove(type) : components.put(type, value));
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        @SuppressWarnings("unchecked")
        T old = (T) components.remove(type);
        return old;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && Objects.equals(a.components, b.components);
    }

    /**
     * Writes the stack into outputTag (a compound) as {id, count, components} and returns it. The
     * components written are those the stand-in knows: custom data and potion contents. An empty
     * stack cannot be saved.
     */
    public Tag save(HolderLookup.Provider registries, Tag outputTag) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        // The registries argument is ignored here, unlike the game, which encodes the stack
        // through that lookup.
        CompoundTag tag = (CompoundTag) outputTag;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag saved = new CompoundTag();
        CustomData customData = get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            saved.put(DataComponents.CUSTOM_DATA.toString(), customData.copyTag());
        }
        PotionContents potion = get(DataComponents.POTION_CONTENTS);
        if (potion != null) {
            saved.put(DataComponents.POTION_CONTENTS.toString(), savePotion(potion));
        }
        if (!saved.isEmpty()) {
            tag.put("components", saved);
        }
        return tag;
    }

    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    /** As save, but an empty stack gives an empty compound. */
    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries, new CompoundTag());
    }

    /** Reads what save wrote; empty when the tag names no known item (or air) or a count below 1. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound) || !compound.contains("id", Tag.TAG_STRING)) {
            return Optional.empty();
        }
        ResourceLocation id;
        try {
            id = ResourceLocation.parse(compound.getString("id"));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
        // Any count of 1 or more is accepted here, unlike the game's codec, which also turns down
        // counts above 99.
        int count = compound.contains("count", Tag.TAG_ANY_NUMERIC) ? compound.getInt("count") : 1;
        if (item.isEmpty() || item.get() == Items.AIR || count < 1) {
            return Optional.empty();
        }
        ItemStack stack = new ItemStack(item.get(), count);
        CompoundTag saved = compound.getCompound("components");
        if (saved.contains(DataComponents.CUSTOM_DATA.toString(), Tag.TAG_COMPOUND)) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(saved.getCompound(DataComponents.CUSTOM_DATA.toString())));
        }
        if (saved.contains(DataComponents.POTION_CONTENTS.toString(), Tag.TAG_COMPOUND)) {
            stack.set(DataComponents.POTION_CONTENTS, loadPotion(saved.getCompound(DataComponents.POTION_CONTENTS.toString())));
        }
        return Optional.of(stack);
    }

    /** As parse, but an empty or unreadable tag gives EMPTY. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    private static CompoundTag savePotion(PotionContents potion) {
        CompoundTag tag = new CompoundTag();
        potion.customColor().ifPresent(color -> tag.putInt("custom_color", color));
        if (!potion.customEffects().isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance effect : potion.customEffects()) {
                effects.add(effect.save());
            }
            tag.put("custom_effects", effects);
        }
        return tag;
    }

    private static PotionContents loadPotion(CompoundTag tag) {
        Optional<Integer> color = tag.contains("custom_color", Tag.TAG_ANY_NUMERIC)
                ? Optional.of(tag.getInt("custom_color")) : Optional.empty();
        List<MobEffectInstance> effects = new ArrayList<>();
        ListTag list = tag.getList("custom_effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.load(list.getCompound(i));
            if (effect != null) {
                effects.add(effect);
            }
        }
        return new PotionContents(color, effects);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
